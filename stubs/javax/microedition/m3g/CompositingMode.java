/*
 * Stand-in for JSR-184: per-pixel compositing settings.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {

    private float alphaThreshold;

    public void setAlphaThreshold(float threshold) {
        if (threshold < 0 || threshold > 1)
            throw new IllegalArgumentException("threshold outside [0, 1]");
        alphaThreshold = threshold;
    }
}
