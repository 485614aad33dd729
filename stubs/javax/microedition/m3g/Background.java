/*
 * Stand-in for JSR-184: the background clear settings of a World.
 */
package javax.microedition.m3g;

public class Background extends Object3D {

    private boolean colorClearEnabled = true;
    private Image2D image;

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }
}
