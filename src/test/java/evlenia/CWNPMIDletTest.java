/*
 * Starts the base MIDlet once for the whole class. Checks that it opens on a GameCanvas2 whose
 * GameScene is in the main menu with six items. Checks that the six-digit credits code turns one
 * pixel near the bottom-left corner to 0xfefefe, and that the next key brings the scene back.
 */
package evlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameCanvas2;
import unnamed.GameScene;

public class CWNPMIDletTest {
    static CWNPMIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Host.start(CWNPMIDlet.class);
    }

    @Test
    public void startsOnGameCanvas2WithTheMainMenu() {
        assertTrue(midlet.canvas instanceof GameCanvas2);
        assertSame(GameScene.class, midlet.game.getClass());
        assertEquals(Host.MAIN_MENU, midlet.game.state);
        assertEquals(6, midlet.game.menuScreen.items.size());
    }

    @Test
    public void creditsCodeShowsTheCreditsInsteadOfTheScene() {
        // Each digit is sent as its character key code, '0' plus the digit, so 2 becomes the code
        // of '2'.
        for (int digit : new int[] {2, 2, 0, 3, 6, 6}) {
            Host.press(midlet.canvas, '0' + digit);
        }
        assertEquals(0xfefefe, Host.pixel(midlet.canvas, 1, midlet.canvas.getHeight() - 2));
        Host.press(midlet.canvas, '1');
        assertNotEquals(0xfefefe, Host.pixel(midlet.canvas, 1, midlet.canvas.getHeight() - 2));
    }
}
