/* Stand-in for M3G's Camera (JSR-184): a perspective projection. */
package javax.microedition.m3g;

public class Camera extends Node {
    float fovy = 60, aspect = 1, near = 0.1f, far = 100;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.fovy = fovy;
        this.aspect = aspectRatio;
        this.near = near;
        this.far = far;
    }
}
