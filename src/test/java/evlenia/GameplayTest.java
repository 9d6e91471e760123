/*
 * Stops the scene's own loop in setup, so update and paint run only when Host.frames is called and
 * every frame count is exact. All tests share one scene. play resets the seed, score, lives,
 * deaths and heal timer, loads a stage and presses FIRE, so each test starts in play whatever ran
 * before it. The states seen are 1 after New Game or a stage change, 5 on the goal screen, 0 in
 * play, 3 after a death, 6 when the game is complete, and Host.MENU or Host.MAIN_MENU in the
 * menus.
 */
package evlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Body;
import unnamed.Enemy;
import unnamed.GameScene;
import unnamed.Menu;
import unnamed.Monster;
import unnamed.TileMap;
import unnamed.Walker;

/**
 * New game, the levels and the gameplay jobs, driven by keys and frames through the MIDP-2 MIDlet's
 * own scene.
 */
public class GameplayTest {
    /**
     * Shared by every test. Tests that change lists, the random generator or the menu either
     * restore them or rely on play to reset the scene.
     */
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

    /** Loads the level at the stage, arriving from lastLevel, and starts play with FIRE. */
    static void play(int level, int stage, int lastLevel) {
        // Seeding with level * 100 + stage makes the random rolls of each stage repeat from run to
        // run. For example, level 2 stage 13 uses seed 213.
        game.random.setSeed(level * 100 + stage);
        game.score = 0;
        game.lives = 3;
        game.deaths = 0;
        game.healTimer = 0;
        // Host.load sets level, stage and lastLevel, clears the fox and runs loadLevel. That
        // leaves state 5 with the fox on its marker, and the FIRE below moves it to 0.
        Host.load(game, level, stage, lastLevel);
        fire();
        assertEquals(0, game.state);
    }

    static void fire() {
        Host.press(canvas, Host.key(canvas, Canvas.FIRE));
    }

    /** Touches the item tile, presses FIRE once the fox feels it, and waits for the next stage. */
    static void use(int tile) {
        // The item is looked up in the item layer, tileLayer, not in the collision map, tileMap.
        int[] at = Host.find(game.tileLayer.tiles, tile);
        assertNotNull("tile " + tile, at);
        Host.touch(game, at[0], at[1]);
        // The stage is read first so the wait below can tell when it changes. The fox gets 20
        // frames to register the touch, and the stage gets 60 frames to move on.
        int stage = game.stage;
        assertTrue(Host.until(game, () -> game.fox.collided, 20));
        fire();
        assertTrue("stage after tile " + tile, Host.until(game, () -> game.stage != stage, 60));
        // As in the crab test, a stage change sets state 1 and one more frame shows the goal
        // screen. The second FIRE starts play on the new stage.
        Host.frames(game, 1);
        fire();
    }

    @Test
    public void newGameShowsTheGoalLoadsLevel0AndFireStartsPlay() {
        game.state = Host.MAIN_MENU;
        // A new Menu replaces whatever an earlier test left there, so its pause menu or selection
        // does not decide what FIRE picks.
        game.menuScreen = new Menu(game, midlet.texts, 0);
        fire();
        assertEquals(1, game.state);

        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // Painting this one frame moves state 1 on to 5 with level 0 loaded, as the assertions
        // below require.
        game.paint(image.getGraphics());
        // Scans the top 20 rows of the painted frame for pure blue, with alpha masked off. Any
        // such pixel counts as drawn goal text.
        int[] goalText = new int[canvas.getWidth() * 20];
        image.getRGB(goalText, 0, canvas.getWidth(), 0, 20, canvas.getWidth(), 20);
        int blue = 0;
        for (int rgb : goalText) {
            blue += (rgb & 0xffffff) == 0x0000ff ? 1 : 0;
        }
        assertTrue("goal text drawn", blue > 0);
        assertEquals(5, game.state);
        assertEquals(0, game.level);
        // Level 0 puts the fox on marker -107 when it arrives from level 1, and on -108 otherwise,
        // as the table in the next test shows.
        Host.assertOnMarker(game, -108);

        fire();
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
        // The row index is the stage number. For example, stage 11 is {1, 0, -108, 22, 21}: level
        // 1 entered from level 0, marker -108, collision tile 22 and item tile 21.
        for (int stage = 0; stage < stages.length; stage++) {
            int[] s = stages[stage];
            Host.load(game, s[0], stage, s[1]);
            String at = "stage " + stage;
            assertEquals(at, 5, game.state);
            Host.assertOnMarker(game, s[2]);
            // A zero in either tile column skips that check.
            if (s[3] != 0) {
                assertNotNull(at, Host.find(game.tileMap.tiles, s[3]));
            }
            if (s[4] != 0) {
                assertNotNull(at, Host.find(game.tileLayer.tiles, s[4]));
            }
            // A set heart image shows that loading ran all the way to its last step.
            assertNotNull(at + " loaded to the end", game.heartImages.image);
            if (s[0] == 0) {
                // Level 0 always holds 10 crabs. Level 1 holds one boss before stage 10 and two
                // from stage 10 on.
                assertEquals(at, 10, game.crabs.size());
            } else if (s[0] == 1) {
                assertEquals(at, stage >= 10 ? 2 : 1, game.bosses.size());
            }
        }
        // The last row loaded is level 3, stage 17, and its map must wrap.
        assertTrue(game.tileMap.wrapping);
        assertEquals("a map 128 columns wide", 128, new TileMap("/Wide.bin").tiles[0].length);
    }

    @Test
    public void theFoxSwimsAndStopsAtRock() {
        play(0, 0, -1);
        // With no fish, nothing can catch or block the fox during the movement checks.
        game.fishes.removeAllElements();
        int left = Host.key(canvas, Canvas.LEFT);
        Host.press(canvas, left);
        // One press and release moves the fox to x 48. Holding LEFT for 30 frames then stops it at
        // 16, one tile from the left edge of the map.
        assertEquals(48, game.fox.player.x);
        Host.down(canvas, left);
        Host.frames(game, 30);
        Host.up(canvas, left);
        assertEquals(16, game.fox.player.x);
        assertTrue("the camera leads left", game.scrollOffset < 0);

        // a body at two tiles a frame stops at a wall one tile thick, where the fox swam
        Body body = new Body();
        body.x = 48;
        body.y = game.fox.player.y;
        body.width = 24;
        body.height = 16;
        body.setVxAndClamp(-32);
        // Both rows get tile 1, because a body 16 pixels tall spans two rows when its y is not a
        // multiple of 16. moveBody must treat that tile as a wall.
        game.tileMap.tiles[body.y / 16][2] = 1;
        game.tileMap.tiles[body.y / 16 + 1][2] = 1;
        game.tileMap.moveBody(body);
        // Moving 32 pixels left from x 48 would cross column 2, pixels 32 to 47, so the body must
        // stay flush at 48.
        assertEquals(48, body.x);

        int down = Host.key(canvas, Canvas.DOWN);
        Host.down(canvas, down);
        Host.frames(game, 30);
        Host.up(canvas, down);
        // The feet are 55 pixels below player.y, the same offset Host uses for markers. The check
        // accepts any point in row 12, pixels 193 to 208. Swimming down must not change x.
        int feet = game.fox.player.y + 55;
        assertTrue("on the floor: " + feet, feet <= 13 * 16 && feet > 12 * 16);
        assertEquals(16, game.fox.player.x);
    }
    @Test
    public void goldFromACrabRaisesTheScoreAndFiftyEndsStage0() {
        play(0, 0, -1);
        game.fishes.removeAllElements();
        // Only this first crab is kept, and no fish, so nothing else can change the score or the
        // fish count in the next frame.
        Monster crab = (Monster) game.crabs.elementAt(0);
        game.crabs.removeAllElements();
        game.crabs.addElement(crab);
        int fishes = game.fishes.size();
        // the crab has brought gold of value 3 up under the fox and goes down again
        crab.targetX = game.fox.player.x - 16;
        crab.floorY = 12 * 16;
        crab.posY = crab.floorY + 1;
        crab.speedY = 1;
        crab.frame = 1;
        game.score = 40;
        Host.frames(game, 1);
        // With frame 1 the score goes from 40 to 43, and frame becomes -3 while the crab sinks.
        // The total stays under 50, so the stage does not change.
        assertEquals(43, game.score);
        assertEquals(-3, crab.frame);
        assertEquals(0, game.stage);

        // With frame 2 the score goes from 48 to 53, passing 50 in the same frame. That ends stage
        // 0: stage 1, state 1 and one more fish.
        crab.posY = crab.floorY + 1;
        crab.frame = 2;
        game.score = 48;
        Host.frames(game, 1);
        assertEquals(53, game.score);
        assertEquals(fishes + 1, game.fishes.size());
        assertEquals(1, game.stage);
        assertEquals(1, game.state);
        Host.frames(game, 1);
        assertEquals("goal screen, then press FIRE", 5, game.state);

        // a roll at the right edge of the map still puts the crab on one of its columns
        int mapWidth = game.tileMap.getPixelWidth();
        Random random = game.random;
        // This Random always rolls mapWidth - 1 from nextInt(), the roll nearest the right edge.
        // Even then, respawn must put the crab's centre inside the map. The seeded generator is
        // put back afterwards for later frames.
        game.random = new Random() {
            public int nextInt() {
                return mapWidth - 1;
            }
        };
        crab.respawn();
        game.random = random;
        assertTrue(crab.targetX + crab.width / 2 < mapWidth);
    }

    @Test
    public void aFishHoldsTheFoxUntilABiteFreesIt() {
        play(0, 1, -1);
        game.fishes.removeAllElements();
        Host.frames(game, 1);
        Walker fish = new Walker(game);
        // in front of the fox, facing it, where a chase of one cooldown ends still in front
        fish.spawn(game.fox.player.x + 67, game.fox.player.y - 9, 1, 1, false, 0);
        fish.facing = 1;
        game.fishes.addElement(fish);
        assertTrue("caught", Host.until(game, () -> game.fox.heldFish == fish, 30));
        // Being held sets the fish to state 3 and starts healTimer, which must then count down
        // within 10 frames.
        assertEquals(3, fish.state);
        int timer = game.healTimer;
        assertTrue(timer > 0);
        assertTrue("the damage timer runs", Host.until(game, () -> game.healTimer < timer, 10));

        // FIRE makes the fox bite. Being bitten frees the fox: heldFish becomes null and the fish
        // goes to state 1. Five more frames check that it does not catch the fox again at once.
        fire();
        assertTrue("bitten free", Host.until(game, () -> game.fox.heldFish == null, 30));
        assertEquals(1, fish.state);
        Host.frames(game, 5);
        assertNull(game.fox.heldFish);

        // a fish far behind a fox facing left comes back beside the view
        Host.press(canvas, Host.key(canvas, Canvas.LEFT));
        assertEquals(1, game.fox.facing);
        // The fish is put back in state 0 and placed 1000 pixels right of the camera. Within 10
        // frames it must overlap the view widened by 64 pixels on every side.
        fish.state = 0;
        fish.body.x = game.cameraX + 1000;
        assertTrue(Host.until(game, () -> fish.overlapsRect(game.cameraX - 64, game.cameraY - 64,
                game.viewWidth + 128, game.viewHeight + 128), 10));
    }

    @Test
    public void targetsMoveTheStageOnWhenTouchedWithFire() {
        play(0, 1, -1);
        // Tile 18 at stage 1 leaves -110 in the item layer at row 12, column 10. Tile 23, planted
        // at level 1 stage 4, must vanish once used.
        use(18);
        assertEquals(-110, game.tileLayer.tiles[12][10]);

        play(1, 4, 0);
        game.tileLayer.tiles[12][12] = 23;
        use(23);
        assertEquals(0, game.tileLayer.tiles[12][12]);

        play(0, 6, 1);
        // Tile 19 at stage 6 clears the collision map in a 5 by 5 square centred on it. Three rows
        // below, the tile must read 3.
        int[] dynamite = Host.find(game.tileLayer.tiles, 19);
        use(19);
        for (int row = dynamite[0] - 2; row <= dynamite[0] + 2; row++) {
            for (int col = dynamite[1] - 2; col <= dynamite[1] + 2; col++) {
                assertEquals("blast " + row + "," + col, 0, game.tileMap.tiles[row][col]);
            }
        }
        assertEquals("the rock below loses its top edge", 3,
                game.tileMap.tiles[dynamite[0] + 3][dynamite[1]]);

        play(0, 7, 1);
        use(20);
        // Tile 20 at stage 7 moves play on to stage 8. Tile 25 at level 2 stage 12 turns on
        // canAttack and moves play on to stage 13.
        assertEquals(8, game.stage);

        play(2, 12, 1);
        assertFalse(game.fox.canAttack);
        use(25);
        assertTrue(game.fox.canAttack);
        assertEquals(13, game.stage);
    }

    @Test
    public void theWallBesideTheDynamiteHides24UntilTheBlast() {
        play(2, 14, 1);
        // Tile 24 is located before the blast. Its collision cell must read 0 afterwards, and the
        // fox placed next to it must feel it and move play on to stage 16.
        int[] hidden = Host.find(game.tileLayer.tiles, 24);
        use(19);
        assertEquals(15, game.stage);
        assertEquals(0, game.tileMap.tiles[hidden[0]][hidden[1]]);
        game.fox.player.x = hidden[1] * 16 - 2;
        game.fox.player.y = hidden[0] * 16 - 20;
        assertTrue(Host.until(game, () -> game.fox.collided, 20));
        fire();
        assertTrue(Host.until(game, () -> game.stage == 16, 60));
    }

    @Test
    public void aDoorSlidesOpenOnlyAtItsStage() {
        // Stages 1 and 2 both have a 0x13 door. The fox stands at row 12, four columns left of the
        // door, for 150 frames. Only at stage 2 must every cell from the door's top row down to
        // row 12 be cleared.
        for (int stage = 1; stage <= 2; stage++) {
            play(0, stage, -1);
            int[] door = Host.find(game.tileMap.tiles, 0x13);
            Host.touch(game, 12, door[1] - 4);
            Host.frames(game, 150);
            for (int row = door[0]; row <= 12; row++) {
                assertEquals("stage " + stage + " row " + row, stage == 2 ? 0 : 0x13,
                        game.tileMap.tiles[row][door[1]]);
            }
        }
    }

    @Test
    public void exitsChangeTheLevelAndTheFoxArrivesOnTheMatchingMarker() {
        // Exit 21 at level 0 stage 2 leads to level 1 stage 3 and marker -108. Exit 22 at level 1
        // stage 5 leads back to level 0 stage 6 and marker -107.
        play(0, 2, -1);
        int[] exit = Host.find(game.tileLayer.tiles, 21);
        Host.touch(game, 12, exit[1]);
        assertTrue(Host.until(game, () -> game.level == 1, 20));
        assertEquals(3, game.stage);
        Host.frames(game, 1);
        Host.assertOnMarker(game, -108);

        play(1, 5, 0);
        exit = Host.find(game.tileLayer.tiles, 22);
        Host.touch(game, 12, exit[1]);
        assertTrue(Host.until(game, () -> game.level == 0, 20));
        assertEquals(6, game.stage);
        Host.frames(game, 1);
        Host.assertOnMarker(game, -107);
    }

    @Test
    public void bitesBringTheBossDownAndItsDeathPaysAndDropsTheDetonator() {
        play(1, 3, 0);
        Enemy boss = (Enemy) game.bosses.elementAt(0);
        // Three health points need three bites. Each pass of the loop allows 40 frames for the
        // boss's health to drop by one.
        boss.health = 3;
        game.score = 100;
        while (boss.health > 0) {
            int health = boss.health;
            assertTrue("boss health " + health, Host.until(game, () -> {
                // the fox bites at the boss's head whenever it is not biting already
                if (game.fox.state != 4) {
                    // The fox is placed 10 pixels left of and 20 pixels above the boss, with
                    // facing 2, the same facing that fires an arrow at a fish to the right in the
                    // harpoon test.
                    game.fox.facing = 2;
                    game.fox.player.x = boss.body.x - 10;
                    game.fox.player.y = boss.body.y - 20;
                    fire();
                }
                return boss.health < health;
            }, 40));
        }
        assertEquals(3, boss.state);
        // With the fox at x 40, up to 400 frames are allowed for the boss to go from state 3 to
        // state 4.
        game.fox.player.x = 40;
        assertTrue(Host.until(game, () -> boss.state == 4, 400));
        // For example, with lives 3, healTimer 0 and deaths 0, the award is (2 * 16 + 0) * 3 = 96,
        // so the score becomes 196.
        int award = ((game.lives - 1) * 16 + game.healTimer) * (3 - game.deaths);
        assertEquals(100 + award, game.score);
        assertEquals(4, game.stage);
        assertNotNull(Host.find(game.tileLayer.tiles, 23));
    }

    @Test
    public void drillsMoveAtStage11AndHurt() {
        for (int stage = 10; stage <= 11; stage++) {
            play(1, stage, 0);
            // With bosses set to null, only the drills act. The fox is placed 4 pixels left of
            // drill tile 22 at y 150. After 20 frames, only at stage 11 must row 12 in the drill's
            // column be empty and the fox hurt, either with healTimer running or a life lost.
            game.bosses = null;
            int[] drill = Host.find(game.tileMap.tiles, 22);
            game.fox.player.x = drill[1] * 16 - 4;
            game.fox.player.y = 150;
            Host.frames(game, 20);
            boolean moved = game.tileMap.tiles[12][drill[1]] == 0;
            assertEquals("stage " + stage, stage == 11, moved);
            assertEquals("stage " + stage, stage == 11, game.healTimer > 0 || game.lives < 3);
        }
    }

    @Test
    public void anArrowFromTheHarpoonBlastsTheMapAroundAnItemFish() {
        play(2, 13, 1);
        // canAttack is forced on so that FIRE launches an arrow. The fish stands still 9 columns
        // right of the fox, in row 11 at column 24, carrying an item.
        game.fox.canAttack = true;
        game.fishes.removeAllElements();
        game.fox.player.x = 15 * 16;
        game.fox.player.y = 11 * 16 - 7;
        Host.frames(game, 1);
        Walker fish = new Walker(game);
        fish.spawn(24 * 16, 11 * 16 + 4, 1, 1, false, 0);
        fish.body.vx = 0;
        fish.body.vy = 0;
        fish.hasItem = true;
        game.fishes.addElement(fish);
        game.fox.facing = 2;
        fire();
        assertTrue("arrow launched", Host.until(game, () -> game.arrows.size() == 1, 20));
        assertTrue("fish hit", Host.until(game, () -> fish.state == 1, 40));
        // The hit leaves -109 in the item layer at the fish's cell. It also clears collision row
        // 11 for two columns on each side, columns 22 to 26.
        assertEquals(-109, game.tileLayer.tiles[11][24]);
        for (int col = 22; col <= 26; col++) {
            assertEquals("col " + col, 0, game.tileMap.tiles[11][col]);
        }
    }

    @Test
    public void passingX10000OnTheLastLevelCompletesTheGameAndKeepsTheBestScore() {
        // Level 3 starts with canAttack already set. From x 9990, holding RIGHT must reach state 6
        // within 40 frames. The best score of 50 must then become the score of that moment, at
        // least 290.
        play(3, 17, 2);
        assertTrue(game.fox.canAttack);
        game.fishes.removeAllElements();
        game.bestScore = 50;
        game.score = 300;
        game.fox.player.x = 9990;
        int right = Host.key(canvas, Canvas.RIGHT);
        Host.press(canvas, right);
        Host.down(canvas, right);
        assertTrue(Host.until(game, () -> game.state == 6, 40));
        Host.up(canvas, right);
        Host.frames(game, 1);
        assertTrue(game.bestScore >= 290);
        assertEquals(game.score, game.bestScore);
    }

    @Test
    public void deathRollsBackToTheCheckpointAndTheThirdEndsTheGame() {
        // Zero lives ends the life within 5 frames: state 3, one death, stage rolled back to 6 and
        // no fox. Key -7 opens the pause menu, FIRE continues, and one frame reloads stage 6 with
        // the fox on marker -107.
        play(0, 8, 1);
        game.lives = 0;
        assertTrue(Host.until(game, () -> game.state == 3, 5));
        assertEquals(1, game.deaths);
        assertEquals(6, game.stage);
        assertNull(game.fox);
        Host.press(canvas, -7);
        assertEquals(Host.MENU, game.state);
        fire();
        Host.frames(game, 1);
        assertEquals(5, game.state);
        Host.assertOnMarker(game, -107);

        fire();
        // With deaths preset to 2, the next death is the third. The stage returns to 0, and key -7
        // leads to the main menu, whose first item is New Game.
        game.deaths = 2;
        game.lives = 0;
        assertTrue(Host.until(game, () -> game.state == 3, 5));
        assertEquals(3, game.deaths);
        assertEquals(0, game.stage);
        Host.press(canvas, -7);
        assertEquals(Host.MAIN_MENU, game.state);
        assertEquals("New Game", game.menuScreen.items.elementAt(0));
    }

    @Test
    public void theSoftKeyOrHidingTheCanvasPausesAndRestartStartsANewGame() {
        // In play, key -7 pauses and FIRE resumes. hideNotify pauses as well. Then DOWN and FIRE
        // pick the second pause item, which starts over: state 1, level 0, stage 0 and no fox.
        play(2, 13, 1);
        Host.press(canvas, -7);
        assertEquals(Host.MENU, game.state);
        fire();
        assertEquals(0, game.state);
        ((unnamed.MainCanvas) canvas).hideNotify();
        assertEquals(Host.MENU, game.state);
        Host.press(canvas, Host.key(canvas, Canvas.DOWN));
        fire();
        assertEquals(1, game.state);
        assertEquals(0, game.level);
        assertEquals(0, game.stage);
        assertNull(game.fox);
    }
}
