/* Stand-in for M3G's Transform (JSR-184): a 4x4 row-major matrix. */
package javax.microedition.m3g;

public class Transform {
    private final float[] matrix = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            matrix[i] = i % 5 == 0 ? 1 : 0;
        }
    }

    public void set(float[] m) {
        // A short array throws ArrayIndexOutOfBoundsException, not M3G's IllegalArgumentException.
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void set(Transform t) {
        set(t.matrix);
    }
}
