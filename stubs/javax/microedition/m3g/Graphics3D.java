/*
 * Stand-in for JSR-184: the renderer. It keeps the target and viewport and draws nothing.
 */
package javax.microedition.m3g;

public class Graphics3D {

    private static Graphics3D instance;

    private Object target;
    private Camera camera;

    public static Graphics3D getInstance() {
        if (instance == null)
            instance = new Graphics3D();
        return instance;
    }

    /**
     * Ignores its arguments; JSR-184 keeps the viewport and rejects a width or height of zero or
     * less.
     */
    public void setViewport(int x, int y, int width, int height) {
    }

    public void bindTarget(Object target) {
        if (this.target != null)
            throw new IllegalStateException("a target is already bound");
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void render(World world) {
        if (target == null)
            throw new IllegalStateException("no target is bound");
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
    }
}
