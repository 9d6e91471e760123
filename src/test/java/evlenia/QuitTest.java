package evlenia;

import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
    @Test
    public void quitEndsTheMidlet() throws Exception {
        CWNPMIDlet midlet = Host.start(CWNPMIDlet.class);
        midlet.game.menuScreen.selected = 5;
        Host.press(midlet.canvas, Host.key(midlet.canvas, Canvas.FIRE));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
