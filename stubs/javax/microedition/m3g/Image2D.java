/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

/** An image's format and size; the stand-in renderer draws nothing, so no pixels are kept. */
public class Image2D extends Object3D {
	/** ALPHA is 96, LUMINANCE 97, LUMINANCE_ALPHA 98 and RGB 99. */
	public static final int RGBA = 100;

	int format, width, height;

	public Image2D(int format, Object image) {
		this(format, ((Image) image).getWidth(), ((Image) image).getHeight());
	}

	Image2D(int format, int width, int height) {
		if (format < RGBA - 4 || format > RGBA || width <= 0 || height <= 0)
			throw new IllegalArgumentException("image format " + format);
		this.format = format;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}
}
