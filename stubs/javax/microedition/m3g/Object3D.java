/*
 * Stand-in for the phone's M3G engine (JSR-184), which no package serves. It holds only the
 * classes and members that the game calls: a plain scene graph, and no 3D drawing.
 */
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
    private int userID = 0;

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public Object3D find(int userID) {
        // Unlike JSR-184, ignores objects this one references.
        return this.userID == userID ? this : null;
    }

    /** A shallow copy; subclasses copy what the copy must not share. */
    public Object3D duplicate() {
        try {
            return (Object3D) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
