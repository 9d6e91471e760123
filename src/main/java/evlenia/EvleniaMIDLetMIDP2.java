/*
 * MIDP 2 variant of the MIDlet that adds MIDI sound through Media API players, one per resource
 * file. startApp allocates the player slots once, builds a GameScene2 and loads the players last.
 * The players are looked up by sound type, which is an index into soundFiles. This class also
 * listens to its own players and frees them when they stop. createCanvas tries a MainCanvas class
 * by name and falls back to GameCanvas2.
 */
package evlenia;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas2;
import unnamed.GameScene2;
import unnamed.MenuListener;

public class EvleniaMIDLetMIDP2 extends CWNPMIDlet implements PlayerListener
{
	/**
	 * An entry's position is the sound type used by playSound, stopSound and startPlayer: 4 is
	 * played by playBlast, and 5 is the looping theme toggled from the menu.
	 */
	public String[] soundFiles = new String[]{"/alarm.mid", "/gun.mid", "/gold.mid", "/emphit.mid", "/blast.mid", "/theme.mid"};
	public Player[] players = null;
	public EvleniaMIDLetMIDP2()
	{
		state = 7;
	}
	public final void startApp() throws MIDletStateChangeException
	{
		Displayable displayable = Display.getDisplay(this).getCurrent();
		// The slots are created before the first-start branch so that loadPlayers, called at its
		// end, has an array to fill; resumes keep the same players.
		if(players == null && soundFiles != null && soundFiles.length > 0)
		{
			players = new Player[soundFiles.length];
		}
		if(displayable==null)
		{
			recycleCanvas(canvas);
			canvas = createCanvas();
			game = new GameScene2(this, this.texts);
			if(game==null || canvas==null) return;
			Display.getDisplay(this).setCurrent(canvas);
			game.attach(canvas, (MenuListener)canvas);
			game.init();
			loadPlayers();
		}else Display.getDisplay(this).setCurrent(displayable);
	}
	public final Canvas createCanvas()
	{
		Class canvasClass=null; Canvas res = null;
		// If MainCanvas cannot be loaded, created or cast to Canvas, GameCanvas2 is used instead
		// and state drops to 0.
		try {canvasClass = Class.forName("unnamed.MainCanvas"); res = (Canvas)canvasClass.newInstance();}catch(Exception e){res=null;};
		if(res==null) {state=0;res = new GameCanvas2();}
		return res;
	}

	public final boolean drawOverlay(Graphics g,int hint) {return false;}

	public final void loadPlayers()
	{
		if(players == null || soundFiles == null) return;
		try
		{
			// Each file is read from the jar root through a Class object's getResourceAsStream. A
			// missing file leaves its slot null, and an exception ends the loop while keeping the
			// players already created.
			for(int i=0;i<players.length;i++)
			{
				Class streamClass=Class.forName("java.io.DataInputStream");
				InputStream is=null;
				if(streamClass!=null)is=streamClass.getResourceAsStream(soundFiles[i]);
				if(is != null)
				{
					players[i] = Manager.createPlayer(is, "audio/midi");
					players[i].addPlayerListener(this);
				}
			}
		}catch(Exception e) {e.printStackTrace();return;}
	}
	public final void playSound(int type)
	{
		try
		{
			// Only type 5 is started here, looping 20 times; every other type is stored as the
			// GameScene2's pendingSoundId. Any exception, such as a null slot or a scene that is
			// not a GameScene2, is swallowed, so no sound plays.
			if(type==5){players[type].setLoopCount(20);players[type].start();}else
			((GameScene2)game).pendingSoundId = type;
		}catch(Exception e){}
	}
	public final void stopSound(int type)
	{
		if(players != null && type >= 0 && type < players.length)
		{
			try
			{
				players[type].stop();
			}
			catch(Exception e){}
		}
	}
	public final void startPlayer(int type)
	{
		if(players != null && type >= 0 && type < players.length)
		{
			try
			{
				players[type].start();
			}
			catch(Exception e){}
		}
	}
	public final void playerUpdate(Player player, String evt, Object data)
	{
		// A player that stops or reaches its end is deallocated to release its resources. The
		// theme player in slot 5 stays allocated on end of media, but is deallocated when
		// stopSound stops it.
		if(evt == PlayerListener.STOPPED || evt == PlayerListener.END_OF_MEDIA || evt == PlayerListener.STOPPED_AT_TIME)
		{
			boolean finished = true;
			if(players != null && players[5] == player && evt == PlayerListener.END_OF_MEDIA) finished = false;
			if(player!=null && finished)
			{
				try
				{
					player.deallocate();
				} catch (Exception e){}
			}
		}
	}
	public final void playBlast()
	{
		// Goes through playSound, so type 4 is handed to pendingSoundId rather than starting a
		// player directly.
		playSound(4);
	}
}
