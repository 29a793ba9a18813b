/* Stand-in for M3G's Light (JSR-184): kept in the scene, not lit. */
package javax.microedition.m3g;

public class Light extends Node {
    private int mode = 0, color = 0xFFFFFF;
    private float intensity = 1;

    public void setMode(int mode) {
        // Unlike M3G, any mode value is accepted.
        this.mode = mode;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
