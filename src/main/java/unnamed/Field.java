package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

public class Field
{

    // Tablero
    public static boolean ready = false;
    public static float offsetX, offsetY;
    private static World world;
    private static Group sceneRoot;
    public Background background = new Background();
    
    public Image2D texture;
	
	public Field(World world, Group sceneRoot)
	{
		// Calculate appropriate centering values 
		offsetX = GameConfig.fieldX - (GameConfig.fieldWidth  / 2.0F);
		offsetY = GameConfig.fieldY - (GameConfig.fieldDepth / 2.0F);

		// Keep the world and scene references
		this.world = world;
		this.sceneRoot = sceneRoot;
		
		Group tempGroup = null;
		
		try{		
		    tempGroup = (Group) Loader.load("/" + GameConfig.fieldFile + ".m3g")[0];
		}
        catch(Exception ex) { ErrorAlert.show("new Field() : load objects : " + ex); }
		
		this.sceneRoot.addChild(tempGroup);
		
        applyAppearance(tempGroup, true);
        
        // Set the initial offset of the pool
        tempGroup.setTranslation(GameConfig.fieldX, GameConfig.fieldY, GameConfig.fieldZ);
		
        texture = null;
        
        // Pick a random background image
        int randInt = Engine.nextRandom(GameConfig.bgImageCount);
        randInt++;
        
        try
        {
            texture = (Image2D) Loader.load("/" + GameConfig.bgImagePrefix + randInt +".png")[0];
        }
        catch( Exception ex)
        {
            ErrorAlert.show("new Field() : load texture : " + ex);
        }

        this.world.setBackground(background);
        
	}
	
    /* SECTION
     *======================================================================*/

    public static void applyAppearance(Object3D node, boolean perspectiveCorrection)
    {
        int
            i;

        // Groups should be treated by parts
        if(node instanceof Group)
        {
            Group    nodeGroup = (Group) node;
            int      numChilds = nodeGroup.getChildCount();

            // Each one of his "parts"
            for(i=0; i < numChilds; i++)
                applyAppearance(nodeGroup.getChild(i), perspectiveCorrection);
        }

        // Meshes should instead "trasplant" their appearance settings
        else if(node instanceof Mesh)
        {
            Mesh
                nodeMesh = (Mesh) node;

            Appearance
                nodeAppearance ,
                meshAppearance;

            Texture2D
                texture;

            PolygonMode
                polygonMode;

            // The loop ends when getAppearance throws for an index past the last one.
            for(i=0; true; i++)
                // Ensure that availables "appearences" are correctly set
                try
                {

                    // Get the current one..
                    meshAppearance = nodeMesh.getAppearance(i);

                    // And his corresponding texture
                    texture = meshAppearance.getTexture(0);

                    // Set a new aspect for the node.
                    nodeAppearance = new Appearance();
                    nodeAppearance.setTexture(0, texture);

                    // Should we enable perspective correction?
                    if(perspectiveCorrection){

                        // Create the polygon mode
                        polygonMode = new PolygonMode();

                        // Set the paramter we need on it
                        polygonMode.setPerspectiveCorrectionEnable(true);
    
                        // Add to the intended meshes
                        nodeAppearance.setPolygonMode(polygonMode);

                    }
                    
                    // Overwrite the current editable mesh
                    nodeMesh.setAppearance(i, nodeAppearance);

                }
                catch(Exception ex)
                {
                    // No more appearances on this mesh
                    break;
                }
        }
    }

    /* SECTION
     *======================================================================*/

    public void release()
    {
        // Release the background / texture resorces
        background        = null;
        world               = null;
        sceneRoot = null;
        texture = null;
    }
}
