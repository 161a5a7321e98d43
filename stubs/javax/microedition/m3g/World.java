/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

import java.util.List;

public class World extends Group {
	Camera activeCamera;
	Background background;

	public void setActiveCamera(Camera camera) {
		if (camera == null)
			throw new NullPointerException();
		activeCamera = camera;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	void references(List<Object3D> out) {
		super.references(out);
		out.add(activeCamera);
		out.add(background);
	}
}
