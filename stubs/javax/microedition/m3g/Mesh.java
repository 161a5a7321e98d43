/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

import java.util.Arrays;
import java.util.List;

/** Vertices and one or more submeshes, each an index buffer with its appearance. */
public class Mesh extends Node {
	VertexBuffer vertices;
	IndexBuffer[] submeshes;
	Appearance[] appearances;

	Mesh() {
	}

	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
		if (vertices == null || submesh == null)
			throw new NullPointerException();
		this.vertices = vertices;
		submeshes = new IndexBuffer[] { submesh };
		appearances = new Appearance[] { appearance };
	}

	public Appearance getAppearance(int index) {
		return appearances[index];
	}

	void references(List<Object3D> out) {
		out.add(vertices);
		out.addAll(Arrays.asList(submeshes));
		out.addAll(Arrays.asList(appearances));
	}
}
