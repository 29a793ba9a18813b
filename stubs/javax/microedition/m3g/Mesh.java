/* Stand-in for M3G's Mesh (JSR-184): one Appearance per submesh, no geometry. */
package javax.microedition.m3g;

public class Mesh extends Node {
    private Appearance[] appearances;

    /** A blank mesh, as the Loader makes it: two submeshes, each with its own Appearance. */
    Mesh() {
        appearances = new Appearance[] {new Appearance(), new Appearance()};
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    /** The copy keeps the same Appearances. */
    public Object3D duplicate() {
        Mesh copy = (Mesh) super.duplicate();
        copy.appearances = (Appearance[]) appearances.clone();
        return copy;
    }
}
