/*
 * Drives a 3D scene of a table with sixteen balls, a marker ball, six pockets and a cue.
 * initGraphics builds the scene once from model files, and each frame render clears the screen,
 * advances a timed camera blend, calls set3DBallsCoords and draws the world. set3DBallsCoords maps
 * the 2D game positions read from C._instance into scene space, rolls and sinks balls, places the
 * cue and camera, and swaps balls lying on the cue line for transparent sprites. Camera yaw, pitch
 * and distance, with their Old and New blend ends, are fields shared by the setter methods and
 * render, which blends them over 1000 ms from start_interpol3DCam_time. While the player aims and
 * nothing moves, an off-screen table image built by createBufferTable is drawn in place of the
 * table mesh.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

/**
 * All state is public or package fields that callers change directly. render, set3DBallsCoords and
 * createBufferTable dereference the meshes and sprites that initGraphics creates, so initGraphics
 * must have succeeded first.
 */
public class World3D implements DATA
{
	// m3g object ids
	public static final int TABLE_GROUP_TRANSFORM_ID		= 34;
	/**
	 * User IDs of objects in the table world file, looked up with world.find in initGraphics. If
	 * an ID changes, find returns another object or null, and initGraphics stops in its catch
	 * block.
	 */
	public static final int TABLE_MESH_TRANSFORM_ID			= 35;
	public static final int KIY_HIGH_GROUP_TRANSFORM_ID		= 32;
	public static final int KIY_LOW_GROUP_TRANSFORM_ID		= 28;
	public static final int LIGHT_TRANSFORM_ID				= 30;
	public static final int LIGHT2_TRANSFORM_ID				= 31;
	public static final int TABLE_TEXTURE2D_ID				= 8;

	public static final int BALL_COMPOSITE_MODE_ID			= 4;
	public static final int KIY_MESH_TRANSFORM_ID			= 33;


	public Mesh tableFrameMesh;

    /**
     * Camera mode IDs kept in _iCameraID. IDs 2 to 7 are replay views of the six pockets;
     * set3DBallsCoords subtracts ID_CAMERA_LOSE_UL to turn them into pocket indices 0 to 5.
     */
    public final int ID_CAMERA_BALL = 0;
    public final int ID_CAMERA_TABLE = 1;
    public final int ID_CAMERA_LOSE_UL = 2;
    public final int ID_CAMERA_LOSE_L = 3;
    public final int ID_CAMERA_LOSE_DL = 4;
    public final int ID_CAMERA_LOSE_UR = 5;
    public final int ID_CAMERA_LOSE_R = 6;
    public final int ID_CAMERA_LOSE_DR = 7;
    public final int ID_CAMERA_WITHOUT_LOSE = 8;
	public int _iCameraID;
	public final float CAMERA_KICK_ANGLE = -65.0f;
	public final float CAMERA_KICK_ANGLE_CPU = -65.0f;
	public final float CAMERA_REPLAY_ANGLE = -35.0f;
	/**
	 * Extra yaw and pitch that set3DBallsCoords applies after placing a pocket replay view.
	 */
	public float _rotAroundCamReplay, _rotHeightCamReplay;
	public bGeometry _ball = new bGeometry();

	// camera transform
	public Transform iCamTransform = new Transform();

    public Graphics3D iG3D;
    public World world;
	public Camera iCamera;
	public Camera iCameraReplay;
    /**
     * Slots 0 to 15 follow C._instance.balls. Slot 16 is a marker ball, shown in game states 6 and
     * 7 and in the CPU selection cases, at the selected ball or pocket.
     */
    public Mesh[] ballMesh = new Mesh[17];
    /**
     * Only slots 0 to 14 are filled. Ball 15's shadow is kept in shadowMesh15, so every per-ball
     * loop branches on i == 15 to choose the array.
     */
    public Mesh[] shadowMesh = new Mesh[16];
    public Mesh[] shadowMesh15 = new Mesh[1];
    public Mesh tableMesh;
	public Mesh KiyMesh;
	public Group KiyGroupHigh;
	public Group KiyGroupLow;
	
    public Light lightNative;
    public Light lightChild1;
    public Light lightChild2;
    public Light lightChild3;
    // aiming at the target
    public Mesh[] targetLineMesh;
    public Group  tableGroup;
	public Group  targetGroup;
	
    public Background back;
    public Graphics _grActive;
	public Transform t = new Transform();
    public static float[] floatT = new float[16];
	public final float r = 10;
	public final float R = 5.729578f;

    /**
     * Length of every camera blend in milliseconds, counted from
     * C._instance.start_interpol3DCam_time.
     */
    public final int TIME_INTERPOL_3D_CAM = 1000;
    float rot_z;
    float rot_x;
    final int TARGET_LINES_NUMBER = 8;
    public final float UNIT_ANGLE = 10.0f;
    public final int BALL_X = 0;
    public final int BALL_Y = 1;
    /**
     * Heights in scene units: balls at 2.1, their shadows just below at 1.8, and number sprites
     * above at 3.1.
     */
    public final float BALL_Z = 2.1f;
    public final float SHADOW_Z = 1.8f;

    public final float BALL_NUMBER_Z = 3.1f;
    public final int BALL_WHITE = 0;
    public static final int NO_TEXTURE = 0;

    public final float START_CAMERA_DISTANCE = 20.0f;
    public final float CPU_CAMERA_DISTANCE = 20.0f;
    public final float PI = 3.1415f;
    public final float TARGET_LINE_SCALE_MIN = 0.1f;
    public final float TARGET_LINE_SCALE_MAX = 0.2f;
    public final float CAMERA_DISTANCE_MIN = 5.0f;
    public final float CAMERA_DISTANCE_MAX = 20.0f;

    /**
     * Pitch in degrees about X, where more negative looks further down. setCameraAngleH and
     * changeCameraAngleH clamp at -85, not at these limits.
     */
    public final float ROT_HEIGHT_MIN = -15.0f; // MIN see up
    public final float ROT_HEIGHT_MAX = -90.0f; // MAX see down
    public float rotHeight = ROT_HEIGHT_MIN;    // camera angle around the axis X
	public float rotHeightNew = 0.0f, rotHeightOld = 0.0f, rotHeightPrevious = 0.0f;

     /**
      * In degrees. Values may reach 360 so that a blend across 0 takes the short way; see
      * setCameraAngleAround.
      */
     public float rotAroundOld = 0.0f,rotAround = 0.0f,rotAroundNew = 0.0f; // camera position angle around the table

    public final float angleInc = 5.0f;
    public float cameraDistanceOld;
    public float cameraDistance = START_CAMERA_DISTANCE;
    public float cameraDistanceNew,cameraDistancePrevious;

    /**
     * Scene-space ball positions from get3DCoord. The 17th slot holds the marker ball. ballXold
     * and ballYold keep the previous frame's values for rotateBall.
     */
    public float[] _ballX = new float[17];
    public float[] _ballY = new float[17];
    public float _loseX;
    public float _loseY;
    private final float BALL_R = 3.3f;

    public boolean _bBallContactsWithWall;
    public boolean _bChangeCameraAngleWithInterpol;
    public boolean _bKiyMoveInterpol;
	public boolean _bChangeInterpolAround;

    public final int DEF_FPS = 30;

    public long _lFPSTime = System.currentTimeMillis();
    public int _iFPS = DEF_FPS;
    public String _sFPS = "";
    public int _iFPSCounter = 0;


	private Image imageBallNumbers;
	private Image imageTransparentBall;
	private Image imageTransparentBallTexture;
	private Image imageTargetTexture;

	private Image2D   img2dBallNumber  ;
	private Image2D   img2dTransBall  ;
	private Image2D   img2dTable  ;

	private Image2D   img2dTarget  ;
	private Texture2D t2dBallNumber;
	private Texture2D t2dTransBall;
	private Texture2D t2dTable;
	
    public float _x, _y, _z;
    private boolean kiyRotatedH = true;
    public Image _imgTableBuf;
	public float sc = 0.0f;
	public int lightMode = Light.AMBIENT;

    /**
     * Static, so every instance shares them; prepareKiyInterpol sets them.
     */
    public static long start_interpolKiy_time;
    public static int _iKiyMoveDir;
     public final int DIR_FORWARD = 1;
     public final int DIR_BACKWARD = -1;

    public static int interpolKiy_time;

    float angle_cam = 0.0f;
    float distance_cam = 0.0f;

    public boolean _bBufferExitState;
    /**
     * Indexed by ball number for balls 0 to 14. Ball 15's number sprite is in the one-element
     * spriteBallNumber15.
     */
    Sprite3D[] spriteBallNumber = new Sprite3D[16];
    Sprite3D[] spriteBallNumber15 = new Sprite3D[1];
    Sprite3D[] spriteTargetUnits = new Sprite3D[TARGET_LINES_NUMBER];
    Appearance appTransparentBall;
    Appearance appBallNumber;
    Appearance appBallShadow = new Appearance();
    Appearance appTarget;

    public float SPRITE_SCALE = 1.0f;
    public final int ballNumberW = 16;
	final float W = 176.0f;
	final float H = 220.0f;

    public boolean _bW3dGraphicsInitialized = false;
    Transform KiyStartTransform = new Transform();

    Sprite3D[] spriteTransparBall = new Sprite3D[14];
    Sprite3D[] spriteTransparBall15 = new Sprite3D[1];

    float[] ballXold = new float[16];
    float[] ballYold = new float[16];

    float ballXold1, ballYold1; //temp

    float replayAngle;

    /**
     * Frames that a pocketed ball has been sinking. set3DBallsCoords lowers the ball by
     * pocketCoeff per frame and hides it once the count passes POCKET_STEPS_NUM.
     */
    public int[] _iDeepCounter = new int[16];
    final float pocketCoeff = -0.7f;
    final int POCKET_STEPS_NUM = 5;
    public boolean _bFallingBall;

    /**
     * In the table view the camera pivot sits this far along -X from the origin.
     */
    private final float CENTER_CAMERA_OFFSET = 3.0f;

    /**
     * The sine magnitude that get_CPU_aiming_KiyAngle maps to 90 degrees. getSinPeriod recomputes
     * it on every call.
     */
    int unit_one_trygonom = C._bIsRussian ? 7 : 11;
    float rotAroundPrev = 0.0f;
    float degPrev = 0.0f;
    float degPrevCPU = 0.0f;
	float speedBack, speedForward;

	float Kdy = 0.0f; // cue deviation along it's axis
	/**
	 * Kdy from the previous frame. renderKiy3D moves the cue by Kdy - KdyOld, because the cue's
	 * matrix keeps all earlier moves.
	 */
	float KdyOld = 0.0f;

	// CPU Kiy backswing variables
	float CPU_Kiy_dY_counter;
	float cacheDy;
	boolean bcpuKiyBack;
	int icpuKiyBackCounter = 0; // increases with every frame of moving back. When above 10 - does a forward step
	boolean bcpuKiyForward;
	float cpuAngle;

	public Image tableTexture;
    float kiyDy = 0.0f;
    float kiyX, kiyY;
    float kiyZ;
    boolean canRenderBallNumbers;
    /**
     * Set by placeBall3DInPocket and cleared when the sinking ends. iLoseWithBallNum holds each
     * ball's pocket index, 0 to 5.
     */
    boolean[] bIsBallInPocket = new boolean[16];
    int [] iLoseWithBallNum = new int[16];
    /**
     * Six pocket (x, y) pairs in scene units: pockets 0 to 2 lie on x = 0 and pockets 3 to 5 on x
     * = 6.1. They match setCameraCoords and the sinking code, and isBallFarFromLose compares
     * against them.
     */
    final float[] LOSE_COORDS;
    {
		LOSE_COORDS = new float[] {
			 0.0f,                            0.0f,
			 0.0f,                            6.5575004f,
			 0.0f,              		     13.115001f,
			 6.1f,                            0.0f,
			 6.1f,                 		      6.5575004f,
 		     6.1f, 		                     13.115001f,
		};
	}
	
	/**
	 * Recomputed for every ball each frame by set3DBallsCoords.
	 */
	boolean[] bIsCrossingKiyWithBall = new boolean[16];
	
          /**
           * Buffers for constructTargetLine: four vertices with three 16-bit position components
           * each, and four two-component byte texture coordinates.
           */
          public VertexArray vertArrayN = new VertexArray(4, 3, 2);
          public VertexArray texArrayN = new VertexArray(4, 2, 1);
          public IndexBuffer _groundNewIB;
          public VertexBuffer _groundNewVB;
          public final byte[] textures = {1,1,1, 0,0,1, 0,0};
          /**
           * A flat rectangle in the XZ plane, running from x = -1000 to 0 and from z = -25 to 25.
           */
          public final short[] coords = {-1000,0,25, 0,0,25, 0,0,-25, -1000,0,-25};
          CompositingMode cmShadow;
          Texture2D  textureBallShadow1;
          Texture2D  textureBallShadow2;
          Texture2D  textBallSymbols = null;


	public World3D() {
	}

	/**
	 * Drops the world and large image references and asks for a collection. Meshes and sprites
	 * stay referenced by their own fields.
	 */
	public void unload ()
	{
		world			= null;
		imageBallNumbers		= null;
		imageTargetTexture		= null;
		imageTransparentBall	= null;
		imageTransparentBallTexture = null;
		_imgTableBuf	= null;
		tableTexture	= null;
		System.gc();
	}



	/**
	 * Renders the world once into a 176x205 off-screen image with balls, shadows, number and
	 * transparent sprites, target dots and cue hidden. render later draws this image instead of
	 * the table mesh while the view stands still, so the image must be rebuilt whenever the camera
	 * moves. set3DBallsCoords runs first so the camera sits where the next frame puts it.
	 */
	public void createBufferTable()
	{
		int w =  176, h =  205;
		_imgTableBuf = Image.createImage(w, h);
		Graphics g = _imgTableBuf.getGraphics();
		g.setClip(0,0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);

		set3DBallsCoords();
		for (int i = 0; i<16; i++)
			{
				ballMesh[i].setRenderingEnable(false); // do not render balls to get the buffer view only
				if (i != 15)
				{
					shadowMesh[i].setRenderingEnable(false);
					if (i != 0) spriteTransparBall[i-1].setRenderingEnable(false);

					spriteBallNumber[i].setRenderingEnable(false);
				}
				else
				{
					shadowMesh15[0].setRenderingEnable(false);
					spriteTransparBall15[0].setRenderingEnable(false);
					spriteBallNumber15[0].setRenderingEnable(false);
				}
			}
		targetGroup.setRenderingEnable(false); // do not render target lines to get the buffer view only
		KiyMesh.setRenderingEnable(false); // do not render kiy to get the buffer view only
		iG3D.bindTarget(g);
			iG3D.render(world);
		iG3D.releaseTarget();
		// Only balls and shadows are switched back on here. The visibility loop in
		// set3DBallsCoords, the target group code and renderKiy3D set the sprites, the target dots
		// and the cue again on later frames.
		for (int i = 0; i<16; i++)
			{
				ballMesh[i].setRenderingEnable(true); // enable balls to render further
				if (i != 15)
					shadowMesh[i].setRenderingEnable(true);
				else
					shadowMesh15[0].setRenderingEnable(true);
			}
	}



	/**
	 * Copies the aim angle into the camera yaw except in game states 0, 4 and 9. In those states
	 * rotAround stays under setCameraAngleAround and the blend in render.
	 */
	void updateRotAround()
	{
			if ((C._instance.game_state != 0) && (C._instance.game_state != 4) && (C._instance.game_state != 9))
			rotAround = C._instance.deg;
	}

    /**
     * Only records the ends of a pitch blend; render moves rotHeight toward rotHeightNew while
     * _bChangeCameraAngleWithInterpol is set. Angles below -85 are raised, so -90 becomes -85.
     */
    public void setCameraAngleH(float a_fAngle) {

		a_fAngle = Math.max(-85.0f, a_fAngle);
		rotHeightPrevious = rotHeightOld = rotHeight;
		if (!_bChangeCameraAngleWithInterpol)
			rotHeightPrevious = rotHeightOld;
        rotHeightNew = a_fAngle;
    }

	/**
	 * Prepares a yaw blend from the current rotAround. Because 0 and 360 are the same heading, one
	 * end is moved to 360 to keep the turn short. From 270 to 0, the target becomes 360 and the
	 * camera turns 90 degrees rather than 270. From 0 to 315, the start becomes 360 and it turns
	 * 45. render runs the blend only while _bChangeCameraAngleWithInterpol is also set.
	 */
	public void setCameraAngleAround(float a_fAngle)
	{
		rotAroundOld = rotAround; // in deg
		rotAroundNew = a_fAngle;
		if (rotAroundNew == 0.0f && rotAroundOld > 180)
			rotAroundNew = 360;
		if (rotAroundNew > 180 && rotAroundOld == 0.0f)
			rotAroundOld = 360;

		_bChangeInterpolAround = true;
		System.out.println("DEG OLD= " + rotAroundOld);
		System.out.println("DEG = " + a_fAngle);
	}



    /**
     * Applies the pitch at once, with the same -85 floor, and starts no blend.
     */
    public void changeCameraAngleH(float a_fAngle) {

		a_fAngle = Math.max(-85.0f, a_fAngle);
        rotHeightOld = rotHeight;
        rotHeight = a_fAngle;
    }


    /**
     * With a_bWithInterpol, the distance is only stored as cameraDistanceNew and render moves
     * toward it; otherwise it takes effect at once. The flag written here is the same one that
     * enables the pitch blend in render.
     */
    public void setCameraDistance(float a_fDist, boolean a_bWithInterpol) {
		if (!_bChangeCameraAngleWithInterpol)
			cameraDistancePrevious = cameraDistance;
        _bChangeCameraAngleWithInterpol = a_bWithInterpol;
		if (a_bWithInterpol)
		{
			cameraDistancePrevious = cameraDistanceOld = cameraDistance;
			cameraDistanceNew = a_fDist;
		}
		else
		{
			cameraDistance = a_fDist;
		}
    }


	/**
	 * Arms one cue stroke for renderKiy3D. DIR_BACKWARD makes each frame set the backswing from
	 * the key position. DIR_FORWARD moves the cue once and then clears _bKiyMoveInterpol.
	 */
	public void prepareKiyInterpol(int direction, int interpolTime)
	{
		System.out.println("PREPARE KIY 3D : " + ((direction == DIR_FORWARD) ? "FORWARD" : "BACKWARD"));
		 interpolKiy_time = interpolTime;
        _iKiyMoveDir = direction;
        _bKiyMoveInterpol = true;
        start_interpolKiy_time = System.currentTimeMillis();
		CPU_Kiy_dY_counter = 0.0f;
	}


	/**
	 * Each frame updates the FPS count, clears the 176x205 area to black, advances the camera
	 * blend, places the scene and draws it. The Background from initGraphics does not clear
	 * colour, so anything drawn into _grActive before bindTarget, such as the cached table image,
	 * stays under the 3D scene. Any exception is printed and the frame is dropped.
	 */
	public void render() {
       try{
	        update_fps();
		    _grActive.setClip(0, 0, 176, 205);
			_grActive.setColor(0);
			_grActive.fillRect(0, 0, 176, 205);
			
			
//////////////// AROUND CAMERA INTERPOLATION SECTION /////////

			boolean bCPU_Player = ((C.playing_with_cpu && (C.game_player_active == 1)) || (C._instance.game_state == 10));

			updateRotAround();

			// Linear blend over TIME_INTERPOL_3D_CAM ms. For example, pitch from -32.5 to -65 at t
			// = 500 gives -32.5 + (-32.5) * 0.5 = -48.75, and distance blends the same way. During
			// a replay this block is skipped and the flag stays set.
			if (_bChangeCameraAngleWithInterpol && !C._bReplaying)
			{
				if (System.currentTimeMillis() <= C._instance.start_interpol3DCam_time + TIME_INTERPOL_3D_CAM)
				{
					long t = System.currentTimeMillis() - C._instance.start_interpol3DCam_time;
					int T = TIME_INTERPOL_3D_CAM;

					angle_cam = rotHeightOld + ((rotHeightNew - rotHeightOld) * t / (float) T);
					distance_cam = cameraDistanceOld + ((cameraDistanceNew - cameraDistanceOld) * t / (float) T);

					rotHeight = angle_cam;
					cameraDistance = distance_cam;


					if (_bChangeInterpolAround)
					{
						// Same wrap as in setCameraAngleAround: a start of 0 with a target above
						// 180 is read as 360.
						if (rotAroundNew > 180 && rotAroundOld == 0.0f)
							rotAroundOld = 360;
						rotAround = rotAroundOld + ((rotAroundNew - rotAroundOld) * t / (float) T); // in deg
					}


					// The target dots stay hidden while the view moves and come back when the
					// blend ends.
					for (int i = 0; i < TARGET_LINES_NUMBER; i++)
					{
						spriteTargetUnits[i].setRenderingEnable(false);
					}

				}
				else
				{
					// When time runs out, the exact target values are applied, so the final view
					// does not depend on the timing of the last frame.
					_bChangeInterpolAround = false;
					rotHeight = rotHeightNew;
					rotAround = rotAroundNew;
					cameraDistance = cameraDistanceNew;

					if (! bCPU_Player)
					{
						// The view has just settled, so the cached table image is rebuilt. This is
						// skipped for the CPU player, whose frames never use the cache.
						createBufferTable();
					}
					_bChangeCameraAngleWithInterpol = false;

					if (C._instance.start_moving && (C._instance.game_state != 10) && (C._instance.game_state != -1))
					{
						// Starts the forward cue move, 100 ms, once the view has settled, except
						// in game states 10 and -1.
						prepareKiyInterpol(DIR_FORWARD, 100);
					}

					for (int i = 0; i < TARGET_LINES_NUMBER; i++)
					{
						spriteTargetUnits[i].setRenderingEnable(true);
					}

				}
			}

////////////////////////////////////////////////////
			if (C._instance.game_state != 8)
				set3DBallsCoords();
			// The cached image is used only in state 0 with a human player, no camera blend, no
			// replay and no ball sinking. tableMesh is disabled in that case so the table is not
			// drawn twice.
			if ((C._instance.game_state == 0) && (! bCPU_Player) && (!_bChangeCameraAngleWithInterpol) && (!C._bReplaying) && (! _bFallingBall))
			{
				tableMesh.setRenderingEnable(false);
				_grActive.drawImage(_imgTableBuf, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				tableMesh.setRenderingEnable(true);
			}
	      	iG3D.bindTarget(_grActive);
	      	iG3D.render(world);
	      	iG3D.releaseTarget();
      	}
      	catch(Exception e)
      	{e.printStackTrace();}
  }

	 /**
	  * Number sprites show a crop of img2dBallNumber, and setBallNumber chooses the crop. On the
	  * first call the Appearance is taken from appBallShadow, so loadShadow must have run; later
	  * calls reuse and retexture that same object. Sprites start hidden under tableGroup and
	  * inherit its scale.
	  */
	 Sprite3D createSprite()
	 {
		if (appBallNumber == null)
			appBallNumber = appBallShadow;
		appBallNumber.setTexture(0, textBallSymbols);

		Sprite3D sprite = new Sprite3D(true, img2dBallNumber, appBallNumber);
		tableGroup.addChild(sprite);
		sprite.setRenderingEnable(false);
		System.gc();
		return sprite;
	 }

	 /**
	  * Same pattern for the see-through ball shown when a ball lies on the cue line: alpha
	  * blending is on, and texels with alpha below 0.1 are dropped.
	  */
	 Sprite3D createSpriteForTransparentBall()
	 {
		if (appTransparentBall == null)
			appTransparentBall = appBallShadow;
		appTransparentBall.getCompositingMode().setBlending(CompositingMode.ALPHA);
		appTransparentBall.getCompositingMode().setAlphaThreshold(0.1f);
		appTransparentBall.setTexture(0, t2dTransBall);

		Sprite3D sprite = new Sprite3D(true, img2dTransBall, appTransparentBall);
		tableGroup.addChild(sprite);
		sprite.setRenderingEnable(false);
		System.gc();
		return sprite;
	 }


	 /**
	  * cmShadow is used directly, not copied, so ALPHA_ADD is set on that shared CompositingMode.
	  * The sprite shows part of the table texture, and set3DBallsCoords later scales it by camera
	  * distance.
	  */
	 Sprite3D createTargetSprite()
	 {
		 CompositingMode cm = cmShadow;
		cm.setBlending(CompositingMode.ALPHA_ADD);
		appTarget = new Appearance();
		appTarget.setCompositingMode(cm);
		appTarget.setTexture(0, t2dTable);
		Sprite3D sprite = new Sprite3D(true, t2dTable.getImage(), appTarget);

		sprite.setScale(TARGET_LINE_SCALE_MIN, TARGET_LINE_SCALE_MIN, TARGET_LINE_SCALE_MIN);
		return sprite;
	 }

	/**
	 * Chooses which half of a 16x32 cell in the number strip a ball shows. The crop x is 16 *
	 * (ball - 1), so ball 9 uses x = 128, and y is 0 for the top half or 16 for the bottom.
	 * Outside game states 1, 5, 6 and 7 the method only clears canRenderBallNumbers and leaves the
	 * crop as it was.
	 */
	void setBallNumber(int a_iBallNumber) {
		if ((C._instance.game_state != 1) && (C._instance.game_state != 7) && (C._instance.game_state != 6) && (C._instance.game_state != 5))
		{
			canRenderBallNumbers = false;
			return;
		}
		int w = ballNumberW, h = 32, y = 0;
		canRenderBallNumbers = true;
		// For the active player, plString value 108 selects the bottom half for balls below 8, and
		// 109 selects it for balls above 8. Any player index other than 0 or 1 gets the bottom
		// half.
		switch (C.game_player_active)
		{
			case 0: if (C._instance.plString1 == 108)
					{
						if (a_iBallNumber < 8)
						{
							y = h / 2;
						}
					}
					else if (C._instance.plString1 == 109)
						{
							if (a_iBallNumber > 8)
							{
								y = h / 2;
							}
						}
					else
					{
						y = 0;
					}
					break;
			case 1: if (C._instance.plString2 == 108)
					{
						if (a_iBallNumber < 8)
						{
							y = h / 2;
						}
					}
					else if (C._instance.plString2 == 109)
						{
							if (a_iBallNumber > 8)
							{
								y = h / 2;
							}
						}
					else
					{
						y = 0;
					}
					break;
			default: y = h / 2;
					break;

		}

		// Scans from ball 0 to the first inactive ball, so k ends as the index just before it.
		// count is set only if a missing ball entry throws, and otherwise becomes 16. k == count -
		// 1 therefore holds when every ball scanned is active; for example, all 16 active gives k
		// = 15.
		int k = 0, count = 0;
		int i = 0;
		try
		{
			for (; i < 16; i++)
			{
				if (C._instance.balls[i].active == false)
					break;
				k = i;
			}
		}
		catch (NullPointerException ne)
		{
			count = i;
		}
		if (count == 0)
			count = 16;
		if (k == count - 1)
			y = h / 2;

		// These checks override everything above: any game_type other than 11, or _bIsRussian,
		// always selects the bottom half.
		if (C.game_type != 11)
		{
			y = h / 2;
			canRenderBallNumbers = true;
		}
		
		if (C._bIsRussian)
		{
			y = h / 2;
			canRenderBallNumbers = true;
		}
		if (a_iBallNumber == 15)
			spriteBallNumber15[0].setCrop(w * (a_iBallNumber - 1), y,  w, h / 2);
		else
			spriteBallNumber[a_iBallNumber].setCrop(w * (a_iBallNumber - 1), y,  w, h / 2);


	}

	public void resetTable(boolean bCPU)
	{
		// deg is an int, so the division rounds down to a multiple of 180; for example, 250
		// becomes 180. The aim angle is then zeroed and the kick pitch is set.
		int ang = (C._instance.deg / 180) * 180;
		C._instance.deg = 0;
		cameraDistance = START_CAMERA_DISTANCE;
		switchToCamera(ID_CAMERA_BALL);
		setCameraAngleH( (bCPU ? CAMERA_KICK_ANGLE_CPU : -32.5f));
		Transform t = new Transform();
		t.postTranslate(0, 0, cameraDistance);
		iCamera.setTransform(t);
		// In game state 5, the saved angle goes back into deg, and setCameraAngleAround prepares a
		// yaw blend from the current rotAround to it.
		if (C._instance.game_state == 5)
		{
			switchToCamera(ID_CAMERA_BALL);
			rotHeight = CAMERA_KICK_ANGLE;
			cameraDistance = START_CAMERA_DISTANCE;
			rotAroundOld = ang;
			C._instance.deg = ang;
			setCameraAngleAround(ang);
		}
	}

	public static void prepareReplay()
	{
	}
	
	/**
	 * Only the table view moves the camera at once, placing it cameraDistance along its local Z
	 * from the origin. The ball view is placed each frame by set3DBallsCoords, and other IDs go to
	 * setCameraCoords.
	 */
	public void switchToCamera(int a_iCameraID)
	{
		Transform t = new Transform();

		_iCameraID = a_iCameraID;
		switch (a_iCameraID)
		{
			case ID_CAMERA_BALL:
				break;
			case ID_CAMERA_TABLE:

				   t.postTranslate(0, 0, cameraDistance);
				   iCamera.setTransform(t);
				   iCamera.setTranslation(0, 0, 0);


				break;
			default: setCameraCoords(a_iCameraID);

		}
	}


    /**
     * Once more than a second has passed: frames * 1000 / elapsed, at least 1. Example: 30 frames
     * over 1200 ms gives 25. The counter restarts at 1 to count the current frame.
     */
    public void update_fps()
    {
        long lTime = System.currentTimeMillis();
        long lDT = lTime - _lFPSTime;
        if (lDT > 1000)
        {
            _iFPS = (int)(_iFPSCounter * 1000L / lDT );
            if (_iFPS == 0)
                _iFPS = 1;
            _sFPS = "fps: " + _iFPS;
            _iFPSCounter = 1;
            _lFPSTime = lTime;
        }
        else
        {
            _iFPSCounter++;
        }
    }

	/**
	 * Builds the whole scene once; the flag set near the end blocks reruns. Call order matters.
	 * loadPlane must come before createSprite and createSpriteForTransparentBall, which use the
	 * textures and images it finds. loadShadow must run before any sprite is created, because it
	 * sets appBallShadow and cmShadow. An exception leaves _bW3dGraphicsInitialized false, so a
	 * later call starts over.
	 */
	public void initGraphics() {

        if (_bW3dGraphicsInitialized)
            return;
        _bChangeCameraAngleWithInterpol = false;
        // init graphics 3d
		iG3D = Graphics3D.getInstance();
        try {
            // load the table world
            Object3D[] objsW = Loader.load("/Billiard_table_01.m3g");
            for (int i = 0; i < objsW.length; ++i) {
                if (objsW[i] instanceof World) {
                    world = (World)objsW[i];
                    break;
                }
            }

            t2dTable = (Texture2D) world.find(TABLE_TEXTURE2D_ID);

            // create camera for game scene
            iCamera = new Camera();
            // 60 degree vertical field of view and aspect 0.8, the ratio 176:220.
            iCamera.setPerspective( 60.0f, 0.8f, 1.0f, 10000.0f );
			world.addChild( iCamera );
    	    world.setActiveCamera( iCamera );
    	    
    	    loadPlane();
			iCameraReplay = new Camera();
			iCameraReplay.setPerspective( 60.0f, 0.8f, 1.0f, 10000.0f );
	        world.addChild( iCameraReplay );
	        
	        Transform t = new Transform();
	        t.postTranslate(0, 0, cameraDistance);
	        iCamera.setTransform(t);
	        iCameraReplay.setTransform(t);

            back = new Background();
			// Colour clearing is off so that a 2D image drawn before the 3D pass, the cached table
			// in render, shows through.
			back.setColorClearEnable(false);
            world.setBackground(back);
            
            targetGroup = new Group();
            tableGroup = (Group) world.find(TABLE_GROUP_TRANSFORM_ID);

            tableMesh = (Mesh) world.find(TABLE_MESH_TRANSFORM_ID);
            tableMesh.getAppearance(0).getPolygonMode().setCulling(PolygonMode.CULL_BACK);
            // setScale and setTranslation replace earlier values while postRotate adds to the
            // orientation, so only the last setTranslation remains.
            tableMesh.setScale(2.5f,2.5f,2.5f);
            tableMesh.postRotate(-90f, 0f, 1f, 0f);
            tableMesh.setTranslation(0, 0f, 0.2f);
            tableMesh.setTranslation(-1.7f, 0f, 0);
            
            lightNative = (Light) world.find(LIGHT_TRANSFORM_ID);
            lightNative.setIntensity(2.5f);
            lightNative.setMode(Light.DIRECTIONAL);
            
            lightChild2 = (Light) world.find(LIGHT2_TRANSFORM_ID);
            lightChild2.setIntensity(0.6f);
            lightChild2.setMode(Light.DIRECTIONAL);

            lightChild1 = new Light();
            lightChild1.setIntensity(2.5f);
            lightChild1.setMode(Light.AMBIENT);
            world.addChild(lightChild1);
            
            Mesh[] _ballMesh = new Mesh[17];
            Mesh[] _shadowMesh = new Mesh[18];

            // Ball 15's shadow and sprites are built first and kept in their one-element arrays.
            // This first loadShadow call also sets appBallShadow and cmShadow for the sprite
            // builders.
            _shadowMesh[17] = loadShadow();
            _shadowMesh[17].setScale(_ball.BALL_SCALE * 1.2f, _ball.BALL_SCALE * 1.2f, _ball.BALL_SCALE * 1.2f);
			shadowMesh15[0] = (Mesh) _shadowMesh[17].duplicate();
			tableGroup.addChild(shadowMesh15[0]);
			spriteTransparBall15[0]    = createSpriteForTransparentBall();
			spriteTransparBall15[0].setScale(SPRITE_SCALE * 0.7f, SPRITE_SCALE * 0.7f, SPRITE_SCALE * 0.7f);
			spriteBallNumber15[0]      = createSprite();
			spriteBallNumber15[0].setScale(SPRITE_SCALE, SPRITE_SCALE, 0.0f);

            // Each of the 17 balls, including marker 16, gets a freshly loaded mesh that is
            // scaled, duplicated into ballMesh and added under tableGroup. Balls 1 to 14 get
            // transparent sprites at index i - 1. Balls 0 to 14 get shadows and number sprites,
            // and balls 1 to 15 get their number crop.
            for (int i = 0; i < 17; i++) {

            	_ballMesh[i] = loadBall(i);

                _ballMesh[i].setScale(_ball.BALL_SCALE * 1.2f, _ball.BALL_SCALE * 1.2f, _ball.BALL_SCALE * 1.2f);
                ballMesh[i] = (Mesh) _ballMesh[i].duplicate();
                tableGroup.addChild(ballMesh[i]);
                setMaterialColor(ballMesh[i], 1, 0xFF0000);    
               if (i < 16)
                {
					if (i != 0 && i != 15)
					{
                           spriteTransparBall[i - 1]    = createSpriteForTransparentBall();
                           spriteTransparBall[i - 1].setScale(SPRITE_SCALE * 0.7f, SPRITE_SCALE * 0.7f, SPRITE_SCALE * 0.7f);
					}
				   _shadowMesh[i] = loadShadow();
				   _shadowMesh[i].setScale(_ball.BALL_SCALE * 1.2f, _ball.BALL_SCALE * 1.2f, _ball.BALL_SCALE * 1.2f);
				   if (i < 15)
					{
						shadowMesh[i] = (Mesh) _shadowMesh[i].duplicate();
						tableGroup.addChild(shadowMesh[i]);
                        spriteBallNumber[i]      = createSprite();
                        spriteBallNumber[i].setScale(SPRITE_SCALE, SPRITE_SCALE, 0.0f);
					}
                   if (i != 0)
					{
						setBallNumber(i);
					}
                }  
            }
            setMaterialColor(ballMesh[0], 0, 0x929292); // CUE BALL
          targetLineMesh = new Mesh[TARGET_LINES_NUMBER];
          for (int i = 0; i < TARGET_LINES_NUMBER; i++)
          {
			   // Dots are 0.6 apart along the group's local -X, from -1.2 for the first to -5.4
			   // for the eighth.
			   float fx = -0.6f * (i + 2);
			   float fy = 0, fz = 0;

			   spriteTargetUnits[i] = createTargetSprite();
			   spriteTargetUnits[i].setCrop(45 * 3, 94, 8, 8);
			   spriteTargetUnits[i].setRenderingEnable(true);
			   spriteTargetUnits[i].setTranslation(fx, fy, fz);
			   targetGroup.addChild(spriteTargetUnits[i]);
		  }
            // targetGroup hangs under tableGroup, so set3DBallsCoords positions it in table
            // coordinates at the cue ball.
            tableGroup.addChild(targetGroup);
            // CREATE KIY FOR PLAYER 
            		KiyGroupHigh = (Group) world.find(KIY_HIGH_GROUP_TRANSFORM_ID);
            		KiyMesh = (Mesh) KiyGroupHigh.find(KIY_MESH_TRANSFORM_ID);
            		KiyGroupLow = (Group) world.find(KIY_LOW_GROUP_TRANSFORM_ID);
            		KiyGroupLow.setRenderingEnable(false);
            		KiyGroupHigh.removeChild(KiyMesh);
            		tableGroup.addChild(KiyMesh);

		// Multiplies the scale the file gave tableGroup by 1.5; balls, shadows, sprites and cue
		// inherit it.
		float[] sc = {0,0,0};
		tableGroup.getScale(sc);
		tableGroup.setScale(sc[0] * 1.5f,sc[1] * 1.5f,sc[2] * 1.5f);
		rotHeight = -32.5f;
    		_bW3dGraphicsInitialized = true;
    		// The cue's generic matrix after setup is saved so resetKiy can restore it.
    		KiyMesh.getTransform(KiyStartTransform);
        } catch (Exception e) {
            e. printStackTrace();
        }
        
	}
	
	private int setBrigtness(int a_iColor, float a_iCoefficient)
	{
		int result = (int) (a_iColor / a_iCoefficient);
		
		return result;
	}

//===================SET BALL MATERIAL COLOR================================//
	public void setMaterialColor(Mesh a_Mesh, int a_iBallType, int a_iColor)
	{
        // Sets lighting colours on the mesh's first two Appearances, so the mesh needs at least
        // two submeshes with Materials. Type 0 gives both the same diffuse colour. Type 1 uses
        // a_iColor for appearance 0 and a fixed grey for appearance 1. Any other type changes
        // nothing.
        Appearance[] app = {a_Mesh.getAppearance(0), a_Mesh.getAppearance(1)};
        Material[]   material = {app[0].getMaterial(), app[1].getMaterial()};
		switch (a_iBallType)
		{
			case 0:
				material[0].setColor(Material.EMISSIVE, 0x000000);
				material[1].setColor(Material.EMISSIVE, 0x000000);
				material[0].setColor(Material.AMBIENT, 0x000000);  // Set a foundation color for ambient reflection property
				material[1].setColor(Material.AMBIENT, 0x000000);
				material[0].setColor(Material.SPECULAR, 0xffffff); // Set a color of specular highlights reflection property
				material[1].setColor(Material.SPECULAR, 0xffffff);
				material[0].setColor(Material.DIFFUSE, a_iColor); // Set a shade of underlying color (material) reflection property
				material[1].setColor(Material.DIFFUSE, a_iColor);
				break;
			case 1:
				material[0].setColor(Material.AMBIENT, 0x000000);  // Set a foundation color for ambient reflection property
				material[1].setColor(Material.AMBIENT, 0x000000);
				material[0].setColor(Material.EMISSIVE, 0x000000);
				material[1].setColor(Material.EMISSIVE, 0x000000);
				material[0].setColor(Material.SPECULAR, 0xFFFFFF); // Set a color of specular highlights reflection property
				material[1].setColor(Material.SPECULAR, 0xFFFFFF);
				material[1].setColor(Material.DIFFUSE, 0x929292); // Set a shade of underlying color (material) reflection property
				material[0].setColor(Material.DIFFUSE, a_iColor);
				break;
			default:
				break;
		}
		
	}


	/**
	 * Linear rescale from game units to scene units: a_iX1 maps to 0 and a_iX2 maps to a_iY2. With
	 * the x parameters used throughout (640, 11392, 6.1), x = 6016 gives 6.1 * 5376 / 10752 =
	 * 3.05, the table middle. Equal a_iX1 and a_iX2 give an infinite or NaN result.
	 */
	public float get3DCoord(float a_ix, float a_iX1, float a_iX2, float a_iY2) {
		float result = a_iY2 * (a_ix - a_iX1)/(a_iX2 - a_iX1);

		return result;
	}


	/**
	 * Starts a pitch and distance blend from the current values, and render reads the timestamp
	 * stored here. setCameraDistance with true already stores both distance ends and raises the
	 * flag; setCameraAngleH records the pitch ends.
	 */
	public void updateCameraInterpolData(float a_fCamAngle, float a_iCamDist)
	{
			C._instance.start_interpol3DCam_time = System.currentTimeMillis();
			setCameraDistance(a_iCamDist, true);
			setCameraAngleH(a_fCamAngle);
			_bChangeCameraAngleWithInterpol = true;
	}

// pocket coordinates and view angle for the replay camera /////////////////////////
	public void setCameraCoords(int a_iLoseNumber) {

        // Pocket indices 0 to 5 set the pocket position and the replay yaw in 45 degree steps.
        // Index 8 aims at the table centre (3.05, 6.5575) plus the ball shift. Any other value
        // leaves the previous position and angle.
        switch(a_iLoseNumber)
        {
        	case 0:
                _loseX = 0.0f;
                _loseY = 0.0f;
                replayAngle = 135;
                break;
        	case 1:
                _loseX = 0.0f;
                _loseY = 6.5575004f;
                replayAngle = 90;
                break;
        	case 2:
                _loseX = 0.0f;
                _loseY = 13.115001f;
                replayAngle = 45;
                break;
        	case 3:
                _loseX = 6.1f;
                _loseY = 0.0f;
                replayAngle = 225;
                break;
        	case 4:
                _loseX = 6.1f;
                _loseY = 6.5575004f;
                replayAngle = 270;
                break;
        	case 5:
                _loseX = 6.1f;
                _loseY = 13.115001f;
                replayAngle = 315;
                break;
            case 8:
                _loseX = 3.05f + _ball.BALL_LEFT_SHIFT;
                _loseY = 6.5575004f + _ball.BALL_UP_SHIFT;
                replayAngle = 90;
                break;
        	default:
                break;
        }
	}
	
	
// INIT NEW GAME /////////////////////////////////////////////////////////////	
	public void initNewGame()
	{		
		// Clears camera yaw, cue stroke and sinking state. resetTable runs first, and zeroing the
		// yaw fields afterwards cancels any yaw blend it prepared.
		cacheDy = 0.0f;
		bcpuKiyBack = false;
		resetTable(false);
		rotAround = 0.0f;
		rotAroundOld = 0.0f;
		rotAroundNew = 0.0f;
		tableGroup.removeChild(KiyMesh);
		tableGroup.addChild(KiyMesh);
		KiyMesh.setTranslation(0, 0, 0);
		Kdy = 0.0f;
		_bKiyMoveInterpol = false;
		for (int i = 0; i < 16; i++)
		{
			bIsBallInPocket[i] = false;
			_iDeepCounter[i] = 0;
		}
	}
		
	/**
	 * Restores the saved cue matrix and zeroes the aim history, so the next renderKiy3D computes
	 * dRot from 0 and turns the cue by the full aim angle.
	 */
	void resetKiy()
	{
		KiyMesh.setTransform(KiyStartTransform);
		degPrev = 0;
		degPrevCPU = 0;	
	}
	
	/**
	 * The cue shows in game states 1, 2, 3, 4, 10 and -1, or while start_moving is set, and never
	 * during a replay. Hiding balls on the cue line depends on this as well.
	 */
	boolean canRenderKiy3D()
	{
		int state = C._instance.game_state;

		return (((state == 1)
			|| (state == 4)
			|| (state == 3)
			|| (state == 2)
			|| (state == 10)
			|| (state == -1)
			|| (C._instance.start_moving))
			&&
			(! C._bReplaying));

	}

	/**
	 * Sorts an integer sine and cosine into quarters 1 to 4 within a band of unit_one_trygonom +
	 * 2, which is 13 or 9. The tests run in order and later matches win, so sin = 0 with cos = 0
	 * passes both the second and the fourth test and returns 4. Values outside the band, such as
	 * sin = 20, fall back to 1.
	 */
	int getSinPeriod(int sin, int cos)
	{
		    unit_one_trygonom = C._bIsRussian ? 7 : 11;
			int result = 1;
			if ((sin >= -(unit_one_trygonom + 2)) && (sin < 0) && (cos <= 0))	
				result = 1;
			if ((sin >= 0) && (sin < (unit_one_trygonom + 2)) && (cos <= 0))	
				result = 2;
			if ((sin <= (unit_one_trygonom + 2)) && (sin > 0) && (cos >= 0))	
				result = 3;
			if ((sin <= 0) && (sin > -(unit_one_trygonom + 2)) && (cos >= 0))	
				result = 4;		
			
			return result;
	}
		
	/**
	 * Turns the CPU aim direction (sn and cn divided by 20) into a cue angle in degrees. The
	 * quarter comes from truncated ints, while the angle uses the float sine. Example with unit
	 * 11, sn = -110 and cn = -60: sin = -5.5 gives quarter 1 and a result of 90 - 0.5 * 90 = 45.
	 */
	float get_CPU_aiming_KiyAngle()
	{
		float result = 0.0f;
		float sin = C._instance.sn / 20.0f;
		float cos = C._instance.cn / 20.0f; 
		int sinPeriod = getSinPeriod((int) sin, (int) cos);
		switch (sinPeriod)
		{
			case 1: result = 90 - (Utils.abs(sin / unit_one_trygonom) * 90.0f); break;
			case 2: result = 90 + (Utils.abs(sin / unit_one_trygonom) * 90.0f); break;
			case 3: result = 180 + (90 - (Utils.abs(sin / unit_one_trygonom) * 90.0f)); break;
			case 4: result = 270 + (Utils.abs(sin / unit_one_trygonom) * 90.0f); break;
		}
		return result;
	}
	
	
	/**
	 * Places the cue at the cue ball each frame. KiyMesh's generic matrix is multiplied by tr2 on
	 * every call, so tr2 carries only changes: the aim turns by the angle difference since the
	 * last call, and the stroke moves by Kdy - KdyOld along the cue's local Y. resetKiy returns
	 * the matrix to its starting state.
	 */
	void renderKiy3D(float x, float y, float z)
	{
		float dRot = 0; // deviation of kiy to the left or to the right
		KiyMesh.setRenderingEnable(true);
		KiyMesh.setScale(3.0f,3.0f,3.0f);

        Transform tr = new Transform(); // kiy own transform
        Transform tr2 = new Transform(); // transform to add to Kiy
		tr.setIdentity();
		tr2.setIdentity();
		
		// In game state 5 the cue is reset and hidden, but the rest of the method still runs and
		// recomposes its matrix.
		if (C._instance.game_state == 5)
		{
			resetKiy();
			KiyMesh.setRenderingEnable(false);
		}

		
		/////////////////////////////////////////////
		if (! C._bReplaying)
		{
			if (C._instance.game_state == -1)
			{
				resetKiy();
				_bKiyMoveInterpol = false;
			}
		
	
			 else if (C._instance.game_state == 10)
			{
				// CPU stroke: for 11 frames after bcpuKiyBack is set, the cue is held at its
				// start. After that, each frame pushes it 0.05 along its axis, because Kdy is set
				// back to 0 further down in the same call.
				if (bcpuKiyBack == true)
				{
					icpuKiyBackCounter++;
					resetKiy();
					if (icpuKiyBackCounter > 10) // enough ticks passed - move Kiy to hit the ball
					{
						bcpuKiyBack = false;
						icpuKiyBackCounter = 0;
					}
				}
				else // do the final movement of the kiy
				{
					bcpuKiyForward = true;
										_bKiyMoveInterpol = false;
										KdyOld = Kdy;
										Kdy = 0.05f;
										cacheDy += Kdy;
										float diff =  (Kdy - KdyOld);
										tr2.postTranslate(0, diff, 0);

				}
			}
			
			else
			{
				// Any state other than -1 and 10 re-arms the CPU backswing for the next CPU turn.
				cacheDy = 0.0f;
				bcpuKiyBack = true;
				bcpuKiyForward = false;
			}
		}
		/////////////////////////////////////////////

		if ((C._instance.game_state != -1) && (C._instance.game_state != 10)) // player aims: follow the player's angle
		{
			 // Player aim: dRot is the change in deg since the last call, so deg going from 30 to
			 // 35 turns the cue 5 degrees. degPrevCPU is kept in step so that switching to CPU aim
			 // starts from the same angle.
			 dRot = C._instance.deg - degPrev;
			 degPrev = C._instance.deg;
			 degPrevCPU = degPrev;
		}
		else
		{
			// In states -1 and 10 the angle comes from get_CPU_aiming_KiyAngle instead.
			float ang = get_CPU_aiming_KiyAngle();
			dRot = ang - degPrevCPU;
			degPrevCPU = ang;
			degPrev = degPrevCPU;		
		}

		if (_bKiyMoveInterpol  && (! C._bReplaying))
		{
		KdyOld = Kdy;
		// The forward stroke is one jump to the negative of the backswing; going from 0.15 to
		// -0.15 moves the cue by -0.3, and the flag is then cleared.
		if (_iKiyMoveDir == DIR_FORWARD)
			{
			Kdy = (-speedForward/300.0f);
			_bKiyMoveInterpol = false;
			}
		if (_iKiyMoveDir == DIR_BACKWARD)
 		{
			// The backswing grows with key_pos_y minus key_pos_y_def: an offset of 30 gives 30 * 3
			// / 2 = 45 in int arithmetic, at least 20, so Kdy = 45 / 300 = 0.15. speedForward
			// keeps it for the forward stroke.
			speedBack = Math.max(20, (C._instance.key_pos_y - C._instance.key_pos_y_def) * 3/2);
			
			Kdy = (speedBack/300.0f);
			speedForward = speedBack;
 		}

		float delt = Kdy - KdyOld;

		  tr2.postTranslate(0, delt, 0);
		}
		else
		{
			// With no stroke in progress, Kdy returns to 0 without moving the mesh, so the next
			// stroke's first delta starts from 0.
			Kdy = 0;
			_bKiyMoveInterpol = false;
		}
		if (C._instance.game_state == -1)
		{
		resetKiy();

		}
		if (kiyRotatedH)
		{
			kiyRotatedH = false;
		}
		
		// The translation delta goes in first and the rotation second; both are appended to the
		// accumulated matrix.
		tr2.postRotate(dRot, 1, 0, 0);
		// Orientation and translation are overwritten absolutely on each call, unlike the matrix,
		// so they do not build up.
		KiyMesh.setOrientation(90, 0, 0, 1);
		KiyMesh.setTranslation(x, y, z);

        KiyMesh.getTransform(tr);
        tr.postMultiply(tr2);
        KiyMesh.setTransform(tr);
	}


	/**
	 * t2dTable is the texture found by TABLE_TEXTURE2D_ID, which the target sprites crop too. Old
	 * references are dropped and gc is requested before loading, to lower peak memory. As an M3G
	 * texture, the PNG needs power-of-two sides.
	 */
	public void setTableColor(int iColor)
	{
		try
		{
			tableTexture = null;
			System.gc();
			tableTexture = Image.createImage("/table" + iColor + ".png");
			
			img2dTable = null;
			System.gc();
			img2dTable = new Image2D(Image2D.RGBA, tableTexture);

			// Replacing the image inside the shared texture changes every user of t2dTable at
			// once. _imgTableBuf keeps the old colour until createBufferTable runs again.
			t2dTable.setImage(img2dTable);
		}
      	catch(Exception e)
      	{e.printStackTrace();}

	}
// DRAWING 3D BALLS===========================================================
	public void set3DBallsCoords() {
		// Per-frame scene update. It converts game positions with get3DCoord, places meshes,
		// shadows and sprites, runs the sinking steps, sets the cue and camera for the game state,
		// and then decides visibility. Scene X takes the negated table length (fy = -_ballY +
		// BALL_UP_SHIFT) and scene Z takes the width (fx). Game states 2, 8 and 9 skip the
		// placing, but the visibility loop below still runs.
		try
		{
            Transform t = new Transform();
            int gameState = C._instance.game_state;

            switch (gameState)
    		{
    		// State -1 only places the cue at the cue-ball position converted earlier.
    		case -1:
    	        kiyX = _ballX[0] + _ball.BALL_LEFT_SHIFT;
            	kiyY = -_ballY[0] + _ball.BALL_UP_SHIFT;
    			if (canRenderKiy3D())
    				renderKiy3D(kiyY, BALL_Z, kiyX); // cue position
    			else
				{
					resetKiy();
					_bKiyMoveInterpol = false;
					KiyMesh.setRenderingEnable(false);
				}
				break;
		   case 3:
		   // States 3 and 4 set the camera and then fall through into the shared case.
		   case 4: t.setIdentity();
	        t.postTranslate(0, 0, cameraDistance);
	        iCamera.setTransform(t);
            iCamera.setOrientation(rotAround - 90.0f, 0, 1, 0);
            iCamera.postRotate(rotHeight, 1, 0, 0);
    		case 0:
    		case 1:
    		case 5:
    		case 6:
    		case 7:
    		case 10:
    		case 11:
            {

	    		if (gameState == 5)
	    		{
	    			rotAround = 0.0f;
	    			C._instance.deg = 0;
	    		}
	    		// The previous position is saved before conversion so rotateBall can turn the ball
	    		// by the distance it moved.
	    		ballXold[0] = _ballX[0];
				ballYold[0] = _ballY[0];

	    		// Example: y = 11072 gives 13.115001 * 10432 / 20864 = 6.5575, the middle pockets'
	    		// coordinate.
	    		_ballX[0] = get3DCoord(C._instance.balls[0].x, 640.0f, 11392.0f, 6.1f);
                _ballY[0] = get3DCoord(C._instance.balls[0].y, 640.0f, 21504.0f, 13.115001f);
            	
				kiyX = _ballX[0] + _ball.BALL_LEFT_SHIFT;
            	kiyY = -_ballY[0] + _ball.BALL_UP_SHIFT;

            	ballMesh[0].setRenderingEnable(true);
            	ballMesh[0].setTranslation(kiyY,BALL_Z,kiyX);
            	if (canRenderKiy3D())
            		{
            			renderKiy3D(kiyY, BALL_Z, kiyX); // cue position
            		}
            	else
				{
					resetKiy();
					_bKiyMoveInterpol = false;
					KiyMesh.setRenderingEnable(false);
				}
				
            	rotateBall(0);
            	shadowMesh[0].setRenderingEnable(true);
            	shadowMesh[0].setTranslation(kiyY,SHADOW_Z,kiyX);
            	
        		spriteBallNumber[0].setTranslation(kiyY,BALL_NUMBER_Z,kiyX);

				spriteBallNumber[0].postRotate(45, 1, 0, 0);

            	// For a pocketed cue ball, each frame moves it to 0.3 beyond the x edge at its
            	// pocket and lowers it by 0.7. The heights run 1.4, 0.7, 0, -0.7, -1.4; on the
            	// sixth frame the counter passes POCKET_STEPS_NUM and the ball is hidden and
            	// reset.
            	if (bIsBallInPocket[0] == true)
            	{

            		_iDeepCounter[0]++;
            		_bFallingBall = true;
            		float offset = 0.3f;
            		switch (iLoseWithBallNum[0])
            		{
            			case 0: _ballX[0] = 0.0f - offset; _ballY[0] = 0.0f; break;
            			case 1: _ballX[0] = 0.0f - offset; _ballY[0] = 6.5575004f; break;
            			case 2: _ballX[0] = 0.0f - offset; _ballY[0] = 13.115001f; break;
            			case 3: _ballX[0] = 6.1f + offset; _ballY[0] = 0.0f; break;
            			case 4: _ballX[0] = 6.1f + offset; _ballY[0] = 6.5575004f; break;
            			case 5: _ballX[0] = 6.1f + offset; _ballY[0] = 13.115001f; break;
            		}
	    	        float fx = _ballX[0] + _ball.BALL_LEFT_SHIFT;
	            	float fy = -_ballY[0] + _ball.BALL_UP_SHIFT;
                	ballMesh[0].setTranslation(fy, BALL_Z + pocketCoeff * _iDeepCounter[0], fx);

            	}
            	if (_iDeepCounter[0] > POCKET_STEPS_NUM)
            	{
            		ballMesh[0].setRenderingEnable(false);
					shadowMesh[0].setRenderingEnable(false);
            		bIsBallInPocket[0] = false;
            		_iDeepCounter[0] = 0;
            	}
            	
		        if ((gameState == 1) || (gameState == 5) || (gameState == 4) || (gameState == 10) || (gameState == -1))
            	 {
			        // During a blend the camera pivot slides by the same t / T fraction. In the
			        // table view it goes from the cue ball to (-CENTER_CAMERA_OFFSET, 0, 0);
			        // otherwise it goes from the origin to the cue ball. Once the blend ends, the
			        // pivot stays at its end point.
			        if (_bChangeCameraAngleWithInterpol && (System.currentTimeMillis() <= C._instance.start_interpol3DCam_time + TIME_INTERPOL_3D_CAM))
			        {
			        	long _t = System.currentTimeMillis() - C._instance.start_interpol3DCam_time;
			            int T = TIME_INTERPOL_3D_CAM;

			            if (_iCameraID == ID_CAMERA_TABLE)
			            	this.iCamera.setTranslation(kiyY - (kiyY + CENTER_CAMERA_OFFSET) * _t / (float)T, BALL_Z - BALL_Z * _t / (float)T, kiyX - kiyX * _t / (float)T);
			            else
			            	this.iCamera.setTranslation(kiyY * _t / (float)T, BALL_Z * _t / (float)T, kiyX * _t / (float)T);
			        }
			        else
			        {
			        	if (_iCameraID == ID_CAMERA_TABLE)
			            	this.iCamera.setTranslation(-CENTER_CAMERA_OFFSET,0,0);
			            else
			            	 this.iCamera.setTranslation(kiyY, BALL_Z, kiyX);
			        }

	                     // M3G composes a node as translation, orientation, scale and then the
	                     // generic matrix. So a matrix that moves by cameraDistance along Z, under
	                     // a yaw-then-pitch orientation, makes the camera orbit the translated
	                     // pivot at that distance.
	                     iCamera.setOrientation(rotAround - 90.0f, 0, 1, 0);
	                     t.setIdentity();

	                 t.postTranslate(0, 0, cameraDistance);
	                     iCamera.setTransform(t);
	                     iCamera.postRotate(rotHeight, 1, 0, 0);
            	 }

            	// Target dots appear only in state 1; the group turns with the aim (rotAround +
            	// 180) and sits on the cue ball.
            	if(gameState == 1)
            	{
            		this.targetGroup.setOrientation(rotAround + 180 , 0, 1, 0);
            		this.targetGroup.setTranslation(-_ballY[0] + _ball.BALL_UP_SHIFT, BALL_Z, _ballX[0] + _ball.BALL_LEFT_SHIFT);
            		this.targetGroup.setRenderingEnable(true);
            	}
            	else
            	{
            		this.targetGroup.setRenderingEnable(false);
            	}
            	for(int i = 1; i < 16; i++)
            	{
					// Active balls follow their game position. Inactive balls are either sinking
					// or left where they were.
					if (C._instance.balls[i].active)
					{
						ballXold[i] = _ballX[i];
						ballYold[i] = _ballY[i];

						_ballX[i] = get3DCoord(C._instance.balls[i].x, 640.0f, 11392.0f, 6.1f);
						_ballY[i] = get3DCoord(C._instance.balls[i].y, 640.0f, 21504.0f, 13.115001f);

						float fx = _ballX[i] + _ball.BALL_LEFT_SHIFT;
						float fy = -_ballY[i] + _ball.BALL_UP_SHIFT;

						ballMesh[i].setRenderingEnable(true);
						ballMesh[i].setTranslation(fy, BALL_Z, fx);
						rotateBall(i);

						if (i == 15)
						{
							shadowMesh15[0].setRenderingEnable(true);
							shadowMesh15[0].setTranslation(fy, SHADOW_Z, fx);
							spriteTransparBall15[0].setTranslation(fy, BALL_Z, fx);
							spriteBallNumber15[0].setTranslation(fy, BALL_NUMBER_Z, fx);
						}
						else
						{
							shadowMesh[i].setTranslation(fy, SHADOW_Z, fx);
							shadowMesh[i].setRenderingEnable(true);
							if (i != 0)
							{
								spriteTransparBall[i-1].setTranslation(fy, BALL_Z, fx);
								spriteBallNumber[i].setTranslation(fy, BALL_NUMBER_Z, fx);
							}
						}
					}
					else
					{
				        if (bIsBallInPocket[i] == true)
				        {
				        	_iDeepCounter[i]++;
				        	float offset = 0.3f;
				        	switch (iLoseWithBallNum[i])
				        	{
				        		case 0: _ballX[i] = 0.0f - offset; _ballY[i] = 0.0f; break;
				        		case 1: _ballX[i] = 0.0f - offset; _ballY[i] = 6.5575004f; break;
				        		case 2: _ballX[i] = 0.0f - offset; _ballY[i] = 13.115001f; break;
				        		case 3: _ballX[i] = 6.1f + offset; _ballY[i] = 0.0f; break;
				        		case 4: _ballX[i] = 6.1f + offset; _ballY[i] = 6.5575004f; break;
				        		case 5: _ballX[i] = 6.1f + offset; _ballY[i] = 13.115001f; break;
				        	}
				        	
				        	// In states 5 and 1 a sinking ball is drawn a further 3 units lower.
				        	int dZ;
				        	if ((gameState == 5) || (gameState == 1))
								dZ = 3;
							else
								dZ = 0;
				
							float fx = _ballX[i] + _ball.BALL_LEFT_SHIFT;
							float fy = -_ballY[i] + _ball.BALL_UP_SHIFT;
				        	ballMesh[i].setTranslation(fy, BALL_Z + pocketCoeff * _iDeepCounter[i] - dZ, fx);
				        }
				        if (_iDeepCounter[i] > POCKET_STEPS_NUM)
				        {
				        	ballMesh[i].setRenderingEnable(false);
							if (i == 15)
								shadowMesh15[0].setRenderingEnable(false);
							else
								shadowMesh[i].setRenderingEnable(false);
				        	bIsBallInPocket[i] = false;
				        	_iDeepCounter[i] = 0;
				        }
					}
	            }
            	
    	        // Pocket replay views: camID 0 to 5 is the pocket index. The camera orbits the
    	        // pocket point at 22.5 units, turned by -replayAngle and then by the extra replay
    	        // yaw and pitch. dY shifts it along the table by pocket row: -5.5 for pockets 0
    	        // and 3, -1 for pockets 1 and 4, and 3 for pockets 2 and 5.
    	        if ((_iCameraID > ID_CAMERA_TABLE) && (_iCameraID < ID_CAMERA_WITHOUT_LOSE)) // replay camera looking at a pocket
    	        {
    	        	int camID = _iCameraID - ID_CAMERA_LOSE_UL;
    	        	float dY = 0.0f;


    	            if (_iCameraID == ID_CAMERA_WITHOUT_LOSE)
    	            {
    	            	setCameraCoords(_iCameraID);
    	            	dY = -1.0f;
    	            }
    	            else
    	            	setCameraCoords(camID);
    	            float angle = -replayAngle;
    	            switch (camID)
    	            {
    	            	case 0: 
    	            	case 3:
    	            		dY = -5.5f;
    	            		break;
    	            	case 1:
    	            	case 4:
    	            		dY = -1.0f;
    	            		break;
    	            	case 2:
    	            	case 5:
    	            		dY = 3.0f;
    	            		break;
    	            }

                        iCamera.setOrientation(rotAround - 90.0f, 0, 1, 0);
                        t.setIdentity();

                        t.postTranslate(0, 0, 22.5f);
                        iCamera.setTransform(t);
                        iCamera.postRotate(angle, 0, 1, 0);
                        
    	        	iCamera.setTranslation(-_loseY + _ball.BALL_UP_SHIFT + dY, -BALL_Z, -_loseX - _ball.BALL_LEFT_SHIFT);
                    iCamera.postRotate(_rotAroundCamReplay, 0, 1, 0);
                    iCamera.postRotate(_rotHeightCamReplay, 1, 0, 0);
    	        }
    	        else
    	        {
                    // Default view: the same orbit around the pivot set above, at cameraDistance
                    // with the current yaw and pitch.
                    iCamera.setOrientation(rotAround - 90.0f, 0, 1, 0);
                    t.setIdentity();

                    t.postTranslate(0, 0, cameraDistance);
	                    iCamera.setTransform(t);
	                    iCamera.setOrientation(rotAround - 90.0f, 0, 1, 0);
	                    iCamera.postRotate(rotHeight, 1, 0, 0);
    	        }
    		}	    		
    		break;
    		default:
                break;
    		}
            // Marker ball 16 sits on the selected ball, with C._instance.z added to fx, at 1.2
            // times ball 15's scale. Reading ball 15's scale each frame keeps the factor from
            // compounding.
            if ((gameState == 7) || ((C.render_cpu_sel_ball_and_lose) && (gameState == -1)))
	        {
                _ballX[16] = get3DCoord(C._instance.balls[C.game_num_sel_ball].x, 640.0f, 11392.0f, 6.1f);
                _ballY[16] = get3DCoord(C._instance.balls[C.game_num_sel_ball].y, 640.0f, 21504.0f, 13.115001f);

				float fx = _ballX[16] + _ball.BALL_LEFT_SHIFT + C._instance.z;
				float fy = -_ballY[16] + _ball.BALL_UP_SHIFT;

                ballMesh[16].setTranslation(fy, BALL_Z, fx);
				float[] scale = {1, 1, 1};

	            ballMesh[15].getScale(scale);
    	        ballMesh[16].setScale(scale[0] * 1.2f,scale[1] * 1.2f,scale[2] * 1.2f);

                ballMesh[16].setRenderingEnable(true);
                if (! ((C.render_cpu_sel_ball_and_lose) && (gameState == -1)))
            	{
					// Outside the CPU case, the camera matrix just set this frame is
					// post-multiplied by a -2.5 move along its local Y.
					Transform trans = new Transform();
					Transform transCam = new Transform();
					trans.setIdentity();
					trans.postTranslate(0, -2.5f, 0.0f);
					
    	            this.iCamera.getTransform(transCam);
					transCam.postMultiply(trans);
					this.iCamera.setTransform(transCam);
            	}

	        }
            else if ((gameState == 6) || ((C.render_cpu_sel_ball_and_lose) && (gameState == 10)))
	        {
            	// marker ball placed at the selected pocket
            	float offset = 0.3f;
            	// Places the marker at the selected pocket, 0.3 outside the table edge, with the
            	// same pocket layout as the sinking code.
            	switch (C.game_num_sel_lose)
            	{
            		case 0: _ballX[16] = 0.0f - offset; _ballY[16] = 0.0f; break;
            		case 1: _ballX[16] = 0.0f - offset; _ballY[16] = 6.5575004f; break;
            		case 2: _ballX[16] = 0.0f - offset; _ballY[16] = 13.115001f; break;
            		case 3: _ballX[16] = 6.1f + offset; _ballY[16] = 0.0f; break;
            		case 4: _ballX[16] = 6.1f + offset; _ballY[16] = 6.5575004f; break;
            		case 5: _ballX[16] = 6.1f + offset; _ballY[16] = 13.115001f; break;
            	}

				float fx = _ballX[16] + _ball.BALL_LEFT_SHIFT + C._instance.z;
				float fy = -_ballY[16] + _ball.BALL_UP_SHIFT;

                ballMesh[16].setRenderingEnable(true);
                ballMesh[16].setTranslation(fy, BALL_Z, fx);
                if (! ((C.render_cpu_sel_ball_and_lose) && (gameState == 10)))
            	{
					Transform trans = new Transform();
					Transform transCam = new Transform();
					trans.setIdentity();
					trans.postTranslate(0, -2.5f, 0.0f);
					
    	            this.iCamera.getTransform(transCam);
					transCam.postMultiply(trans);
					this.iCamera.setTransform(transCam);
            	}
            }
            else
            {
            	ballMesh[16].setRenderingEnable(false);
            }

	        // Visibility pass for balls 0 to 15. A ball on the cue line while the cue shows is
	        // replaced by its transparent sprite, and its shadow is hidden. Later steps override
	        // earlier ones, and the last step shows every active ball that is not on the cue line.
	        for (int i = 0; i < 16; i++)
	        {
	        	if (i != 0)
					setBallNumber(i);
				bIsCrossingKiyWithBall[i] = isCrossingKiyWithBall(i);
				ballMesh[i].setRenderingEnable(C._instance.balls[i].active && ((!canRenderKiy3D()) || (!bIsCrossingKiyWithBall[i])));
				if (i == 15)
					shadowMesh15[0].setRenderingEnable(C._instance.balls[i].active);
				else
					shadowMesh[i].setRenderingEnable(C._instance.balls[i].active);
				if (i != 0)
				{
					if (((C._instance.balls[i].active) && (isCrossingKiyWithBall(i)) && (canRenderKiy3D())))
					{
						if (i == 15)
						{
						   spriteTransparBall15[0].setRenderingEnable(true);
						   shadowMesh15[0].setRenderingEnable(false);
						}
						else
						{
						   spriteTransparBall[i-1].setRenderingEnable(true);
						   shadowMesh[i].setRenderingEnable(false);
						}
					}
					else
					{
						if (i == 15)
							spriteTransparBall15[0].setRenderingEnable(false);
						else
							spriteTransparBall[i-1].setRenderingEnable(false);
					}
				}
				if (C._instance.balls[i].active == false)
		        {
					// An inactive ball stays visible only while it is sinking.
					ballMesh[i].setRenderingEnable(bIsBallInPocket[i]);
		        }
				
                if ((C.game_view_num_balls) && (i != 0) && (canRenderBallNumbers))
                {
					if (i != 15)
					{
                         spriteBallNumber[i].setRenderingEnable(C._instance.balls[i].active);
					}
                    else
					{
                         spriteBallNumber15[0].setRenderingEnable(C._instance.balls[i].active);
					}
                }
                else
                {
					if (i != 15)
					{
                         spriteBallNumber[i].setRenderingEnable(false);
					}
					else
					{
                         spriteBallNumber15[0].setRenderingEnable(false);
					}
                }

				// While ball0inLoseCount is 6 to 9, balls whose lose is not -1 are hidden along
				// with their shadows.
				if (C._instance.ball0inLoseCount > 5)
					{
						if ((C._instance.ball0inLoseCount < 10) && (C._instance.balls[i].lose != -1))
						{
							ballMesh[i].setRenderingEnable(false);
							if (i == 15)
								shadowMesh15[0].setRenderingEnable(false);
							else
								shadowMesh[i].setRenderingEnable(false);
						}
					}
				if (gameState == 5)
				{
					shadowMesh[0].setRenderingEnable(true);
				}
				if ((C._instance.balls[i].active != false) && (bIsCrossingKiyWithBall[i] == false))
				{
					ballMesh[i].setRenderingEnable(true);
				}
			}
	        // The dots grow linearly with camera distance: 5 gives 0.1, 12.5 gives 0.15 and 20
	        // gives 0.2.
	        float scale = TARGET_LINE_SCALE_MIN + (cameraDistance - CAMERA_DISTANCE_MIN) * (TARGET_LINE_SCALE_MAX - TARGET_LINE_SCALE_MIN) / (CAMERA_DISTANCE_MAX - CAMERA_DISTANCE_MIN);
	        for (int i = 0; i < TARGET_LINES_NUMBER; i++)
	        {
	               spriteTargetUnits[i].setScale(scale, scale, scale);
	        }

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Returns false only when the position equals, as an exact float, one of the six sinking
     * positions (pocket x moved 0.3 outward, pocket y). Those are the values the sinking code
     * writes into _ballX and _ballY.
     */
    boolean isBallFarFromLose(float X, float Y)
     {
		float offset = 0.3f;
		for (int i =  0; i < 6; i++)
		{
			if ((X == LOSE_COORDS[2 * i + 0] + ((i < 3) ? -offset : offset)) && (Y == LOSE_COORDS[2 * i + 1]))
				return false;
		}
		return true;
	}
	
	boolean canHideBalls()
	{
		return canRenderKiy3D();
	}

	/**
	 * Leaves _bFallingBall true if any ball is sinking and false otherwise; the loop stops at the
	 * first sinking ball.
	 */
	public void updateFallingBallFlag()
	{
		for (int i = 0; i < 16; i++)
		{
			_bFallingBall = bIsBallInPocket[i];
			if (_bFallingBall)
				break;
		}
	}


	/**
	 * Tests whether ball Index lies behind the cue ball, opposite the (cn, sn) direction. The
	 * direction is scaled by 21 / game_max_speed, and 39 points are sampled going back 3 scaled
	 * steps each. Each point is converted to scene units, and a ball within 0.6 on both axes
	 * counts as a hit. The cue ball never counts, and the test uses the positions converted most
	 * recently.
	 */
	public boolean isCrossingKiyWithBall(int Index)
	{
		long cn = C._instance.cn * 21L / C.game_max_speed;
		long sn = C._instance.sn * 21L / C.game_max_speed;
		int x, y;
		int amountMustSkip = 3;
		float cursX, cursY;
		float D = 0.6f;
		// walk back along the cue line and test whether the ball lies on it
		for (int i = 1; i < 40; i++)
		{
			x = C._instance.balls[0].x - (int) (i * amountMustSkip * cn);
			y = C._instance.balls[0].y - (int) (i * amountMustSkip * sn);
			cursX = get3DCoord(x, 640.0f, 11392.0f, 6.1f);
			cursY = get3DCoord(y, 640.0f, 21504.0f, 13.115001f);
			if ( (_ballX[Index] >= (cursX - D)) && (_ballX[Index] <= (cursX + D))
					&& (_ballY[Index] >= (cursY - D)) && (_ballY[Index] <= (cursY + D))
					&& (Index != 0))
			{
				return true;
			}
		}
		return false;
	}

    /**
     Starts the falling animation of a ball into the given pocket
     */
    public void placeBall3DInPocket(int a_iLose, int a_iBallNum)
    {
		// Pocket indices 0 to 5 move the sinking ball; any other value leaves it at its last
		// position.
		iLoseWithBallNum[a_iBallNum] = a_iLose;
		bIsBallInPocket[a_iBallNum] = true;

    }


	/**
	 * Turns a ball by the distance it moved since the last frame, at 360 degrees per 1.8849001
	 * scene units, so moving 0.18849 gives 36 degrees. Travel along the table turns it about Z,
	 * and travel across turns it about X. preRotate puts each new turn before the existing
	 * orientation, so the turns build up.
	 */
	void rotateBall(int a_iNum)
	{
		float deltaX = _ballX[a_iNum] - ballXold[a_iNum];
		float deltaY = _ballY[a_iNum] - ballYold[a_iNum];

        // distance rolled per full turn of the ball
        float angleY = deltaY * 360.0f / 1.8849001f;
        float angleX = deltaX * 360.0f / 1.8849001f;
        ballMesh[a_iNum].preRotate(angleY, 0.0f, 0.0f, 1.0f);
        ballMesh[a_iNum].preRotate(angleX, 1.0f, 0.0f, 0.0f);

	}



    /**
     * Builds a two-triangle strip over the coords rectangle, in strip order 0, 1, 3, 2, with byte
     * texture coordinates and the Appearance from _ball. Returns null if any step throws.
     */
    public Mesh constructTargetLine() {
        Mesh mesh = null;
        
        try{
          vertArrayN.set(0, 4, coords);
          texArrayN.set(0, 4, textures);

          _groundNewVB = new VertexBuffer();
          _groundNewVB.setPositions(vertArrayN, 1.0f, null);
          _groundNewVB.setTexCoords(0, texArrayN, 1.0f, null);

          int[] stripLen = {4};
          int[] INDICES = new int[] { 0, 1, 3, 2 };
          _groundNewIB = new TriangleStripArray(INDICES,stripLen);
          
          Appearance app = _ball.getAppearance(0);
		  Material material = new Material();
		  material.setColor( Material.AMBIENT, 0xFF0000 );  // Set a foundation color for ambient reflection property
		  material.setColor( Material.DIFFUSE, 0xFF0000 ); // Set a shade of underlying color (material) reflection property
		  material.setColor( Material.EMISSIVE, 0xFF0000 );

		  mesh = new Mesh( _groundNewVB, _groundNewIB, app );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mesh;
    }
    
/**
 * Loads the sprite assets file and keeps only the number-symbol texture and image and the
 * transparent-ball texture and image, found by fixed user IDs. The local world hides the field of
 * the same name, so the table world is left alone.
 */
public void loadPlane() {
	Mesh mesh1 = null;
	Mesh mesh2 = null;
    World world = null;
    try {

    	Object3D[] objsW = Loader.load("/plane.m3g");
    for (int i = 0; i < objsW.length; ++i) {
        if (objsW[i] instanceof World) {
            world = (World)objsW[i];
            break;
        }
    }
            mesh1 = (Mesh) world.find(28);
            mesh2 = (Mesh) world.find(29);
            
            Appearance app = (Appearance)mesh2.find(13); // ball number symbols
            textBallSymbols = (Texture2D)app.find(11);
            img2dBallNumber = (Image2D) textBallSymbols.find(3);
            
            app = (Appearance)mesh1.find(12); // transparent ball
            t2dTransBall = (Texture2D)app.find(10);
            img2dTransBall = (Image2D) t2dTransBall.find(2);
    	    world = null;
    	    System.gc();


        
    } catch (Exception e) {
        e.printStackTrace();
    }

}
/**
 * Loads the ball file again on every call, so each ball gets separate objects, and returns the
 * first Mesh child of the first World. If anything throws, the exception is printed and null is
 * returned, and initGraphics then fails on setScale.
 */
public Mesh loadBall(int aI) {
	Mesh mesh = null;
    World world = null;
    try {
    	Object3D[] objsW = Loader.load("/ball.m3g");
        for (int i = 0; i < objsW.length; ++i) {
            if (objsW[i] instanceof World) {
                world = (World)objsW[i];
                // take the first mesh of the world
                for (int j = 0; j < world.getChildCount(); j++) {
                    if (world.getChild(j) instanceof Mesh) {
                        mesh = (Mesh) world.getChild(j);
                        break;
                    }
                }
                break;
            }
        }
        setMaterialColor(mesh, 0, 0x929292);
      		mesh.getAppearance( 0 ).getPolygonMode().setCulling( PolygonMode.CULL_BACK );
      		mesh.getAppearance( 1 ).getPolygonMode().setCulling( PolygonMode.CULL_BACK );
    }
    catch (Exception e) {
        e.printStackTrace();
    }

	return mesh;
}
/**
 * Returns the shadow mesh from the ball file. It also stores a copy of the mesh's Appearance in
 * appBallShadow and the CompositingMode itself in cmShadow, replacing both on every call.
 */
public Mesh loadShadow() {

	Mesh mesh = null;
    World world = null;
    final int MeshShadowID = 31;
    final int appearanceID = 15;
    final int ComposMode_ID = 5;           
    try {

    	Object3D[] objsW = Loader.load("/ball.m3g");

        for (int i = 0; i < objsW.length; ++i) {
            if (objsW[i] instanceof World) {
                world = (World)objsW[i];
                break;
            }
        }
        mesh = (Mesh) world.find(MeshShadowID);
		Appearance app = (Appearance) mesh.find(appearanceID);
		appBallShadow = (Appearance) app.duplicate();
        cmShadow =  (CompositingMode) app.find(ComposMode_ID);
        
        } catch (Exception e) {
           e.printStackTrace();
           System.out.println("HERE NULL!!");
        }
 
    return mesh;
}
}
