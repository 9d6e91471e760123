package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Walker {
	
	public GameScene game = null;
	public Body body = null;
	
	/**
	 * timer counts ticks to the next random velocity change. cooldown counts ticks between facing
	 * updates and to the end of a chase.
	 */
	public int period = 1200, timer = this.period, fireDelay = 20, cooldown = this.fireDelay, facing = 2, spawnRange = 2,
		state = 0;
	public boolean hasItem = false;
	// kind is rolled in 0..2 on each spawn and passed to collectOrDrawItem;
	// lifetime is reset to 20 on spawn and counts down while kind is negative.
	public int kind = 0, lifetime = 5;
	
	/**
	 * -1 means no item is drawn under the walker in render.
	 */
	public int targetY = 0;
	
	public Walker(final GameScene game) {
		this.game = game;
		this.body = new Body();
		// The 44x36 box has its centre at offset 22,18, which update uses when aiming at a point.
		this.body.width = 44;
		this.body.height = 36;
	}
	
	/**
	 * Stops the walker horizontally, lets it drift downward and clears its
	 * facing.
	 *
	 * @param updateTarget 
	 * When true the current body y is stored as {@code targetY}; otherwise
	 * {@code targetY} is set to -1.
	 */
	private final void reset(final boolean updateTarget) {
		this.body.setVxAndClamp(0);
		this.body.setVy(1 * this.game.speed);
		this.facing = 0;
		if (updateTarget) {
			this.targetY = this.body.y;
		} else {
			this.targetY = -1;
		}
	}
	
	public final void kick(final int direction, final int state) {
		// A kicked walker ignores further kicks until a timer roll puts it back in state 0.
		if (this.state == 1) {
			return;
		}
		this.state = 1;
		if (state == 0) {
			// A nonzero direction knocks the walker away at 5*speed px per tick and upward. A
			// direction of 0 lets it sink.
			if (direction != 0) {
				this.body.setMaxSpeed(5 * this.game.speed, 5 * this.game.speed);
				this.body.setVxAndClamp(5 * direction * this.game.speed);
				this.body.setVy(-5 * this.game.speed);
				this.game.updateHealth();
			} else {
				this.reset(false);
			}
		} else if (state == 1) {
			// This is the tile under the body's top-left corner, wrapped into the grid by the
			// modulo.
			this.game.explodeAt(
									this.body.y / this.game.tileLayer.tileSize % this.game.tileLayer.tiles.length,
									this.body.x / this.game.tileLayer.tileSize % this.game.tileLayer.tiles[0].length,
									this.hasItem);
			this.reset(true);
		}
	}
	
	// Re-randomizes this walker at a random position inside the given region,
	// with a small random velocity.
	public final void spawn(final int x, final int y, final int width, final int height, final boolean alternate,
							final int hoppingDirection) {
		this.spawnRange = 2 * this.game.speed;
		this.body.setMaxSpeed(this.spawnRange, this.spawnRange);
		// % keeps the sign of nextInt, so speed 1 gives a range of 2 and vx in -1..1.
		int vx = this.game.random.nextInt() % this.spawnRange;
		// A nonzero hoppingDirection fixes the sign of the horizontal speed.
		if (hoppingDirection != 0) {
			vx = Fixed.abs(vx) * hoppingDirection;
		}
		this.body.setVxAndClamp(vx);
		this.body.setVy(this.game.random.nextInt() % this.spawnRange);
		this.body.x = 0;
		this.body.y = 0;

		// Modulo the randomly spawned coordinate so it always falls inside the intended region.
		this.body.x = Fixed.abs(this.game.random.nextInt());
		// Example: width 128 and x 300 put body.x in 300..427.
		this.body.x = this.body.x % width + x;
		this.body.y = Fixed.abs(this.game.random.nextInt());
		this.body.y = this.body.y % height + y;
		this.state = 0;

		if (alternate) {
			int random = Fixed.abs(this.game.random.nextInt()) % 2;
			if (random == 0) {
				random = -1;
			}
			// random is either 1 or -1, so a spawn inside the view is moved one view size away
			if (this.body.x >= this.game.cameraX && this.body.x <= this.game.cameraX + this.game.viewWidth
				&& this.body.y >= this.game.cameraY && this.body.y <= this.game.cameraY + this.game.viewHeight) {
				this.body.x += random * this.game.viewWidth;
				this.body.y += random * this.game.viewHeight;
			}
		}
		
		// Roll a kind in 0..2 and reset the lifetime.
		this.kind = Fixed.abs(this.game.random.nextInt());
		this.kind %= 3;
		this.lifetime = 20;
	}
	
	public final boolean overlapsRect(final int x, final int y, final int width, final int height) {
		boolean ret = false;
		if (this.body.x + this.body.width > x && this.body.x < x + width &&
			this.body.y + this.body.height > y && this.body.y < y + height) {
			ret = true;
		}
		return ret;
	}
	
	public final boolean update() {
		if (this.game.state == 2) {
			// Here the walker respawns at a fixed spot left of the map once it leaves the map.
			if (!this.overlapsRect(0, 0, this.game.tileMap.getPixelWidth(), this.game.tileMap.getPixelHeight())) {
				this.spawn(-20 * 2, 23 * 16, 16, 16, false, 1);
			}
		} else {
			// Otherwise it respawns once it is more than 64 px outside the view. Facing 2 spawns
			// it right of the view, facing 1 to the left, and any other facing in a region twice
			// the view size around it.
			if (!this.overlapsRect(this.game.cameraX - 64, this.game.cameraY - 64,
					this.game.viewWidth + 128, this.game.viewHeight + 128)) {
				if (this.game.fox != null) {
					if (this.game.fox.facing == 2) {
						this.spawn(this.game.cameraX + this.game.viewWidth, this.game.cameraY, 128, 128, true, 0);
					} else if (this.game.fox.facing == 1) {
						this.spawn(this.game.cameraX - 128 - this.body.width, this.game.cameraY, 128, 128, true, 0);
					} else {
						this.spawn(this.game.cameraX - this.game.viewWidth / 2, this.game.cameraY - this.game.viewHeight / 2,
									this.game.viewWidth * 2, this.game.viewHeight * 2, false, 0);
					}
				}
			}
		}
		
		// In state 3 the walker is held at the point, offset by facing, and does nothing else.
		if (this.state == 3) {
			if (this.facing == 1) {
				this.body.x = this.game.tailX - 12;
			} else if (this.facing == 2) {
				this.body.x = this.game.tailX - 34;
			}
			this.body.y = this.game.tailY - 18;
			
		} else {
			if (this.game.random != null) {
				this.timer--;
				if (this.timer <= 0) {
					// The result can be zero or negative, which makes the next tick roll again.
					// Period 1200 at speed 2 gives -599..599.
					this.timer = this.game.random.nextInt() % (this.period / this.game.speed);
					final int vx = this.game.random.nextInt() % this.spawnRange;
					this.body.setVy(this.game.random.nextInt() % this.spawnRange);
					this.body.setVxAndClamp(vx);
					if (this.state == 1) {
						this.state = 0;
					}
				}
				
				// Checks whether the point (tailX, tailY) lies in the
				// 74x74 area in front of the walker.
				boolean result = false;
				if (this.state != 1) {
					if (this.game != null && this.game.state != 2) {
						if (this.game.fox != null) {
							// The 74x74 box lies on the facing side and overlaps the body by 12
							// px. Facing 0 never detects.
							if (this.facing == 1) {
								result = Fixed.contains(this.game.tailX, this.game.tailY,
									this.body.x - 74 + 12, this.body.y - 10, 74, 74);
							} else if (this.facing == 2) {
								result = Fixed.contains(this.game.tailX, this.game.tailY,
									this.body.x + 44 - 12, this.body.y - 10, 74, 74);
							}
							if (result && this.state != 2) {
								this.state = 2;
								this.cooldown = 1 * this.fireDelay / this.game.speed;

								// Sets the walker to travel toward the point
								final int nx = this.game.tailX - (this.body.x + 22);
								final int ny = this.game.tailY - (this.body.y + 18);
								this.body.setVxAndClamp(nx);
								this.body.setVy(ny);
							}
						}
					}
				}
				if ((this.game.state == 2 && this.state == 0) || this.state == 2) {

					this.game.tileMap.moveBody(this.body);
					// Any collision ends a chase. Each flag bit replaces one velocity component
					// with a unit speed of fixed sign.
					if (this.body.flags != 0) {
						this.state = 0;
					}
					if ((this.body.flags & 1) != 0) {
						this.body.setVxAndClamp(1);
					}
					if ((this.body.flags & 2) != 0) {
						this.body.setVxAndClamp(-1);
					}
					if ((this.body.flags & 4) != 0) {
						this.body.setVy(1);
					}
					if ((this.body.flags & 8) != 0) {
						this.body.setVy(-1);
					}
				} else {
					// Without collision the whole-pixel speed is used, so fractional parts are
					// dropped.
					this.body.x += this.body.getVx();
					this.body.y += this.body.getVy();
				}
				
				this.cooldown--;
				// Facing follows vx only when cooldown runs out, and vx 0 keeps the old facing. A
				// chase lasts one cooldown and ends in state 3 only if the point is still in front
				// and the fox holds no fish yet.
				if (this.cooldown <= 0) {
					this.cooldown = this.fireDelay / this.game.speed;
					if (this.body.vx < 0) {
						this.facing = 1;
					} else if (this.body.vx > 0) {
						this.facing = 2;
					}
					if (this.state == 2) {
						if (result && this.game != null && this.game.fox != null && this.game.fox.heldFish == null) {
							this.game.fox.holdFish(this);
							this.state = 3;
						} else {
							this.state = 0;
						}
					}
				}
			}
		}
		return true;
	}

	// Draws the walker using the appropriate facing/state frame. When held with
	// no facing, also draws its item through collectOrDrawItem.
	public final void render(final Graphics g, final int cameraX, final int cameraY, final int viewWidth,
							final int viewHeight) {
		if (g == null) {
			return;
		}
		if (this.game.fishImages == null) {
			return;
		}
		// Nothing is drawn when the body box lies outside the view.
		final int x = this.body.x - cameraX, y = this.body.y - cameraY;
		if (!Fixed.intersects(x, y, this.body.width, this.body.height, 0, 0, viewWidth, viewHeight)) {
			return;
		}
		
		// Facings 1 and 2 draw two frame-wide pieces side by side, and which piece goes on which
		// side depends on facing.
		if (this.facing == 1) {
			if (this.state == 1) {
				this.game.fishImages.drawFrame(g, x, y, 8, 0);
			} else {
				if (this.state == 2) {
					this.game.fishImages.drawFrame(g, x, y, 4, 0);
				}
				if (this.state == 3) {
					if (game != null) {
						this.game.fishImages.drawFrame(g, x, y, 6, 0);						
					}
				}
				if (this.state == 0) {
					this.game.fishImages.drawFrame(g, x, y, 2, 0);
				}
				this.game.fishImages.drawFrame(g, x + this.game.fishImages.frameWidth, y, 3, 0);
				if (this.hasItem) {
					this.game.itemImages.drawRect(g, x + 26, y + 11, 21);
				}
			}
		} else if (this.facing == 2) {
			if (this.state == 1) {
				this.game.fishImages.drawFrame(g, x, y, 9, 0);
			} else {
				if (this.state == 2) {
					this.game.fishImages.drawFrame(g, x + this.game.fishImages.frameWidth, y, 5, 0);
				}
				if (this.state == 3) {
					if (game != null) {
						this.game.fishImages.drawFrame(g, x + this.game.fishImages.frameWidth, y, 7, 0);						
					}
				}
				if (this.state == 0) {
					this.game.fishImages.drawFrame(g, x + this.game.fishImages.frameWidth, y, 1, 0);
				}
				this.game.fishImages.drawFrame(g, x, y, 0, 0);
				if (this.hasItem) {
					this.game.itemImages.drawRect(g, x + 11, y + 11, 21);
				}
			}
		} else if (this.facing == 0) {
			if (this.state == 1) {
				this.game.fishImages.drawFrame(g, x, y, 10, 0);
				if (!this.hasItem && this.targetY != -1) {
					// The item is drawn at targetY, so it stays put while the walker moves.
					int collected = this.game.collectOrDrawItem(g, x + 16, this.targetY - cameraY,
						this.kind, this.lifetime, true);
					// A positive result is stored negated in kind; while kind is
					// negative the lifetime counts down.
					if (collected > 0) {
						this.kind = -collected;
					}
					if (this.kind < 0) {
						if (this.lifetime > 0) {
							this.lifetime--;
						}
					}
				}
			}
		}
	}
}
