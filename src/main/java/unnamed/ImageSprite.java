package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Tile layer whose tiles are paged through one Sprite via frame indices.
public final class ImageSprite extends TileMap {

	public Image image = null;
	public Sprite sprite = null;

	public ImageSprite(final String id, final GameScene2 game) {
		super(id);
	}

	// Loads the tile sheet image from a resource; frames are 16x16.
	public final void load(final String image, final int columns, final int rows) {
		try {
			this.image = Image.createImage(image);
			this.sprite = new Sprite(this.image, 16, 16);
		} catch (final Exception oops) {
			this.image = null;
		}
	}

	public final void paintTile(final Graphics g, final byte tile, final int x, final int y, final int row, final int col) {
		// Bit 7 is ignored and tiles count from 1, so 1 and -127 both show frame 0. Tiles 0 and
		// -128 give frame -1, which Sprite.setFrame rejects.
		final int index = (tile & 0x7F) - 1;
		this.sprite.setPosition(x, y);
		this.sprite.setFrame(index);
		this.sprite.paint(g);
	}

}
