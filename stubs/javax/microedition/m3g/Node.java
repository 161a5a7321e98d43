/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

/** A scene graph node: one parent at most, and a rendering flag. */
public abstract class Node extends Transformable {
	Node parent;
	boolean renderingEnabled = true;

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}

	public boolean isRenderingEnabled() {
		return renderingEnabled;
	}

	public Node getParent() {
		return parent;
	}

	void duplicated() {
		super.duplicated();
		parent = null;
	}
}
