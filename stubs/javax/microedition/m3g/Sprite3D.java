/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

import java.util.List;

/** A flat image in the scene; the crop rectangle picks the part of the image shown. */
public class Sprite3D extends Node {
	boolean scaled;
	Image2D image;
	Appearance appearance;
	int cropX, cropY, cropWidth, cropHeight;

	public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
		if (image == null)
			throw new NullPointerException("image");
		this.scaled = scaled;
		this.image = image;
		this.appearance = appearance;
		setCrop(0, 0, image.width, image.height);
	}

	public void setCrop(int cropX, int cropY, int width, int height) {
		this.cropX = cropX;
		this.cropY = cropY;
		cropWidth = width;
		cropHeight = height;
	}

	public int getCropX() {
		return cropX;
	}

	public int getCropY() {
		return cropY;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	void references(List<Object3D> out) {
		out.add(image);
		out.add(appearance);
	}
}
