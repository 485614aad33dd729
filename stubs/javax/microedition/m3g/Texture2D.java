/*
 * Stand-in for JSR-184: a texture over an Image2D.
 */
package javax.microedition.m3g;

public class Texture2D extends Transformable {

    public static final int FUNC_MODULATE = 227;

    private final Image2D image;
    private int blending = FUNC_MODULATE;

    /**
     * Image sizes are unchecked; JSR-184 needs powers of two.
     */
    public Texture2D(Image2D image) {
        if (image == null)
            throw new NullPointerException("image is null");
        this.image = image;
    }

    public void setBlending(int func) {
        blending = func;
    }
}
