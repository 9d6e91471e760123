/*
 * Draws an item board layer and runs its interactions from the paint pass itself. The constructor
 * tags each icon tile with one of three animation groups in bits 6 and 7, advance() steps those
 * groups' frame counters and the explosion phase, and paintTile reads both. When the cursor cell
 * matches and armed is set, paintTile rewrites the tile, calls back into the game and clears
 * armed, so an action takes effect only when that cell is next painted.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Tile layer that draws animated item icons, interactive objects and an
// explosion animation into a tile grid.
public final class BoardTiles extends TileMap {

	private SpriteSheet lowSheet = null, firstSheet = null, secondSheet = null;

	// Animation bookkeeping: one counter per animation group.
	private int[] frameLengths = null;
	/**
	 * Ticks each group holds its frames 0 and 2; frames 1 and 3 always last 3 ticks.
	 */
	private int[] frameDurations = null;
	private int[] frameIndex = null;
	private Random random = null;

	/**
	 * -1 matches no cell, since paintTile compares these with row and column indices counted from
	 * 0.
	 */
	public int cursorCol = -1, cursorRow = -1;
	/**
	 * Consumed by paintTile: most interactive tiles clear it after acting, but tile 19 leaves it
	 * set for drawEffect to clear when the explosion ends.
	 */
	public boolean armed = false;

	/**
	 * -1 means no explosion is running; advance only counts phases while it is 0 or more.
	 */
	public int phase = -1;
	public int phaseCountdown = 0;
	/**
	 * Ticks until the next phase; drawEffect drops it to 1 once phase 0 is drawn, so later phases
	 * last one tick each.
	 */
	public int phaseLength = 30;

	public GameScene game = null;

	public BoardTiles(final String id, final Random random, final GameScene game) {
		super(id);
		this.game = game;
		// Staggered start values keep the three groups from changing frames on the same tick.
		this.frameLengths = new int[] { 4, 6, 8 };
		this.frameDurations = new int[] { 8, 12, 16 };
		this.frameIndex = new int[] { 0, 1, 2 };
		this.random = random;

		// Each column gets a random animation group for its icons.
		if (this.random == null || this.tiles == null || this.tiles[0] == null) {
			return;
		}
		for (int c = 0; c < this.tiles[0].length; c++) {
			int frametime = Fixed.abs(this.random.nextInt()) % 3;
			for (int row = 0; row < this.tiles.length; row++) {
				// Only item codes 1 to 17 are tagged; OR-ing the group into bits 6 and 7 keeps the
				// code in the low 6 bits, e.g. code 8 in group 1 becomes 72.
				if (this.tiles[row][c] > 0 && this.tiles[row][c] < 18) {
					this.tiles[row][c] |= frametime << 6;
				}
			}
		}

	}

	/**
	 * Binds the three item spritesheets used by the layer.
	 */
	public final void setSheets(final SpriteSheet first, final SpriteSheet second, final SpriteSheet low) {
		this.firstSheet = first;
		this.secondSheet = second;
		this.lowSheet = low;
	}

	/**
	 * Advances each icon's animation counters and the current effect phase.
	 */
	public final void advance() {
		// Each group cycles frames 0 to 3; e.g. group 0 holds frame 0 for 8 ticks, frame 1 for 3,
		// frame 2 for 8 and frame 3 for 3.
		for (int i = 0; i < this.frameLengths.length; i++) {
			this.frameLengths[i]--;
			if (this.frameLengths[i] <= 0) {
				this.frameIndex[i]++;
				if (this.frameIndex[i] >= 4) {
					this.frameIndex[i] = 0;
				}
				if (this.frameIndex[i] == 1 || this.frameIndex[i] == 3) {
					this.frameLengths[i] = 3;
				} else {
					this.frameLengths[i] = this.frameDurations[i];
				}
			}
		}
		// The countdown reloads from phaseLength at the moment of rollover, so a length that
		// drawEffect sets applies from the next phase on.
		if (this.phase != -1) {
			this.phaseCountdown--;
			if (this.phaseCountdown <= 0) {
				this.phase++;
				this.phaseCountdown = this.phaseLength;
			}
		}
	}

	public final void paintTile(final Graphics g, final byte tile, final int x, final int y, final int row, final int col) {
		// Low 6 bits give the tile code, and the top 2 bits give the animation group set by the
		// constructor.
		final byte ty = (byte) (tile & 0x3F);
		final int frametime = this.frameIndex[(tile & 0xC0) >> 6];
		int time = frametime;
		// Frame 3 is shown as frame 1, so icons play 0,1,2,1 as a ping-pong loop.
		if (time == 3) {
			time = 1;
		}
		// E.g. tile 72 gives code 8 in group 1; if that group is on frame 2, this draws firstSheet
		// column 2, row 1.
		if (7 <= ty && ty <= 12) {
			this.firstSheet.drawFrame(g, x, y, time, ty - 7);
		} else if (13 <= ty && ty <= 17) {
			this.secondSheet.drawFrame(g, x + 10, y, time, ty - 13);
		} else if (ty >= 3 && ty <= 5) {
			this.lowSheet.drawFrame(g, x, y, ty - 3, 0);
		} else if (tile == 23) {
			this.game.itemImages.drawRect(g, x, y, 11);
			if (this.cursorCol == col && this.cursorRow == row) {
				if (this.armed) {
					this.tiles[row][col] = 0;
					this.game.advanceStage();
					this.armed = false;
				} else {
					this.drawOutline(g, x, y, 11);
				}
			}
		} else if (tile == 18) {
			this.game.itemImages.drawRect(g, x, y + 6, 9);
			if (this.cursorCol == col && this.cursorRow == row) {
				if (this.armed) {
					this.tiles[row][col] = -110;
					this.game.advanceStage();
					this.armed = false;
				} else {
					this.drawOutline(g, x, y + 6, 9);
				}
			}
		} else if (tile == -110) {
			this.game.itemImages.drawRect(g, x, y + 11, 10);
			if (this.game.goldImages != null) {
				this.game.goldImages.drawFrame(g, x - 4, y - 6, 0, 0);
				this.game.goldImages.drawFrame(g, x + 4, y - 4, 0, 1);
				this.game.goldImages.drawFrame(g, x, y - 21, 1, 0);
				this.game.goldImages.drawFrame(g, x, y - 7, 1, 1);
			}
		} else if (tile == 19) {
			this.game.itemImages.drawRect(g, x, y, 0);
			if (this.cursorCol == col && this.cursorRow == row) {
				if (this.armed) {
					// armed is not cleared here; drawEffect clears it when the explosion ends.
					this.game.explodeAt(row, col, true);
				} else {
					this.drawOutline(g, x, y, 0);
				}
			}
		} else if (tile == -109) {
			this.drawEffect(g, x, y, row, col);
		} else if (tile == 20) {
			this.game.itemImages.drawRect(g, x, y, 16);
			this.game.itemImages.drawRect(g, x + 7, y - 15, 17);
			if (this.cursorCol == col && this.cursorRow == row) {
				if (this.armed) {
					this.tiles[row][col] = -108;
					this.game.advanceStage();
					this.armed = false;
				} else {
					this.drawOutline(g, x + 7, y - 15, 17);
				}
			}
		} else if (tile == -108) {
			this.game.itemImages.drawRect(g, x, y, 16);
			this.game.itemImages.drawRect(g, x + 9, y + 1, 18);
		} else if (tile == 24) {
			this.game.itemImages.drawRect(g, x, y, 13);
			this.game.itemImages.drawRect(g, x, y - 7, 15);
			if (this.cursorCol == col && this.cursorRow == row) {
				if (this.armed) {
					this.tiles[row][col] = -104;
					if (this.game.stage == 13) {
						this.game.stage = 15;
					}
					this.game.advanceStage();
					this.armed = false;
				} else {
					this.drawOutline(g, x, y - 7, 15);
				}
			}
		} else if (tile == -104) {
			this.game.itemImages.drawRect(g, x, y, 13);
			this.game.itemImages.drawRect(g, x, y + 4, 14);
		} else if (tile == 25) {
			this.game.itemImages.drawRect(g, x, y, 19);
			if (this.cursorCol == col && this.cursorRow == row) {
				if (this.armed) {
					this.tiles[row][col] = 0;
					this.game.advanceStage();
					this.game.fox.canAttack = true;
					this.armed = false;
				} else {
					this.drawOutline(g, x, y, 19);
				}
			}
		}
	}

	// Draws selection markers on the four sides of the item's rectangle.
	private final void drawOutline(final Graphics g, final int x, final int y, final int index) {
		try {
			// Markers sit left and right of the vertical middle and above and below the horizontal
			// middle, using itemRects width [2] and height [3]; e.g. a 20x10 rect at (0,0) puts
			// them at (-7,0), (21,-1), (4,-5) and (4,11). Any exception, such as an index out of
			// range, skips the remaining markers.
			this.game.itemImages.drawRect(g, x - 7, y + this.game.itemRects[index][3] / 2 - 5, 3);
			this.game.itemImages.drawRect(g, x + this.game.itemRects[index][2] + 1, y + this.game.itemRects[index][3] / 2 - 6, 4);
			this.game.itemImages.drawRect(g, x + this.game.itemRects[index][2] / 2 - 6, y - 5, 5);
			this.game.itemImages.drawRect(g, x + this.game.itemRects[index][2] / 2 - 6, y + this.game.itemRects[index][3] + 1, 6);
		} catch (final Exception ignored) {
			// Intentionally ignored.
		}
	}

	// Progresses the explosion over many phases.
	private final void drawEffect(final Graphics g, final int x, final int y, final int row, final int col) {
		if (this.phase == 0) {
			// Phase 0 covers the whole view, so the clip is widened to the view first.
			g.setClip(0, 0, this.game.viewWidth, this.game.viewHeight);
			g.setColor(1, 1, 1);
			g.fillRect(0, 0, this.game.viewWidth, this.game.viewHeight);
			this.phaseLength = 1;
		} else if (this.phase == 1) {
			this.game.itemImages.drawRect(g, x, y, 1);
			this.phaseLength = 1;
		} else if (this.phase == 2) {
			this.game.itemImages.drawRect(g, x - 10, y, 2);
			this.game.itemImages.drawRect(g, x + 10, y, 2);
			this.phaseLength = 1;
		} else if (this.phase == 3) {
			this.game.itemImages.drawRect(g, x - 15, y + 5, 2);
			this.game.itemImages.drawRect(g, x + 15, y + 4, 2);

			this.game.itemImages.drawRect(g, x - 10, y - 7, 2);
			this.game.itemImages.drawRect(g, x + 11, y - 9, 2);

			this.game.itemImages.drawRect(g, x, y + 11, 2);
			this.game.itemImages.drawRect(g, x, y - 12, 2);
			this.phaseLength = 1;
		} else if (this.phase == 4) {
			this.game.itemImages.drawRect(g, x - 20, y + 10, 2);
			this.game.itemImages.drawRect(g, x + 20, y + 9, 2);

			this.game.itemImages.drawRect(g, x - 15, y - 13, 2);
			this.game.itemImages.drawRect(g, x + 16, y - 14, 2);

			this.game.itemImages.drawRect(g, x, y + 16, 2);
			this.game.itemImages.drawRect(g, x, y - 17, 2);
			this.phaseLength = 1;
		} else {
			// After phase 4 the effect ends: phase goes idle, the cell empties and, if still
			// armed, the stage advances once.
			this.phase = -1;
			this.tiles[row][col] = 0;
			if (this.armed) {
				this.game.advanceStage();
				this.armed = false;
			}
		}
	}
}
