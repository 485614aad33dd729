/*
 * Stand-in for JSR-184: a mesh reduced to its appearances (no geometry; the Loader makes none).
 */
package javax.microedition.m3g;

public class Mesh extends Node {

    /**
     * One slot here, not per submesh.
     */
    private Appearance[] appearances = new Appearance[1];

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    protected Object clone() throws CloneNotSupportedException {
        Mesh copy = (Mesh) super.clone();
        copy.appearances = (Appearance[]) appearances.clone();
        return copy;
    }
}
