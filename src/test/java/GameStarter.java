import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in headless MicroEmulator, as the host does, and gives a test a new game
 * canvas built the way M builds it.
 */
public class GameStarter
{
	static void startMidlet()
	{
		if (M._instance == null)
			Headless.main(new String[] { "--appclassloader", "system", "M" });
	}

	/**
	 * Pauses the MIDlet's frame loop, so the test alone drives World3D, resets the static game
	 * state and creates a new C.
	 */
	static C newGame() throws InterruptedException
	{
		startMidlet();
		M._instance.pauseApp();
		Thread.sleep(100);
		C.playing_with_cpu = C._bReplaying = C._bIsRussian = C.render_cpu_sel_ball_and_lose = C.game_view_num_balls = false;
		C.game_player_active = C.game_type = C.game_num_sel_ball = C.game_num_sel_lose = 0;
		return new C();
	}

	/** Runs r and returns what it printed to System.err. */
	static String errorsOf(Runnable r)
	{
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out));
		try
		{
			r.run();
		}
		finally
		{
			System.setErr(err);
		}
		return out.toString();
	}
}
