/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

import java.util.List;

public class Texture2D extends Transformable {
	Image2D image;

	Texture2D() {
	}

	/** Both sides of a texture image must be powers of two. */
	public void setImage(Image2D image) {
		if ((image.width & (image.width - 1)) != 0 || (image.height & (image.height - 1)) != 0)
			throw new IllegalArgumentException("texture sides must be powers of two: "
					+ image.width + "x" + image.height);
		this.image = image;
	}

	public Image2D getImage() {
		return image;
	}

	void references(List<Object3D> out) {
		out.add(image);
	}
}
