package evlenia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
