/*
 * Draws an array of strings as stacked lines in one font and colour, sizing the label to the line
 * count and its widest line.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MultiLineLabel extends FontWidget
{
	public String[] lines;

	public MultiLineLabel(String[] lines, Font font, int color)
	{
		super(font, color);

		this.lines = lines;
		
		// With null lines, the size set by FontWidget is left as it is and draw paints nothing.
		if (this.lines != null)
		{
			// height is font height times the line count; width keeps the widest line measured.
			this.height = this.font.getHeight()*this.lines.length;
			int i = 0;

			for (i = 0; i < this.lines.length; i++)
			{
				int lineWidth = this.font.stringWidth(this.lines[i]);
				if (lineWidth > this.width)
					this.width = lineWidth;
			}
		}
	}

	public void draw(Graphics g, int x, int y, int flags)
	{
		if (this.lines == null)
			return;

		g.setFont(this.font);
		g.setColor(this.color);

		int lineY = y;
		int lineHeight = this.font.getHeight();
		int i = 0;

		for (i = 0; i < this.lines.length; i++)
		{
			g.drawString(lines[i], x, lineY, flags);
			// Each line goes one font height below the previous one, all drawn with the same
			// anchor flags.
			lineY += lineHeight;
		}
	}
}
