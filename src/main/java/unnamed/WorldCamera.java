package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

/**
 * The camera sits at distance cameraR on the Z axis inside a group at the origin; rotating the
 * group orbits the camera around the origin.
 */
public class WorldCamera {

    private World world;
    private Camera camera;
    // Camera reference point, placed at (0, 0, 0) in model space and
    // it's the target of all camera rotation transforms
    private Group rotationGroup;
    private float pitch = 0.0f;
    private float yaw = 0.0f;
    // Saved camera orientation
    private float[] savedOrientation = new float[4];
    private float savedPitch;
    private float savedYaw;

    public WorldCamera(World world) {
        /* Create camera */
        this.world = world;

        camera = new Camera();
        // The user ID lets the camera be found later by ID in the scene graph.
        camera.setUserID(101);
        rotationGroup = new Group();

        this.world.addChild(rotationGroup);
        rotationGroup.addChild(camera);

        this.world.setActiveCamera(camera);

        // Aspect ratio is fixed at 1.0, whatever the screen shape.
        camera.setPerspective(
                GameConfig.cameraFovY, 1.0f,
                GameConfig.cameraNear, GameConfig.cameraFar);
        camera.setTranslation(0, 0, GameConfig.cameraR);
    }

    /**
     * Sets an absolute orientation: the current group rotation is undone first, then pitch about X
     * and yaw about Y are applied.
     */
    public void setRotation(float pitch, float yaw) {

        float[] tmp = new float[4];
        try {
            rotationGroup.getOrientation(tmp);

            // An all-zero axis is skipped because rotating about a zero axis is invalid in M3G.
            if (tmp[1] != 0 || tmp[2] != 0 || tmp[3] != 0) {
                rotationGroup.postRotate(-tmp[0],
                        tmp[1], tmp[2], tmp[3]);
            }
            if (pitch != 0) {
                rotationGroup.postRotate(pitch, 1, 0, 0);
            }
            if (yaw != 0) {
                rotationGroup.postRotate(yaw, 0, 1, 0);
            }

            // Save position for next rotations
            this.pitch = pitch;
            this.yaw = yaw;


        } catch (Exception e) {
            System.out.println("MBCamera::setPosition() : " + e);
            System.out.println("tmp[1] " + tmp[1]
                    + " tmp[2] " + tmp[2]
                    + " tmp[3] " + tmp[3]);

        }

        Engine.requestBackgroundRedraw();

    }

    /**
     * Rotate reference point around X and Y axis
     * @param pitch - X angle
     * @param yaw - Y angle
     */
    public void rotate(float pitch, float yaw) {

        // Each axis adds its delta and undoes it if the result leaves the configured range, so a
        // large step that would overshoot is dropped entirely rather than clamped.
        this.pitch += pitch;
        if (this.pitch > GameConfig.cameraAngleMaxX) {
            this.pitch -= pitch;
        }
        if (this.pitch < GameConfig.cameraAngleMinX) {
            this.pitch -= pitch;
        }

        this.yaw += yaw;
        if (this.yaw > GameConfig.cameraAngleMaxY) {
            this.yaw -= yaw;
        }
        if (this.yaw < GameConfig.cameraAngleMinY) {
            this.yaw -= yaw;
        }

        setRotation(this.pitch, this.yaw);

        Engine.requestBackgroundRedraw();
    }

    /**
     * Save camera position
     */
    public void saveOrientation() {
        rotationGroup.getOrientation(savedOrientation);
        savedPitch = pitch;
        savedYaw = yaw;
    }

    /**
     * Restore camera position
     */
    public void restoreOrientation() {

        // getOrientation fills angle then axis, matching the setOrientation argument order.
        rotationGroup.setOrientation(savedOrientation[0],
                savedOrientation[1],
                savedOrientation[2],
                savedOrientation[3]);
        this.pitch = savedPitch;
        this.yaw = savedYaw;

        Engine.requestBackgroundRedraw();
    }

    /**
     * Get x coordinate of the world origin projected by the camera
     * @return projected x coordinate
     */
    public float getProjectedX() {

        float[] tmp = {0, 0, 0, 1};

        Transform m = new Transform();
        Transform t = new Transform();

        camera.getProjection(m); // Get projection matrix
        camera.getTransformTo(world, t); // Get transform from camera to world space

        m.postMultiply(t);

        // Get projected camera based coordinates
        m.transform(tmp);

        return tmp[0];
    }

    /**
     * After release the camera is unusable; every other method would throw NullPointerException.
     */
    public void release() {
        world = null;
        camera = null;
        rotationGroup = null;
        savedOrientation = null;
    }
}
