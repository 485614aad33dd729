/*
 * Stand-in for JSR-184: the rendering attributes of a mesh or sprite.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {

    /**
     * There are two texture units here; in JSR-184 the count depends on the device.
     */
    private Texture2D[] textures = new Texture2D[2];
    private CompositingMode compositingMode;
    private PolygonMode polygonMode;
    private Material material;

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }
}
