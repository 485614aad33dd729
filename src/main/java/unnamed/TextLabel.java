/*
 * Draws a fixed string in one font and color; the width is measured once, when the label is built.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLabel extends FontWidget
{
		
	private String text;
	
	public TextLabel(String text, Font font, int color)
	{
		super(font, color);
		this.text = text;
		width = this.font.stringWidth(this.text);
	}
	
	public void draw(Graphics g,int x,int y,int anchor)
	{
		g.setFont(font);
		g.setColor(color);
		g.drawString(text,x,y,anchor);
	}
	
}
