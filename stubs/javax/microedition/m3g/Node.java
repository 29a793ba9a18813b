/* Stand-in for M3G's Node (JSR-184): rendering enable and parent. */
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    boolean renderingEnabled = true;
    Node parent = null;

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    public Node getParent() {
        return parent;
    }

    public Object3D duplicate() {
        Node copy = (Node) super.duplicate();
        copy.parent = null;
        return copy;
    }
}
