/*
 * Runs one enemy through five states: 0 chases a target point, 1 has just been pushed, 2 drifts at
 * random after a push, 3 is dying and 4 is dead. setup must run before updateFrame or paint,
 * because both use body. updateFrame advances the animation and blink counters, calls think and
 * moves the Body through the TileMap. think changes velocity only when its timer expires, push
 * applies knockback and damage, and paint draws sheet frames plus two filled ovals. scene.speed
 * must be nonzero, since several steps divide by it or take a remainder by it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Enemy {
    public SpriteSheet sprite = null;
    public GameScene scene = null;
    public Random random = null;
    public Body body = null;
    /**
     * Reload value for animTimer. push lowers it to 2 when health runs out, so the dying flicker
     * in paint toggles faster.
     */
    public int startDelay = 10;
    public int animTimer;
    public int animFrame;
    /**
     * Drops by scene.speed on each animation step and resets to 10 once it goes negative. paint
     * fills both ovals green and omits the dots only while it is exactly 0. At speed 1 it runs 2,
     * 1, 0, then resets to 10 at -1.
     */
    public int blinkTimer;
    /**
     * Animation steps spent in state 3 before the enemy turns to state 4 and scores.
     */
    public int deathTimer;
    public int state;
    /**
     * Base chase speed. setup multiplies it by its speed argument in place, so a second setup call
     * would compound it.
     */
    public int range = 5;
    public int health = 40;
    public TileMap tileMap = null;
    public int thinkInterval = 10;
    public int thinkTimer;
    /**
     * Dot offsets from the first oval's centre (x + 49, y + 21), indexed by pupilDir 0 to 7.
     */
    public int pupilOffsets[][] = {
        {-2, -6},
        {2, -5},
        {3, -1},
        {1, 3},
        {-2, 4},
        {-6, 2},
        {-6, -2},
        {-5, -7}
    };
    public int pupilDir;
    public int pushDir;
    public int pushCounter;
    public int pushDuration;

    public Enemy(GameScene cw) {
        animTimer = startDelay;
        animFrame = 0;
        blinkTimer = 2;
        deathTimer = 25;
        state = 0;
        thinkTimer = thinkInterval;
        pupilDir = 0;
        pushDir = 0;
        pushCounter = 0;
        pushDuration = 0;
        scene = cw;
    }

    /**
     * Builds a fresh Body at (x, y). Damping is 5 * speed on both axes and the top speed is range
     * * speed, so speed 2 gives damping 10 and maximum speed 10.
     */
    public final void setup(SpriteSheet sheet, Random randomGen, int x, int y, int width, int height, int speed, TileMap tmap) {
        sprite = sheet;
        random = randomGen;
        tileMap = tmap;
        body = new Body();
        body.setAccel(5 * speed, 5 * speed);
        body.x = x;
        body.y = y;
        body.width = width;
        body.height = height;
        range *= speed;
        body.setMaxSpeed(range, range);
        body.setVxAndClamp(-3);
        body.setVy(2);
    }

    /**
     * One hit in horizontal direction dir sets horizontal velocity to (100 + 35 * scene.speed) *
     * dir, which is 135 * dir at speed 1. It also zeroes vertical velocity and takes one health
     * point, moving to state 3 at 0. A dir of 0 still sets state 1 but skips the hit.
     */
    public final void push(int dir, int speed) {
        state = 1;
        if (dir != 0) {
            pushDir = dir;
            int knockback = 100 + 35 * scene.speed;
            body.setVxScaled(knockback * dir);
            body.setVyScaled(0);
            health--;
            if (health <= 0) {
                state = 3;
                startDelay = 2;
            }
            pushCounter++;
            // Zeroing thinkTimer makes the next think call run the state 1 branch at once instead
            // of waiting out the old interval.
            if (pushCounter >= pushDuration) {
                thinkTimer = 0;
                pushCounter = 0;
            }
        }
    }

    public final void think() {
        int dx = 0;
        int dy = 0;
        int value = 0;
        int roll = 0;

        thinkTimer--;
        if (thinkTimer <= 0) {
            if (state == 2) {
                state = 0;
            }
            // This is integer division, so interval 10 at speed 3 gives 3 ticks. Any speed above
            // 10 gives 0, so think then re-aims on every call.
            thinkTimer = thinkInterval / scene.speed;
            if (state == 1) {
                // nextInt can be negative, so each remainder lies strictly between -m and m, where
                // m = 10 * range * scene.speed. For range 5 and speed 2 that is -99 to 99. The
                // horizontal value is then multiplied by pushDir.
                roll = this.random.nextInt();
                dx = roll % (10 * range * scene.speed);
                dy = dx * pushDir;
                value = this.random.nextInt();
                dx = value % (10 * range * scene.speed);
                value = dx;
                body.setVxAndClamp(dy);
                body.setVy(value);
                // The drift lasts three intervals, e.g. 5 * 3 = 15 ticks for interval 10 at speed
                // 2.
                thinkTimer *= 3;
                state = 2;
            } else if (state == 3 || state == 4) {
                return;
            } else {
                // The target is taken from scene.tailX and scene.tailY, with y aimed
                // 40 pixels past the body bottom. The remainder keeps the sign of the offset but
                // caps its size below range*speed.
                dx = scene.tailX - (body.x + body.width / 2);
                dy = scene.tailY - (body.y + body.height + 40);
                scene.hitPlayer(body.x, body.y + body.height / 2, body.width, body.height / 2);
                // With range 10 and speed 1, an offset of 47 gives 7 and -47 gives -7. An exact
                // multiple such as 40 gives 0 and stops movement on that axis.
                dx %= range * scene.speed;
                dy %= range * scene.speed;
                body.setVxAndClamp(dx);
                body.setVy(dy);
                // Chooses pupilDir from the signs: up 0, right-up 1, right 2, right-down 3, down
                // 4, left-down 5, left 6, left-up 7. No offset on either axis also gives 3.
                if (dx == 0) {
                    if (dy == 0) {
                        pupilDir = 3;
                    } else if (dy > 0) {
                        pupilDir = 4;
                    } else if (dy < 0) {
                        pupilDir = 0;
                    }
                } else if (dx > 0) {
                    if (dy == 0) {
                        pupilDir = 2;
                    } else if (dy > 0) {
                        pupilDir = 3;
                    } else if (dy < 0) {
                        pupilDir = 1;
                    }
                } else if (dx < 0) {
                    if (dy == 0) {
                        pupilDir = 6;
                    } else if (dy > 0) {
                        pupilDir = 5;
                    } else if (dy < 0) {
                        pupilDir = 7;
                    }
                }
            }
        }
    }

    /**
     * Each call advances one tick. Returns true in every case.
     */
    public final boolean updateFrame() {
        int award = 0;
        animTimer -= scene.speed;
        if (animTimer <= 0) {
            animTimer = startDelay;
            animFrame++;
            if (animFrame >= 2) {
                animFrame = 0;
            }
            blinkTimer -= scene.speed;
            if (blinkTimer < 0) {
                blinkTimer = 10;
            }
            if (state == 3) {
                deathTimer--;
            }
        }
        // State leaves 3 in this same step, so the score is added once. For example, lives 3,
        // healTimer 5 and deaths 1 give (2 * 16 + 5) * 2 = 74.
        if (state == 3 && deathTimer <= 0) {
            state = 4;
            award += ((scene.lives - 1) * 16 + scene.healTimer) * (3 - scene.deaths);
            scene.score += award;
        } else {
            // Every state except the scoring step reaches this branch. think leaves velocity alone
            // in states 3 and 4, but moveBody still applies the current velocity and damping.
            think();
            if (tileMap != null) {
                try {
                    tileMap.moveBody(body);
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * (x, y) is the view origin in world pixels, and nothing is drawn when the body box lies
     * wholly outside width by height. A dying enemy shows only on animFrame 0.
     */
    public final void paint(Graphics g, int x, int y, int width, int height) {
        if (g != null && sprite != null) {
            x = body.x - x;
            y = body.y - y;
            if (x < width && x + body.width > 0 && y < height && y + body.height > 0 && (state != 3 && state != 4 || state == 3 && animFrame == 0)) {
                if (state == 2) {
                    sprite.drawFrame(g, x + 33, y, 0, 0);
                } else {
                    // drawFrame leaves its own small clip set, so the clip is widened before the
                    // ovals are filled.
                    g.setClip(0, 0, width, height);
                    if (blinkTimer == 0 || state == 2) {
                        g.setColor(30, 205, 2);
                    } else {
                        g.setColor(255, 255, 0);
                    }
                    g.fillArc((x + 49) - 8, (y + 21) - 8, 16, 17, 0, 360);
                    if (blinkTimer != 0 && state != 2) {
                        g.setColor(1, 1, 1);
                        g.fillArc(x + 49 + pupilOffsets[pupilDir][0], y + 21 + pupilOffsets[pupilDir][1], 4, 4, 0, 360);
                    }
                    if (blinkTimer == 0 || state == 2) {
                        g.setColor(30, 205, 2);
                    } else {
                        g.setColor(255, 255, 0);
                    }
                    // The second oval's dot stays at (x + 58, y + 20) and does not follow
                    // pupilDir.
                    g.fillArc((x + 63) - 8, (y + 19) - 7, 15, 16, 0, 360);
                    if (blinkTimer != 0 && state != 2) {
                        g.setColor(1, 1, 1);
                        g.fillArc(x + 58, y + 20, 4, 6, 0, 360);
                    }
                    sprite.drawFrame(g, x + 33, y, 1, 0);
                }
                // The row below alternates between sheet rows 1 and 2 with animFrame, drawn at x
                // and at x + 54.
                if (animFrame == 0) {
                    sprite.drawFrame(g, x, y + sprite.frameHeight, 0, 1);
                    sprite.drawFrame(g, x + 54, y + sprite.frameHeight, 1, 1);
                } else {
                    sprite.drawFrame(g, x, y + sprite.frameHeight, 0, 2);
                    sprite.drawFrame(g, x + 54, y + sprite.frameHeight, 1, 2);
                }
            }
            // This sits outside the visibility test, so it runs in state 3 even when the body is
            // off screen. The value passed is the negative of updateFrame's score formula.
            if (state == 3) {
                scene.collectOrDrawItem(g, x + 50, y + 37, -((scene.lives - 1) * 16 + scene.healTimer) * (3 - scene.deaths), 1, false);
            }
        }
    }
}
