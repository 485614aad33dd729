package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;

/**
 * A single brick on the board, chained vertically to the bricks above (prev) and below (next),
 * with a render node registered with the engine only while it is shown.
 */
public class Brick
{

    // (xi,xj) : coordenadas absolutas en el plano
    private float x, y, z;
    // (column,row) : posicion relativa con respecto al tablero
	private int column, row;
    public boolean ready = false;

    // TAD : Tabiquillo
    private int
        // TAD que contiene el tabiquillo
        kind,

        // Tipo de bifurcacion que podria tener este lugar
        meshIndex,

        // Tipo de textura que le corresponde a este tabiquillo
        // (de acuerdo a la pared en la que seria colocado)
        textureIndex,

        // Color representativo de esta textura
        colorIndex;

    private boolean paused, registered;
    /**
     * Indexed by meshIndex, so it needs one row per brick mesh (12, matching brickMeshes); column
     * 0 or 1 is the side passed to hasFace.
     */
    public static boolean [][] solidSides =
    // Caras solidas del tabiqillo, es usado para promover la activacion de los vecinos
    {
        { false, false },
        { false, true },
        { false, true },
        { false, true },
        { false, true },
        { false, true },
        { false, true },
        { false, true },
        { false, false },
        { false, false },
        { false, true },
        { false, true }
    };
    private static Vector stoneMeshes;
    public static Group [] brickMeshes;
    public static Texture2D [] textures;
    /**
     * Keyed by material and texture so bricks sharing a color and texture reuse one Appearance.
     */
    private static Hashtable appearanceCache = new Hashtable();
    private Group model;
    private Node node;

    public boolean done;

    // Brick stage
    private int stage;
    private boolean struck;

    // Bricks movement
    private int movement;

    // Tiles of brick
    private Brick prev, next;

    // Engine and game
    private GameManager game;
    private Engine board;

    // Bonus obtained by destroying this brick
    private int scoreValue = GameConfig.brickDefaultScore;

    // Anchored and special status of the brick
    private boolean  anchored;
    private int stoneIndex;

    /**
     * The score falls back to GameConfig.brickDefaultScore when the per-kind score is zero or
     * negative; glass bricks start anchored, so their node is not added until the first
     * strike.
     */
    public Brick(Engine board, GameManager game, int kind, int meshIdx, int textIdx, int colorIdx)
    {

        this.board = board;
        this.game = game;

        // Define type and associated elements
        this.kind = kind;

        {
            switch(this.kind)
            {
            case NORMAL_BRICK:
                if(GameConfig.brickNormalScore > 0)
                    this.scoreValue=GameConfig.brickNormalScore;
                break;
            case GLASS_BRICK:
                if(GameConfig.brickGlassScore > 0)
                    this.scoreValue=GameConfig.brickGlassScore;
                break;
            case STONE_BRICK:
                if(GameConfig.brickStoneScore > 0)
                    this.scoreValue=GameConfig.brickStoneScore;
                break;
            }

            this.meshIndex = meshIdx;
            this.textureIndex = textIdx;
            this.colorIndex = colorIdx;
        }

        // Initializing variables and objects
        movement = 0;
        stage = NULL_STAGE;

        model = null;
        node = null;

        done = struck = false;
        anchored = this.kind == GLASS_BRICK;

        stoneIndex = 0;
        paused = registered = false;

        // Leaves the brick in NULL_STAGE with no node; startMoving must be called before it is
        // drawn.
        reset();
    }

    public Brick getPrev()
    {
        return prev;
    }
    public Brick getNext()
    {
        return next;
    }

    /**
     * Keeps the two-way link consistent: the new brick above gets this brick as its next.
     */
    public void setPrev(Brick newprev)
    {
        prev = newprev;
        if(prev != null)
            prev.next = this;
    }

    public void setNext(Brick newnext)
    {
        next = newnext;
        if(next != null)
            next.prev = this;
    }

    /**
     * Going UP makes the top brick (no prev) notify the diagonal, and solid bricks wake their
     * neighbors; on landing, neighbors are woken when the brick below is missing or solid.
     */
    private void updateMovement(int newMovement) {
        movement = newMovement;

        if (movement == UP) {
            if (prev == null)
                board.notifyDiagonal(this);
            if (hasSolidSide())
                board.activateNeighbors(this);
        }

        if (movement == NULL_STAGE) {
            if (next == null)
                board.activateNeighbors(this);
            else if (next.hasSolidSide())
                board.activateNeighbors(this);
        }
    }

    /**
     * Drops any registered node before building the new stage, so a node is never left in the
     * scene twice; a node is only added when the brick is neither anchored nor paused.
     */
    private void setStage(int newStage)
    {
        // Don't update the state?
        if(newStage == stage)
            return;

        // First, undo the engine side effects..
        if(registered)
        {
            board.removeNode(node);
            registered = false;
        }

        model = null;
        node = null;

        // Now update the state...
        stage = newStage;

        // Now , ONLY DO WHAT IS NEEDED BY THE "STAGE"...
        switch(stage)
        {
        case NORMAL_STAGE:
        	createModel();
            node = model;
            break;
        case NULL_STAGE:
            break;
        }

        if(node != null && !anchored && !paused)
        {
            // And finally update the engine side effects.
            if(!registered)
            {
                board.addNode(node);
                registered = true;
            }
        }

        // Initialize the node's (if any) transformation parameters ..
        setPosition(x, y, z);
    }

    /**
     * Falls at brickFallSpeed per millisecond; a brick resting on a falling brick keeps falling
     * with it until that brick stops.
     */
    public void update(long deltaMillis)
    {
        int currentStage;

        switch(movement)
        {
        case UP:
            z -= GameConfig.brickFallSpeed * deltaMillis;

            // If there is a brick below
            if(next != null)
            {
                // Collision
                if(z <= next.z + GameConfig.brickHeight)
                {
                    // Snap onto the brick below so stacked bricks are spaced exactly brickHeight
                    // apart.
                    z = next.z + GameConfig.brickHeight;

                	// Stop falling once the brick below is no longer falling
                    if(next.movement != UP)
                    	updateMovement(NULL_STAGE);

                }
            }
            // Normal Z level validation for brick falling (floor collision)
            else if(z <= GameConfig.fieldZ + GameConfig.halfBrickHeight)
            	{
                // The floor rest height is fieldZ plus half a brick, taking z as the brick's
                // centre.
                z = GameConfig.fieldZ + GameConfig.halfBrickHeight;
                updateMovement(NULL_STAGE);
                }

            setPosition(x, y, z);
            break;
        }

        // Has this brick been struck, (or does it still be whole and
        // no-one dares to throw a brick on it)?
        if(struck)
        {
            // Update the score..
            game.currentScore += scoreValue;

            // What type of brick is this?
            switch(kind)
            {
            case NORMAL_BRICK:
                done = true;
                break;

            // The first strike only releases the anchor and shows the node; the second one
            // destroys it.
            case GLASS_BRICK:
                if(anchored)
                {
                    anchored = false;
                    if(!paused)
                        if(!registered)
                        {
                            board.addNode(node);
                            registered = true;
                        }
                }
                else done = true;
                break;

            case STONE_BRICK:
                // Can we do something or is this brick about to shatter to pieces?
                if(stoneIndex < (stoneMeshes.size()-1) )
                {
                    currentStage = stage;
                    // Cycling through NULL_STAGE forces setStage to rebuild the model with the new
                    // stoneIndex, because setting the same stage again does nothing.
                    setStage(NULL_STAGE);
                    ++stoneIndex;
                    setStage(currentStage);
                    setPosition(x, y, z);
                }
                else
                    done = true;
                break;
            }

            // Is this brick "done for good"?
            if(done)
            {
                // Then make smart previous/next connections..
                if(prev != null)
                {
                    prev.next = next;
                    prev.launch();
                }
                if(next != null)
                    next.prev = prev;

                // Since this brick was shattered into tiny bits which
                // disappeared into blue smoke, better detach it from
                // the .. so to say "the game"..
                detach();

                // Once the brick is destroyed, we can perform some random bonus actions
                if ( board.projectileCount() < 2 && ( Engine.nextRandom(100) < GameConfig.bonusPercentage ) )
                {
                    int index = BrickTable.typeMap[Engine.nextRandom(100)];
                    int validity = 1;

                    // Redraws until the pick respects the caps: kind 2 needs fewer than 3 active
                    // units, kind 7 fewer than 3 bonuses, kind 5 no more tiles than the rocket
                    // limit; negative kinds mean no bonus.
                    do
                    {
                        validity = 1;

                        // Validate that we are not going to falls into the legal limit of bonus powerups available
                        validity &= ( board.activeUnits.size() >= 3 && index == 2 ) ? 0 : 1;
                        validity &= ( game.lives >= 3 && index == 7 ) ? 0 : 1;
                        validity &= ( board.getTileCount() > GameConfig.bonusRocketBrickLimit && index == 5 ) ? 0 : 1;

                        // If the action is invalid generate a new one and re-check concistency
                        if ( validity == 0 )
                            index = BrickTable.typeMap[Engine.nextRandom(100)];
                    }
                    while(validity == 0 );

                    // If the final type wasn't empty (-1) spawn it on the field
                    if(index >= 0)
                        board.spawnProjectile(index, x, y);
                }

                // Now perform a fancy little particle trick which the user
                // is going to view with approval from the bottom of his heart.
                board.spawnParticle(x, y, z);

            }

            // We have struck this brick.
            struck = false;
        }
    }

    /**
     * Walks up the stack and places other on top of the highest brick, in the same cell.
     */
    public void attach(Brick other)
    {
        // .. brick is supported by another brick, so this brick can
        // already be attached to that one bricks "back bone" so to say..
    
        // Is there no brick on top of this one yet?
        if(prev == null)
        {

            // Then hook this brick to back bone..
            prev = other;
            other.next = this;

            // .. and place the other brick right on top of this one,
            // on the same grid-point.
            other.setPosition(x, y, z + GameConfig.brickHeight);
            other.setCell(column, row);
        }
        // Otherwise hand it up to the brick above.
        else prev.attach(other);
    }

    /**
     * When this is the bottom brick the board tile now points at the brick above, or null if none;
     * everything above is launched to fall.
     */
    public void detach()
    {
        // Take brick off from the board..
        setStage(NULL_STAGE);

        // Continue unhooking this brick from the
        // interlocking bricks if any..
        if(next != null)
            next.setPrev(prev);
        else
            board.setTile(prev, column, row);

        if(prev != null)
        {
            prev.setNext(next);
            prev.launch();
        }
    }

    public void setPosition(float x, float y, float z)
    {


        // If we have a Node of some other subclass the Object3D..
        if(node != null)
            // ..then set it's matrix from this info
            node.setTranslation(x,y,z);

        // then update the coordinates of the brick.
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setCell(int c, int r)
    {
        column = c;
        row = r;
    }
    
    public void launch()
    {
        // ..the brick are launched!
        updateMovement(UP);

        // launch the bricks above too
        if(prev != null)
            prev.launch();
    }

    /**
     * Only a resting brick can be struck; the hit is processed on the next update.
     */
    public boolean tryStrike()
    {
        // Strike accepted only while the brick is resting
        if(movement == NULL_STAGE)
            return struck = true;

        return false;
    }

    private static Appearance getAppearance(int material, int texture)
    {
        Long key;
        Appearance appearance;
        Material matColor;

        // To reduce the amount of resources we must use a hash to share textures
        // and appearance between brick meshes
        key = new Long((material << 8) + texture);
        appearance = (Appearance) appearanceCache.get(key);

        if(appearance == null)
        {
            // Create a new appearance setting material and textures
            appearance = new Appearance();

            // Apply the emissive color of the material..
            matColor = new Material();
            matColor.setColor(Material.EMISSIVE, material);
            appearance.setMaterial(matColor);

            // And texture index to the appearance structure
            appearance.setTexture(0, textures[texture]);
    
            // Add it to hash for further lookups
            appearanceCache.put(key, appearance);
        }

        // Return the built appearance
        return appearance;
    }

    public static void initialize()
    {
        // Initialize the arrays and containers for the brick renderers
        brickMeshes = new Group[12];
        textures = new Texture2D[10];
        appearanceCache = new Hashtable();
    }

    /**
     * Loads mesh file "<prefix><index>.m3g" only once; index must be below 12.
     */
    public static boolean loadMesh(int index)
    {
        // No need to create more than once (ie. reuse instead!)
        if(brickMeshes[index] == null)
        {
            try
            {
                brickMeshes[index] = (Group) Loader.load("/" + GameConfig.brickFilePrefix + index + ".m3g")[0];
            }
            catch(Exception ex)
            {
                System.out.println("loadMesh( " + index  + ") : "+ ex);
                return false;
            }
        }
        
        return true;
    }
    
    public static boolean loadTexture(int index)
    {
    
        // if texture is not loaded
        if(textures[index] == null)
        {
            try
            {
                // Load and apply the image as a texture to GL
                textures[index] = new Texture2D((Image2D) Loader.load("/" + GameConfig.brickTextureFilePrefix + (index+1) + ".png")[0]);

                // Enable modulate texture mode
                textures[index].setBlending(Texture2D.FUNC_MODULATE);
            }
            catch(Exception ex)
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * On load or duplicate failure for normal and stone bricks, done is set and model stays null.
     */
    public void createModel()
    {
        Appearance appearance;
        Mesh mesh;
        int meshCount;

        switch(this.kind)
        {

        case NORMAL_BRICK:
       		try
       		{
                model = (Group) brickMeshes[meshIndex].duplicate();
       		}
        	catch (Exception e)
        	{
        		System.out.println("Error duplicating brick with mesh " + meshIndex + " : " + e );
        		model = null;
        	}
            
            
            // Is this brick handled by this hash yet?
            if(model == null)
            {
            	try
            	{
                    model = (Group) Loader.load("/" + GameConfig.brickFilePrefix + meshIndex + ".m3g")[0];
            	}
            	catch (Exception e2)
            	{
            		System.out.println( "Error loading brick " + meshIndex + " after dup fault : " + e2);
            		model = null;
        			this.done = true;
        			return;
            	}
            	    
            }

			try
			{
        		meshCount = model.getChildCount();
                for(int i = 0; i < meshCount; ++i)
                {
                	appearance = null;
                	
                	// Is this a single node or a group?
	                // in case having more than one node retrieve first mesh from the group node
                	if( meshCount > 1 )
						mesh = (Mesh) ((Group) model.getChild(i)).getChild(0);
                	// try the mesh as a single node
                	else
						mesh = (Mesh) model.getChild(0);
                    
                	mesh.setAppearance(0, getAppearance(colorIndex, textureIndex));
	                
                }
            	
            }
            catch(Exception e)
            {
                System.out.println("Error seting appearance on mesh " + meshIndex + " : " + e );
    			this.done = true;
    			return;
            }
            
            break;

        case GLASS_BRICK:
            try 
            { 
                model = (Group) Loader.load("/" + GameConfig.brickGlassFile + ".m3g")[0]; 
            }
            catch (Exception e) 
            { 
            	e.printStackTrace(); 
            }
            break;

        case STONE_BRICK:
            // Load the stonebrick meshes this very first time
            if(stoneMeshes == null)
            {
                stoneMeshes = new Vector();

                try
                {
                    // Keep loading numbered stone meshes until one is missing
                    for(;;)
                    {
                        model = (Group) Loader.load("/" + GameConfig.brickStonesFilePrefix + (stoneMeshes.size()+1) + ".m3g")[0];
                        if(model != null)
                        {
                            stoneMeshes.addElement(model);
                        }
                    }
                }
                catch(Exception e){ ErrorAlert.show("Brick::Brick(STONE_BRICK) : " + e); }
            }


			try
			{
	            model = (Group) ((Group) stoneMeshes.elementAt(stoneIndex)).duplicate();
			}
			catch (Exception e)
			{
				System.out.println("Error duplicating stoneBrick " +  stoneIndex + " : " + e);
				model = null;
			}
			
			// can we dup?
			if(model == null)
			{
				// where not able to duplicate...
				// so we'll try to load one and set it.
				
				try
				{
	                model = (Group) Loader.load("/" + GameConfig.brickStonesFilePrefix + (stoneIndex+1) + ".m3g")[0];
				}
				catch (Exception e2)
				{
					System.out.println( "Error loading stoneBrick " + stoneIndex + " after dup fault : " + e2);
					model = null;
        			this.done = true;
        			return;
				}
				
			}
            break;
        }
    }

    public float getX()
    {
        return this.x;
    }

    public void startMoving()
    {
        setStage(NORMAL_STAGE);
    }

    public void reset()
    {
        setStage(NULL_STAGE);
    }

    public void resume()
    {
            if (!registered && ! anchored) {
                board.addNode(node);
                registered = true;
            }

        paused = false;
    }

    public void pause()
    {
        if(registered)
        {
            // Take the node out of the scene without destroying the model
            board.removeNode(node);
            registered = false;
        }

        // Also, remember to set this brick as be.. "paused"
        paused = true;

    }

    public int getColumn()
    {
        return column;
    }

    public int getRow()
    {
        return row;
    }

    /**
     * Moving bricks count as solid on every side; stone bricks never do; glass only while
     * anchored.
     */
    public boolean hasFace(int side) {
        if (kind == GLASS_BRICK)
            return anchored;

        if (kind == STONE_BRICK)
            return false;

        if (movement != NULL_STAGE)
            return true;

        return solidSides[meshIndex][side];
    }

    /**
     * Also clears the static mesh, texture and appearance caches shared by all bricks.
     */
    public void dispose() {
        model = null;
        node = null;
        prev = null;
        next = null;
        board = null;

        if (stoneMeshes != null) {
            while (stoneMeshes.size() > 0)
                stoneMeshes.removeElementAt(0);

            stoneMeshes = null;
        }

        if(brickMeshes != null) {
            for(int i = 0; i < 12; i++)
                brickMeshes[i] = null;
        }
        
        if(textures != null){
            for(int i = 0; i < textures.length; i++)
                textures[i] = null;

            textures = null;
        }
        
        if(appearanceCache != null){
            appearanceCache.clear();
            appearanceCache = null;
        }
            
        game = null;
    }

    private boolean hasSolidSide() {
        if (kind == GLASS_BRICK)
            return anchored;

        if (kind == STONE_BRICK)
            return false;

        if (movement != NULL_STAGE)
            return true;

        return solidSides[meshIndex][0] || solidSides[meshIndex][1];
    }
    /*
     * Class stages. Use these to alter the stage of the brick.
     */

    public static final int NULL_STAGE = 0;
    public static final int NORMAL_STAGE = 1;

    /*
     * Bricks movement status
     */
    public static final int UP = NORMAL_STAGE;

    /*
     * Class kinds. You can use this to control the kind of a brick
     */
    public static final int NORMAL_BRICK = 0;
    public static final int GLASS_BRICK = 1;
    public static final int STONE_BRICK = 2;
}
