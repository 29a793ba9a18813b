/* Stand-in for M3G's Image2D (JSR-184): holds the format and the image. */
package javax.microedition.m3g;

public class Image2D extends Object3D {
    private int format;
    private Object image;

    public Image2D(int format, Object image) {
        // No format or image checks, unlike M3G.
        this.format = format;
        this.image = image;
    }
}
