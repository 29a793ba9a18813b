/* Stand-in for M3G's Camera (JSR-184): a perspective projection. */
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int PERSPECTIVE = 50;

    float fovy = 60, aspect = 1, near = 0.1f, far = 100;

    /**
     * No argument checks, unlike M3G, which throws for values of 0 or less.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.fovy = fovy;
        this.aspect = aspectRatio;
        this.near = near;
        this.far = far;
    }

    /** Fills params with fovy, aspect ratio, near and far. */
    public int getProjection(float[] params) {
        params[0] = fovy;
        params[1] = aspect;
        params[2] = near;
        params[3] = far;
        return PERSPECTIVE;
    }
}
