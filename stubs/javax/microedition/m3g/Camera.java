/*
 * Stand-in for JSR-184: a perspective camera.
 */
package javax.microedition.m3g;

public class Camera extends Node {

    public static final int PERSPECTIVE = 50;

    /**
     * Starts as a perspective camera here; a new JSR-184 Camera is GENERIC with an identity
     * projection.
     */
    private float fovy = 60, aspectRatio = 1, near = 1, far = 100;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }

    public int getProjection(Transform transform) {
        float h = (float) (1 / Math.tan(Math.toRadians(fovy) / 2));
        float d = near - far;
        transform.set(new float[] {
            h / aspectRatio, 0, 0, 0,
            0, h, 0, 0,
            0, 0, (near + far) / d, 2 * near * far / d,
            0, 0, -1, 0});
        return PERSPECTIVE;
    }
}
