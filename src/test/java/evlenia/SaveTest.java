/*
 * Quitting from the pause menu must save the game. The next start of the base MIDlet must offer
 * Continue and restore the level, lives and sound. The score and stage come from the checkpoint,
 * not from the moment of quitting: quitting at level 2 stage 14 with 135 points resumes at stage
 * 12 with 120.
 */
package evlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.GameScene;

public class SaveTest {
    @Test
    public void quitSavesTheGameAndTheNextStartContinuesItAtItsCheckpoint() throws Exception {
        CWNPMIDlet midlet = Host.start(CWNPMIDlet.class);
        GameScene game = midlet.game;
        Host.stopLoop(game);
        game.score = 120;
        // The score is 120 before loading and 135 after, so the assertions can tell which score
        // was saved.
        Host.load(game, 2, 14, 1);
        game.state = 0;
        game.score = 135;
        game.lives = 2;
        game.soundOn = true;

        Host.press(midlet.canvas, -7);
        assertEquals(Host.MENU, game.state);
        // Choosing item 5 of the pause menu ends this MIDlet, so the current MIDlet is no longer
        // the same object.
        game.menuScreen.selected = 5;
        Host.press(midlet.canvas, Host.key(midlet.canvas, Canvas.FIRE));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

        midlet = Host.start(CWNPMIDlet.class);
        game = midlet.game;
        Host.stopLoop(game);
        assertEquals(Host.MENU, game.state);
        assertEquals("Continue", game.menuScreen.items.elementAt(0));
        Host.press(midlet.canvas, Host.key(midlet.canvas, Canvas.FIRE));
        assertEquals(0, game.state);
        assertEquals(2, game.level);
        assertEquals(12, game.stage);
        assertEquals(120, game.score);
        assertEquals(2, game.lives);
        assertTrue(game.soundOn);
        // The fox stands as Host places it on a marker at row 10, column 3.
        assertEquals(3 * 16, game.fox.player.x);
        assertEquals(10 * 16 - 55, game.fox.player.y);
    }
}
