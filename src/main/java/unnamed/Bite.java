/*
 * Builds the player object from a body model and a gun model and moves it along one axis of the
 * field. The constructor attaches the body to field and records the rest translation of its top
 * part. update runs once per frame with the elapsed milliseconds: it decays the recoil, scale and
 * drop offsets set by shoot and triggerBite, then moves the body according to the mode chosen
 * through setMode. The gun only follows the body while showGun has attached it.
 */
package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;

public class Bite 
{
	private GameCanvas gameCanvas;    
	private Group field;
	private Group gun;
	private boolean visible;    
	private Group bite;

	//player modes
	private final int modeIdle = 0;

	private final int modeMove = 1;
        
	/**
	 * Either modeIdle or modeMove; set only through setMode so that speed is set together with it.
	 */
	private int mode;
	private int direction;
	private float speed;
	private float px;
	private float py;
	private float pz;
        
	private Node topNode;
	private Node firstScaledNode;
	private Node secondScaledNode;
        
	/**
	 * Captured once at load, so the drop animation offsets from the rest pose instead of
	 * accumulating.
	 */
	private float [] topTranslation;
	private float recoil;
	private float partScale;
        private float topDrop;
        
	private Engine engine;

public Bite( Engine engine, GameCanvas canvas, Group field) 
   {
    this.engine = engine;
	this.gameCanvas = canvas;        
    this.field = field;
	visible = false;        
    try 
       {
	    bite = new Group();
        Group body  = (Group) Loader.load("/" + GameConfig.biteFile + ".m3g")[0];	
		gun  = (Group) Loader.load("/" + GameConfig.gunFile + ".m3g")[0];

        // Child indices are fixed by the model file: child 0 is the top part, and children 3 and 1
        // are squashed by the bite animation.
        topNode = body.getChild(0);
        firstScaledNode = body.getChild(3);
        secondScaledNode = body.getChild(1);
        topTranslation = new float[3];
        topNode.getTranslation(topTranslation);        
        partScale = 1.0f;        
        topDrop = 0.0f;        
        recoil = 0; 
        
	    bite.addChild(body);
        Field.applyAppearance(body, false);
        this.field.addChild(bite);
	    setPosition(GameConfig.fieldX / 2.0F, Field.offsetY, GameConfig.fieldZ);
       } catch (Exception e) 
              {
               ErrorAlert.show("new Bite() : " + e);
              }
	   speed = 0;
	   setMode(modeIdle, 0);
   }

public void update(long ms) 
   {
    // The recoil offset from shoot fades by 0.1 per frame, which takes about 10 frames from
    // 1.0.
    if (recoil > 0)
       { 
        recoil -= 0.1f;
        if (recoil < 0 ) 
            recoil = 0;
       }
    
    // triggerBite sets partScale to 0.3; growing by 0.1 per frame returns it to 1 in about 7
    // frames, and the clamp makes the last setScale exactly 1.
    if (partScale < 1) 
       {
        partScale += 0.1f;
        if (partScale > 1) partScale = 1;
        
        firstScaledNode.setScale(1,partScale,1);
        secondScaledNode.setScale(1,partScale,1);
       }

    if ( topDrop > 0) 
       {
        topDrop -= 0.1;
        if (topDrop < 0) topDrop = 0;
        // The drop is subtracted from the stored y, so the top starts one unit below rest and
        // climbs back over about 10 frames.
        topNode.setTranslation(topTranslation[0], topTranslation[1] - topDrop, topTranslation[2]);
       }       
       
	// process input
	switch (mode) 
      {
	    case modeIdle:
		// if left or right is pressed, change state to moving
		if (gameCanvas.wasPressed(32)) setMode(modeMove, 0);
		if (gameCanvas.wasPressed(64)) setMode(modeMove, 1);                                
        break;
	    case modeMove:
		// update position based on speed
		px += speed * ms;
                
		// adjust position to stay within bounds, 
		// and switch back to idle when left/right boundary is reached
		if (direction == 0 && px < Field.offsetX + GameConfig.halfBiteWidth) 
		   {
		    px = Field.offsetX + GameConfig.halfBiteWidth;                    
		    setMode(modeIdle, direction);
		   }

		if (direction == 1 && px > Field.offsetX + GameConfig.fieldWidth - GameConfig.halfBiteWidth) 
		   {
		    px = Field.offsetX + GameConfig.fieldWidth - GameConfig.halfBiteWidth;
		    setMode(modeIdle, direction);
		   }
		                
          // update player position
          bite.setTranslation(px, py, pz);
                                
		// A released key stops movement only in its own direction.
		if (gameCanvas.wasReleased(32) && direction == 0) setMode(modeIdle, direction);
          if (gameCanvas.wasReleased(64) && direction == 1) setMode(modeIdle, direction);                  
		break;
	   }
        
      
if (visible) gun.setTranslation( px, py - recoil, pz);
               
   }

private void setMode(int mode, int direction) 
   {
	this.mode = mode;
	this.direction = direction;
    switch (this.mode) 
       {
        case modeIdle:
            speed = 0;
        break;
	    case modeMove:
           if (direction == 0) speed = -1 * GameConfig.biteSpeed;
           if (direction == 1) speed =  GameConfig.biteSpeed;
        break;		
       }
   }

    public void setPosition(float x, float y, float z) 
       {
        px = x;
        py = y;
        pz = z;
        bite.setTranslation(px, py, pz);
       }

public float getX() 
   {
	return px;
   }

public float getY() 
   {
	return py;
   }
    
public float getZ() 
   {
	return pz;
   }

public void triggerBite() 
   {              
    partScale = 0.3f;//for bite animation
    topDrop = 1.0f;    
   }
       
   public void showGun() 
      {
       if (!visible) 
          {
           field.addChild(gun);     
           visible = true;
          }
      }

  public void hideGun() 
     {
      if (visible)
          {
           field.removeChild(gun); 
           visible = false;
          }
     }
        
  public void shoot() 
     {                
// spawn bullet here...
// (type,x,y, speed)
	 engine.spawnBullet(0, getX() - GameConfig.biteWidth / 4.0F, getY() + GameConfig.biteDepth, GameConfig.bulletVelocity);
	 engine.spawnBullet(0, getX() + GameConfig.biteWidth / 4.0F, getY() + GameConfig.biteDepth, GameConfig.bulletVelocity);
         recoil = 1.0f;
    }
  
/**
 * Clears references without detaching the groups from field; update and setPosition dereference
 * these fields, so the object is not used after this.
 */
public void release()
   {
    gameCanvas = null;
    bite = null;
    field = null;
    gun = null;
    topNode = null;
    firstScaledNode = null;
    secondScaledNode = null;
    topTranslation = null;
    engine = null;
   }
        
        
}
