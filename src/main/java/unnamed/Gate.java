package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Gate extends TileMap {
	
	public SpriteSheet tileSheet = null;
	
	public GameScene game = null;
	
	public int fill = 0, rate = 1;
	
	public Gate(final String id, final GameScene game) {
		super(id);
		this.game = game;
	}
	
	public final void setTiles(final SpriteSheet sheet) {
		if (this.tileSheet != null) {
			this.tileSheet = null;
		}
		this.tileSheet = sheet;
	}
	
	public final void tick() {
		// fill is one slide offset in pixels shared by every 0x53 tile, kept in 0..16.
		this.fill += this.rate;
		if (this.fill > 16) {
			this.fill = 16;
		} else if (this.fill < 0) {
			this.fill = 0;
		}
	}
	
	private final void clearColumn(final int col, final int startRow, final int tile) {
		// Converts the run of equal tiles from startRow downward into sliding tiles. The loop
		// stops only at a differing tile, so the run must end inside the grid.
		for (int y = startRow; this.tiles[y][col] == tile; y++) {
			this.tiles[y][col] = 0x53;
		}
		this.fill = 0;
	}
	
	/**
	 * Depending on the value of the tile, will paint a different texture to the
	 * supplied graphics context.
	 * @param g
	 * @param tile The tile being interpreted.
	 * @param x The x coordinate at which the tile is drawn.
	 * @param y The y coordinate at which the tile is drawn.
	 */
	public final void paintTile(final Graphics g, final byte tile, final int x, final int y, final int row, final int col) {
		// In the listed stages a 0x13 column starts sliding on its first paint instead of being
		// drawn.
		if (tile == 0x13) {
			if (this.game.stage == 2 || this.game.stage == 5 || this.game.stage == 9 || this.game.stage == 13) {
				this.clearColumn(col, row, tile);
			} else {
				this.game.itemImages.drawRect(g, x, y, 7);
			}
		} else if (tile == 0x17) {
			if (this.game.stage == 16) {
				this.clearColumn(col, row, tile);
			} else {
				this.game.itemImages.drawRect(g, x, y, 7);
			}
		} else if (tile == 0x53) {
			this.game.itemImages.drawRect(g, x, y + this.fill, 7);
			if (this.fill == 16) {
				// When fill reaches 16 only the top tile of a run is removed, so the run shrinks
				// by one tile per full slide.
				if (this.tiles[row][col] == 0x53 && this.tiles[row - 1][col] != 0x53) {
					this.tiles[row][col] = 0;
					this.fill = 0;
				}
			}
		} else if (tile < 0x13) {
			// Tiles below 0x13 index tileSheet counting from 1. With 4 columns, tile 5 is frame 4:
			// column 0, row 1.
			final int index = (tile & 0x7F) - 1, frameRow = index / this.tileSheet.columns,
				frameColumn = index % this.tileSheet.columns;
			this.tileSheet.drawFrame(g, x, y, frameColumn, frameRow);
		}
	}
}
