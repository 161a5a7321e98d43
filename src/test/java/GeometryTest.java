/*
 * Checks that bGeometry turns its face, normal, texture and strip arrays into an M3G vertex buffer
 * and index buffer with a back-culling, perspective-corrected appearance, and that it refuses to
 * build an index buffer when a strip claims more indices than exist.
 */
import static org.junit.Assert.*;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.PolygonMode;

import org.junit.Test;

/** bGeometry builds a mesh's buffers from its arrays. */
public class GeometryTest
{
	private static bGeometry quad(int stripLength)
	{
		bGeometry g = new bGeometry();
		g.setFaces((short) 4);
		for (int i = 0; i < 12; i++)
			g.__vertFaces[i] = (short) (i * 10);
		for (int i = 0; i < 4; i++)
			g.__normFaces[i * 3 + 1] = 127;
		g.__texFaces[2] = 256;
		g.setStripDim((short) 1);
		// Four strip indices follow, so a length of 5 claims one more than there are.
		g.stripLength[0] = stripLength;
		g.setStrips((short) 4);
		g.stripIndexes = new int[] { 0, 1, 3, 2 };
		g.initVertexArrays();
		g.initVertexBuffer();
		return g;
	}

	@Test
	public void buffersAreBuiltFromTheArrays()
	{
		bGeometry g = quad(4);
		g.initIndexBuffer();
		assertEquals(4, g._vb.getVertexCount());
		assertNotNull(g._ib);
		Appearance a = g.getAppearance(0);
		assertEquals(PolygonMode.CULL_BACK, a.getPolygonMode().getCulling());
		assertTrue(a.getPolygonMode().isPerspectiveCorrectionEnabled());
	}

	@Test(expected = IllegalArgumentException.class)
	public void stripsLongerThanTheIndicesAreRefused()
	{
		quad(5).initIndexBuffer();
	}
}
