/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

public class Material extends Object3D {
	public static final int AMBIENT = 1024;
	public static final int DIFFUSE = 2048;
	public static final int EMISSIVE = 4096;
	public static final int SPECULAR = 8192;

	/** Ambient, diffuse, emissive and specular colours, in the order of the bits above. */
	int[] colors = { 0x333333, 0xFFCCCCCC, 0, 0 };

	/** target may combine several of the four colours. */
	public void setColor(int target, int ARGB) {
		if (target == 0 || (target & ~(AMBIENT | DIFFUSE | EMISSIVE | SPECULAR)) != 0)
			throw new IllegalArgumentException("colour target " + target);
		for (int i = 0; i < 4; i++)
			if ((target & (AMBIENT << i)) != 0)
				colors[i] = ARGB;
	}

	void duplicated() {
		colors = colors.clone();
	}
}
