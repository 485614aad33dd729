/*
 * Drives one falling bonus pickup. It takes a pooled sprite group for its type, falls and spins
 * toward the shared paddle, and applies its effect if it lands over the paddle; otherwise it
 * returns to the pool once it passes below. Timed types (0, 1, 3, 4, 5) then count down their
 * duration and deactivate. Deactivating decrements Engine counters, so overlapping bonuses of one
 * kind stack and only the last one undoes the skin or gun. The static pools, typeMap and paddle
 * are shared by every instance; preload builds them, and releaseAll clears them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

public class BrickTable {

	/**
	 * timer accumulates update deltas while in state 1; duration is picked by type in the
	 * constructor and stays 0 for types 2, 6 and 7, which never enter state 1.
	 */
	private long timer,duration;
	/**
	 * Indexed by bonus type: remaining time of the latest update of an active bonus of that type,
	 * written only while it counts down.
	 */
	public static long[] bonusTimers = new long[8];
	private Engine owner;
	private Group world;
	private Group node;
	private int type;
	private float x,y,z;
	public boolean collected;
	private int userId;
	/**
	 * Gives each node a distinct user ID: 4096, 4097, 4098 and so on across all instances.
	 */
	private static int counter = 0;
	
	/**
	 * Static, so every constructor overwrites it and all bonuses test against the most recently
	 * passed paddle.
	 */
	private static Bite paddle;
	
	/**
	 * 0 means falling, 1 means collected and counting down its duration.
	 */
	private int state;
	public boolean active;
	
	public static int[] typeMap;
	
	/**
	 * One Vector of reusable Group nodes per bonus type, eight in all; collect, discard and the
	 * missed-paddle path add nodes back here.
	 */
	private static Vector[] pools;
	private GameManager game;
	
	public BrickTable(Engine owner, GameManager game, Group world, int type, Bite paddle)
	{
		this.owner = owner;
		this.game = game;
		this.world = world;
		this.type = type;
		BrickTable.paddle = paddle;
		collected = false;
		try
		{
			// Reuses the first pooled node; an empty pool, or pools not yet built, lands in the
			// catch so the fallback below builds a fresh node.
			if (pools[this.type].size()>0)
			{
				this.node = (Group)pools[this.type].elementAt(0);
				pools[this.type].removeElementAt(0);
			}
			else throw new RuntimeException("not enough bonuses!");
		}
		catch (Exception ex)
		{
			System.out.println(new StringBuffer().append("Error creating bonus ").append(type).append(" : ").append(ex).toString());
			this.node = null;
		}
		if (this.node==null)
		{
			try
			{
				Image2D img = new Image2D(Image2D.RGBA,GameManager.bonusImages[this.type]);
				Appearance app = new Appearance();
				CompositingMode mode = new CompositingMode();
				// Alpha threshold 1.0 makes only fully opaque texels of the bonus image draw.
				mode.setAlphaThreshold(1.0f);
				app.setCompositingMode(mode);
				Sprite3D sprite = new Sprite3D(false,img,app);
				Group root = new Group();
				root.addChild(sprite);
				this.node = root;
			}
			catch (Exception ex)
			{
				ErrorAlert.show("Error loading after creation fault");
				// Marked collected so it reads as finished; the constructor returns before adding
				// anything to the world.
				this.collected = true;
				return;
			}
		}
		this.userId = 4096+counter;
		this.node.setUserID(this.userId);
		counter++;
		this.world.addChild(this.node);
		this.timer = 0;
		// Types 2, 6 and 7 take instant effect in collect, so they get no lifetime.
		switch (this.type)
		{
		case 0:
			this.duration = GameConfig.bonusAccelerateLifetime;
			break;
		case 1:
			this.duration = GameConfig.bonusSlowLifetime;
			break;
		case 3:
			this.duration = GameConfig.bonusKickerLifetime;
			break;
		case 4:
			this.duration = GameConfig.bonusExploserLifetime;
			break;
		case 5:
			this.duration = GameConfig.bonusRocketLifetime;
			break;
		}
		// 0 - бонус падает
		setState(0);
		active = false;
	}
	
	/**
	 * Builds the shared pools and typeMap on the first call, then makes sure the pool for this
	 * type holds at least one node; later calls for a type whose pool already has nodes add
	 * nothing.
	 */
	public static void preload(int type)
	{
		if (pools==null)
		{
			pools = new Vector[8];
			for (int i=0;i<8;i++)
				pools[i] = new Vector();
		}
		if (typeMap==null)
		{
			// таблица из 100 ячеек: тип бонуса по вероятностям, остаток -1
			typeMap = new int[100];
			// Example: with bonusAccelerateP 10 and bonusSlowP 5, cells 0–9 hold 0, cells 10–14
			// hold 1, and the next type starts at 15; type 6 is never written, and whatever cells
			// are left after the life bonus hold -1.
			int offset = 0;
			for (int i=0;i<GameConfig.bonusAccelerateP;i++)
				typeMap[offset+i] = 0;
			offset+=GameConfig.bonusAccelerateP;
			for (int i=0;i<GameConfig.bonusSlowP;i++)
				typeMap[offset+i] = 1;
			offset+=GameConfig.bonusSlowP;
			for (int i=0;i<GameConfig.bonusTrioP;i++)
				typeMap[offset+i] = 2;
			offset+=GameConfig.bonusTrioP;
			for (int i=0;i<GameConfig.bonusKickerP;i++)
				typeMap[offset+i] = 3;
			offset+=GameConfig.bonusKickerP;
			for (int i=0;i<GameConfig.bonusExploserP;i++)
				typeMap[offset+i] = 4;
			offset+=GameConfig.bonusExploserP;
			for (int i=0;i<GameConfig.bonusRocketP;i++)
				typeMap[offset+i] = 5;
			offset+=GameConfig.bonusRocketP;			
			for (int i=0;i<GameConfig.bonusLiveP;i++)
				typeMap[offset+i] = 7;
			offset+=GameConfig.bonusLiveP;
			for (int i=offset;i<typeMap.length;i++)
				typeMap[i] = -1;
		}
		if (pools[type].size()==0)
		{
			Group root;
			try
			{
				Image2D img = new Image2D(Image2D.RGBA,GameManager.bonusImages[type]);
				Appearance app = new Appearance();
				CompositingMode mode = new CompositingMode();
				mode.setAlphaThreshold(1.0f);
				app.setCompositingMode(mode);
				Sprite3D sprite = new Sprite3D(false,img,app);
				root = new Group();
				root.addChild(sprite);
				pools[type].addElement(root);
			}
			catch (Exception ex)
			{
				ErrorAlert.show(new StringBuffer().append("Bonus::load(").append(type).append(") : ").append(ex).toString());
			}
		}
	}
	
	public void update(long delta)
	{
		switch (state)
		{
		case 0:
			// y shrinks, so falling is toward lower y; the fall distance scales with delta.
			this.y -= GameConfig.bonusFallSpeed*delta;
			this.node.setTranslation(this.x,this.y,this.z);
			// Spins 4 degrees about z on every update, independent of delta.
			node.postRotate(4.0f,0,0,1);
			// Example: paddle at y 0, halfBiteDepth 1, halfBrickDepth 0.5 gives a catch zone from
			// y 1.5 down to -1.5; inside it, x must lie within halfBiteWidth plus halfBrickWidth
			// of the paddle x. A life bonus is not caught at 3 lives and keeps falling.
			if (this.y<=(paddle.getY()+GameConfig.halfBiteDepth+GameConfig.halfBrickDepth))
			{
				if (
						(this.x>=paddle.getX()-GameConfig.halfBiteWidth-GameConfig.halfBrickWidth)
						&&
						(this.x<=paddle.getX()+GameConfig.halfBiteWidth+GameConfig.halfBrickWidth)
						&&
						(this.type!=7 || game.lives<3)
					)
					collect();
				else if (this.y<=(paddle.getY()-GameConfig.halfBiteDepth-GameConfig.halfBrickDepth))
				{
					// Missed the paddle: the node goes back to the pool with no score or effect.
					world.removeChild(node);
					pools[type].addElement(node);
					collected = true;
				}
			}
			break;
		case 1:
			// Types 0, 1, 3 and 4 fall through the empty statements to the type 5 countdown; other
			// types do nothing in state 1.
			switch (this.type)
			{
			case 0:
				;
			case 1:
				;
			case 3:
				;
			case 4:
				;
			case 5:
				timer+=delta;
				if (timer>=duration)
					deactivate();
				else
					bonusTimers[this.type] = duration-timer;
				break;
			}
			break;
		}
	}
	
	/**
	 * Must be called after construction; until then the node sits at the origin.
	 */
	public void setPosition(float x,float y,float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.node.setTranslation(this.x,this.y,this.z);
	}
	
	/**
	 * Resetting timer here makes every state start its countdown from zero.
	 */
	private void setState(int state)
	{
		this.state = state;
		this.timer = 0;
	}
	
	/**
	 * The node goes back to the pool at once; a timed effect lives on in this object through state
	 * 1 and active. Every type adds bonusScore.
	 */
	public void collect()
	{
		world.removeChild(node);
		pools[type].addElement(node);
		this.collected = true;
		game.currentScore+=GameConfig.bonusScore;
		switch (this.type)
		{
		case 0:
			owner.accelerateCount++;
			setState(1);
			this.active = true;
			break;
		case 1:
			setState(1);
			this.active = true;
			owner.slowCount++;
			break;
		case 2:
			owner.splitFirstUnit();
			this.active = false;
			break;
		case 3:
			owner.kickerCount++;
			setState(1);
			this.active = true;
			owner.setBonusSkin(3);
			break;
		case 4:
			owner.exploserCount++;
			setState(1);
			this.active = true;
			owner.setBonusSkin(4);
			break;
		case 5:
			owner.rocketCount++;
			// The paddle's gun is shown only for the first overlapping rocket bonus.
			if (owner.rocketCount==1)
				BrickTable.paddle.showGun();
			setState(1);
			this.active = true;
			break;
		case 6:
			owner.onTilesCleared();
			this.active = false;
			break;
		case 7:
			if (game.lives<3)
				game.lives++;
			this.active = false;
			break;
		}
	}
	
	/**
	 * Each counter falls by one; the skin is restored or the gun hidden only when the counter
	 * reaches zero, so an earlier overlapping bonus of the same kind keeps them.
	 */
	public void deactivate()
	{		
		this.active = false;
		switch (this.type)
		{
		case 0:
			owner.accelerateCount--;
			break;
		case 1:
			owner.slowCount--;
			break;
		case 3:
			owner.kickerCount--;
			if (owner.kickerCount<=0)
				owner.restoreSkin();
			break;
		case 4:
			owner.exploserCount--;
			if (owner.exploserCount<=0)
				owner.restoreSkin();
			break;
		case 5:
			owner.rocketCount--;
			if (owner.rocketCount<=0)
				BrickTable.paddle.hideGun();
			break;
		}
	}
	
	public int getType()
	{
		return this.type;
	}
	
	/**
	 * This clears the static pools, typeMap and paddle shared by all bonuses, so preload is needed
	 * again.
	 */
	public void releaseAll()
	{
		// Afterwards node, world and game on this instance are null too, so it must not be
		// updated, collected or discarded again.
		if (pools!=null)
		{
			for (int i=0;i<pools.length;i++)
				if (pools[i]!=null)
				{
					while (pools[i].size()>0) pools[i].removeElementAt(0);
					pools[i] = null;
				}
			pools = null;
		}
		owner = null;
		world = null;
		this.node = null;
		paddle = null;
		typeMap = null;
		game = null;
	}
	
	/**
	 * Returns the node to the pool with no score and no effect.
	 */
	public void discard()
	{
		world.removeChild(node);
		pools[this.type].addElement(node);
		this.collected = true;
	}
}
