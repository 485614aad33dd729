package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.lanvetia.magicball.MIDlet;

public class GameCanvas extends GameBase implements InputState
{

	private MIDlet gameRef;	// ссылка на класс миделета
	private GameManager scene;	// ссылка на класс сцены
	private Latch paintDone;	// ссылка на рефрешер
	private Latch shown;
	
	private int heldKeys;
	private int prevKeys;
	private int inputLockFrames;
	private int pressedKeys;
	private int releasedKeys;
	private int lateReleases;
	
	public GameCanvas(MIDlet mIDlet)
	{
		gameRef = mIDlet;
		scene = new GameManager(this, gameRef);
		paintDone = GameLoop.getPaintDone();
		shown = GameLoop.getShown();
	}
	
	// запоминаем нажатую клавишу, если ввод не заблокирован
	public void keyPressed(int keyCode)
	{
		// While input is locked, key presses are dropped; update counts the lock down by one per
		// frame.
		if (inputLockFrames>0) return;
		// This replaces the whole mask, so only the most recent key counts as held.
		heldKeys = CodeTable.toKeyMask(keyCode);
		lateReleases = 0;
	}

	public void keyRepeated(int keyCode)
	{
		if (inputLockFrames>0) return;		
		heldKeys = CodeTable.toKeyMask(keyCode);
	}

	public void keyReleased(int keyCode)
	{
		// A bit is cleared only if the last update had already seen it as held. A key pressed and
		// released between two updates is cleared by the next update, after it has been seen.
		if ((this.prevKeys & CodeTable.toKeyMask(keyCode)) != 0)
		{
			this.heldKeys &= ~CodeTable.toKeyMask(keyCode);
		}
		else lateReleases |= CodeTable.toKeyMask(keyCode);
	}

	// The host may also paint on its own (when the canvas is shown), so paint and update exclude
	// each other.
	public synchronized void paint(Graphics g)
	{
		scene.paint(g);
		paintDone.signal();
	}

	public synchronized void update(long elapsed)
	{
		if (inputLockFrames>0) inputLockFrames--;
		// Edges come from comparing the last two frames. Example: prev 0b01 and held 0b10 give
		// pressed 0b10 and released 0b01.
		pressedKeys = ~this.prevKeys & this.heldKeys;
		releasedKeys = this.prevKeys & ~this.heldKeys;
		// This must come after both edge masks are computed, or every edge would read as zero.
		this.prevKeys = this.heldKeys;
		this.heldKeys &= ~lateReleases;
		lateReleases = 0;
		scene.update(elapsed);
	}
	
	public void hideNotify()
	{
		shown.reset();
		// глушим звук
		scene.musicPlayer.stopAll();
		// перестаем скакать
		scene.effectPlayer.stopAll();
		if (scene.state == GameManager.GAME) scene.pauseGame();
	}

	public void showNotify()
	{
		// запускаем музгу, если была запущена до паузы
		if (scene.musicFlag) scene.musicPlayer.play(scene.currentTrack,-1);
		// скачем дальше
		shown.signal();
	}

	public boolean wasPressed(int key)
	{
		return (pressedKeys & key) != 0;
	}

	public boolean wasReleased(int key)
	{
		return (releasedKeys & key) != 0;
	}

	public boolean isHeld(int key)
	{
		return (heldKeys & key) != 0;
	}

	public void shutdown()
	{
		scene.saveGame();
		scene.effectPlayer.releaseAll();
		scene.musicPlayer.releaseAll();
	}

	public void quit()
	{
		gameRef.destroyApp(false);
	}

}
