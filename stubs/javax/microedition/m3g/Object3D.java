/*
 * Stand-in for JSR-184 (Mobile 3D Graphics), a renderer that no registry serves: it keeps the
 * scene graph, transforms and flags the game sets, and draws nothing. Only called members exist.
 */
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {

    private int userID;

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /** A new copy of this object; a Group copies its children too. */
    public Object3D duplicate() {
        try {
            return (Object3D) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
