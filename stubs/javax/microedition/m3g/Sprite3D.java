/* Stand-in for M3G's Sprite3D (JSR-184): an image with a crop rectangle. */
package javax.microedition.m3g;

public class Sprite3D extends Node {
    private Image2D image;
    private Appearance appearance;
    private int cropX = 0, cropY = 0, cropWidth = 0, cropHeight = 0;

    /**
     * Ignores scaled and leaves the crop at zero, where M3G crops to the whole image.
     */
    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        this.image = image;
        this.appearance = appearance;
    }

    public void setAppearance(Appearance appearance) {
        this.appearance = appearance;
    }

    public void setCrop(int x, int y, int width, int height) {
        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
    }

    public int getCropY() {
        return cropY;
    }
}
