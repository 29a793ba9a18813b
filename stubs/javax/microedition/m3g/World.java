/* Stand-in for M3G's World (JSR-184): the scene root with its active camera and background. */
package javax.microedition.m3g;

public class World extends Group {
    Camera activeCamera = null;
    Background background = null;

    /**
     * Accepts null, unlike JSR-184.
     */
    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    public void setBackground(Background background) {
        this.background = background;
    }
}
