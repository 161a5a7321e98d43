/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

public class Light extends Node {
	public static final int AMBIENT = 128;
	public static final int DIRECTIONAL = 129;

	int mode = DIRECTIONAL;
	float intensity = 1;

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}

	/** AMBIENT, DIRECTIONAL, OMNI (130) or SPOT (131). */
	public void setMode(int mode) {
		if (mode < AMBIENT || mode > AMBIENT + 3)
			throw new IllegalArgumentException("light mode " + mode);
		this.mode = mode;
	}
}
