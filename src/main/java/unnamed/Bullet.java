/*
 * Moves a small red square sprite along y by speed times delta. The bullet is marked hit when it
 * passes the far edge of the field or when the brick in the grid cell under it accepts a strike. A
 * static 3×3 image is drawn once and shared, and each bullet wraps it in its own Image2D and
 * Sprite3D.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;

public class Bullet {

	private float x,y,z;
	private float speed;
	public boolean hit;
	private Node sprite;
	private Group parent;
	private Engine engine;
		
	/**
	 * Drawn on first construction; dispose nulls it, so the next bullet redraws it.
	 */
	private static Image image = null;
	
	public Bullet(Engine owner, Group world)
	{
		this.engine = owner;
		this.parent = world;
		this.speed = 0.0f;
		x = y = z = 0.0f;
		this.hit = false;
		if (image==null)
		{
			image = Image.createImage(3,3);
			// One context for all four calls, since each getGraphics starts again in black.
			Graphics g = image.getGraphics();
			g.setColor(0xAA0000);
			g.fillRect(0,0,3,3);
			g.setColor(0xFF0000);
			g.fillRect(1,1,1,1);
		}
		Image2D img = new Image2D(Image2D.RGB,image);
		CompositingMode mode = new CompositingMode();
		Appearance app = new Appearance();
		app.setCompositingMode(mode);
		sprite = new Sprite3D(false,img,app);
		this.parent.addChild(sprite);
	}
	
	public void update(long delta)
	{
		this.y += this.speed*delta;
		setPosition(x,y,z);
		// Positive speed moves toward larger y, and reaching fieldY plus halfFieldDepth ends the
		// bullet.
		if (this.y>=(GameConfig.fieldY+GameConfig.halfFieldDepth))
			this.hit = true;
		if (!this.hit)
		{
			// Example: x minus offsetX 25 and brickWidth 10 give column 2; the int cast truncates
			// toward zero.
			int col = (int)((x-Field.offsetX)/GameConfig.brickWidth);
			int row = (int)((y-Field.offsetY)/GameConfig.brickDepth);
			Brick b = this.engine.getTile(col,row);
			if (b!=null)
				if (b.tryStrike())
					this.hit = true;
		}
	}
	
	public void setPosition(float x,float y,float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		if (this.sprite!=null)
			this.sprite.setTranslation(this.x,this.y,this.z);
	}
	
	public void setSpeed(float speed)
	{
		this.speed = speed;
	}
	
	/**
	 * Removes the sprite from the world; dispose only drops references, so detach comes first.
	 */
	public void detach()
	{
		parent.removeChild(sprite);
	}
	
	public void dispose()
	{
		this.sprite = null;
		this.parent = null;
		this.engine = null;
		image = null; 
	}
	
}
