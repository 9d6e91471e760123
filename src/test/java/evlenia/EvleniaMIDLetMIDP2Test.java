/*
 * Starts the MIDP-2 MIDlet once and drives its main menu by key presses on a MainCanvas. All tests
 * share that MIDlet and one Menu, so a test either sets the selection itself or walks to an item.
 * choose steps DOWN until the wanted index is selected and then presses FIRE. shown polls the
 * Display until a Form becomes current or stops being current. The tests cover the start state and
 * resume, the credits code, wrap-around of the selection, the high-score overlay, the sound
 * toggle, and the Instructions and About forms.
 */
package evlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameScene2;
import unnamed.MainCanvas;
import unnamed.Menu;

public class EvleniaMIDLetMIDP2Test {
    static CWNPMIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        // The field has the base CWNPMIDlet type, so the MIDP-2 players field below is reached by
        // a cast.
        midlet = Host.start(EvleniaMIDLetMIDP2.class);
    }

    @Test
    public void startsOnMainCanvasWithTheMainMenu() throws Exception {
        assertTrue(midlet.canvas instanceof MainCanvas);
        assertEquals(7, midlet.state);
        assertTrue(midlet.game instanceof GameScene2);
        assertEquals(Host.MAIN_MENU, midlet.game.state);
        assertEquals(Arrays.asList("New Game", "Instructions", "High Scores", "Sounds On", "About", "Quit"),
                midlet.game.menuScreen.items);

        // a resume shows the current screen again and keeps the loaded players
        Player[] players = ((EvleniaMIDLetMIDP2) midlet).players;
        midlet.startApp();
        assertSame(players, ((EvleniaMIDLetMIDP2) midlet).players);
        assertSame(midlet.canvas, Display.getDisplay(midlet).getCurrent());
    }

    @Test
    public void creditsCodeShowsTheCreditsInsteadOfTheScene() {
        // No fixed colour is assumed here. The pixel before the code, during the credits and after
        // key '1' are compared with each other instead.
        int scene = Host.pixel(midlet.canvas, 1, midlet.canvas.getHeight() - 2);
        for (int digit : new int[] {2, 2, 0, 3, 6, 6}) {
            Host.press(midlet.canvas, '0' + digit);
        }
        int credits = Host.pixel(midlet.canvas, 1, midlet.canvas.getHeight() - 2);
        Host.press(midlet.canvas, '1');
        assertNotEquals(scene, credits);
        assertEquals(scene, Host.pixel(midlet.canvas, 1, midlet.canvas.getHeight() - 2));
    }

    /** Moves the selection by DOWN presses to the item, then presses FIRE. */
    static void choose(int item) {
        Menu menu = midlet.game.menuScreen;
        // Stops after at most six DOWN presses, one per menu item. With wrap-around that visits
        // every item, so an index the selection never reaches cannot loop forever.
        for (int i = 0; i < 6 && menu.selected != item; i++) {
            Host.press(midlet.canvas, Host.key(midlet.canvas, Canvas.DOWN));
        }
        Host.press(midlet.canvas, Host.key(midlet.canvas, Canvas.FIRE));
    }

    static Displayable shown(boolean form) throws InterruptedException {
        Display display = Display.getDisplay(midlet);
        // Polls up to 100 times at 20 ms, about two seconds. Returns whatever is current when the
        // wait ends, whether or not it matched, so the caller's assertion reports a miss.
        for (int i = 0; i < 100 && (display.getCurrent() instanceof Form) != form; i++) {
            Thread.sleep(20);
        }
        return display.getCurrent();
    }

    @Test
    public void upAndDownMoveTheSelectionAndWrap() {
        Menu menu = midlet.game.menuScreen;
        // Starting at 0, UP wraps to the last index, 5. DOWN then wraps back to 0, and a second
        // DOWN gives 1.
        menu.selected = 0;
        Host.press(midlet.canvas, Host.key(midlet.canvas, Canvas.UP));
        assertEquals(5, menu.selected);
        Host.press(midlet.canvas, Host.key(midlet.canvas, Canvas.DOWN));
        assertEquals(0, menu.selected);
        Host.press(midlet.canvas, Host.key(midlet.canvas, Canvas.DOWN));
        assertEquals(1, menu.selected);
    }

    @Test
    public void highScoresOpenTheOverlayAndAnyKeyClosesIt() {
        choose(2);
        assertTrue(midlet.game.menuScreen.showingInfo);
        // '5' is any key other than FIRE. Closing the overlay must leave the selection on High
        // Scores, index 2.
        Host.press(midlet.canvas, '5');
        assertFalse(midlet.game.menuScreen.showingInfo);
        assertEquals(2, midlet.game.menuScreen.selected);
    }

    @Test
    public void soundsRelabelTheItemAndFlipSoundOn() {
        // The label names the opposite of the current soundOn. For example, if on is true,
        // choosing turns sound off and the item reads "Sounds On". The second choose restores the
        // original setting for the other tests.
        boolean on = midlet.game.soundOn;
        choose(3);
        assertEquals(!on, midlet.game.soundOn);
        assertEquals(on ? "Sounds On" : "Sounds Off", midlet.game.menuScreen.items.elementAt(3));
        choose(3);
        assertEquals(on, midlet.game.soundOn);
    }

    @Test
    public void instructionsAndAboutShowTheirFormAndBackReturnsToTheCanvas() throws Exception {
        for (int item : new int[] {1, 4}) {
            choose(item);
            Displayable form = shown(true);
            assertTrue(form instanceof Form);
            assertEquals(item == 1 ? "Instructions" : "About", form.getTitle());
            // Calls the menu screen's commandAction with a null command and the form as source,
            // which must make the canvas current again.
            midlet.game.menuScreen.commandAction(null, form);
            assertSame(midlet.canvas, shown(false));
        }
    }
}
