/*
 * Stand-in for JSR-184: a billboard showing an image.
 */
package javax.microedition.m3g;

public class Sprite3D extends Node {

    private final boolean scaled;
    private Image2D image;
    private Appearance appearance;

    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        this.scaled = scaled;
        setImage(image);
        setAppearance(appearance);
    }

    public void setImage(Image2D image) {
        if (image == null)
            throw new NullPointerException("image is null");
        this.image = image;
    }

    public void setAppearance(Appearance appearance) {
        this.appearance = appearance;
    }
}
