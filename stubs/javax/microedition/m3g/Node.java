/*
 * Stand-in for JSR-184: a scene graph node with its parent and rendering flag.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    Node parent;
    private boolean renderingEnabled = true;

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    /** The transform from this node to target, which must be this node or one of its ancestors. */
    public boolean getTransformTo(Node target, Transform transform) {
        Transform result = new Transform();
        Transform step = new Transform();
        for (Node n = this; n != target; n = n.parent) {
            // Non-ancestors give false; JSR-184 also relates nodes in one graph.
            if (n == null)
                return false;
            n.getCompositeTransform(step);
            step.postMultiply(result);
            result.set(step.matrix);
        }
        transform.set(result.matrix);
        return true;
    }

    protected Object clone() throws CloneNotSupportedException {
        Node copy = (Node) super.clone();
        copy.parent = null;
        return copy;
    }
}
