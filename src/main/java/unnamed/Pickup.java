/*
 * Draws a tile layer of pickups: each nonzero tile gets a filled backdrop, the icon sheet's first
 * frame and, for codes 2 to 4, one overlay frame. setIcon has to be called before any nonzero tile
 * is painted, since paintTile uses icon without a null check; a null overlay just skips the
 * overlay step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Pickup extends TileMap {

	public SpriteSheet icon = null, overlay = null;

	public Pickup(final String identifier, final SpriteSheet overlay) {
		super(identifier);
		this.overlay = overlay;
	}

	public final void setIcon(final SpriteSheet sheet) {
		if (this.icon != null) {
			this.icon = null;
		}
		this.icon = sheet;
	}

	public final void paintTile(final Graphics g, final byte tile, final int x, final int y, final int row, final int col) {
		if (tile == 0) {
			return;
		}

		g.setClip(x, y, this.tileSize, this.tileSize + 10);
		g.setColor(0x63, 0xDC, 0xDE);
		if (row == 0) {
			g.fillRect(x, y + 10, this.tileSize, this.tileSize);
		} else {
			g.fillRect(x, y + 10, this.tileSize, this.tileSize);
		}
		this.icon.drawFrame(g, x, y, 0, 0);
		if (this.overlay == null) {
			return;
		}
		if (tile == 2) {
			this.overlay.drawFrame(g, x + 15, y + 20, 0, 0);
		} else if (tile == 3) {
			this.overlay.drawFrame(g, x + 15, y + 10, 1, 0);
		} else if (tile == 4) {
			this.overlay.drawFrame(g, x + 15, y + 20, 2, 0);
		}

	}

}
