/*
 * Stand-in for JSR-184: a node holding child nodes.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    private Vector children = new Vector();

    public void addChild(Node child) {
        if (child == null)
            throw new NullPointerException("child is null");
        // JSR-184 also rejects a child that is an ancestor of this group; this stub does not check
        // for that.
        if (child == this || child instanceof World)
            throw new IllegalArgumentException("child is this group or a World");
        if (child.parent != null && child.parent != this)
            throw new IllegalArgumentException("child already has a parent");
        if (child.parent == null) {
            children.addElement(child);
            child.parent = this;
        }
    }

    public void removeChild(Node child) {
        if (child != null && children.removeElement(child))
            child.parent = null;
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    protected Object clone() throws CloneNotSupportedException {
        Group copy = (Group) super.clone();
        copy.children = new Vector();
        for (int i = 0; i < children.size(); i++)
            copy.addChild((Node) getChild(i).duplicate());
        return copy;
    }
}
