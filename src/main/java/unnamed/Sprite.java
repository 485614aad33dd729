/*
 * Base for drawable items with a width and height. intersects checks vertical overlap only: with
 * the range 0 to 176, height 10 at top 170 overlaps, but at top 176 it does not.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {

    public int width = 0;
    public int height = 0;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean intersects(int aTop, int bTop, int bHeight) {

        if (aTop >= (bTop + bHeight)) {
            return false;
        }

        if ((aTop + height) < bTop) {
            return false;
        }

        return true;
    }

    public abstract void draw(Graphics g, int x, int y, int options);
}
