/*
 * Stand-in for JSR-184: the root of a scene, with its active camera and background.
 */
package javax.microedition.m3g;

public class World extends Group {

    private Camera activeCamera;
    private Background background;

    /**
     * Null is accepted here; JSR-184 throws.
     */
    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    public void setBackground(Background background) {
        this.background = background;
    }
}
