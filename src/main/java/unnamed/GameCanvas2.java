/*
 * Canvas that forwards key presses, key releases, painting and soft-key commands to the GameScene
 * given by setScene. It drops the scene into its menu when the canvas is hidden and resumes it
 * when the canvas is shown. Key handling and painting both synchronise on the scene, so a key
 * never changes it in the middle of a paint. It also keeps the last six digit keys typed; when
 * they match a fixed sequence, it paints a static credits screen in place of the game.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas2 extends Canvas implements MenuListener, CommandListener
{
	/**
	 * Holds one digit per 4-bit nibble; for example, keys 1 then 2 leave 0x12 in the low byte.
	 * Only the low 24 bits, the last six digits, are compared.
	 */
	public int cheatCode = 0;
	private GameScene game = null;
	public final void commandAction(Command c, Displayable s)
	{
		// Reached only after setScene, the one place this canvas registers itself as command
		// listener, so game is already set.
		game.onMenuKey(c.getCommandType());
	}
	public final Command createCommand(String label, int type, int prior)
	{
		Command cmd = new Command(label, type, prior);
		addCommand(cmd);
		return cmd;
	}
	public final void handleCommand(Command cmd)
	{
		if(cmd==null)return;
		// remove selected command
		removeCommand(cmd);
	}
	public final void setScene(GameScene game, boolean showController)
	{
		this.game = game;
		setCommandListener(this);
	}
	public final void showNotify()
	{
		// The canvas is hidden whenever another screen becomes current, such as the menu's
		// instruction or about form. The scene then opens its menu, and it is resumed when the
		// canvas returns.
		if(game!=null) game.resume();
	}
	
	 public final void hideNotify()
	 {
	 	if(game!=null) game.openMenu();
	 }
	public final void keyPressed(int keyCode)
	{
		if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
		{
			// the last six digits typed, one per nibble
			cheatCode <<= 4;
			cheatCode += ((keyCode - Canvas.KEY_NUM0) & 0x0f);
			// Digits are still passed on to the scene below; a match only forces an immediate
			// repaint.
			if((cheatCode & 0x00ffffff) == 0x00220366)
			{
				repaint();
				serviceRepaints();
			}
		}
		if(game!=null)
		{
			synchronized(game)
			{
				game.keyPressed(keyCode);
			}
		}
	}

	public final void keyReleased(int keyCode)
	{
		if(game!=null)
		{
			synchronized(game)
			{
				game.keyReleased(keyCode);
			}
		}
	}
	
	public final void paint(Graphics g)
	{
		// While the low 24 bits match, every paint shows this screen instead of the scene until
		// another digit changes them. Each line is drawn first in near-white one pixel down and
		// right, then in blue, giving a shadow.
		if((cheatCode & 0x00ffffff) == 0x00220366)
		{
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setColor(254, 254, 254);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setFont(font);
			g.setColor(0, 0, 0);
			g.drawString("Developed by", this.getWidth()/2 + 1, 1, Graphics.HCENTER | Graphics.TOP);
			g.drawString("John Smith", this.getWidth()/2 + 1, 16, Graphics.HCENTER | Graphics.TOP);
			g.drawString("  info@acmegames.example", this.getWidth()/2 + 1, 31, Graphics.HCENTER | Graphics.TOP);
			g.drawString("ACME GAMES\u00a9 2005", this.getWidth()/2 + 1, 46, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0, 0, 255);
			g.drawString("Developed by", this.getWidth()/2, 0, Graphics.HCENTER | Graphics.TOP);
			g.drawString("John Smith", this.getWidth()/2, 15, Graphics.HCENTER | Graphics.TOP);
			g.drawString("  info@acmegames.example", this.getWidth()/2, 30, Graphics.HCENTER | Graphics.TOP);
			g.drawString("ACME GAMES\u00a9 2005", this.getWidth()/2, 45, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		if(game!=null)
		{
			synchronized(game)
			{
				// The clip is reset to the whole canvas so the scene never inherits a smaller clip
				// from a partial repaint.
				g.setClip(0,0,this.getWidth(),this.getHeight());
				game.paint(g);
			}
		}
	}
}
