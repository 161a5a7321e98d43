/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	/** MODULATE is 66, MODULATE_X2 67 and REPLACE, the default, 68. */
	public static final int ALPHA = 64;
	public static final int ALPHA_ADD = 65;

	int blending = 68;
	float alphaThreshold;

	public void setBlending(int mode) {
		if (mode < ALPHA || mode > ALPHA + 4)
			throw new IllegalArgumentException("blending " + mode);
		blending = mode;
	}

	public void setAlphaThreshold(float threshold) {
		if (threshold < 0 || threshold > 1)
			throw new IllegalArgumentException("alpha threshold " + threshold);
		alphaThreshold = threshold;
	}
}
