/*
 * Builds one M3G triangle-strip mesh. The caller sizes the arrays with setFaces, setStripDim and
 * setStrips and fills them. It then calls initVertexArrays, initVertexBuffer and initIndexBuffer
 * in that order, each using what the one before it built. Positions are 16-bit, normals 8-bit and
 * texture coordinates 16-bit scaled by 1/256. The constructor fixes the three ball placement
 * constants.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public class bGeometry {
	
	bGeometry()
	{
		
	 BALL_SCALE=2.5F;
	 BALL_LEFT_SHIFT =   -3.05F;
	 BALL_UP_SHIFT   =   4.8F;
	}
	
	/**
	 * Number of vertices. Each vertex has three position shorts, three normal bytes and two
	 * texture shorts in the arrays below.
	 */
	public short            vertexCount;
	public short[]				__vertFaces;
	public byte[]		__normFaces;
	public short[]				__texFaces;

	public short            stripCount;
	/**
	 * Length of each strip; stripIndexes must hold at least their sum for TriangleStripArray.
	 */
	public int[]                   stripLength;

	public short            stripElementsCount;
	public int[]                   stripIndexes;

	public boolean complete = false;

	// internal default
	public static float[]     offset = { 0f, 0f, 0f };  

	public Appearance       iAppearance;
	public Transform transform = new Transform();
	public VertexArray 		_vaVert, _vaNorm, _vaTex;
	public VertexBuffer 		_vb;
	public IndexBuffer 		_ib;
    
    public final float     BALL_SCALE;
    public final float     BALL_LEFT_SHIFT;
    public final float     BALL_UP_SHIFT;

	public void setFaces(final short a_iVertexCount) {
		vertexCount = a_iVertexCount;
		__vertFaces = new short[vertexCount * 3];//вершины
		__normFaces = new byte[vertexCount * 3];//нормали
		__texFaces = new short[vertexCount * 2];//текстура
	}

	public void setStripDim(final short a_StripCount) {
		stripCount = a_StripCount;
		stripLength = new int[stripCount]; //размер Длина полоски
	}

	public void setStrips(final short a_StripElementsCount) {
		stripElementsCount = a_StripElementsCount;
		stripIndexes = new int[stripElementsCount];
	}

	public void initVertexArrays() {
		// Component sizes 2 and 1 bytes match the short and byte arrays; a mismatch makes set
		// throw.
		_vaVert = new VertexArray( vertexCount, 3, 2 );
		_vaNorm = new VertexArray( vertexCount, 3, 1 );
		_vaTex = new VertexArray( vertexCount, 2, 2 );

		_vaVert.set(0, vertexCount, __vertFaces);
		_vaNorm.set(0, vertexCount, __normFaces);
		_vaTex.set(0, vertexCount, __texFaces);
	}

	public void initVertexBuffer() {
		_vb = new VertexBuffer();
		// Scale 1 keeps positions as stored, biased by offset.
		_vb.setPositions(_vaVert, 1.0f, offset);
		_vb.setNormals(_vaNorm);
		// Scale 1/256 maps a stored 256 to texture coordinate 1.0; a null bias leaves them
		// unshifted.
		_vb.setTexCoords(0, _vaTex, 1.0f / 256.0f, null);

	}

	public void initIndexBuffer() {
		// Reads stripIndexes and stripLength, so setStrips, setStripDim and filling them must come
		// first.
		_ib = new TriangleStripArray(stripIndexes, stripLength);//_ib-strip
	}

	/**
	 * Builds a fresh Appearance on each call, with back faces culled and perspective-correct
	 * texturing as its only settings.
	 */
	public Appearance getAppearance(int a_iInd) {
		PolygonMode polygonMode = new PolygonMode();
		polygonMode.setPerspectiveCorrectionEnable(true);
		polygonMode.setCulling(PolygonMode.CULL_BACK);
				
		Appearance appearance = new Appearance();

		appearance.setPolygonMode(polygonMode);
			
		return appearance;


	}
}
