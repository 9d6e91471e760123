/*
 * Runs the frame loop for this scene and builds its level-dependent images and map layers. On each
 * pass, run calls update under this object's lock and repaints when update returns true. It then
 * plays any sound id held in pendingSoundId and waits out the rest of frameDelay. createImageSets
 * and initMapLayers choose resources by level, 0 to 3. The three draw methods paint a centred back
 * image, a row of bgImage copies and the backgroundMap layer at the camera position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import evlenia.CWNPMIDlet;
import evlenia.EvleniaMIDLetMIDP2;

public final class GameScene2 extends GameScene {
    public ImageSprite backgroundMap = null;
    public SpriteFrames bgImage = null;
    public int pendingSoundId = -1;

    public GameScene2(CWNPMIDlet m, Texts t) {
        super(m, t);
    }

    public final void run() {
        loadLevel();

        if (canvas != null) {
            canvas.repaint();
            canvas.serviceRepaints();
        }
        Thread current = Thread.currentThread();

        // The loop ends once thread no longer refers to the running thread or canvas becomes null.
        // Changing either field stops it.
        while ((current == thread) && (canvas != null)) {
            // Cleared at the start of every pass, so an id stored during a pass is played once,
            // after that frame.
            pendingSoundId = -1;

            try {
                long startTime = System.currentTimeMillis();
                boolean result = false;

                if (!paused) {
                    if (canvas.isShown()) {
                        // update holds this object's monitor, the same lock used by the frame
                        // wait.
                        synchronized (this) {
                            result = update();
                        }
                    } else {
                        // A hidden canvas sets paused, and this loop never clears it.
                        paused = true;
                    }

                    if (result && canvas.isShown()) {
                        canvas.repaint();
                        canvas.serviceRepaints();
                    }
                }

                if (pendingSoundId != -1) {
                    // Playback errors are swallowed so sound cannot stop the loop.
                    try {
                        ((EvleniaMIDLetMIDP2) midlet).startPlayer(pendingSoundId);
                    } catch (Exception e) {
                    }
                }

                long elapsed;
                // wait needs the monitor, so it sits in a synchronized block. With frameDelay 50
                // and 20 ms of work it waits 30 ms, and a notify on this object ends the wait
                // early.
                if ((elapsed = System.currentTimeMillis() - startTime) < frameDelay) {
                    synchronized (this) {
                        wait(frameDelay - elapsed);
                    }
                } else {
                    synchronized (this) {
                    }
                    // When a pass overruns frameDelay, the thread only yields before the next
                    // pass.
                    Thread.yield();
                }
            } catch (Exception e) {
                // Any exception is printed and the loop continues with the next pass.
                System.out.println("CWScene2D.run() Exception" + e.toString());
            }
        }
    }

    /**
     * Reads the view size from the canvas and gives only bgImage an image. Every other set is
     * created empty. Four of them are made only on the levels listed, so on other levels those
     * fields keep their earlier values. All exceptions are swallowed.
     */
    public final void createImageSets() {
        try {
            viewWidth = canvas.getWidth();
            viewHeight = canvas.getHeight();
            bgImage = new SpriteFrames();
            bgImage.loadImage("/BackgroundEx.png", 1, 1);
            foxImages = new SpriteFrames();
            digitImages = new SpriteFrames();
            skeletonImages = new SpriteFrames();
            itemImages = new SpriteFrames();
            if (level == 0 || level == 2 || level == 3) {
                fishImages = new SpriteFrames();
            }
            if (level == 0 || level == 3) {
                goldImages = new SpriteFrames();
            }
            if (level == 0) {
                crabImages = new SpriteFrames();
            }
            if (level == 1) {
                evleniaImages = new SpriteFrames();
            }
            if (level == 2 || level == 3) {
                arrowImages = new SpriteFrames();
            }
            heartImages = new SpriteFrames();
        } catch (Exception e) {
        }
    }

    /**
     * Loads the collision map, its tiles, the background and the front tile layer for the current
     * level, then the grass and shell sheets. level must be 0 to 3. Any other value leaves those
     * fields as they were, and setSheets then runs on the previous tileLayer.
     */
    public final void initMapLayers() {
        SpriteFrames frames;

        if (level == 0) {
            tileMap = new Gate("/Map01.bin", this);

            frames = new SpriteFrames();
            frames.loadImage("/ImgsMap01.png", 6, 3);
            tileMap.setTiles(frames);

            background = new Pickup("/Back.bin", skeletonImages);

            frames = new SpriteFrames();
            frames.loadImage("/Background.png", 1, 1);
            background.setIcon(frames);

            tileLayer = new BoardTiles("/Map01_f.bin", random, this);
        } else if (level == 1) {
            tileMap = new Gate("/Boss01.bin", this);

            frames = new SpriteFrames();
            frames.loadImage("/ImgsMap01.png", 6, 3);
            tileMap.setTiles(frames);

            background = new Pickup("/Back.bin", skeletonImages);
            frames = new SpriteFrames();
            frames.loadImage("/Background.png", 1, 1);
            background.setIcon(frames);

            tileLayer = new BoardTiles("/Boss01_f.bin", random, this);
        } else if (level == 2) {
            tileMap = new Gate("/Map02.bin", this);

            frames = new SpriteFrames();
            frames.loadImage("/ImgsMap02.png", 6, 3);
            tileMap.setTiles(frames);

            background = new Pickup("/Back.bin", skeletonImages);

            frames = new SpriteFrames();
            frames.loadImage("/Background2.png", 1, 1);
            background.setIcon(frames);

            tileLayer = new BoardTiles("/Map02_f.bin", random, this);
        } else if (level == 3) {
            tileMap = new Gate("/Map03.bin", this);

            frames = new SpriteFrames();
            frames.loadImage("/ImgsMap01.png", 6, 3);
            tileMap.setTiles(frames);
            // Only level 3's map wraps around horizontally.
            tileMap.wrapping = true;

            background = new Pickup("/Back.bin", skeletonImages);

            frames = new SpriteFrames();
            frames.loadImage("/Background.png", 1, 1);
            background.setIcon(frames);

            tileLayer = new BoardTiles("/Map03_f.bin", random, this);

        }

        SpriteFrames bushes = new SpriteFrames();
        bushes.loadImage("/Grass1.png", 3, 6);

        SpriteFrames decors = new SpriteFrames();
        decors.loadImage("/Grass2.png", 3, 5);

        SpriteFrames stones = new SpriteFrames();
        // Level 2 uses its own shell sheet, and every other level uses Shells.png.
        if (level == 2) {
            stones.loadImage("/Shells2.png", 3, 1);
        } else {
            stones.loadImage("/Shells.png", 3, 1);
        }
        tileLayer.setSheets(bushes, decors, stones);
        // The back layer always uses the first map's data and tile image, whatever the level.
        backgroundMap = new ImageSprite("/Map01_b.bin", this);
        backgroundMap.load("/ImgsMap01.png", 6, 3);
    }

    public final void drawBackground(Graphics g) {
        g.setColor(254, 254, 254);
        g.fillRect(0, 0, viewWidth, viewHeight);
        SpriteFrames bottomImage = new SpriteFrames();
        bottomImage.loadImage("/HelpBack.png", 1, 1);

        // Centres a 128-pixel square in the view, e.g. a view 176 wide gives x = 24.
        int x = (viewWidth - 128) / 2;
        int y = (viewHeight - 128) / 2;
        g.setClip(0, 0, viewWidth, viewHeight);
        bottomImage.drawFrame(g, x, y, 0, 0);
    }

    public final void drawExtras(Graphics g) {
        // Repeats bgImage every 144 pixels across the view, with its top at viewHeight -
        // viewHeight / 4 - 64. A view 208 high puts the top at 92.
        for (int x = 0; x < viewWidth; x += 144) {
            bgImage.drawFrame(g, x, viewHeight - (viewHeight / 4) - 64, 0, 0);
        }
    }

    public final void drawForeground(Graphics g) {
        // Leaves the clip covering the whole view for the back layer and whatever draws next.
        g.setClip(0, 0, viewWidth, viewHeight);
        // Skipped until initMapLayers has built backgroundMap.
        if (backgroundMap != null) {
            backgroundMap.paint(g, cameraX, cameraY, viewWidth, viewHeight);
        }
    }
}
