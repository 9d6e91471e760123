package evlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameScene2;
import unnamed.MainCanvas;

public class EvleniaMIDLetMIDP2Test {
    static CWNPMIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Host.start(EvleniaMIDLetMIDP2.class);
    }

    @Test
    public void startsOnMainCanvasWithTheMainMenu() {
        assertTrue(midlet.canvas instanceof MainCanvas);
        assertEquals(7, midlet.state);
        assertTrue(midlet.game instanceof GameScene2);
        assertEquals(Host.MAIN_MENU, midlet.game.state);
        assertEquals(Arrays.asList("New Game", "Instructions", "High Scores", "Sounds On", "About", "Quit"),
                midlet.game.menuScreen.items);
    }

    @Test
    public void creditsCodeShowsTheCreditsInsteadOfTheScene() {
        int scene = Host.pixel(midlet.canvas, 1, midlet.canvas.getHeight() - 2);
        for (int digit : new int[] {2, 2, 0, 3, 6, 6}) {
            Host.press(midlet.canvas, '0' + digit);
        }
        int credits = Host.pixel(midlet.canvas, 1, midlet.canvas.getHeight() - 2);
        Host.press(midlet.canvas, '1');
        assertNotEquals(scene, credits);
        assertEquals(scene, Host.pixel(midlet.canvas, 1, midlet.canvas.getHeight() - 2));
    }
}
