package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The full-screen canvas the game draws its own 132x176 screen on.
 */
public abstract class GameBase extends Canvas
{
	public GameBase()
	{
		// Full-screen mode hands the whole display, soft key rows included, to the game.
		setFullScreenMode(true);
	}
}
