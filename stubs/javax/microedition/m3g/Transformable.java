/* Stand-in for M3G's Transformable (JSR-184): translation, scale, orientation and a matrix. */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    float tx = 0, ty = 0, tz = 0;
    private float sx = 1, sy = 1, sz = 1;
    /** Orientation quaternion x, y, z, w; replaced, never changed in place, so copies may share it. */
    private float[] orientation = {0, 0, 0, 1};
    private Transform transform = new Transform();

    public void setTranslation(float x, float y, float z) {
        tx = x;
        ty = y;
        tz = z;
    }

    public void translate(float x, float y, float z) {
        setTranslation(tx + x, ty + y, tz + z);
    }

    public void setScale(float x, float y, float z) {
        sx = x;
        sy = y;
        sz = z;
    }

    public void scale(float x, float y, float z) {
        setScale(sx * x, sy * y, sz * z);
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation = new float[] {0, 0, 0, 1};
        postRotate(angle, ax, ay, az);
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero axis with a nonzero angle just returns here, where M3G throws
        // IllegalArgumentException.
        if (angle == 0 || length == 0) {
            return;
        }
        double half = Math.toRadians(angle) / 2;
        float s = (float) Math.sin(half) / length;
        float x = ax * s, y = ay * s, z = az * s, w = (float) Math.cos(half);
        float[] q = orientation;
        orientation = new float[] {
            q[3] * x + q[0] * w + q[1] * z - q[2] * y,
            q[3] * y - q[0] * z + q[1] * w + q[2] * x,
            q[3] * z + q[0] * y - q[1] * x + q[2] * w,
            q[3] * w - q[0] * x - q[1] * y - q[2] * z};
    }

    public void getTransform(Transform t) {
        t.set(transform);
    }

    public void setTransform(Transform t) {
        // A null argument throws NullPointerException here, where M3G resets the matrix to
        // identity.
        transform = new Transform();
        transform.set(t);
    }
}
