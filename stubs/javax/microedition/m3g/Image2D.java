/*
 * Stand-in for JSR-184: a 2D image over an lcdui Image.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {

    public static final int RGB = 99;
    public static final int RGBA = 100;

    private final int format;
    private final Image image;

    public Image2D(int format, Object image) {
        if (image == null)
            throw new NullPointerException("image is null");
        this.format = format;
        // Non-Images throw ClassCastException, not IllegalArgumentException.
        this.image = (Image) image;
    }
}
