/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

/** numVertices vectors of numComponents values, each componentSize bytes wide (1 or 2). */
public class VertexArray extends Object3D {
	int numVertices, numComponents, componentSize;
	short[] values;

	public VertexArray(int numVertices, int numComponents, int componentSize) {
		if (numVertices < 1 || numVertices > 65535 || numComponents < 2 || numComponents > 4
				|| componentSize < 1 || componentSize > 2)
			throw new IllegalArgumentException();
		this.numVertices = numVertices;
		this.numComponents = numComponents;
		this.componentSize = componentSize;
		values = new short[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, short[] values) {
		check(firstVertex, numVertices, values.length, 2);
		System.arraycopy(values, 0, this.values, firstVertex * numComponents, numVertices
				* numComponents);
	}

	public void set(int firstVertex, int numVertices, byte[] values) {
		check(firstVertex, numVertices, values.length, 1);
		for (int i = 0; i < numVertices * numComponents; i++)
			this.values[firstVertex * numComponents + i] = values[i];
	}

	private void check(int first, int count, int length, int size) {
		if (componentSize != size)
			throw new IllegalStateException("component size is " + componentSize);
		if (count < 0 || length < count * numComponents)
			throw new IllegalArgumentException("too few values");
		if (first < 0 || first + count > this.numVertices)
			throw new IndexOutOfBoundsException();
	}
}
