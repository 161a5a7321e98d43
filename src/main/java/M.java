import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It creates the game canvas C once, shows it and runs its frames
 * while the MIDlet is active.
 */
public class M extends MIDlet
{
	public static M _instance;

	public M()
	{
		_instance = this;
	}

	protected void startApp()
	{
		if (C._instance == null)
			new C();
		Display.getDisplay(this).setCurrent(C._instance);
		C._instance.start();
	}

	protected void pauseApp()
	{
		C._instance.stop();
	}

	protected void destroyApp(boolean unconditional)
	{
		C._instance.stop();
		C._instance.world3D.unload();
	}
}
