/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

import java.util.Arrays;
import java.util.List;

/** The vertex arrays of a mesh; all of them must hold the same number of vertices. */
public class VertexBuffer extends Object3D {
	VertexArray positions, normals;
	VertexArray[] texCoords = new VertexArray[2];

	public void setPositions(VertexArray positions, float scale, float[] bias) {
		positions = check(positions, 3, 3);
		if (bias != null && bias.length < 3)
			throw new IllegalArgumentException("bias");
		this.positions = positions;
	}

	public void setNormals(VertexArray normals) {
		this.normals = check(normals, 3, 3);
	}

	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
		this.texCoords[index] = check(texCoords, 2, 3);
	}

	public int getVertexCount() {
		List<Object3D> arrays = new java.util.ArrayList<Object3D>();
		references(arrays);
		for (Object3D a : arrays)
			if (a != null)
				return ((VertexArray) a).numVertices;
		return 0;
	}

	private VertexArray check(VertexArray array, int minComponents, int maxComponents) {
		int count = getVertexCount();
		if (array != null
				&& (array.numComponents < minComponents || array.numComponents > maxComponents
						|| count != 0 && count != array.numVertices))
			throw new IllegalArgumentException("vertex array does not fit");
		return array;
	}

	void references(List<Object3D> out) {
		out.add(positions);
		out.add(normals);
		out.addAll(Arrays.asList(texCoords));
	}
}
