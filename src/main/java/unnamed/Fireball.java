/*
 * Moves one horizontal projectile and draws it. start places it and sets state 1 (flying). update
 * moves the Body through the TileMap, then changes state in one of three ways. A hit reported by
 * scene.applyDamage ends it (state 0). Any tile flag turns it to state 3. Once damping stops it,
 * it falls in state 2. States 2 and 3 last timer calls before returning to 0, and paint draws
 * nothing in state 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Fireball {
    public int state = 0;
    public Body body = null;
    public TileMap map = null;
    public SpriteSheet sprite = null;
    public GameScene scene = null;
    public int maxTime = 60;
    /**
     * Initialised from maxTime, which must stay declared above it. start resets it to maxTime /
     * scene.speed, e.g. 30 at speed 2.
     */
    public int timer = maxTime;
    public int direction = 0;

    public Fireball() {
        body = new Body();
    }

    public final void start(int x, int y, TileMap tmap, int dir, SpriteSheet sheet, GameScene cw) {
        body.x = x;
        body.y = y;
        body.width = sheet.frameWidth;
        body.height = sheet.frameHeight;
        map = tmap;
        scene = cw;
        sprite = sheet;
        timer = maxTime / scene.speed;
        state = 1;
        direction = dir;
        body.setVxAndClamp(direction * 7 * scene.speed);
        // moveBody takes accelX off vx on each call until vx reaches 0, which is what moves update
        // into state 2.
        body.setAccel(5 * scene.speed, 0);
    }

    public final boolean update() {
        if (map != null) {
            map.moveBody(body);
        }
        if (state == 1) {
            if (scene.applyDamage(direction, body.x, body.y, body.width, body.height, 1)) {
                state = 0;
            } else if (body.flags != 0) {
                state = 3;
            } else if (body.getVx() == 0) {
                state = 2;
                body.setVy(2 * scene.speed);
            }
        } else if (state == 2 || state == 3) {
            // The countdown only starts after flight ends, so time spent in state 1 is not limited
            // by timer.
            timer--;
            if (timer <= 0) {
                state = 0;
            }
        }
        return true;
    }

    public final void paint(Graphics g, int vx, int vy, int width, int height) {
        if (g != null) {
            vx = body.x - vx;
            vy = body.y - vy;
            if (vx < width && vx + body.width > 0 && vy < height && vy + body.height > 0) {
                // Flying and falling draw three frames side by side from body.x, using row 0 for
                // direction 1 and row 1 otherwise. Culling uses the body box, which is only one
                // frame wide.
                if (state == 1 || state == 2) {
                    if (direction == 1) {
                        sprite.drawFrame(g, vx, vy, 0, 0);
                        vx += sprite.frameWidth;
                        sprite.drawFrame(g, vx, vy, 1, 0);
                        vx += sprite.frameWidth;
                        sprite.drawFrame(g, vx, vy, 2, 0);
                        return;
                    } else {
                        sprite.drawFrame(g, vx, vy, 0, 1);
                        vx += sprite.frameWidth;
                        sprite.drawFrame(g, vx, vy, 1, 1);
                        vx += sprite.frameWidth;
                        sprite.drawFrame(g, vx, vy, 2, 1);
                        return;
                    }
                } else if (state == 3) {
                    if (direction == 1) {
                        sprite.drawFrame(g, vx, vy, 0, 0);
                        vx += sprite.frameWidth;
                        sprite.drawFrame(g, vx, vy, 1, 0);
                        return;
                    } else {
                        // For any direction other than 1, the two-frame pose starts one frame left
                        // of body.x.
                        vx -= sprite.frameWidth;
                        sprite.drawFrame(g, vx, vy, 1, 1);
                        vx += sprite.frameWidth;
                        sprite.drawFrame(g, vx, vy, 2, 1);
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }
}
