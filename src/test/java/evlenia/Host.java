package evlenia;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameCanvas2;
import unnamed.GameScene;
import unnamed.MainCanvas;

/**
 * Test harness: starts a MIDlet of this suite in MicroEmulator's headless host inside the test
 * JVM (its classes from the JVM's class path), and drives its scene by keys and frames.
 */
final class Host {
    static final int MENU = 2, MAIN_MENU = 4;

    /** Starts the MIDlet and waits until its scene shows a menu. */
    static CWNPMIDlet start(Class midletClass) throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", midletClass.getName()});
        CWNPMIDlet midlet = (CWNPMIDlet) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 200 && (midlet.game == null || midlet.game.menuScreen == null); i++) {
            Thread.sleep(50);
        }
        return midlet;
    }

    /** Ends the scene's frame loop without saving, so a test alone moves the game on. */
    static void stopLoop(GameScene game) throws InterruptedException {
        Thread loop = game.thread;
        game.thread = null;
        synchronized (game) {
            game.notifyAll();
        }
        if (loop != null) {
            loop.join(5000);
        }
    }

    /** The row and column of the first tile of that value, or null. */
    static int[] find(byte[][] tiles, int value) {
        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[0].length; col++) {
                if (tiles[row][col] == (byte) value) {
                    return new int[] {row, col};
                }
            }
        }
        return null;
    }

    /** Loads the level at the stage, arriving from lastLevel, as the goal screen does. */
    static void load(GameScene game, int level, int stage, int lastLevel) {
        game.level = level;
        game.stage = stage;
        game.lastLevel = lastLevel;
        game.fox = null;
        game.state = 1;
        game.loadLevel();
    }

    /** Asserts that the fox stands on the first marker of that value in the collision map. */
    static void assertOnMarker(GameScene game, int marker) {
        int[] at = find(game.tileMap.tiles, marker);
        Assert.assertNotNull("marker " + marker, at);
        Assert.assertEquals(at[1] * 16, game.fox.player.x);
        Assert.assertEquals(at[0] * 16 - 55, game.fox.player.y);
    }

    /** Puts the fox where it touches the item layer's tile at (row, col), standing still. */
    static void touch(GameScene game, int row, int col) {
        game.fox.player.x = col * 16 + 2;
        game.fox.player.y = (row + 1) * 16 - 55;
        game.fox.player.vx = 0;
        game.fox.player.vy = 0;
    }

    /** Runs frames until the condition holds, at most max; true if it came to hold. */
    static boolean until(GameScene game, BooleanSupplier condition, int max) {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
            frames(game, 1);
        }
        return condition.getAsBoolean();
    }

    /** Runs frames of the stopped scene as its loop would: an update, then a paint. */
    static void frames(GameScene game, int count) {
        Image image = Image.createImage(game.canvas.getWidth(), game.canvas.getHeight());
        for (int i = 0; i < count; i++) {
            synchronized (game) {
                game.update();
                game.paint(image.getGraphics());
            }
        }
    }

    /** Presses and releases a key on the canvas, as the phone does. */
    static void press(Canvas canvas, int keyCode) {
        down(canvas, keyCode);
        up(canvas, keyCode);
    }

    static void down(Canvas canvas, int keyCode) {
        if (canvas instanceof MainCanvas) {
            ((MainCanvas) canvas).keyPressed(keyCode);
        } else {
            ((GameCanvas2) canvas).keyPressed(keyCode);
        }
    }

    static void up(Canvas canvas, int keyCode) {
        if (canvas instanceof MainCanvas) {
            ((MainCanvas) canvas).keyReleased(keyCode);
        } else {
            ((GameCanvas2) canvas).keyReleased(keyCode);
        }
    }

    /** The key code of a game action (UP, DOWN, LEFT, RIGHT, FIRE) on this device. */
    static int key(Canvas canvas, int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    /** Paints the canvas into an image of its size and returns the colour of one pixel. */
    static int pixel(Canvas canvas, int x, int y) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Graphics g = image.getGraphics();
        if (canvas instanceof MainCanvas) {
            ((MainCanvas) canvas).paint(g);
        } else {
            ((GameCanvas2) canvas).paint(g);
        }
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
