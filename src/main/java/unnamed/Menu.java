/*
 * Draws and drives the in-game menus. menuType 0 starts with new game and instructions, menuType 1
 * with continue and restart, and both end with high scores, a sound toggle, about and quit. Key
 * actions move a wrapping selection or activate the chosen item, which calls back into GameScene
 * and the MIDlet or shows a Form; any command on such a form returns the display to the scene's
 * canvas. handleKey sets needsRepaint and takeRepaint hands it out once, so the caller repaints
 * only after a change.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu implements CommandListener
{
	public boolean needsRepaint = true;
	public GameScene game = null;
	public Texts texts = null;
	public int menuType = 0; // 0 - start, 1 - game
	public int selected = 0;
	/**
	 * Indexes 2 to 5 hold the same four entries in both menu types, and activate relies on those
	 * positions.
	 */
	public Vector items = null;
	public int itemWidth = 0;
	public int itemX = -1, itemY = -1;
	public boolean showingInfo = false;
	/**
	 * When set, no items are painted and the next key only clears it, just as the next key closes
	 * the info panel.
	 */
	public boolean skipKey = false;

	public Menu(GameScene game, Texts texts, int menuType)
	{
		this.game = game;
		this.texts = texts;
		this.menuType = menuType;
		items = new Vector();
		String str = null;
		if(this.menuType == 0)
		{
			str = this.texts.getText(Texts.NEW_GAME);
			items.addElement(str);
			str = this.texts.getText(Texts.INSTRUCTIONS);
			items.addElement(str);
		}else if(this.menuType == 1)
		{
			str = this.texts.getText(Texts.CONTINUE);
			items.addElement(str);
			str = this.texts.getText(Texts.RESTART);
			items.addElement(str);
		}
		str = this.texts.getText(Texts.HIGH_SCORES);
		items.addElement(str);
		// The sound item names the action it will perform, so the sounds-off label appears while
		// sound is on.
		if(this.game.soundOn) str = this.texts.getText(Texts.SOUNDS_OFF);
		else str = this.texts.getText(Texts.SOUNDS_ON);
		items.addElement(str);
		str = this.texts.getText(Texts.ABOUT);
		items.addElement(str);
		str = this.texts.getText(Texts.QUIT);
		items.addElement(str);
		if(this.game==null || this.game.font == null) return;
		for(int i=0;i<items.size();i++)
		{
			str = (String)items.elementAt(i);
			if(str!=null && itemWidth < this.game.font.stringWidth(str))
			{
				itemWidth = this.game.font.stringWidth(str);
			}
		}
		// The box width is the widest label plus 8 pixels; for example, a widest label of 60
		// pixels gives boxes 68 wide.
		itemWidth += 8;
	}
	public final void activate()
	{
		if(menuType == 0)
		{
			if(selected==0)
			{
				game.newGame();
			}else if(selected==1)
			{
				showInstructions();
			}
		}else if(menuType == 1)
		{
			if (selected==0)
			{
				game.resumeGame();
			}
			if (selected==1)
			{
				game.newGame();
			}
		}
		if(selected==2)
		{
			showInfo();
		}
		else if(selected==3)
		{
			// Turning sound on starts the theme (type 5) and turning it off stops it; the label is
			// then swapped to the new opposite action.
			game.soundOn = !game.soundOn;
			String str = null;
			if(game.soundOn)
			{
				str = texts.getText(Texts.SOUNDS_OFF);
				game.midlet.playSound(5);
			}
			else
			{
				str = texts.getText(Texts.SOUNDS_ON);
				game.midlet.stopSound(5);
			}
			items.setElementAt(str, selected);
		}else if(selected==4){showAbout();}
		else if(selected==5)game.quitGame();
	}
	public final void handleKey(int gameAction)
	{
		if(!showingInfo && !skipKey)
		{
			// The selection wraps around at both ends. While info is shown, any key only closes
			// it.
			switch(gameAction)
			{
				case Canvas.UP:
					selected--;
					if(selected < 0) selected = items.size()-1;
				break;
				case Canvas.DOWN:
					selected++;
					if(selected >= items.size()) selected = 0;
				break;
				case Canvas.FIRE:
					activate();
				break;
			}
		}else{showingInfo=false;skipKey=false;} // deactivate on any key
		needsRepaint = true;
	}
	public final boolean takeRepaint()
	{
		// Returns the pending flag and clears it, so each change yields exactly one repaint.
		boolean res = needsRepaint;
		if(needsRepaint)needsRepaint = false;
		return res;
	}
	public final void paint(Graphics g, int w, int h)
	{
		g.setClip(0, 0, w, h);
		// If the MIDlet's drawOverlay returns true, the whole area is filled with the current
		// colour first; both MIDlets shown here return false.
		if(game.midlet.drawOverlay(g, 1678379530))g.fillRect(0, 0, w, h);
		if(showingInfo) paintInfo(g, w, h);
		else if(!skipKey) paintItems(g, w, h);
	}
	public final void paintInfo(Graphics g, int w, int h)
	{
		if(g==null || game==null || game.font==null) return;
		String str = null;
		// Frames are drawn in near-white. Each text is drawn dark one pixel down and right, then
		// near-white, giving a drop shadow; the score sits at mid height.
		g.setColor(0xfe, 0xfe, 0xfe);
		g.drawRect(5, 5, w - 10, h - 10);
		g.drawRect(7, 7, w - 14, h - 14);
		g.setFont(game.font);
		g.setColor(0x01, 0x01, 0x01);
		str = game.strings.getText(Texts.HIGH_SCORES);
		g.drawString(str, w/2 + 1, 10 + 1, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xfe, 0xfe, 0xfe);
		g.drawString(str, w/2, 10, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0x01, 0x01, 0x01);
		str = game.bestScore + "";
		g.drawString(str, w/2 + 1, h/2 + 1, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xfe, 0xfe, 0xfe);
		g.drawString(str, w/2, h/2, Graphics.HCENTER | Graphics.TOP);
	}
	public final void paintItems(Graphics g, int w, int h)
	{
		if(g==null || game==null || game.font==null) return;
		g.setColor(0xfe, 0xfe, 0xfe);
		g.drawRect(5, 5, w - 10, h - 10);
		g.drawRect(7, 7, w - 14, h - 14);
		String str = null;
		g.setFont(game.font);
		// Each row is the font height plus 5 pixels.
		int height = 5 + game.font.getHeight();
		// The origin is computed on the first paint and cached through the -1 markers, centring
		// the block. For example, h 160, rows of 20 and 6 items give itemY (160-120)/2 = 20; later
		// size changes do not move it.
		if(itemY == -1) itemY = (h-height*items.size())/2;
		if(itemX == -1) itemX = (w-itemWidth)/2;
		int y = itemY;
		for(int i=0;i<items.size();i++)
		{
			str = (String)items.elementAt(i);
			if(str != null)
			{
				if(i != selected)
				{
					g.setColor(0xfe, 0xfe, 0xfe);
					g.drawRect(itemX, y, itemWidth, height);
					g.setColor(0x01, 0x01, 0x01);
					g.drawString(str, w/2 + 1, y + 4, Graphics.HCENTER | Graphics.TOP);
					g.setColor(0xfe, 0xfe, 0xfe);
					g.drawString(str, w/2, y + 3, Graphics.HCENTER | Graphics.TOP);
				}else
				{
					g.setColor(0xfe, 0xfe, 0xfe);
					// The selected row is filled one pixel wider, matching the extent of the
					// outline drawRect gives other rows, and its text is drawn dark with no
					// shadow.
					g.fillRect(itemX, y, itemWidth + 1, height);
					g.setColor(0x01, 0x01, 0x01);
					g.drawString(str,  w/2, y + 3, Graphics.HCENTER | Graphics.TOP);
				}
			}
			// y advances even for a null label, so each row stays at the position of its index.
			y += height;
		}
	}
	public final void showInfo()
	{
		showingInfo = true;
	}
	public final void showInstructions()
	{
		Form form = null;
		Image image = null;
		try
		{
			image = Image.createImage("/Icon.png");
		}
		catch(Exception e){}
		form = new Form(texts.getText(Texts.INSTRUCTIONS));
		form.append(image);
		form.append(texts.getText(Texts.INSTRUCTIONS_TEXT));
		form.setCommandListener(this);
		form.addCommand(new Command(texts.getText(Texts.BACK),Command.BACK, 1));
		// Showing the form hides the canvas; the Back command then reaches commandAction, which
		// shows the scene's canvas again.
		Display.getDisplay(game.midlet).setCurrent(form);
	
	}
	public final void showAbout()
	{
		Form form = null;
		Image image = null;
		try
		{
			image = Image.createImage("/Icon.png");
		}
		catch(Exception e){}
		// Unlike the instructions form, the title, body and Back label here are fixed English
		// strings rather than entries from texts.
		form = new Form("About");
		form.append(image);
		form.append("EVLENIA TORNADO\nVersion 1.0.0\nVendor: ACME GAMES\u00a9 2005");
		form.setCommandListener(this);
		form.addCommand(new Command("Back",Command.BACK, 1));
		Display.getDisplay(game.midlet).setCurrent(form);
	}
	public final void commandAction(Command c, Displayable s)
	{
		// Any command from either form returns the display to the scene's canvas.
		Display.getDisplay(game.midlet).setCurrent(game.canvas);
	}
}
