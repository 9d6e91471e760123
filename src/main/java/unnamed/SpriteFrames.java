package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteFrames extends SpriteSheet {
	
	public Sprite sprite = null;
	
	/**
	 * Sets the image and splits it into columns x rows frames for drawFrame().
	 */
	public final void setImage(final Image image, final int columns, final int rows) {
		// A null image keeps the current one, so the sheet can be split again with new counts.
		if (image != null) {
			this.image = image;
		}
		try {
			if (columns == 0 || this.image == null) {
				this.frameWidth = 0;
			} else {
				// This is integer division: 100 px over 3 columns gives 33 px frames. Sprite
				// rejects a frame size that does not divide the image, or a size of 0, and the
				// catch then clears the image.
				this.frameWidth = this.image.getWidth() / columns;
			}
			if (rows == 0 || this.image == null) {
				this.frameHeight = 0;
			} else {
				this.frameHeight = this.image.getHeight() / rows;
			}
			this.columns = columns;
			this.rows = rows;
			this.sprite = new Sprite(this.image, this.frameWidth, this.frameHeight);
		} catch (final Exception error) {
			this.image = null;
			this.frameWidth = 0;
			this.columns = 0;
			this.rows = 0;
		}
	}
	
	/**
	 * The primary workhorse of the class. Draws a specific frame from the
	 * supplied image.
	 */
	public final void drawFrame(final Graphics g, final int x, final int y, final int column, final int row) {
		if (column >= this.columns || row >= this.rows) {
			return;
		}
		if (this.image == null) {
			return;
		}
		// Frames are numbered row by row, e.g. column 1, row 2 with 4 columns is frame 9.
		final int index = row * this.columns + column;
		this.sprite.setPosition(x, y);
		this.sprite.setFrame(index);
		this.sprite.paint(g);
	}

	/**
	 * Defers to the superclass and restores the clip region on exit to what it
	 * was before entering.
	 */
	public final void drawRect(final Graphics g, final int x, final int y, final int index) {
		final int clipx = g.getClipX(), clipy = g.getClipY(), clipw = g.getClipWidth(), cliph = g.getClipHeight();
		super.drawRect(g, x, y, index);
		g.setClip(clipx, clipy, clipw, cliph);
	}
	
}
