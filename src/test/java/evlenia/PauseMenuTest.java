/*
 * Starts the base MIDlet with its loop stopped and enters play by FIRE, one frame and FIRE again.
 * Then it issues the scene's Menu command. That must pause into a menu headed Continue and remove
 * the command. FIRE must bring play back with a new Menu command.
 */
package evlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

import unnamed.GameCanvas2;
import unnamed.GameScene;

public class PauseMenuTest {
    @Test
    public void theMenuCommandOfTheBaseMidletPausesAndContinueResumes() throws Exception {
        CWNPMIDlet midlet = Host.start(CWNPMIDlet.class);
        GameScene game = midlet.game;
        GameCanvas2 canvas = (GameCanvas2) midlet.canvas;
        Host.stopLoop(game);
        int fire = Host.key(canvas, Canvas.FIRE);
        Host.press(canvas, fire);
        // The frame between the presses turns the first FIRE's state 1 into the goal screen, so
        // the second FIRE starts play.
        Host.frames(game, 1);
        Host.press(canvas, fire);
        assertEquals(0, game.state);

        Command menu = game.backCommand;
        assertEquals("Menu", menu.getLabel());
        canvas.commandAction(menu, canvas);
        assertEquals(Host.MENU, game.state);
        assertEquals("Continue", game.menuScreen.items.elementAt(0));
        assertNull(game.backCommand);
        Host.press(canvas, fire);
        assertEquals(0, game.state);
        assertEquals("Menu", game.backCommand.getLabel());
    }
}
