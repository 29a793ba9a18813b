/* Stand-in for M3G's Texture2D (JSR-184): holds its image. */
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    private Image2D image;

    /**
     * Unlike JSR-184, no power-of-two size check.
     */
    public Texture2D(Image2D image) {
        this.image = image;
    }
}
