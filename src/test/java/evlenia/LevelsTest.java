package evlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameScene;

public class LevelsTest {
    static CWNPMIDlet midlet;
    static GameScene game;
    static Canvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Host.start(EvleniaMIDLetMIDP2.class);
        game = midlet.game;
        canvas = midlet.canvas;
        Host.stopLoop(game);
    }

    @Test
    public void newGameShowsTheGoalLoadsLevel0AndFireStartsPlay() {
        game.state = Host.MAIN_MENU;
        game.menuScreen.selected = 0;
        Host.press(canvas, Host.key(canvas, Canvas.FIRE));
        assertEquals(1, game.state);

        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        game.paint(image.getGraphics());
        int[] goalText = new int[canvas.getWidth() * 20];
        image.getRGB(goalText, 0, canvas.getWidth(), 0, 20, canvas.getWidth(), 20);
        int blue = 0;
        for (int rgb : goalText) {
            blue += (rgb & 0xffffff) == 0x0000ff ? 1 : 0;
        }
        assertTrue("goal text drawn", blue > 0);
        assertEquals(5, game.state);
        assertEquals(0, game.level);
        Host.assertOnMarker(game, -108);

        Host.press(canvas, Host.key(canvas, Canvas.FIRE));
        assertEquals(0, game.state);
    }

    @Test
    public void eachStageLoadsWithTheFoxOnItsMarkerAndTheTileItNeeds() {
        // stage: level, the level it arrives from, its marker, a collision tile and an item tile
        // it needs (0: none)
        int[][] stages = {
            {0, -1, -108, 0, 0}, {0, -1, -108, 0, 18}, {0, -1, -108, 0x13, 21},
            {1, 0, -108, 0, 0}, {1, 0, -108, 0, 0}, {1, 0, -108, 0x13, 22},
            {0, 1, -107, 0, 19}, {0, 1, -107, 0, 20}, {0, 1, -107, 0, 18}, {0, 1, -107, 0x13, 21},
            {1, 0, -108, 0, 0}, {1, 0, -108, 22, 21},
            {2, 1, -108, 0, 25}, {2, 1, -108, 0x13, 23}, {2, 1, -108, 0, 19}, {2, 1, -108, 0, 24},
            {2, 1, -108, 0x17, 21},
            {3, 2, -108, 0, 0},
        };
        for (int stage = 0; stage < stages.length; stage++) {
            int[] s = stages[stage];
            game.stage = stage;
            game.level = s[0];
            game.lastLevel = s[1];
            game.world = null;
            game.state = 1;
            game.loadLevel();
            String at = "stage " + stage;
            assertEquals(at, 5, game.state);
            Host.assertOnMarker(game, s[2]);
            if (s[3] != 0) {
                assertNotNull(at, Host.find(game.tileMap.tiles, s[3]));
            }
            if (s[4] != 0) {
                assertNotNull(at, Host.find(game.tileLayer.tiles, s[4]));
            }
            assertNotNull(at + " loaded to the end", game.heartImages.image);
            if (s[0] == 0) {
                assertEquals(at, 10, game.crabs.size());
            } else if (s[0] == 1) {
                assertEquals(at, stage >= 10 ? 2 : 1, game.bosses.size());
            }
        }
        assertTrue(game.tileMap.wrapping);
    }

    @Test
    public void theFoxSwimsAndStopsAtRock() {
        game.stage = 0;
        game.level = 0;
        game.lastLevel = -1;
        game.world = null;
        game.state = 1;
        game.loadLevel();
        game.state = 0;
        game.fishes.removeAllElements();
        int left = Host.key(canvas, Canvas.LEFT);
        Host.press(canvas, left);
        assertEquals(48, game.world.player.x);
        Host.down(canvas, left);
        Host.frames(game, 30);
        Host.up(canvas, left);
        assertEquals(16, game.world.player.x);
        assertTrue("the camera leads left", game.scrollOffset < 0);

        int down = Host.key(canvas, Canvas.DOWN);
        Host.down(canvas, down);
        Host.frames(game, 30);
        Host.up(canvas, down);
        int feet = game.world.player.y + 55;
        assertTrue("on the floor: " + feet, feet <= 13 * 16 && feet > 12 * 16);
        assertEquals(16, game.world.player.x);
    }
}
