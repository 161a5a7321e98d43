/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

/**
 * Translation T, orientation R, scale S and a general matrix M; the composite transform is
 * T R S M.
 */
public abstract class Transformable extends Object3D {
	float[] translation = { 0, 0, 0 };
	float[] scale = { 1, 1, 1 };
	Transform orientation = new Transform();
	Transform matrix = new Transform();

	public void setTranslation(float tx, float ty, float tz) {
		translation = new float[] { tx, ty, tz };
	}

	public void getTranslation(float[] xyz) {
		System.arraycopy(translation, 0, xyz, 0, 3);
	}

	public void setOrientation(float angle, float ax, float ay, float az) {
		orientation.setIdentity();
		orientation.postRotate(angle, ax, ay, az);
	}

	public void postRotate(float angle, float ax, float ay, float az) {
		orientation.postRotate(angle, ax, ay, az);
	}

	public void preRotate(float angle, float ax, float ay, float az) {
		Transform r = new Transform();
		r.postRotate(angle, ax, ay, az);
		r.postMultiply(orientation);
		orientation = r;
	}

	public void setScale(float sx, float sy, float sz) {
		scale = new float[] { sx, sy, sz };
	}

	public void getScale(float[] xyz) {
		System.arraycopy(scale, 0, xyz, 0, 3);
	}

	public void getTransform(Transform transform) {
		transform.set(matrix);
	}

	/** null resets the matrix to identity. */
	public void setTransform(Transform transform) {
		if (transform == null)
			matrix.setIdentity();
		else
			matrix.set(transform);
	}

	public void getCompositeTransform(Transform transform) {
		transform.setIdentity();
		transform.postTranslate(translation[0], translation[1], translation[2]);
		transform.postMultiply(orientation);
		transform.multiply(new float[] { scale[0], 0, 0, 0, 0, scale[1], 0, 0, 0, 0, scale[2], 0,
				0, 0, 0, 1 });
		transform.postMultiply(matrix);
	}

	void duplicated() {
		orientation = new Transform(orientation);
		matrix = new Transform(matrix);
	}
}
