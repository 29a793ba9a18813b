/* Stand-in for M3G's Background (JSR-184): the colour the target is cleared to. */
package javax.microedition.m3g;

public class Background extends Object3D {
    int color = 0;
    boolean colorClearEnabled = true;

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }
}
