/*
 * Wraps one image as a sprite: the size is the image's size, and draw passes the anchor options
 * straight to drawImage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite extends Sprite {

    private Image image;

    public ImageSprite(Image image) {

        this.image = image;

        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
    }

    public void draw(Graphics g, int x, int y, int options) {

        g.drawImage(image, x, y, options);
    }
}
