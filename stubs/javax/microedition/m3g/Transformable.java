/*
 * Stand-in for JSR-184: translation, scale and orientation (kept as a unit quaternion).
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    private float[] translation = {0, 0, 0};
    private float[] scale = {1, 1, 1};
    // w, x, y, z
    private float[] rotation = {1, 0, 0, 0};

    public void setTranslation(float tx, float ty, float tz) {
        translation = new float[] {tx, ty, tz};
    }

    public void getTranslation(float[] xyz) {
        // An array shorter than 3 gives IndexOutOfBoundsException here; JSR-184 throws
        // IllegalArgumentException.
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setScale(float sx, float sy, float sz) {
        scale = new float[] {sx, sy, sz};
    }

    public void scale(float sx, float sy, float sz) {
        setScale(scale[0] * sx, scale[1] * sy, scale[2] * sz);
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        rotation = quaternion(angle, ax, ay, az);
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        float[] a = rotation, b = quaternion(angle, ax, ay, az);
        rotation = new float[] {
            a[0] * b[0] - a[1] * b[1] - a[2] * b[2] - a[3] * b[3],
            a[0] * b[1] + a[1] * b[0] + a[2] * b[3] - a[3] * b[2],
            a[0] * b[2] - a[1] * b[3] + a[2] * b[0] + a[3] * b[1],
            a[0] * b[3] + a[1] * b[2] - a[2] * b[1] + a[3] * b[0]};
    }

    /** Fills angle (degrees) and axis; an identity orientation gives angle 0 and a zero axis. */
    public void getOrientation(float[] angleAxis) {
        // An array shorter than 4 gives ArrayIndexOutOfBoundsException here; JSR-184 throws
        // IllegalArgumentException.
        float w = Math.max(-1, Math.min(1, rotation[0]));
        float s = (float) Math.sqrt(1 - w * w);
        angleAxis[0] = (float) Math.toDegrees(2 * Math.acos(w));
        for (int i = 1; i < 4; i++)
            angleAxis[i] = s < 1e-6f ? 0 : rotation[i] / s;
    }

    /** The composite matrix T R S. */
    void getCompositeTransform(Transform t) {
        // JSR-184 appends the node's general matrix M after S. This stub keeps none, so M is
        // always the identity here.
        float w = rotation[0], x = rotation[1], y = rotation[2], z = rotation[3];
        float[] r = {
            1 - 2 * (y * y + z * z), 2 * (x * y - w * z), 2 * (x * z + w * y),
            2 * (x * y + w * z), 1 - 2 * (x * x + z * z), 2 * (y * z - w * x),
            2 * (x * z - w * y), 2 * (y * z + w * x), 1 - 2 * (x * x + y * y)};
        float[] m = new float[16];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++)
                m[row * 4 + col] = r[row * 3 + col] * scale[col];
            m[row * 4 + 3] = translation[row];
        }
        m[15] = 1;
        t.set(m);
    }

    protected Object clone() throws CloneNotSupportedException {
        Transformable copy = (Transformable) super.clone();
        copy.translation = (float[]) translation.clone();
        copy.scale = (float[]) scale.clone();
        copy.rotation = (float[]) rotation.clone();
        return copy;
    }

    private static float[] quaternion(float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (length == 0) {
            if (angle != 0)
                throw new IllegalArgumentException("rotation axis is zero");
            return new float[] {1, 0, 0, 0};
        }
        double half = Math.toRadians(angle) / 2;
        float s = (float) Math.sin(half) / length;
        return new float[] {(float) Math.cos(half), ax * s, ay * s, az * s};
    }
}
