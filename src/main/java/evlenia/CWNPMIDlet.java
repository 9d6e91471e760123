/*
 * Base MIDlet that builds the text table from the device locale. On first start it creates a
 * canvas and a GameScene, shows the canvas, attaches the scene to it and initialises it; later
 * starts only put back whatever screen was current. The sound, player-loading and overlay methods
 * do little or nothing here and are overridden by EvleniaMIDLetMIDP2. quit and destroyApp both
 * stop the scene and release its resources before the MIDlet ends.
 */
package evlenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas2;
import unnamed.GameScene;
import unnamed.MenuListener;
import unnamed.Texts;

public class CWNPMIDlet extends MIDlet
{
	public Texts texts = null;
	public Canvas canvas = null;
	public GameScene game = null;
	/**
	 * EvleniaMIDLetMIDP2 sets this to 7 and resets it to 0 when its fallback canvas is used; here
	 * it only decides whether recycleCanvas requests garbage collection.
	 */
	public int state = 0;
	public CWNPMIDlet()
	{
		String locale = System.getProperty("microedition.locale");
		String encoding = System.getProperty("microedition.encoding");
		texts  = new Texts(locale, encoding);
	}
	/**
	 * Requests garbage collection only when a previous canvas exists and state is not 2; the
	 * canvas itself is left untouched.
	 */
	public final void recycleCanvas(Canvas canvas)
	{
		if(canvas != null)
		{
			if(state != 2)
			{
 				System.gc();
			}
		}
	}
	public Canvas createCanvas()
	{
		return new GameCanvas2();
	}

	public void loadPlayers()
	{
	}
	/**
	 * Maps types 0, 1 and 2 to the alarm, error and info alert sounds on this MIDlet's display;
	 * any other type plays nothing.
	 */
	public void playSound(int type)
	{
		if(type==0)AlertType.ALARM.playSound(Display.getDisplay(this));
		if(type==1)AlertType.ERROR.playSound(Display.getDisplay(this));
		if(type==2)AlertType.INFO.playSound(Display.getDisplay(this));
	}
	public void stopSound(int type)
	{
	}
	public void playBlast()
	{
	}
	public boolean drawOverlay(Graphics g,int hint) {return false;}
	
	/**
	 * The game is saved and the scene released before notifyDestroyed because destroyApp is not
	 * called on this path.
	 */
	public final void quit()
	{
		if(game != null)
		{
			game.stop();
			game.releaseResources();
			game = null;
			System.gc();
		}
		this.notifyDestroyed();
	}
	
	public void startApp() throws MIDletStateChangeException
	{
		// A null current screen means a first start; after a pause the screen that was showing is
		// restored instead of building a new scene.
		Displayable displayable = Display.getDisplay(this).getCurrent();
		if(displayable==null)
		{
			recycleCanvas(canvas);
			canvas = createCanvas();
			game = new GameScene(this, this.texts);
			if(game==null || canvas==null) return;
			// The order is: show the canvas, attach the scene with the canvas as both drawing
			// target and menu listener, initialise, then load players. The cast requires the
			// canvas to implement MenuListener.
			Display.getDisplay(this).setCurrent(canvas);
			game.attach(canvas, (MenuListener)canvas);
			game.init();
			loadPlayers();
		}else Display.getDisplay(this).setCurrent(displayable);
	}
	
	public final void pauseApp()
	{}

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		if(game != null)
		{
			// Exceptions from stop or releaseResources are swallowed so destruction continues;
			// game stays set if either one throws.
			try
			{
				game.stop();
				game.releaseResources();
				game = null;
			}
			catch (Exception e){}
		}
	}
}
