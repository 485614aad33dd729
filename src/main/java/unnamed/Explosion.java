/*
 * Plays an explosion animation from a shared list of frames loaded from numbered PNG files,
 * advancing one frame each time explosionAnimDelay has elapsed. After the last frame it removes
 * its sprite and, if the shared pool is below explosionPreloadCount, resets it to the first frame
 * and pools it for reuse. preload must run before any construction, since the constructor reads
 * pool and frames. release clears all the shared statics, so preload is needed again after it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

public class Explosion {

	private Group parent;
	private Sprite3D sprite;
	private static Vector frames;
	private static Appearance appearance;
	
	public boolean finished;
	
	private long elapsed;
	private int frameIndex;
	
	private float x,y,z;
	
	private static Vector pool;
	
	public Explosion(Group group)
	{
		parent = group;
		frameIndex = 0;
		// A new sprite is built only when the pool is empty.
		if (pool.size()==0)
			sprite = new Sprite3D(false,(Image2D)frames.elementAt(frameIndex),appearance);
		else
		{
			sprite = (Sprite3D)pool.elementAt(0);
			pool.removeElementAt(0);
		}
		parent.addChild(sprite);
		finished = false;
		elapsed = 0;
	}
	
	public static void preload()
	{
		// The shared appearance is rebuilt on every call, while frames and pool are built only
		// when null.
		appearance = new Appearance();
		CompositingMode cm = new CompositingMode();
		cm.setAlphaThreshold(1.0f);
		appearance.setCompositingMode(cm);		
		if (frames==null)
		{
			frames = new Vector();
			Image image = null;
			boolean cycle = false;
			int i = 1;
			// грузим кадры по порядку, пока не встретится отсутствующий
			while (!cycle)
			{
				// Example: with files 1 to 12 present, frames holds 12 images and the failed load
				// of 13 ends the loop.
				try
				{
					image = Image.createImage(new StringBuffer().append("/").append(GameConfig.explosionFilePrefix).append(i).append(".png").toString());
					Image2D img2d = new Image2D(Image2D.RGBA,image);
					frames.addElement(img2d);
					i++;
				}
				catch (Exception ex)
				{
					cycle = true;
					ErrorAlert.show(new StringBuffer().append("Explosion::load() : image ").append(i).append(" : ").append(ex).toString());
				}
			}			
		}
		if (pool==null)
		{
			pool = new Vector();
			while (pool.size()<GameConfig.explosionPreloadCount)
			{
				try
				{
					// Each pooled sprite gets its own Appearance, replacing the shared one it was
					// built with.
					Sprite3D s = new Sprite3D(false,(Image2D)frames.elementAt(0),appearance);
					Appearance app = new Appearance();
					CompositingMode mode = new CompositingMode();
					mode.setAlphaThreshold(1.0f);
					app.setCompositingMode(mode);
					s.setAppearance(app);
					pool.addElement(s);
				}
				catch (Exception ex)
				{
					ErrorAlert.show("Error precaching explosions!");
					// No frame to build a sprite from: the pool stays short instead of looping forever.
					break;
				}
			}
		}
	}
	
	public void update(long delta)
	{
		elapsed+=delta;
		// elapsed restarts at 0 when a frame advances, so any time past the delay is dropped: with
		// a delay of 50, deltas of 30 and 30 advance one frame and leave elapsed at 0.
		if (elapsed>=GameConfig.explosionAnimDelay)
		{
			if (frameIndex<frames.size()-1)
			{
				elapsed = 0;
				frameIndex++;
				sprite.setImage((Image2D)frames.elementAt(frameIndex));
			}
			else
			{
				parent.removeChild(sprite);
				// Sprites beyond the cap are not kept, and a pooled sprite is reset to frame 0 so
				// its next use starts from the beginning.
				if (pool.size()<GameConfig.explosionPreloadCount)
				{
					sprite.setImage((Image2D)frames.elementAt(0));
					pool.addElement(sprite);
				}
				finished = true;
			}
		}
	}
	
	public void setPosition(float x,float y,float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		sprite.setTranslation(this.x,this.y,this.z);
	}
	
	public void release()
	{
		parent = null;
		sprite = null;
		if (frames!=null)
		{
			while (frames.size()>0) frames.removeElementAt(0);
			frames = null;
		}
		if (pool!=null)
		{
			while (pool.size()>0) pool.removeElementAt(0);
			pool = null;
		}
		appearance = null;
	}
}
