/*
 * Hosts the game on a full-screen GameCanvas, passing visibility changes, key events and painting
 * to the scene. Key and paint calls hold the scene's lock. Digit keys also feed a rolling code,
 * and when the last six digits match, paint shows a credits text instead of the scene until
 * another digit changes the code.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements MenuListener {

	// =====================================================================
	//  Fields
	// =====================================================================
	public GameScene2 		engine 			= null;
	/**
	 * Last digit keys pressed, one per 4-bit group, with the newest in the lowest bits.
	 */
	public int 				codeBuffer		= 0;
	
	// =====================================================================
	//  Constructor
	// =====================================================================
	public MainCanvas() {
		super(false);
		setFullScreenMode(true);
	}
	
	// =====================================================================
	//  Lifecycle
	// =====================================================================
	public final void setScene(GameScene scene, boolean isGame) {
		// The scene must be a GameScene2, or the cast throws ClassCastException.
		engine = (GameScene2) scene;
	}
	
	// =====================================================================
	//  Event handlers
	// =====================================================================
	public final void showNotify() {
		if(engine != null) engine.resume();
	}
	
	public final void hideNotify() {
		if(engine != null) {
			// Whenever the canvas is hidden, the scene's menu is opened; showNotify only resumes.
			engine.openMenu();
		}
	}
	
	public final Command createCommand(String string, int type, int priority) {
		return null;
	}
	
	public final void handleCommand(Command command) {
	}
	
	public final void keyPressed(int keyCode) {
		if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// Each digit shifts earlier ones up 4 bits, so the low 24 bits hold the last six
			// digits and older ones are masked off in the comparison. The number key codes are
			// consecutive, so keyCode - KEY_NUM0 is the digit.
			codeBuffer <<= 4;
			codeBuffer += (keyCode - KEY_NUM0) & 0xF;

			// number keys 2-2-0-3-6-6 show the credits screen
			if((codeBuffer & 0xffffff) == 0x220366) {
			      // Repainting at once makes the credits appear before the key is passed on.
			      repaint();
		        serviceRepaints();
			}
		}
		if(engine != null) {
			synchronized(engine) {
				engine.keyPressed(keyCode);
			}
		}
	}
	
	public final void keyReleased(int keyCode) {
		if(engine != null) {
			synchronized(engine) {
				engine.keyReleased(keyCode);
			}
		}
	}
	
	public final void paint(Graphics g) {
		if((codeBuffer & 0xffffff) == 0x220366) {
			String[] s = new String[]{"Developed by", "John Smith", "  info@studio.example", "STUDIO\u00a9 2005"};
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.fillRect(0,0,getWidth(), getHeight());
			g.setFont(font);
			int row = 0;
			int size = 15;
			g.setColor(0,0,0);
			// Each line is drawn twice, first in black one pixel down and right, then in blue, to
			// give a shadow; rows are 15 pixels apart.
			g.drawString(s[0], getWidth()/2+1, 0+1, Graphics.HCENTER|Graphics.TOP); row++;
			g.drawString(s[1], getWidth()/2+1, 0+row*size + 1, Graphics.HCENTER|Graphics.TOP); row++;
			g.drawString(s[2], getWidth()/2+1, 0+row*size + 1, Graphics.HCENTER|Graphics.TOP); row++;
			g.drawString(s[3], getWidth()/2+1, 0+row*size + 1, Graphics.HCENTER|Graphics.TOP); row++;

			row = 0;
			size = 15;
			g.setColor(0,0,255);
			g.drawString(s[0], getWidth()/2, 0, Graphics.HCENTER|Graphics.TOP); row++;
			g.drawString(s[1], getWidth()/2, 0+row*size, Graphics.HCENTER|Graphics.TOP); row++;
			g.drawString(s[2], getWidth()/2, 0+row*size, Graphics.HCENTER|Graphics.TOP); row++;
			g.drawString(s[3], getWidth()/2, 0+row*size, Graphics.HCENTER|Graphics.TOP); row++;
		} else {
			if(engine != null) {
				synchronized(engine) {
					g.setClip(0, 0, getWidth(), getHeight());
					engine.paint(g);
				}
			}
		}
	}
}
