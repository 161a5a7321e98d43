/*
 * Drives World3D the way the canvas does: it sets C's game fields, calls set3DBallsCoords, render
 * or the camera and cue setters, then reads the result off the M3G scene graph as translations,
 * row-major matrices, sprite crops and render flags. Each test starts from a new canvas with the
 * statics reset, so the balls begin racked and the camera sits at its start pose. Where pixels
 * matter, view() points World3D at a fresh off-screen image. Most position checks use the 2D-to-3D
 * mapping in assertAt.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

import org.junit.Before;
import org.junit.Test;

/**
 * World3D driven as C drives it, on a new canvas each test, with the result read off the scene
 * graph.
 */
public class World3DTest
{
	private C c;
	private World3D w;

	@Before
	public void newGame() throws Exception
	{
		c = GameStarter.newGame();
		w = c.world3D;
	}

	private static float[] at(Node n)
	{
		float[] xyz = new float[3];
		n.getTranslation(xyz);
		return xyz;
	}

	/** Where a ball at 2D table units (x, y) stands in 3D: (-y3 + 4.8, z, x3 - 3.05). */
	private static void assertAt(Node n, float x, float y, float z)
	{
		float[] xyz = at(n);
		// Table y 640..21504 spans 13.115 3D units down x from 4.8, so y 640 gives 4.8 and y 21504
		// gives -8.315.
		assertEquals(-(y - 640) * 13.115001f / 20864 + 4.8f, xyz[0], 1e-4f);
		assertEquals(z, xyz[1], 1e-4f);
		// Table x 640..11392 spans 6.1 along z, centred on 0, so the cue spot x 6016, which is
		// 5376 units in, lands at z 0.
		assertEquals((x - 640) * 6.1f / 10752 - 3.05f, xyz[2], 1e-4f);
	}

	/**
	 * Transform.get fills the array row by row, so [7] and [11] are the y and z translation and
	 * [5] is the y-y entry.
	 */
	private static float[] matrix(Node n)
	{
		Transform t = new Transform();
		n.getTransform(t);
		float[] m = new float[16];
		t.get(m);
		return m;
	}

	private Image viewImage;

	private Image2D tableImage()
	{
		// The image on the table texture right now, found by its user ID, to tell when
		// setTableColor swaps it.
		return ((Texture2D) w.world.find(World3D.TABLE_TEXTURE2D_ID)).getImage();
	}

	private Graphics view()
	{
		viewImage = Image.createImage(176, 205);
		// A fresh 176x205 target for World3D, kept in viewImage for pixel reads.
		return w._grActive = viewImage.getGraphics();
	}

	@Test
	public void renderBlendsTheCameraThenRebuildsTheCacheAndStartsTheStroke()
	{
		view();
		// From a start of -32.5 and 20, both values are halfway to -65 and 10 after 500 ms of the
		// blend.
		w.updateCameraInterpolData(-65f, 10f);
		c.start_interpol3DCam_time = System.currentTimeMillis() - 500;
		w.render();
		assertEquals(-48.75f, w.rotHeight, 0.5f);
		assertEquals(15f, w.cameraDistance, 0.2f);
		assertTrue(w._bChangeCameraAngleWithInterpol);

		Image cache = w._imgTableBuf;
		// Once the blend is over and start_moving is set, one frame lands on the target, draws a
		// new table cache and starts the forward cue stroke timed from this frame.
		c.start_moving = true;
		c.start_interpol3DCam_time -= 1000;
		long t0 = System.currentTimeMillis();
		w.render();
		assertEquals(-65f, w.rotHeight, 0);
		assertEquals(10f, w.cameraDistance, 0);
		assertFalse(w._bChangeCameraAngleWithInterpol);
		assertNotSame(cache, w._imgTableBuf);
		assertTrue(World3D.start_interpolKiy_time >= t0);
		assertEquals(w.DIR_FORWARD, World3D._iKiyMoveDir);
	}

	@Test
	public void renderKeepsTheCacheOnCpuTurnsAndBlendsTheOrbit()
	{
		view();
		// Player 1 in a game against the CPU: the blend runs, but the cache image is kept.
		C.playing_with_cpu = true;
		C.game_player_active = 1;
		w.rotAround = 270;
		// Going from 270 to 0 makes the target 360, so halfway is 315 and not 135.
		w.setCameraAngleAround(0);
		w.updateCameraInterpolData(-32.5f, 20f);
		c.start_interpol3DCam_time = System.currentTimeMillis() - 500;
		w.render();
		assertEquals(315f, w.rotAround, 2f);
		Image cache = w._imgTableBuf;
		c.start_interpol3DCam_time -= 1000;
		w.render();
		assertSame(cache, w._imgTableBuf);
		assertEquals(360f, w.rotAround, 0);
	}

	@Test
	public void stillViewDrawsTheCachedTable()
	{
		// Red in the cache's corner shows whether render copies the cached table into the view.
		Graphics cacheG = w._imgTableBuf.getGraphics();
		cacheG.setColor(0xFF0000);
		cacheG.fillRect(0, 0, 10, 10);
		Graphics g = view();
		g.setColor(0x00FF00);
		g.fillRect(0, 0, 176, 205);
		int[] px = new int[1];
		w.render();
		// In state 0 the table mesh is off and the cache is drawn; the rest of the view is cleared
		// to black over the green fill.
		assertFalse(w.tableMesh.isRenderingEnabled());
		viewImage.getRGB(px, 0, 1, 5, 5, 1, 1);
		assertEquals(0xFF0000, px[0] & 0xFFFFFF);
		viewImage.getRGB(px, 0, 1, 100, 100, 1, 1);
		assertEquals("cleared", 0, px[0] & 0xFFFFFF);

		// In state 1 the mesh renders live, so the cache's red corner no longer shows.
		c.game_state = 1;
		view();
		w.render();
		assertTrue(w.tableMesh.isRenderingEnabled());
		viewImage.getRGB(px, 0, 1, 5, 5, 1, 1);
		assertEquals(0, px[0] & 0xFFFFFF);
	}

	@Test
	public void framesAreCountedPerSecond()
	{
		view();
		// 30 frames over 1200 ms give 30 * 1000 / 1200 = 25 fps, and the counter then restarts
		// with this frame as 1.
		w._lFPSTime = System.currentTimeMillis() - 1200;
		w._iFPSCounter = 30;
		w.render();
		assertEquals(25, w._iFPS, 1);
		assertEquals(1, w._iFPSCounter);
		w.render();
		assertEquals(2, w._iFPSCounter);
	}

	@Test
	public void ballsShadowsAndCameraFollowTheGameState()
	{
		c.game_state = 1;
		c.balls[1].x = 3000;
		c.balls[1].y = 9000;
		c.balls[15].x = 10000;
		w.set3DBallsCoords();
		// Ball, shadow and number sprite share one table spot and differ only in height.
		assertAt(w.ballMesh[1], 3000, 9000, w.BALL_Z);
		assertAt(w.shadowMesh[1], 3000, 9000, w.SHADOW_Z);
		assertAt(w.spriteBallNumber[1], 3000, 9000, w.BALL_NUMBER_Z);
		// Ball 15's shadow is shadowMesh15[0], because shadowMesh covers balls 0..14.
		assertAt(w.shadowMesh15[0], 10000, c.balls[15].y, w.SHADOW_Z);
		assertAt(w.ballMesh[0], 6016, 5856, w.BALL_Z);
		assertTrue(w.targetGroup.isRenderingEnabled());
		// the camera orbits the cue ball
		assertAt(w.iCamera, 6016, 5856, w.BALL_Z);
		// The camera's own z translation is the orbit distance, which moves it back from the cue
		// ball.
		assertEquals(w.cameraDistance, matrix(w.iCamera)[11], 1e-4f);
		// target sprites grow with camera distance: 0.2 at 20, 0.1 at 5
		float[] scale = new float[3];
		w.spriteTargetUnits[0].getScale(scale);
		assertEquals(0.2f, scale[0], 1e-5f);
		w.setCameraDistance(5, false);
		c.game_state = 0;
		w.set3DBallsCoords();
		w.spriteTargetUnits[0].getScale(scale);
		assertEquals(0.1f, scale[0], 1e-5f);
		// State 0 hides the aim target group.
		assertFalse(w.targetGroup.isRenderingEnabled());
	}

	@Test
	public void aBallRollsByTheDistanceMoved()
	{
		w.set3DBallsCoords();
		Transform t = new Transform();
		float[] before = new float[16], after = new float[16];
		w.ballMesh[2].getCompositeTransform(t);
		t.get(before);
		// 0.4712 3D units along x turn the ball 90 degrees about its x axis
		c.balls[2].x += Math.round(0.4712f * 10752 / 6.1f);
		// 0.4712 * 10752 / 6.1 is about 831 table units, and a quarter turn per 0.4712 means a
		// rolling radius of 0.3.
		w.set3DBallsCoords();
		w.ballMesh[2].getCompositeTransform(t);
		t.get(after);
		// The x row is unchanged, the new y row is the old z row negated and the new z row is the
		// old y row: a quarter turn about x.
		for (int j = 0; j < 3; j++)
		{
			assertEquals(before[j], after[j], 0.05f);
			assertEquals(-before[8 + j], after[4 + j], 0.05f);
			assertEquals(before[4 + j], after[8 + j], 0.05f);
		}
	}

	@Test
	public void pocketCamerasLookAtTheirPocket()
	{
		c.game_state = 1;
		for (int cam = 2; cam < 8; cam++)
		{
			// Cameras 2..7 watch pockets 0..5; the camera's z mirrors the pocket's side about 0,
			// its y is -BALL_Z, and it sits 22.5 back along its own z.
			w.switchToCamera(cam);
			w.set3DBallsCoords();
			float[] pos = at(w.iCamera);
			int pocket = cam - 2;
			// dY moves the camera -5.5, -1 or 3 along x for the first, middle and last pocket of a
			// side.
			float dY = pocket % 3 == 0 ? -5.5f : pocket % 3 == 1 ? -1f : 3f;
			assertEquals(-(pocket % 3) * 6.5575004f + 4.8f + dY, pos[0], 1e-4f);
			assertEquals(-w.BALL_Z, pos[1], 1e-4f);
			assertEquals(-(pocket < 3 ? 0 : 6.1f) + 3.05f, pos[2], 1e-4f);
			assertEquals(22.5f, matrix(w.iCamera)[11], 1e-4f);
		}
	}

	@Test
	public void markerBallShowsTheSelectedBallOrPocket()
	{
		c.game_state = 7;
		C.game_num_sel_ball = 5;
		w.set3DBallsCoords();
		assertTrue(w.ballMesh[16].isRenderingEnabled());
		// In state 7 the marker ball 16 sits on the selected ball, at 1.2 times ball 15's scale.
		assertAt(w.ballMesh[16], c.balls[5].x, c.balls[5].y, w.BALL_Z);
		float[] s15 = new float[3], s16 = new float[3];
		w.ballMesh[15].getScale(s15);
		w.ballMesh[16].getScale(s16);
		assertEquals(s15[0] * 1.2f, s16[0], 1e-5f);
		// the camera is lifted 2.5 along its own y
		assertEquals(-2.5f, matrix(w.iCamera)[7], 1e-4f);

		c.game_state = 6;
		C.game_num_sel_lose = 4;
		// State 6 puts the marker on pocket 4: the middle row gives x 4.8 - 6.5575, and side 6.1
		// plus 0.3 gives z 3.35.
		w.set3DBallsCoords();
		float[] pos = at(w.ballMesh[16]);
		assertEquals(-6.5575004f + 4.8f, pos[0], 1e-4f);
		assertEquals(6.4f - 3.05f, pos[2], 1e-4f);
		// Pocket 9 is out of range, so the marker stays where pocket 4 put it.
		C.game_num_sel_lose = 9;
		w.set3DBallsCoords();
		assertEquals(pos[2], at(w.ballMesh[16])[2], 0);

		c.game_state = 1;
		w.set3DBallsCoords();
		// State 1 hides the marker.
		assertFalse(w.ballMesh[16].isRenderingEnabled());
	}

	@Test
	public void cameraAnglesAreClampedAndTakeTheShortArc()
	{
		// The height is clamped at -85 from below; -40 passes unchanged.
		w.setCameraAngleH(-100f);
		assertEquals(-85f, w.rotHeightNew, 0);
		w.setCameraAngleH(-40f);
		assertEquals(-40f, w.rotHeightNew, 0);
		// changeCameraAngleH clamps the same way and keeps the previous height in rotHeightOld.
		w.changeCameraAngleH(-90f);
		assertEquals(-85f, w.rotHeight, 0);
		w.changeCameraAngleH(-20f);
		assertEquals(-20f, w.rotHeight, 0);
		assertEquals(-85f, w.rotHeightOld, 0);

		w.rotAround = 270;
		// The orbit takes the short arc: 270 to 0 aims at 360, 0 to 270 starts from 360, and 90 to
		// 180 needs no change.
		w.setCameraAngleAround(0);
		assertEquals(360f, w.rotAroundNew, 0);
		w.rotAround = 0;
		w.setCameraAngleAround(270);
		assertEquals(360f, w.rotAroundOld, 0);
		w.rotAround = 90;
		w.setCameraAngleAround(180);
		assertEquals(90f, w.rotAroundOld, 0);
		assertEquals(180f, w.rotAroundNew, 0);
	}

	@Test
	public void cameraDistanceSwitchesAndReset()
	{
		w.setCameraDistance(8, false);
		assertEquals(8f, w.cameraDistance, 0);
		// updateCameraInterpolData keeps the current distance as old, stores the targets as new,
		// stamps the start time on C and raises the blend flag.
		w.updateCameraInterpolData(-50f, 12f);
		assertTrue(w._bChangeCameraAngleWithInterpol);
		assertEquals(8f, w.cameraDistanceOld, 0);
		assertEquals(12f, w.cameraDistanceNew, 0);
		assertEquals(-50f, w.rotHeightNew, 0);
		assertEquals(System.currentTimeMillis(), c.start_interpol3DCam_time, 100);

		// The table camera sits at x 0 and keeps the current distance of 8 on its z.
		w.switchToCamera(w.ID_CAMERA_TABLE);
		assertEquals(0f, at(w.iCamera)[0], 0);
		assertEquals(8f, matrix(w.iCamera)[11], 0);
		w.switchToCamera(w.ID_CAMERA_BALL);
		assertEquals(w.ID_CAMERA_BALL, w._iCameraID);
		for (int pocket = 0; pocket < 6; pocket++)
		{
			// Pockets 0..2 get _loseX 0 and pockets 3..5 get 6.1, and _loseY steps by 6.5575 along
			// a side.
			w.setCameraCoords(pocket);
			assertEquals(pocket < 3 ? 0f : 6.1f, w._loseX, 0);
			assertEquals((pocket % 3) * 6.5575004f, w._loseY, 1e-5f);
		}
		// Pocket 9 falls on the 6.1 side, like pockets 3..5.
		w.setCameraCoords(9);
		assertEquals(6.1f, w._loseX, 0);

		c.deg = 250;
		c.game_state = 5;
		// In state 5, resetTable(false) turns the aim to 180, jumps the height to
		// CAMERA_KICK_ANGLE with -32.5 as target, and restores the start distance.
		w.resetTable(false);
		assertEquals(180, c.deg);
		assertEquals(180f, w.rotAroundNew, 0);
		assertEquals(w.CAMERA_KICK_ANGLE, w.rotHeight, 0);
		assertEquals(-32.5f, w.rotHeightNew, 0);
		assertEquals(w.START_CAMERA_DISTANCE, w.cameraDistance, 0);
		c.game_state = 0;
		c.deg = 90;
		// In state 0, resetTable(true) aims at 0 and targets the CPU kick angle.
		w.resetTable(true);
		assertEquals(0, c.deg);
		assertEquals(w.CAMERA_KICK_ANGLE_CPU, w.rotHeightNew, 0);
	}

	@Test
	public void cueFollowsTheAimAndSwingsBackAndForward()
	{
		c.game_state = 1;
		c.deg = 30;
		// With deg 30 the cue turns with the aim about x at the cue ball, so [5] is cos 30
		// degrees.
		w.set3DBallsCoords();
		assertTrue(w.KiyMesh.isRenderingEnabled());
		assertAt(w.KiyMesh, 6016, 5856, w.BALL_Z);
		float[] m = matrix(w.KiyMesh);
		assertEquals((float) Math.cos(Math.PI / 6), m[5], 1e-5f);
		// A second frame with no input gives the same matrix, so the frames do not add up
		// rotation.
		w.set3DBallsCoords();
		assertArrayEquals(m, matrix(w.KiyMesh), 1e-5f);

		// a drag of 30 swings the cue back 45 / 300 = 0.15 along its rotated y axis
		c.key_pos_y = 30;
		w.prepareKiyInterpol(w.DIR_BACKWARD, 100);
		w.set3DBallsCoords();
		m = matrix(w.KiyMesh);
		// The back swing lies along the cue's turned y: 0.15 cos 30 in y and 0.15 sin 30 in z.
		assertEquals(0.15f * Math.cos(Math.PI / 6), m[7], 1e-5f);
		assertEquals(0.15f * Math.sin(Math.PI / 6), m[11], 1e-5f);
		w.prepareKiyInterpol(w.DIR_FORWARD, 100);
		w.set3DBallsCoords();
		m = matrix(w.KiyMesh);
		assertEquals(-0.15f * Math.cos(Math.PI / 6), m[7], 1e-5f);
		// The forward swing mirrors it and ends the interpolation.
		assertFalse(w._bKiyMoveInterpol);

		// after an idle frame, a short drag still swings 20 / 300
		c.key_pos_y = 5;
		c.deg = 0;
		w.set3DBallsCoords();
		w.resetKiy();
		w.prepareKiyInterpol(w.DIR_BACKWARD, 100);
		w.set3DBallsCoords();
		assertEquals(20f / 300, matrix(w.KiyMesh)[7], 1e-5f);
	}

	@Test
	public void cpuAimAngleFromItsAimVector()
	{
		int[][] snCnAngle = { { -110, -100, 45 }, { 110, -100, 135 }, { 110, 100, 225 }, { -110, 100, 315 } };
		for (int i = 0; i < snCnAngle.length; i++)
		{
			c.sn = snCnAngle[i][0];
			c.cn = snCnAngle[i][1];
			assertEquals(snCnAngle[i][2], w.get_CPU_aiming_KiyAngle(), 1e-3f);
		}
		C._bIsRussian = true;
		c.sn = -70;
		c.cn = -100;
		assertEquals(45f, w.get_CPU_aiming_KiyAngle(), 1e-3f);
		// on a border the last period wins; past the limit 1 is returned
		assertEquals(4, w.getSinPeriod(0, 0));
		assertEquals(1, w.getSinPeriod(10, 5));
		C._bIsRussian = false;
		assertEquals(3, w.getSinPeriod(10, 5));
	}

	@Test
	public void cpuCueHoldsThenStrikes()
	{
		c.game_state = 1;
		w.set3DBallsCoords();
		c.game_state = 10;
		c.sn = -110;
		c.cn = -100;
		for (int frame = 0; frame < 11; frame++)
		{
			w.set3DBallsCoords();
			assertEquals(0f, matrix(w.KiyMesh)[7], 1e-5f);
		}
		assertEquals((float) Math.cos(Math.PI / 4), matrix(w.KiyMesh)[5], 1e-5f);
		w.set3DBallsCoords();
		// Then it pulls back a further 0.05 along its turned y on each frame.
		assertEquals(0.05f * Math.cos(Math.PI / 4), matrix(w.KiyMesh)[7], 1e-5f);
		w.set3DBallsCoords();
		assertEquals(0.1f * Math.cos(Math.PI / 4), matrix(w.KiyMesh)[7], 1e-5f);

		w.resetKiy();
		// resetKiy puts the identity transform back.
		assertArrayEquals(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }, matrix(w.KiyMesh), 0);
		c.game_state = 0;
		w.set3DBallsCoords();
		// State 0 hides the cue.
		assertFalse(w.KiyMesh.isRenderingEnabled());
	}

	@Test
	public void aPocketedBallFallsThenHides()
	{
		c.balls[3].active = false;
		// Pocket 4, ball 3: the ball moves over that pocket, at x 4.8 - 6.5575 and z 3.35, and
		// starts to fall.
		w.placeBall3DInPocket(4, 3);
		w.updateFallingBallFlag();
		assertTrue(w._bFallingBall);
		for (int step = 1; step <= 5; step++)
		{
			w.set3DBallsCoords();
			float[] pos = at(w.ballMesh[3]);
			assertEquals(-6.5575004f + 4.8f, pos[0], 1e-4f);
			// Each frame drops it 0.7 with its shadow hidden; after five steps the next frame
			// hides it and the falling flag clears.
			assertEquals(w.BALL_Z - 0.7f * step, pos[1], 1e-4f);
			assertEquals(6.4f - 3.05f, pos[2], 1e-4f);
			assertTrue(w.ballMesh[3].isRenderingEnabled());
			assertFalse(w.shadowMesh[3].isRenderingEnabled());
		}
		assertFalse(w.isBallFarFromLose(w._ballX[3], w._ballY[3]));
		assertTrue(w.isBallFarFromLose(3f, 3f));
		w.set3DBallsCoords();
		assertFalse(w.ballMesh[3].isRenderingEnabled());
		w.updateFallingBallFlag();
		assertFalse(w._bFallingBall);

		// in states 1 and 5 the ball drops 3 further; a pocket outside 0..5 leaves it in place
		c.game_state = 1;
		c.balls[7].active = false;
		float[] was = at(w.ballMesh[7]);
		// One frame takes it 0.7 plus the extra 3 below BALL_Z.
		w.placeBall3DInPocket(8, 7);
		w.set3DBallsCoords();
		float[] pos = at(w.ballMesh[7]);
		assertEquals(was[0], pos[0], 1e-4f);
		assertEquals(w.BALL_Z - 0.7f - 3, pos[1], 1e-4f);
	}

	@Test
	public void theCueBallFallsToo()
	{
		w.placeBall3DInPocket(0, 0);
		w.set3DBallsCoords();
		float[] pos = at(w.ballMesh[0]);
		// Pocket 0 is at table corner x 0, y 0, which gives 3D x 4.8 and z -3.05 less 0.3, one 0.7
		// step down.
		assertEquals(4.8f, pos[0], 1e-4f);
		assertEquals(w.BALL_Z - 0.7f, pos[1], 1e-4f);
		assertEquals(-0.3f - 3.05f, pos[2], 1e-4f);
		for (int step = 2; step <= 6; step++)
			w.set3DBallsCoords();
		// Six frames end the fall with the cue ball's pocket flag and depth counter cleared.
		assertFalse(w.bIsBallInPocket[0]);
		assertEquals(0, w._iDeepCounter[0]);
	}

	@Test
	public void ballNumbersTakeTheRowOfThePlayersGroup()
	{
		c.game_state = 1;
		C.game_type = 11;
		C.game_view_num_balls = true;
		c.balls[15].active = false;
		c.plString1 = 108;
		// Number crops are 16 wide and ball n starts at x (n - 1) * 16, which is 32 for ball 3 and
		// 224 for ball 15.
		w.set3DBallsCoords();
		assertEquals(32, w.spriteBallNumber[3].getCropX());
		// With ball 15 down in game type 11, plString1 108 puts ball 12 on row 0 and ball 3 on row
		// 16; 109 swaps them.
		assertEquals(16, w.spriteBallNumber[3].getCropY());
		assertEquals(0, w.spriteBallNumber[12].getCropY());
		assertEquals(16, w.spriteBallNumber[12].getCropWidth());
		assertTrue(w.spriteBallNumber[3].isRenderingEnabled());
		// Ball 15's own number sprite hides with the ball.
		assertFalse(w.spriteBallNumber15[0].isRenderingEnabled());
		c.plString1 = 109;
		w.set3DBallsCoords();
		assertEquals(0, w.spriteBallNumber[3].getCropY());
		assertEquals(16, w.spriteBallNumber[12].getCropY());
		C.game_player_active = 1;
		// When player 2 is active, plString2 decides instead.
		c.plString2 = 108;
		w.set3DBallsCoords();
		assertEquals(16, w.spriteBallNumber[3].getCropY());
		assertEquals(0, w.spriteBallNumber[12].getCropY());
		// all balls on the table, another game type or Russian rules: the lower row
		c.balls[15].active = true;
		w.set3DBallsCoords();
		assertEquals(16, w.spriteBallNumber[12].getCropY());
		assertEquals(224, w.spriteBallNumber15[0].getCropX());
		c.balls[15].active = false;
		C.game_type = 0;
		w.set3DBallsCoords();
		assertEquals(16, w.spriteBallNumber[12].getCropY());
		C.game_type = 11;
		C._bIsRussian = true;
		w.set3DBallsCoords();
		assertEquals(16, w.spriteBallNumber[12].getCropY());
	}

	@Test
	public void ballNumbersShowOnlyInTheirStates()
	{
		C.game_view_num_balls = true;
		// The first four states show the numbers and the last three do not.
		int[] states = { 1, 5, 6, 7, 0, 3, 10 };
		for (int i = 0; i < states.length; i++)
		{
			c.game_state = states[i];
			w.set3DBallsCoords();
			assertEquals("state " + states[i], i < 4, w.spriteBallNumber[4].isRenderingEnabled());
		}
		c.game_state = 1;
		// With game_view_num_balls off, the numbers hide even in a state that shows them.
		C.game_view_num_balls = false;
		w.set3DBallsCoords();
		assertFalse(w.spriteBallNumber[4].isRenderingEnabled());
	}

	@Test
	public void aBallOnTheCueLineIsShownTransparent()
	{
		c.game_state = 1;
		// The aim (sn 220, cn 0) points toward lower table y, where balls 15 and 5 lie.
		c.sn = 220;
		c.cn = 0;
		// 0.45 3D units beside the cue line is on it, 0.7 is not
		c.balls[5].x = 6016 + 790;
		c.balls[5].y = 5856 - 3000;
		c.balls[15].x = 6016;
		c.balls[15].y = 5856 - 1500;
		c.balls[6].x = 6016 + 1234;
		c.balls[6].y = 5856 - 3000;
		w.set3DBallsCoords();
		assertTrue(w.isCrossingKiyWithBall(5));
		assertFalse(w.ballMesh[5].isRenderingEnabled());
		// A ball on the line is swapped for its transparent sprite, indexed ball - 1, and loses
		// its shadow.
		assertTrue(w.spriteTransparBall[4].isRenderingEnabled());
		assertFalse(w.shadowMesh[5].isRenderingEnabled());
		assertFalse(w.ballMesh[15].isRenderingEnabled());
		assertTrue(w.spriteTransparBall15[0].isRenderingEnabled());
		assertFalse(w.isCrossingKiyWithBall(6));
		assertTrue(w.ballMesh[6].isRenderingEnabled());
		assertFalse(w.spriteTransparBall[5].isRenderingEnabled());
		// The cue ball does not count as crossing.
		assertFalse(w.isCrossingKiyWithBall(0));
		// no cue, no hiding
		c.game_state = 0;
		w.set3DBallsCoords();
		assertTrue(w.ballMesh[5].isRenderingEnabled());
		assertFalse(w.spriteTransparBall[4].isRenderingEnabled());
	}

	@Test
	public void tableColourLoadsItsImageOrKeepsTheTexture()
	{
		Image2D before = tableImage();
		// Colour 0 loads with no error into a new image 8 pixels wide.
		assertEquals("", GameStarter.errorsOf(() -> w.setTableColor(0)));
		Image2D table0 = tableImage();
		assertNotSame(before, table0);
		assertEquals(8, table0.getWidth());
		// Colour 7 prints an error, and the texture keeps its image.
		assertNotEquals("", GameStarter.errorsOf(() -> w.setTableColor(7)));
		assertSame(table0, tableImage());
	}

	@Test
	public void targetLineIsAQuadWithBackFaceCulling()
	{
		Mesh line = w.constructTargetLine();
		// The line is a quad of four vertices in _groundNewVB, culled at the back with perspective
		// correction; a second call also returns a mesh.
		assertEquals(4, w._groundNewVB.getVertexCount());
		assertEquals(PolygonMode.CULL_BACK, line.getAppearance(0).getPolygonMode().getCulling());
		assertTrue(line.getAppearance(0).getPolygonMode().isPerspectiveCorrectionEnabled());
		assertNotNull(w.constructTargetLine());
	}

	@Test
	public void newGameResetsCameraCueAndPocketsAndUnloadDropsTheWorld()
	{
		w.rotAround = 100;
		w.setCameraDistance(7, false);
		w.KiyMesh.setTranslation(1, 2, 3);
		w.placeBall3DInPocket(2, 9);
		w._iDeepCounter[9] = 3;
		w.prepareKiyInterpol(w.DIR_BACKWARD, 100);
		// initNewGame undoes the orbit, the distance, the cue offset, the pocketing, the depth
		// counters and the cue swing, and keeps the cue under tableGroup.
		w.initNewGame();
		assertEquals(0f, w.rotAround, 0);
		assertEquals(w.START_CAMERA_DISTANCE, w.cameraDistance, 0);
		assertArrayEquals(new float[3], at(w.KiyMesh), 0);
		assertSame(w.tableGroup, w.KiyMesh.getParent());
		assertFalse(w.bIsBallInPocket[9]);
		assertEquals(0, w._iDeepCounter[9]);
		assertFalse(w._bKiyMoveInterpol);

		// unload drops the world, the table cache and the table texture.
		w.unload();
		assertNull(w.world);
		assertNull(w._imgTableBuf);
		assertNull(w.tableTexture);
	}
}
