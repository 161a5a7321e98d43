/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

import java.util.Arrays;
import java.util.List;

/** Rendering attributes; a duplicate shares the component objects. */
public class Appearance extends Object3D {
	CompositingMode compositingMode;
	PolygonMode polygonMode;
	Material material;
	Texture2D[] textures = new Texture2D[2];

	public CompositingMode getCompositingMode() {
		return compositingMode;
	}

	public void setCompositingMode(CompositingMode compositingMode) {
		this.compositingMode = compositingMode;
	}

	public PolygonMode getPolygonMode() {
		return polygonMode;
	}

	public void setPolygonMode(PolygonMode polygonMode) {
		this.polygonMode = polygonMode;
	}

	public Material getMaterial() {
		return material;
	}

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}

	void references(List<Object3D> out) {
		out.add(compositingMode);
		out.add(polygonMode);
		out.add(material);
		out.addAll(Arrays.asList(textures));
	}

	void duplicated() {
		textures = textures.clone();
	}
}
