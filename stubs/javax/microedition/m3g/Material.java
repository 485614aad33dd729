/*
 * Stand-in for JSR-184: material colours.
 */
package javax.microedition.m3g;

public class Material extends Object3D {

    public static final int EMISSIVE = 4096;

    private int emissiveColor;

    public void setColor(int target, int argb) {
        // Non-emissive colours are dropped, unlike JSR-184.
        if ((target & EMISSIVE) != 0)
            emissiveColor = argb;
    }
}
