/*
 * Base for text sprites: keeps the font and colour to draw with, and sets the height to the font's
 * line height.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public abstract class FontWidget extends Sprite {

    public Font font;
    public int color;

    public FontWidget(Font font, int color) {
        this.font = font;
        this.color = color;
        this.height = this.font.getHeight();
    }

    public void setColor(int color) {
        this.color = color;
    }
}
