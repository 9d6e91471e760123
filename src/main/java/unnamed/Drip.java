/*
 * Animates one drip, either as a looping stream of drops or as a column that extends and retracts,
 * and draws it from the same fields. initDrip starts the stream (state 0). initRise sets up a
 * column that waits (state 1) until game.stage is 11 or 12 and then moves (state 2). While moving,
 * the column marks tiles in game.tileMap and calls game.hitPlayer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Drip {
	// =====================================================================
	//  Fields
	// =====================================================================
	public GameScene 		game 			= null;
	
	public int 				width			= 7;
	public int 				height			= 8;
	public int 				x				= 0;
	public int 				y				= 0;
	private int 			startY			= 0;
	private int 			limitY			= 0;
	/**
	 * Number of drops drawn in state 0; the damage accumulator in state 2.
	 */
	private int 			count 			= 0;
	
	public int 				direction		= -1;
	/**
	 * Gap between drawn drops in state 0. In state 2 it is a pause countdown lowered by 2 per
	 * update, so the 20 set on each reversal holds the column still for 10 updates.
	 */
	private int 			step			= 0;
	
	public int 				state			= 0;
	
	// =====================================================================
	//  Constructor
	// =====================================================================
	public Drip(GameScene game) {
		this.game = game;
	}
	
	// =====================================================================
	//  Lifecycle
	// =====================================================================
	public final void initDrip(int x, int y, int limitY, int count) {
		this.x = x;
		this.y = y;
		startY = y;
		this.count = count;
		if(this.count > 0) {
			// Example: y 100, limitY 40 and count 3 give step 20 and limitY 80. Each drop moves 20
			// pixels before resetting, while three drops 20 apart fill the 60-pixel span.
			step = (y - limitY)/this.count;
			this.limitY = y - step;
		}
		state = 0;
	}
	
	public final void initRise(int x, int y, int limitY) {
		this.x	= x;
		this.y	= y;
		startY = y;
		this.limitY = limitY;
		state = 1;
	}
	
	// =====================================================================
	//  Update
	// =====================================================================
	public final void update() {
		if(state == 0) {
			y--;
			if(y < limitY) {
				y = startY;
			}
		} else if(state == 1) {
			// starts moving on stages 11 and 12
			if(game.stage == 11 || game.stage == 12) {
				state = 2;
			}
		} else if(state == 2) {
			if(step>0) step-=2;

			//
			// move drip
			//
			if(step <= 0) {
				int speed	= 0;
				
				// From stage 14 on the column moves twice as fast: game.speed 2 gives 8 pixels per
				// update instead of 4.
				if(game.stage>=14) {
					speed = 4*game.speed;
				} else {
					speed = 2*game.speed;
				}
				
				// move drip
				y+=(speed*direction);
				
				if(y <= limitY) {
					direction = 1;
					y=limitY+1;
					step = 20;
				} else if(y >= startY) {
					y=startY-1;
					direction=-1;
					step = 20;
				}
				
				// unlight map
				int blockX	= x / game.tileMap.tileSize;
				// When moving up, y-16+speed is the row of the end before this move; a tile value
				// 22 there is cleared before the new end row is set to 22. Indices off the map
				// throw and are ignored by the catch.
				int blockY	= (y-16 + speed) / game.tileMap.tileSize;
				int blockY2	= (y-16) / game.tileMap.tileSize;
				try {
					// unlight
					if(game.tileMap.tiles[blockY][blockX] == 22) {
						game.tileMap.tiles[blockY][blockX] = 0;
					}
					
					if(y-16 > limitY) {
						//light
						game.tileMap.tiles[blockY2][blockX] = 22;
					}
				} catch(Exception e) {
					// if tile not found
				}
				
				// count is reused as a damage accumulator. At game.speed 2 the player is hit
				// every 5 updates.
				count += game.speed;
				if(count >= 10) {
					count = 0;
					game.hitPlayer(x-2, limitY, 20, (y - limitY));
				}
			}
		}
	}
	
	// =====================================================================
	//  Draw
	// =====================================================================
	public final void draw(Graphics g, int cameraX, int cameraY, int screenWidth, int screenHeight) {
		if(g != null) {
			int screenX = x - cameraX;
			int screenY = 0;
			
			if(state == 0 && screenX < 0) {
				screenX += game.tileMap.getPixelWidth();
			}
			if(screenX >= screenWidth || screenX + width <= 0) {
				return;
			}
			if(state == 0) {
				for(int i=0; i<count; i++) {
					screenY = y - (i*step) - cameraY%game.tileMap.getPixelHeight();
					if(screenY >= screenHeight || screenY + height <= 0) {
						continue;
					}
					game.itemImages.drawRect(g, screenX, screenY, 20);
				}
			} else {
				int top = 0;
				int bottom = 0;
				
				if(direction > 0) {
					top = this.limitY - cameraY;
					// The lowest tile is cut to y%16 rows by shrinking frame 8's height. The
					// height is restored to 16 right after, because itemImages shares that rect
					// with every other draw of frame 8.
					bottom = y - y%16 - cameraY;
					if(bottom >= screenHeight || bottom + 16 <= 0) {
						
					} else {
						game.itemImages.frameRects[8][3] = (y%16);
						game.itemImages.drawRect(g, screenX, bottom, 8);
						game.itemImages.frameRects[8][3] = 16;
					}
				} else if(direction < 0) {
					top = this.limitY - cameraY;
					bottom = y - cameraY;
					// The top tile uses only the lower compY rows of frame 8. For example, y 70
					// gives compY 6, and full tiles then start 6 pixels below top.
					int compY = y%16;
					if(top >= screenHeight || top + 16 <= 0) {
						
					} else {
						game.itemImages.frameRects[8][1] += (16 - compY);
						game.itemImages.frameRects[8][3] = compY;
						game.itemImages.drawRect(g, screenX, top, 8);
						game.itemImages.frameRects[8][1] -= (16 - compY);
						game.itemImages.frameRects[8][3] = 16;
					}
					top = top + compY;
				}
				for(int i=top; i<bottom; i+=16) {
					if(i >= screenHeight || i + 16 <= 0) {
						continue;
					}
					game.itemImages.drawRect(g, screenX, i, 8);
				}
			}
		}
	}
}
