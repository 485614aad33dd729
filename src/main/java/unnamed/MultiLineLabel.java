package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Label that draws each string of lines on its own row, one font height apart.
 */
public class MultiLineLabel extends FontWidget
{
	public String[] lines;

	public MultiLineLabel(String[] lines, Font font, int color)
	{
		super(font, color);

		this.lines = lines;
		
		if (this.lines != null)
		{
			// height is font height times the line count; width keeps the widest line measured.
			this.height = this.font.getHeight()*this.lines.length;
			int smth = 0;

			for (smth = 0; smth < this.lines.length; smth++)
			{
				int lineWidth = this.font.stringWidth(this.lines[smth]);
				if (lineWidth > this.width)
					this.width = lineWidth;
			}
		}
	}

	public void draw(Graphics g, int x, int y, int flags)
	{
		// A null array draws nothing; a null element is passed to drawString as is.
		if (this.lines == null)
			return;

		g.setFont(this.font);
		g.setColor(this.color);

		int y_shift = y;
		int lineHeight = this.font.getHeight();
		int d = 0;

		for (d = 0; d < this.lines.length; d++)
		{
			g.drawString(lines[d], x, y_shift, flags);
			y_shift += lineHeight;
		}
	}
}
