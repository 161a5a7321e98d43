/* Stand-in for JSR 184 (M3G), which no registry serves: the members this game calls. */
package javax.microedition.m3g;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.Adler32;

/**
 * Reads M3G files (JSR 184 file format): the identifier, then sections of objects, all numbers
 * little-endian. Objects are numbered in file order from 1, the header object first; index 0 is
 * null, and an object may only refer to one before it. Uncompressed sections and the object
 * types World, Group, Mesh, Light, Appearance, Material, PolygonMode, CompositingMode, Texture2D,
 * Image2D, VertexBuffer and TriangleStripArray are read.
 */
public class Loader {
	private static final byte[] IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34,
			(byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

	private final List<Object3D> objects = new ArrayList<Object3D>();
	private final Set<Object3D> referenced = new HashSet<Object3D>();
	private byte[] data;
	private int pos;

	/** Returns the root objects: those no other object in the file refers to. */
	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("no resource " + name);
		try {
			return new Loader().read(new DataInputStream(in));
		} finally {
			in.close();
		}
	}

	private Object3D[] read(DataInputStream in) throws IOException {
		byte[] id = new byte[IDENTIFIER.length];
		in.readFully(id);
		if (!java.util.Arrays.equals(id, IDENTIFIER))
			throw new IOException("not an M3G file");
		objects.add(null);
		int scheme;
		while ((scheme = in.read()) >= 0) {
			data = new byte[8];
			in.readFully(data);
			pos = 0;
			int total = int32(), uncompressed = int32();
			if (scheme != 0 || total != uncompressed + 13)
				throw new IOException("unsupported section, compression " + scheme);
			Adler32 sum = new Adler32();
			sum.update(scheme);
			sum.update(data);
			data = new byte[uncompressed + 4];
			in.readFully(data);
			sum.update(data, 0, uncompressed);
			pos = uncompressed;
			if ((int) sum.getValue() != int32())
				throw new IOException("section checksum");
			for (pos = 0; pos < uncompressed;) {
				int type = byte8(), end = int32();
				end += pos;
				objects.add(object(type));
				if (pos != end)
					throw new IOException("object " + objects.size() + " length");
			}
		}
		if (objects.size() < 2)
			throw new IOException("no objects");
		List<Object3D> roots = new ArrayList<Object3D>();
		for (Object3D o : objects)
			if (o != null && !referenced.contains(o))
				roots.add(o);
		return roots.toArray(new Object3D[roots.size()]);
	}

	private Object3D object(int type) throws IOException {
		if (type == 0 ^ objects.size() == 1)
			throw new IOException("the header must come first, and only there");
		switch (type) {
		case 0: // header: version 1.0, external references, file size, content size, authoring
			if (byte8() != 1 || byte8() != 0 || bool())
				throw new IOException("unsupported M3G version or external references");
			pos += 8;
			while (byte8() != 0)
				;
			return null;
		case 3: {
			Appearance a = new Appearance();
			object3D(a);
			byte8(); // layer
			a.compositingMode = (CompositingMode) ref();
			ref(); // fog
			a.polygonMode = (PolygonMode) ref();
			a.material = (Material) ref();
			Object3D[] textures = refs();
			for (int i = 0; i < textures.length; i++)
				a.setTexture(i, (Texture2D) textures[i]);
			return a;
		}
		case 6: {
			CompositingMode c = new CompositingMode();
			object3D(c);
			pos += 4; // depth test, depth write, colour write, alpha write
			c.setBlending(byte8());
			c.setAlphaThreshold(byte8() / 255f);
			pos += 8; // depth offset factor and units
			return c;
		}
		case 8: {
			PolygonMode p = new PolygonMode();
			object3D(p);
			p.setCulling(byte8());
			pos += 4; // shading, winding, two-sided and local camera lighting
			p.setPerspectiveCorrectionEnable(bool());
			return p;
		}
		case 9:
		case 22: {
			Group g = type == 9 ? new Group() : new World();
			node(g);
			Object3D[] children = refs();
			for (int i = 0; i < children.length; i++)
				g.addChild((Node) children[i]);
			if (g instanceof World) {
				Camera camera = (Camera) ref();
				if (camera != null)
					((World) g).setActiveCamera(camera);
				((World) g).setBackground((Background) ref());
			}
			return g;
		}
		case 10: {
			int userID = object3D(null);
			int format = byte8();
			boolean mutable = bool();
			Image2D image = new Image2D(format, int32(), int32());
			image.userID = userID;
			if (!mutable) {
				pos += int32(); // palette
				pos += int32(); // pixels
			}
			return image;
		}
		case 11: {
			int userID = object3D(null);
			int encoding = byte8(), size = encoding & 3, first = 0;
			int[] indices = null;
			if (size == 0)
				size = 4;
			if (encoding < 128)
				first = index(size);
			else {
				indices = new int[int32()];
				for (int i = 0; i < indices.length; i++)
					indices[i] = index(size);
			}
			int[] lengths = new int[int32()];
			int sum = 0;
			for (int i = 0; i < lengths.length; i++)
				sum += lengths[i] = int32();
			if (indices == null) {
				indices = new int[sum];
				for (int i = 0; i < sum; i++)
					indices[i] = first + i;
			}
			TriangleStripArray strips = new TriangleStripArray(indices, lengths);
			strips.userID = userID;
			return strips;
		}
		case 12: {
			Light l = new Light();
			node(l);
			pos += 15; // attenuation (three floats) and colour
			l.setMode(byte8());
			l.setIntensity(float32());
			pos += 8; // spot angle and exponent
			return l;
		}
		case 13: {
			Material m = new Material();
			object3D(m);
			m.setColor(Material.AMBIENT, rgb());
			m.setColor(Material.DIFFUSE, rgb() | byte8() << 24);
			m.setColor(Material.EMISSIVE, rgb());
			m.setColor(Material.SPECULAR, rgb());
			pos += 5; // shininess and vertex colour tracking
			return m;
		}
		case 14: {
			Mesh m = new Mesh();
			node(m);
			m.vertices = (VertexBuffer) ref();
			int count = int32();
			m.submeshes = new IndexBuffer[count];
			m.appearances = new Appearance[count];
			for (int i = 0; i < count; i++) {
				m.submeshes[i] = (IndexBuffer) ref();
				m.appearances[i] = (Appearance) ref();
			}
			return m;
		}
		case 17: {
			Texture2D t = new Texture2D();
			transformable(t);
			t.setImage((Image2D) ref());
			pos += 8; // blend colour, blending, wrapping and filters
			return t;
		}
		case 21: {
			VertexBuffer v = new VertexBuffer();
			object3D(v);
			pos += 4; // default colour
			VertexArray array = (VertexArray) ref();
			float[] bias = { float32(), float32(), float32() };
			v.setPositions(array, float32(), bias);
			v.setNormals((VertexArray) ref());
			ref(); // colours
			int count = int32();
			for (int i = 0; i < count; i++) {
				array = (VertexArray) ref();
				bias = new float[] { float32(), float32(), float32() };
				v.setTexCoords(i, array, float32(), bias);
			}
			return v;
		}
		default:
			throw new IOException("unsupported object type " + type);
		}
	}

	/** Reads the Object3D part into o, or only skips it when o is null; returns the user ID. */
	private int object3D(Object3D o) throws IOException {
		int userID = int32();
		if (o != null)
			o.userID = userID;
		refs(); // animation tracks
		for (int n = int32(); n > 0; n--) {
			int32(); // parameter ID
			pos += int32();
		}
		return userID;
	}

	private void transformable(Transformable t) throws IOException {
		object3D(t);
		if (bool()) {
			t.setTranslation(float32(), float32(), float32());
			t.setScale(float32(), float32(), float32());
			t.setOrientation(float32(), float32(), float32(), float32());
		}
		if (bool())
			for (int i = 0; i < 16; i++)
				t.matrix.m[i] = float32();
	}

	private void node(Node n) throws IOException {
		transformable(n);
		n.setRenderingEnable(bool());
		pos += 6; // picking, alpha factor, scope
		if (bool()) {
			pos += 2; // alignment targets
			ref();
			ref();
		}
	}

	private Object3D ref() throws IOException {
		int index = int32();
		if (index < 0 || index >= objects.size())
			throw new IOException("reference to object " + index + " before it is read");
		Object3D o = objects.get(index);
		if (o != null)
			referenced.add(o);
		return o;
	}

	private Object3D[] refs() throws IOException {
		Object3D[] result = new Object3D[int32()];
		for (int i = 0; i < result.length; i++)
			result[i] = ref();
		return result;
	}

	private int index(int size) throws IOException {
		return size == 4 ? int32() : size == 2 ? byte8() | byte8() << 8 : byte8();
	}

	private int byte8() throws IOException {
		if (pos >= data.length)
			throw new IOException("object data ends early");
		return data[pos++] & 0xFF;
	}

	private boolean bool() throws IOException {
		int b = byte8();
		if (b > 1)
			throw new IOException("boolean " + b);
		return b == 1;
	}

	private int rgb() throws IOException {
		return byte8() << 16 | byte8() << 8 | byte8();
	}

	private int int32() throws IOException {
		return byte8() | byte8() << 8 | byte8() << 16 | byte8() << 24;
	}

	private float float32() throws IOException {
		return Float.intBitsToFloat(int32());
	}
}
