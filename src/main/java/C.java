import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas. It holds the game state that World3D reads, sets the 3D view up and draws
 * World3D's frames, about DEF_FPS a second, while it runs.
 */
public class C extends Canvas implements Runnable
{
	public static C _instance;

	public static boolean playing_with_cpu, _bReplaying, _bIsRussian, render_cpu_sel_ball_and_lose, game_view_num_balls;
	public static int game_player_active, game_type, game_num_sel_ball, game_num_sel_lose;
	// World3D.isCrossingKiyWithBall divides the aim vector by it, so it is never 0.
	public static int game_max_speed = 40;
	public static Image img_arrows_scroll_text;

	public int game_state, deg, plString1, plString2, sn, cn, key_pos_y, key_pos_y_def, ball0inLoseCount;
	public long start_interpol3DCam_time;
	public boolean start_moving;
	public float z;
	/**
	 * Index 0 is the cue ball.
	 */
	public Ball[] balls = new Ball[16];

	public World3D world3D;
	private volatile boolean running;

	public C()
	{
		_instance = this;
		setFullScreenMode(true);
		rackBalls();
		try
		{
			img_arrows_scroll_text = Image.createImage("/arrows.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		world3D = new World3D();
		world3D.initGraphics();
		world3D.initNewGame();
		world3D.createBufferTable();
	}

	/**
	 * The cue ball on the head spot, balls 1..15 in a triangle from the foot spot, 480 table
	 * units (one ball) apart.
	 */
	void rackBalls()
	{
		final int D = 480;
		balls[0] = new Ball(6016, 5856);
		int i = 1;
		for (int row = 0; row < 5; row++)
			for (int j = 0; j <= row; j++)
				balls[i++] = new Ball(6016 + (2 * j - row) * D / 2, 16288 + row * D * 7 / 8);
	}

	void start()
	{
		if (!running)
		{
			running = true;
			new Thread(this).start();
		}
	}

	void stop()
	{
		running = false;
	}

	public void run()
	{
		while (running)
		{
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(1000 / world3D.DEF_FPS);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	protected void paint(Graphics g)
	{
		world3D._grActive = g;
		world3D.render();
	}
}
