/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

public class Background extends Object3D {
	boolean colorClearEnabled = true;

	public void setColorClearEnable(boolean enable) {
		colorClearEnabled = enable;
	}
}
