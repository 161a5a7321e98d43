/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

/** Strips of at least 3 indices each, taken one after another from indices. */
public class TriangleStripArray extends IndexBuffer {
	int[] stripLengths;

	public TriangleStripArray(int[] indices, int[] stripLengths) {
		int sum = 0;
		for (int i = 0; i < stripLengths.length; i++) {
			if (stripLengths[i] < 3)
				throw new IllegalArgumentException("strip shorter than 3");
			sum += stripLengths[i];
		}
		if (stripLengths.length == 0 || indices.length < sum)
			throw new IllegalArgumentException("strip lengths add up to more than the indices");
		for (int i = 0; i < sum; i++)
			if (indices[i] < 0 || indices[i] > 65535)
				throw new IllegalArgumentException("index " + indices[i]);
		this.indices = new int[sum];
		System.arraycopy(indices, 0, this.indices, 0, sum);
		this.stripLengths = stripLengths.clone();
	}
}
