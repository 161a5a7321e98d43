/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
	/** CULL_FRONT is 161 and CULL_NONE 162. */
	public static final int CULL_BACK = 160;

	int culling = CULL_BACK;
	boolean perspectiveCorrection;

	public void setCulling(int mode) {
		if (mode < CULL_BACK || mode > CULL_BACK + 2)
			throw new IllegalArgumentException("culling " + mode);
		culling = mode;
	}

	public int getCulling() {
		return culling;
	}

	public void setPerspectiveCorrectionEnable(boolean enable) {
		perspectiveCorrection = enable;
	}

	public boolean isPerspectiveCorrectionEnabled() {
		return perspectiveCorrection;
	}
}
