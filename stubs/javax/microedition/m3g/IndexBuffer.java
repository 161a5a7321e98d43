/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

/** Vertex indices that form a mesh's triangles. */
public abstract class IndexBuffer extends Object3D {
	int[] indices;
}
