/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

import java.util.List;

/** Base of every scene object: a user ID, find through references, duplicate. */
public abstract class Object3D implements Cloneable {
	int userID;

	/** Adds the objects this one refers to; find searches through them. */
	void references(List<Object3D> out) {
	}

	public Object3D find(int userID) {
		if (this.userID == userID)
			return this;
		List<Object3D> refs = new java.util.ArrayList<Object3D>();
		references(refs);
		for (Object3D o : refs) {
			Object3D found = o == null ? null : o.find(userID);
			if (found != null)
				return found;
		}
		return null;
	}

	public Object3D duplicate() {
		try {
			Object3D copy = (Object3D) clone();
			copy.duplicated();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new Error(e.toString());
		}
	}

	/** Runs on a fresh copy: copies what the copy must not share with the original. */
	void duplicated() {
	}
}
