/*
 * Drives the player fox: key presses set its velocity and behavior state, held keys repeat, and
 * timed animation fires bites and arrow shots. triggerAction changes state and arms a per-key
 * countdown in cooldowns. updateCooldowns re-triggers a key each time its countdown reaches zero,
 * and releaseAction or a bit in player.flags stops it with -1. tick moves the body through
 * game.tileMap, steps the four-frame animation and calls bite or launchShot on frame 2. drawFox
 * then picks a sprite set, and the draw helpers also change state and write the tail position into
 * game. initFox must run first, since player stays null until then.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * FoxController - handles the fox character's movement and combat actions.
 * 
 * <p>This controller manages the fox's state, animation, input handling,
 * and interaction with the game world.</p>
 */
public final class FoxController {

    // =========================================================================
    // Core References
    // =========================================================================
    
    /** Physics body for movement and collision */
    public Body 			player 			= null;
    
    /** The scene the fox plays in */
    public GameScene 		game 			= null;
    
    /** Sprite sheet for rendering */
    public SpriteSheet 		sprites 		= null;

    // =========================================================================
    // State Machine
    // =========================================================================
    
    /** Current behavior state (see STATE_* constants) */
    public int 				state 			= 0;
    
    /** Current facing direction: 1 = left, 2 = right, 0 = idle */
    public int 				facing 			= 2;

    // =========================================================================
    // Animation
    // =========================================================================
    
    /** Sprite frame rectangles: [x, y, w, h] per frame */
    public int[][] 			frameRects 		= null;
    
    /** Animation tick timer (countdown), starts with the value of "tickDelay" */
    public int 				timer 			= 10;
    
    /** Current animation frame index (0-3) */
    public int 				animFrame 		= 0;
    
    /** Base animation tick delay */
    public int 				tickDelay 		= 10;
    
    public int 				stepLimit 		= 5;
    
    /** Flip state for hopping animation */
    public boolean 			flipped 		= false;
    
    /** Whether the fox currently touches an interactive map object */
    public boolean 			collided		= false;

    // =========================================================================
    // Input State
    // =========================================================================
    
    /** Input cooldown counters [4]: left, right, up, down - volatile for thread safety */
    public volatile int[] 	cooldowns 		= new int[4];
    
    /** Maximum cooldown frames before action triggers */
    public int 				cooldownMax 	= 2;
    
    // =========================================================================
    // Held Fish/Interaction
    // =========================================================================
    
    /** Currently held walker (null if none) */
    public Walker 			heldFish 		= null;
    
    /** Whether the fox can shoot */
    public boolean 			canAttack 		= false;

    // =========================================================================
    // State Constants
    // =========================================================================
    
    private static final int STATE_FALLING     = 0;  // Falling (with hop or straight)
    private static final int STATE_JUMPING     = 1;  // Upward jump
    private static final int STATE_MOVING      = 2;  // Hopping/moving horizontally
    private static final int STATE_IDLE        = 3;  // Standing still
    private static final int STATE_BITING      = 4;  // Melee attack animation
    private static final int STATE_SHOOTING    = 5;  // Ranged attack animation

	// =====================================================================
	//  Constructor
	// =====================================================================
	
	public FoxController(GameScene scene) {
		this.game = scene;
	}

	// =====================================================================
	//  Lifecycle
	// =====================================================================
	
	/**
	 * Hold a walker that has caught the fox by the tail.
	 */
	public final void holdFish(Walker fish) {
		// While heldFish is set, tick leaves the body in place and direction keys do nothing. Fire
		// always bites toward the fish, and bite releases it.
		heldFish 	= fish;
		player.vx 	= 0;
		player.vy 	= 0;
		state 		= STATE_IDLE;
		// Facing 0 makes drawBody use the front-facing head and gives bite no target area.
		facing 		= 0;
		// The heal countdown starts only if it is not already running, so a second catch does not
		// restart it.
		if(game != null && game.healTimer == 0) {
			game.healTimer = game.healInterval;
		}
	}
	
	/**
	 * Initialize the fox with physics body and animation frames.
	 */
	public final void initFox(int speed, SpriteSheet sheet) {
		player = new Body();
		if(player != null) {
			// Acceleration and maximum speed both scale with game speed, at 5 per unit.
			player.setAccel(5*speed, 5*speed);
			player.x = 73;
			player.y = 8;
			player.width = 11;
			player.height = 55;
			player.setMaxSpeed(5*speed, 5*speed);
			state = STATE_IDLE;
		}
		// Sprite source rects, picked by index in the drawRect calls below, so each entry must
		// keep its position.
		frameRects = new int[][]{
			// 0
			new int[]{20,0,12,24},
			
			// 1
			new int[]{0,15,11,41},
			
			// 2
			new int[]{11,24,12,32},
			
			// 3
			new int[]{92,29,9,19},
			
			// 4
			new int[]{32,0,16,9},
			
			// 5
			new int[]{52,0,17,9},
			
			// 6
			new int[]{69,0,11,19},
			
			// 7
			new int[]{80,0,11,19},
			// 8
			new int[]{0,0,20,15},
			// 9
			new int[]{94,0,31,14},
			
			// 10
			new int[]{33,60,33,25},
			
			// 11
			new int[]{32,43,7,17},
			
			// 12
			new int[]{32,9,11,7},
			
			// 13
			new int[]{44,11,18,7},
			
			// 14
			new int[]{32,18,16,7},
			
			// 15
			new int[]{46,45,20,15},

  		// 16
			new int[]{39,43,7,17},

			// 17
			new int[]{105,28,10,39},

			// 18
			new int[]{0,60,33,25},

			// 19
			new int[]{83,20,11,8},

			// 20
			new int[]{64,22,18,7},

			// 21
			new int[]{48,18,16,7},

			// 22
			new int[]{68,62,37,13},

			// 23
			new int[]{68,49,37,13},

			// 24
			new int[]{23,26,23,17},

			// 25
			new int[]{115,28,10,39},

			// 26
			new int[]{94,14,31,14},

			// 27
			new int[]{46,26,23,19},

			// 28
			new int[]{69,29,23,20},

			// 29
			new int[]{66,75,32,10},
			
			// 30
			new int[]{93,75,32,10},
		};
		sprites = sheet;
		sprites.loadRects("/Fox1_idx.png", frameRects);
	}

	// =====================================================================
	//  Update
	// =====================================================================
	
	private final void updateState() {
		// reset state
		if(state == STATE_MOVING && player.getVx() == 0 && player.getVy() == 0 && cooldowns[0] == -1 && cooldowns[1] == -1) {
			// Idle needs both horizontal countdowns at -1, which a key release or a flag bit sets.
			// A held left or right key therefore keeps the state at moving even while the body
			// stands still.
			state = STATE_IDLE;
		}

		// An attack ends once its animation reaches the last frame.
		if((state == STATE_BITING || state == STATE_SHOOTING) && animFrame == 3) {
			state = STATE_MOVING;
		}
	}
	
	public final void drawFox(Graphics g, int cameraX, int cameraY, int screenWidth, int screenHeight) {
		if(g == null || sprites == null) return;
		
		updateState();
		
		// =====================================================================
		//  RENDERING
		// =====================================================================
		
		int drawX = player.x 		+ 6 - cameraX;
		// With player.height 55 as set in initFox, this equals player.y - cameraY; a shorter body
		// moves the drawing down by the difference.
		int drawY = player.y 		+ 55 - cameraY - player.height;
		
		// =====================================================================
		//  ACTUAL STATES
		// =====================================================================
		if(state == STATE_MOVING && player.vx != 0 || state == STATE_BITING) {
			// The side-view sprites serve horizontal movement and every bite; everything else,
			// shooting included, uses the front-view body.
			drawDirectional(g, drawX, drawY);
		} else {
			drawBody(g, drawX, drawY);
		}
	}
	
	public final boolean tick() {
		boolean blocked = false;
		
		// move the body through the tile map
		if(game != null && game.tileMap != null && state != STATE_JUMPING && state != STATE_BITING && heldFish == null) {
			// The body is not moved while jumping, biting or held.
			blocked		= game.tileMap.moveBody(player);
		}
		
		timer--;
		if(timer <= 0) {
			int vx = Fixed.abs(player.getVx());
			int vy = Fixed.abs(player.getVy());
			animFrame++;
			if(animFrame >= 4) animFrame = 0;
			
			if(state == STATE_JUMPING) {
				timer = 2;
			} else if(state == STATE_BITING) {
				// prepare to skip frames. slipping frames depends on game speed
				if(animFrame == 1) {
					// The frame before the strike shortens as speed rises: game.speed 3 gives 1
					// tick and 6 gives 0, so the strike frame comes on the very next tick.
					timer = 2-game.speed/3;
				} else {
					timer = tickDelay/game.speed;
				}
				
				if(animFrame == 2) {
					// The bite lands when the animation enters frame 2, not on the key press.
					bite();
				}
			} else if(state == STATE_SHOOTING) {
				// prepare to skip frames. slipping frames depends on game speed
				if(animFrame == 1) {
					timer = 2-game.speed/3;
				} else {
					timer = tickDelay/game.speed;
				}
				
				if(animFrame == 2) {
					launchShot();
				}
			} else if(vx == 0 && vy == 0) {
				timer = tickDelay/game.speed;
			} else if(vy > vx) {
				// Faster movement animates faster: tickDelay 10 with a larger speed component of 5
				// gives a new frame every 2 ticks.
				timer = tickDelay/vy;
			} else {
				timer = tickDelay/vx;
			}
			
			// check any interaction with map objects
			collided = game.interactWithMap(player.x-16, player.y, 44, player.height + 20);
		}
		
		// Each of the low four flag bits cancels one key's repeat: 1 left, 2 right, 4 up and 8
		// down. Bit 8 also stops the body and puts it into the jumping state. The bits are read
		// every tick, even when the body was not moved.
		if(player.flags != 0) {
			if((player.flags & 1) 	!= 0) {
				cooldowns[0] = -1;
			}
			if((player.flags & 2) != 0) {
				cooldowns[1] = -1;
			}
			if((player.flags & 4) 		!= 0) {
				cooldowns[2] = -1;
			}
			if((player.flags & 8) 	!= 0) {
				state = STATE_JUMPING;
				timer = 2;
				cooldowns[3] = -1;
				player.vx = 0;
				player.vy = 0;
			}
		}
		
		return blocked;
	}
	
	// =====================================================================
	//  Input Processing
	// =====================================================================
	
	public final void updateCooldowns() {
		// A countdown above zero means a held key. When it reaches zero the action runs again and
		// triggerAction resets the countdown to cooldownMax, so with cooldownMax 2 a held key
		// repeats every 2 calls. Both 0 and -1 are inactive.
		if(cooldowns[0] > 0) {
			cooldowns[0]--;
			if(cooldowns[0] <= 0) {
				triggerAction(Canvas.LEFT);
			}
		}
		
		if(cooldowns[1] > 0) {
			cooldowns[1]--;
			if(cooldowns[1] <= 0) {
				triggerAction(Canvas.RIGHT);
			}
		}
		
		if(cooldowns[2] > 0) {
			cooldowns[2]--;
			if(cooldowns[2] <= 0) {
				triggerAction(Canvas.UP);
			}
		}
		
		if(cooldowns[3] > 0) {
			cooldowns[3]--;
			if(cooldowns[3] <= 0) {
				triggerAction(Canvas.DOWN);
			}
		}
	}
	
	/**
	 * Trigger a movement/action based on input.
	 */
	public final void triggerAction(int direction) {
		// MENU NAVIGATION is performed at GameScene
		switch(direction) {
		// Left against rightward motion stops the fox. From rest, the first press only turns it
		// left, and a second press starts it with setVxScaled(-100-25*game.speed), which is -150
		// at speed 2. Otherwise it adds -5*game.speed through setVxAndClamp.
		case Canvas.LEFT:  if(heldFish == null) {
			cooldowns[0] = cooldownMax;
			// Left and right cancel each other's repeat.
			cooldowns[1] = -1;
			if(player.vx > 0) {
				player.vx = 0;
				if(player.vy == 0) {
					state = STATE_IDLE;
				}
			} else if(player.getVx() == 0) {
				if(facing == 1) {
					player.setVxScaled(-100-25*game.speed);
					state = STATE_MOVING;
				}
				facing = 1;
			} else {
				player.setVxAndClamp(-5 * game.speed);
				state = STATE_MOVING;
			}
		} break;
		// Mirror of the left case, with facing 2 and positive velocities.
		case Canvas.RIGHT: if(heldFish == null) {
			cooldowns[1] = cooldownMax;
			cooldowns[0] = -1;
			if(player.vx < 0) {
				player.vx = 0;
				if(player.vy == 0) {
					state = STATE_IDLE;
				}
			} else if(player.getVx() == 0) {
				if(facing == 2) {
					player.setVxScaled(100+25*game.speed);
					state = STATE_MOVING;
				}
				facing = 2;
			} else {
				player.setVxAndClamp(5 * game.speed);
				state = STATE_MOVING;
			}
		} break;
		case Canvas.UP: if(heldFish == null) {
			cooldowns[2] = cooldownMax;
			// While moving or jumping, up first cancels downward motion. It then starts climbing
			// at -3*game.speed and afterwards adds -game.speed on each repeat.
			if(state == STATE_MOVING || state == STATE_JUMPING) {
				if(player.vy > 0) {
					player.vy = 0;
					if(player.vx == 0) {
						state = STATE_IDLE;
					}
				} else if(player.getVy() == 0) {
					player.setVy(-3 * game.speed);
				} else {
					player.addVy(-1 * game.speed);
				}
			} else if(state == STATE_FALLING || state == STATE_IDLE || state == STATE_BITING) {
				// From rest, falling or biting, up starts a jump, and timer 0 makes the next tick
				// advance the animation. While shooting, up only arms its repeat.
				player.setVy(-3 * game.speed);
				state = STATE_JUMPING;
				timer = 0;
			}
		} break;
		case Canvas.DOWN: if(heldFish == null) {
			cooldowns[3] = cooldownMax;
			if(state == STATE_MOVING || state == STATE_JUMPING) {
				if(player.vy < 0) {
					player.vy = 0;
					if(player.vx == 0) {
						state = STATE_IDLE;
					}
				} else if(player.getVy() == 0) {
					player.setVy(3 * game.speed);
				} else {
					player.addVy(1 * game.speed);
				}
			} else if(state == STATE_IDLE || state == STATE_BITING || state == STATE_FALLING) {
				player.setVy(3 * game.speed);
				state = STATE_MOVING;
			}
		} break;
		// Touching a map object makes fire arm that object instead of attacking.
		case Canvas.FIRE: if(collided) {
			game.armTarget();
		} else {
	      // Shooting needs canAttack and no fish in a 23 by 29 box just ahead on the facing side;
	      // otherwise fire bites. With facing 0 neither check can pass, so the fox bites.
	      if(canAttack && ((facing == 1 && game.findFishAt(player.x+6-20, player.y+55-18, 23,29) == null) || (facing == 2 && game.findFishAt(player.x+6+1, player.y+55-17, 23,29) == null))) {
	        state = STATE_SHOOTING; // shooting
	      } else {
	        state = STATE_BITING; // usual bite
	      }
	      
	      // A held fish always gets bitten, and the fox turns toward the side the fish faces.
	      if(heldFish != null) {
	      	state = STATE_BITING;
	      	if(heldFish.facing == 1) 	facing = 1;
	      	else 					facing = 2;
	      }
	      
  			// Restarting at frame 0 with timer 0 lets the next tick step to frame 1, and the
  			// strike follows on frame 2.
  			animFrame = 0;
  			timer = 0;
		} break;
		}
	}

	// release btn
	public final void releaseAction(int action) {
		// -1 stops the repeat, and for left and right it lets updateState return the fox to idle.
		switch(action) {
		case Canvas.UP: cooldowns[2] = -1; break;
		case Canvas.LEFT: cooldowns[0] = -1; break;
		case Canvas.RIGHT: cooldowns[1] = -1; break;
		case Canvas.DOWN: cooldowns[3] = -1; break;
		}
	}

	// call arrow on the game scene
	private final void launchShot() {
		if(game != null) {
			// The arrow starts ahead of the fox on its facing side, with 1 or -1 as direction;
			// facing 0 shoots to the left.
			if(facing == 2) game.fireArrow(player.x+6+20, player.y+55-39, 1);
			else 			game.fireArrow(player.x+6-42, player.y+55-39, -1);
		}
	}
	
	// bite the held fish and whatever is in front
	private final void bite() {
		if(game != null) {
			if(heldFish != null) {
				// Biting while held frees the fish first, then still strikes the area in front.
				heldFish.kick(0,0);
				heldFish = null;
				if(game.soundOn) game.midlet.playSound(1);
			}
			
			int x = player.x + 6;
			int y = player.y;
			if(facing == 1) {
				// The 43 by 39 damage box lies on the facing side, so facing 0 strikes nothing.
				// The miss sound plays only when applyDamage reports no hit.
				boolean hit = game.applyDamage(-1, x-45, y+55-28, 43, 39, 0);
				// bite noise
				if(game.soundOn && !hit) game.midlet.playSound(3);
			} else if(facing == 2) {
				boolean hit = game.applyDamage(1, x+1, y+55-27, 43, 39, 0);
				// bite noise
				if(game.soundOn && !hit) game.midlet.playSound(3);
			}
		}
	}

	// =====================================================================
	//  Animation Frames
	// =====================================================================
	
	private final void drawBody(Graphics g, int x, int y) {
		// Only the body parts use the shifted bodyY. The attack-paw sprites below use the unshifted
		// x and y.
		int bodyX = x;
		int bodyY = y;
		
		// TAIL
		if(state == STATE_JUMPING) {
			// A jumping body is drawn 9 pixels lower.
			bodyY += 9;
		}
		if(state == STATE_IDLE && (animFrame == 0 || animFrame == 2)) {
			sprites.drawRect(g, bodyX, bodyY+29, 0);
			if(game != null) {
				// The tail's world position is written into game on every draw, matching where the
				// tail sprite was placed.
				game.tailX = player.x + 6 + 9;
				game.tailY	= player.y + 52;
			}
		} else {
			sprites.drawRect(g, bodyX+1, bodyY+32, 0);
			if(game != null) {
				game.tailX = player.x + 6 + 10;
				game.tailY	= player.y + 55;
			}
		}
		
		// LEG
		if(state == STATE_JUMPING || (state == STATE_MOVING && (animFrame == 0 || animFrame == 2) && player.getVy() < 0)) {
			sprites.drawRect(g, bodyX-7, bodyY+28, 2);
		} else {
			sprites.drawRect(g, bodyX-6, bodyY+28, 1);
		}
		
		// BODY
		sprites.drawRect(g, bodyX-5, bodyY+16, 3);
		
		// HEAD
		if(facing == 2) {
			// Head frame 27 faces right, 28 faces left, and 24 is used for facing 0.
			sprites.drawRect(g, bodyX-10, bodyY-2, 27);
		} else if(facing == 1) {
			sprites.drawRect(g, bodyX-14, bodyY-3, 28);
		} else {
			sprites.drawRect(g, bodyX-12, bodyY, 24);
		}
		
		if(canAttack) {
			// rear paw
			if(state == STATE_SHOOTING && animFrame == 0) {
				if(facing == 2) {
					sprites.drawRect(g, x-8, y+15, 29);
				} else {
					sprites.drawRect(g, x-24, y+15, 30);
				}
			} else {
				// front paw only
				if(facing == 2) {
					sprites.drawRect(g, x-7, y+15, 29);
				} else {
					sprites.drawRect(g, x-25, y+15, 30);
				}
			}
		} else if(state != STATE_JUMPING &&  ((animFrame != 0 && animFrame != 2) || state == STATE_FALLING)) {
			// double paw
			sprites.drawRect(g, bodyX-11, bodyY+17, 6);
			sprites.drawRect(g, bodyX, bodyY+17, 7);
		} else {
			// first paw
			sprites.drawRect(g, bodyX-17, bodyY+17, 4);
			sprites.drawRect(g, bodyX+2, bodyY+17, 5);
		}

		// set new states
		if(state == STATE_JUMPING) {
			// The jumping state lasts one drawn frame only: it becomes falling when there is no
			// vertical speed, and moving otherwise.
			if(player.vy == 0) {
				state = STATE_FALLING;
			} else {
				state = STATE_MOVING;
			}
		}
		
		if(state == STATE_IDLE) {
			// Idle bobbing: flipped alternates the vertical push with frame pairs. At game.speed 2
			// this gives -170 on frames 1 and 3 and 170 on frames 0 and 2, with timer 6 between
			// frames.
			if((animFrame == 1 || animFrame == 3) && flipped == true) {
				player.setVyScaled(-100-35*game.speed);
				flipped = false;
				timer = 12/game.speed;
			}
			
			if((animFrame == 0 || animFrame == 2) && flipped == false) {
				player.setVyScaled(100+35*game.speed);
				flipped = true;
				timer = 12/game.speed;
			}	
		}
	}
	
	private final void drawDirectional(Graphics g, int x, int y) {
		// facing left
		if(facing == 1) {
			// left paw
			sprites.drawRect(g, x-7, y+19, 15);
			if(game != null) {
				game.tailX = player.x + 6 + 10;
				game.tailY	= player.y + 31;
			}
			
			// Frame 0, and every biting frame except 1, share one leg pair, and frame 2 of plain
			// movement uses another. Frames 1 and 3 of movement and frame 1 of a bite draw none
			// here.
			if(animFrame == 0 || (state == STATE_BITING && animFrame != 1)) {
				sprites.drawRect(g, x-12, y+27, 17);
				sprites.drawRect(g, x-8, y+16, 19);
			} else if(animFrame == 2) {
				sprites.drawRect(g, x-10, y+26, 26);
				sprites.drawRect(g, x-26, y+18, 20);
			}
			
			// second paw
			sprites.drawRect(g, x-13, y+16, 16);
			
			// head
			sprites.drawRect(g, x-22, y-2, 28);
			
			// biting to the left
			if(state == STATE_BITING) {
				if(animFrame == 1) {
					sprites.drawRect(g, x-19, y+18, 21);
					sprites.drawRect(g, x-10, y+25, 18);
				} else {
					sprites.drawRect(g, x-26, y+18, 20);
					sprites.drawRect(g, x-43, y+27, 23);
				}
			} else {
				if(animFrame == 0) {
					sprites.drawRect(g, x-26, y+18, 20);
					sprites.drawRect(g, x-10, y+26, 26);
				} else if(animFrame == 2) {
					sprites.drawRect(g, x-8, y+16, 19);
					sprites.drawRect(g, x-12, y+26, 17);
				} else {
					sprites.drawRect(g, x-19, y+18, 21);
					sprites.drawRect(g, x-10, y+25, 18);
				}
			}
		}
		// facing right
		else if(facing == 2) {
			// right paw
			sprites.drawRect(g, x-13, y+18, 8);
			if(game != null) {
				game.tailX = player.x + 6 - 11;
				game.tailY	= player.y + 30;
			}
			
			if(animFrame == 0 || (state == STATE_BITING && animFrame != 1)) {
				sprites.drawRect(g, x+2, y+27, 25);
				sprites.drawRect(g, x-4, y+16, 12);
			} else if(animFrame == 2) {
				sprites.drawRect(g, x-21, y+26, 9);
				sprites.drawRect(g, x+8, y+18, 13);
			}
			
			// second paw
			sprites.drawRect(g, x+6, y+16, 11);
			
			// head
			sprites.drawRect(g, x-1, y-1, 27);
			
			// normal
			if(state == STATE_BITING) {
				if(animFrame == 1) {
					sprites.drawRect(g, x-23, y+25, 10);
					sprites.drawRect(g, x+4, y+18, 14);
				} else {
					sprites.drawRect(g, x+6, y+27, 22);
					sprites.drawRect(g, x+8, y+18, 13);
				}
			} else {
				if(animFrame == 0) {
					sprites.drawRect(g, x-21, y+26, 9);
					sprites.drawRect(g, x+8, y+18, 13);
				} else if(animFrame == 2) {
					sprites.drawRect(g, x+2, y+26, 25);
					sprites.drawRect(g, x-4, y+16, 12);
				} else {
					sprites.drawRect(g, x-23, y+25, 10);
					sprites.drawRect(g, x+4, y+18, 14);
				}
			}
		}

		if(state == STATE_BITING && animFrame == 3) {
			state = STATE_MOVING;
		}
	}
}
