/* Stand-in for M3G's Appearance (JSR-184): a layer and textures. */
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private int layer = 0;
    private Texture2D[] textures = new Texture2D[2];

    /**
     * Takes any layer, unlike M3G, which throws outside -63 to 63.
     */
    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public Object3D duplicate() {
        Appearance copy = (Appearance) super.duplicate();
        copy.textures = (Texture2D[]) textures.clone();
        return copy;
    }
}
