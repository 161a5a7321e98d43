import static org.junit.Assert.*;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;

import org.junit.Test;

/** The MIDlet starts the game, and World3D loads its scene once. */
public class GameTest
{
	@Test
	public void midletShowsCanvasThatDrawsFramesWithoutErrors() throws Exception
	{
		GameStarter.startMidlet();
		// as on a first start, whatever tests ran before: M creates the canvas, shows it and runs
		// its frames
		M._instance.pauseApp();
		C._instance = null;
		M._instance.startApp();
		C c = C._instance;
		for (int i = 0; i < 20 && !c.isShown(); i++)
			Thread.sleep(100);
		assertTrue(c.isShown());
		assertTrue(c.world3D._bW3dGraphicsInitialized);
		assertNotNull(c.world3D._imgTableBuf);
		c.world3D._lFPSTime = System.currentTimeMillis();
		c.world3D._iFPSCounter = 0;
		String errors = GameStarter.errorsOf(() -> {
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
			}
		});
		assertTrue("frames drawn", c.world3D._iFPSCounter > 5);
		assertEquals("", errors);
	}

	@Test
	public void initGraphicsBuildsTheSceneOnce() throws Exception
	{
		World3D w = GameStarter.newGame().world3D;
		for (int i = 0; i < 17; i++)
			assertSame(w.tableGroup, w.ballMesh[i].getParent());
		for (int i = 0; i < 15; i++)
			assertSame(w.tableGroup, w.shadowMesh[i].getParent());
		assertSame(w.tableGroup, w.shadowMesh15[0].getParent());
		assertSame(w.tableGroup, w.spriteBallNumber15[0].getParent());
		assertSame(w.tableGroup, w.spriteTransparBall[13].getParent());
		assertNotSame(w.ballMesh[1], w.ballMesh[2]);
		// each ball is loaded from the file anew, so its materials are its own
		assertNotSame(w.ballMesh[1].getAppearance(0), w.ballMesh[2].getAppearance(0));
		for (int i = 0; i < 8; i++)
		{
			assertSame(w.targetGroup, w.spriteTargetUnits[i].getParent());
			assertEquals(135, w.spriteTargetUnits[i].getCropX());
			assertEquals(8, w.spriteTargetUnits[i].getCropHeight());
		}
		// the cue is moved from its own group under the table group
		assertSame(w.tableGroup, w.KiyMesh.getParent());
		assertEquals(0, w.KiyGroupHigh.getChildCount());
		assertFalse(w.KiyGroupLow.isRenderingEnabled());
		assertSame(w.world, w.iCamera.getParent());
		assertSame(w.world, w.iCameraReplay.getParent());
		assertSame(w.world, w.lightChild1.getParent());
		assertNotNull(w.lightNative);
		assertNotNull(w.lightChild2);
		float[] scale = new float[3];
		w.tableGroup.getScale(scale);
		assertEquals(1.5f, scale[0], 1e-6f);

		Mesh ball = w.ballMesh[3];
		w.initGraphics();
		assertSame(ball, w.ballMesh[3]);
		w.tableGroup.getScale(scale);
		assertEquals("a second call does nothing", 1.5f, scale[0], 1e-6f);
	}

	@Test
	public void failedLoadIsTriedAgain() throws Exception
	{
		C c = GameStarter.newGame();
		World3D w = new World3D();
		C._instance = null;
		try
		{
			GameStarter.errorsOf(w::initGraphics);
		}
		finally
		{
			C._instance = c;
		}
		assertFalse(w._bW3dGraphicsInitialized);
		w.initGraphics();
		assertTrue(w._bW3dGraphicsInitialized);
		Node cue = w.KiyMesh;
		assertSame(w.tableGroup, cue.getParent());
	}
}
