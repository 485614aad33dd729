/*
 * Stand-in for JSR-184: a 4x4 row-major matrix.
 */
package javax.microedition.m3g;

public class Transform {

    float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    void set(float[] m) {
        matrix = (float[]) m.clone();
    }

    /** this = this * other */
    public void postMultiply(Transform other) {
        float[] r = new float[16];
        for (int row = 0; row < 4; row++)
            for (int col = 0; col < 4; col++)
                for (int k = 0; k < 4; k++)
                    r[row * 4 + col] += matrix[row * 4 + k] * other.matrix[k * 4 + col];
        matrix = r;
    }

    /** Multiplies each 4-element column vector in vectors by this matrix, in place. */
    public void transform(float[] vectors) {
        // For a length not divisible by four the tail is ignored; JSR-184 throws.
        for (int v = 0; v + 3 < vectors.length; v += 4) {
            float[] r = new float[4];
            for (int row = 0; row < 4; row++)
                for (int k = 0; k < 4; k++)
                    r[row] += matrix[row * 4 + k] * vectors[v + k];
            System.arraycopy(r, 0, vectors, v, 4);
        }
    }
}
