/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

import java.util.ArrayList;
import java.util.List;

public class Group extends Node {
	List<Node> children = new ArrayList<Node>();

	/** A node that has another parent, a World, or this group's own ancestor is refused. */
	public void addChild(Node child) {
		if (child.parent == this)
			return;
		for (Node n = this; n != null; n = n.parent)
			if (n == child)
				throw new IllegalArgumentException("child is this group or its ancestor");
		if (child.parent != null || child instanceof World)
			throw new IllegalArgumentException("child has a parent or is a World");
		child.parent = this;
		children.add(child);
	}

	public void removeChild(Node child) {
		if (children.remove(child))
			child.parent = null;
	}

	public int getChildCount() {
		return children.size();
	}

	public Node getChild(int index) {
		return children.get(index);
	}

	void references(List<Object3D> out) {
		out.addAll(children);
	}

	/** The copy gets copies of the whole subtree. */
	void duplicated() {
		super.duplicated();
		List<Node> old = children;
		children = new ArrayList<Node>();
		for (Node child : old)
			addChild((Node) child.duplicate());
	}
}
