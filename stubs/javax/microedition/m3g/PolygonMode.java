/*
 * Stand-in for JSR-184: polygon-level settings.
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {

    private boolean perspectiveCorrection;

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }
}
