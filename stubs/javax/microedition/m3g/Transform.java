/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

/** A 4x4 matrix, row-major as get returns it; the post* methods multiply from the right. */
public class Transform {
	final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	Transform(Transform t) {
		set(t);
	}

	void set(Transform t) {
		System.arraycopy(t.m, 0, m, 0, 16);
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++)
			m[i] = i % 5 == 0 ? 1 : 0;
	}

	public void get(float[] matrix) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	public void postMultiply(Transform transform) {
		multiply(transform.m);
	}

	public void postTranslate(float tx, float ty, float tz) {
		multiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
	}

	/** Angle in degrees about the axis (ax, ay, az), which is normalized first. */
	public void postRotate(float angle, float ax, float ay, float az) {
		if (angle == 0)
			return;
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (len == 0)
			throw new IllegalArgumentException("zero rotation axis");
		float x = ax / len, y = ay / len, z = az / len;
		double rad = Math.toRadians(angle);
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1 - c;
		multiply(new float[] {
				t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
				t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
				t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
				0, 0, 0, 1 });
	}

	void multiply(float[] b) {
		float[] r = new float[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				for (int k = 0; k < 4; k++)
					r[i * 4 + j] += m[i * 4 + k] * b[k * 4 + j];
		System.arraycopy(r, 0, m, 0, 16);
	}
}
