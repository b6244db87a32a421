/*
 * Drives one shared game through Phone, pressing keys on the canvas and reading loop snapshots, to
 * check starting, aiming and scrolling, shots and scoring, the bomber, the round's end screens,
 * high scores, help and the FPS toggle. The game starts once per class, so each test first forces
 * a known state with Phone.idle or newRound, and waits or sleeps while the loop runs on its own
 * thread.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class GameTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startGame();
    }

    @Test
    public void anyKeyFromIdleStartsARound() throws Exception {
        Phone.idle();
        assertEquals(GameLoop.STATE_IDLE, Phone.game().state);

        Phone.press(Canvas.KEY_STAR);
        GameState game = Phone.game();
        assertEquals(GameLoop.STATE_RUNNING, game.state);
        assertEquals(10, game.shots);
        assertEquals(0, game.score);
        // Either value passes, allowing one countdown step before the snapshot is taken.
        assertTrue(game.timeLeft == 9 || game.timeLeft == 10);
    }

    @Test
    public void keysAimAndTheEdgesScrollTheSceneToItsEnd() throws Exception {
        Phone.newRound();
        Sprite cross = Phone.game().sprites[2];
        Sprite scene = Phone.game().sprites[1];
        // Each row holds a key code and the expected signs of the crosshair's x and y change,
        // first number keys, then the game-action directions.
        int[][] keys = {{Canvas.KEY_NUM4, -1, 0}, {Canvas.KEY_NUM6, 1, 0}, {Canvas.KEY_NUM2, 0, -1}, {Canvas.KEY_NUM8, 0, 1},
                {Phone.canvas.getKeyCode(Canvas.LEFT), -1, 0}, {Phone.canvas.getKeyCode(Canvas.RIGHT), 1, 0},
                {Phone.canvas.getKeyCode(Canvas.UP), 0, -1}, {Phone.canvas.getKeyCode(Canvas.DOWN), 0, 1}};
        for (int i = 0; i < keys.length; i++) {
            cross.posX = cross.posY = 88;
            Phone.press(keys[i][0], 200);
            assertEquals("key " + keys[i][0], keys[i][1], Integer.signum(cross.posX - 88));
            assertEquals("key " + keys[i][0], keys[i][2], Integer.signum(cross.posY - 88));
        }

        // From x 4, three seconds of left stops the crosshair at 2 and scrolls the scene until its
        // posX equals half its width.
        cross.posX = 4;
        Phone.press(Canvas.KEY_NUM4, 3000);
        assertEquals(2, cross.posX);
        assertEquals(scene.getWidth() / 2, scene.posX);

        // Held at the right edge, a bird moves with the background.
        cross.posX = 172;
        Phone.canvas.keyPressed(Canvas.KEY_NUM6);
        Thread.sleep(300);
        Bird bird = Phone.game().birds[0];
        bird.posX = 88;
        int sceneX = scene.posX;
        Thread.sleep(500);
        assertTrue(scene.posX < sceneX);
        // The bird's x shift must match the scene's within 10 pixels.
        assertTrue(Math.abs(bird.posX - 88 - (scene.posX - sceneX)) <= 10);
        Thread.sleep(3000);
        Phone.canvas.keyReleased(Canvas.KEY_NUM6);
        // The right limits: crosshair at 174 and the scene's posX at canvas width minus half the
        // scene width.
        assertEquals(174, cross.posX);
        assertEquals(Phone.canvas.getWidth() - scene.getWidth() / 2, scene.posX);
    }

    @Test
    public void shotsFellBirdsAndCostOneShotEach() throws Exception {
        Phone.newRound();
        Bird[] birds = Phone.game().birds;
        // Phone.shoot puts the bird and crosshair at x 40, y 30 and presses 5.
        Phone.shoot(birds[0], 40);
        assertTrue(birds[0].falling);
        assertEquals(birds[0].hitScore, Phone.game().score);
        assertEquals(9, Phone.game().shots);

        Phone.shoot(birds[1], 90, Phone.canvas.getKeyCode(Canvas.FIRE));
        assertTrue(birds[1].falling);
        assertEquals(birds[0].hitScore + birds[1].hitScore, Phone.game().score);
        assertEquals(8, Phone.game().shots);

        // The eight remaining shots, one per press of 5, down to zero.
        for (int shots = 7; shots >= 0; shots--) {
            Phone.press(Canvas.KEY_NUM5);
            assertEquals(shots, Phone.game().shots);
        }
        int score = Phone.game().score;
        // With no shots left, a shot on a bird neither fells it nor scores.
        Phone.shoot(birds[2], 140);
        assertFalse(birds[2].falling);
        assertEquals(score, Phone.game().score);
        assertEquals(0, Phone.game().shots);

        Phone.press(Canvas.KEY_NUM0);
        assertEquals(10, Phone.game().shots);
    }

    @Test
    public void aShotInTheArmedBombersHitBoxScores25ForOneShot() throws Exception {
        Phone.newRound();
        GameState game = Phone.game();
        Bomber bomber = game.bigBird;
        Sprite cross = game.sprites[2];
        // The bomber can be hit only while armed, so shoot until it is.
        for (int tries = 0; tries < 20 && Phone.game().score == 0; tries++) {
            // Reloads when empty, so up to 20 tries never run out of shots.
            if (Phone.game().shots == 0)
                Phone.press(Canvas.KEY_NUM0);
            // Fixes the bomber at x 60 and puts the crosshair at offset 27, 30 from its position,
            // inside its hit box.
            bomber.posX = 60;
            cross.posX = bomber.posX + 27;
            cross.posY = bomber.posY + 30;
            int shots = Phone.game().shots;
            Phone.press(Canvas.KEY_NUM5);
            // Each press costs one shot whether or not it hits.
            assertEquals(shots - 1, Phone.game().shots);
            Thread.sleep(300);
        }
        // A single hit on the armed bomber adds exactly POINTS_PER_HIT.
        assertEquals(GameLoop.POINTS_PER_HIT, Phone.game().score);
    }

    @Test
    public void aRoundEndsWithScoresThenGameOverAndTheNextStartsAfresh() throws Exception {
        Phone.newRound();
        // Waits until the clock reads zero; the shot that follows still scores.
        while (Phone.game().timeLeft > 0)
            Thread.sleep(50);
        Bird bird = Phone.game().birds[0];
        Phone.shoot(bird, 88);
        assertTrue(Phone.game().score > 0);

        // The scores screen must come within 1.5 s, while the shot bird is still falling.
        Phone.waitForState(GameLoop.STATE_SCORES, 1500);
        assertTrue(bird.falling);
        // A key on the scores screen, and later on game over before the cooldown, changes nothing.
        Phone.press(Canvas.KEY_STAR);
        assertEquals(GameLoop.STATE_SCORES, Phone.game().state);
        Phone.waitForState(GameLoop.STATE_GAME_OVER, 2500);
        Phone.press(Canvas.KEY_STAR);
        assertEquals(GameLoop.STATE_GAME_OVER, Phone.game().state);

        // After COOLDOWN_MS a key starts a fresh round: score 0, 10 shots, birds flying.
        Thread.sleep(GameLoop.COOLDOWN_MS);
        Phone.press(Canvas.KEY_STAR);
        GameState game = Phone.game();
        assertEquals(GameLoop.STATE_RUNNING, game.state);
        assertEquals(0, game.score);
        assertEquals(10, game.shots);
        // A bird shot just before the round ended flies again.
        assertFalse(bird.falling);
    }

    @Test
    public void theScoresScreenRanksTheRoundsBestFirst() throws Exception {
        // An empty three-entry table, so rounds from earlier tests don't rank.
        GameLoop.highScores = new GameLoop.Option[3];
        Phone.newRound();
        Bird[] birds = Phone.game().birds;
        Phone.shoot(birds[0], 40);
        int first = Phone.game().score;
        Phone.waitForState(GameLoop.STATE_SCORES, GameLoop.ROUND_MS + 500);

        Phone.newRound();
        for (int i = 0; i < 3; i++)
            Phone.shoot(birds[i], 40 + 40 * i);
        int second = Phone.game().score;
        Phone.waitForState(GameLoop.STATE_SCORES, GameLoop.ROUND_MS + 500);

        // The three-hit round ranks first and the one-hit round second, labels numbered from "1.",
        // and the unused entry holds 0.
        assertEquals("1.", GameLoop.highScores[0].label);
        assertEquals(second, GameLoop.highScores[0].value);
        assertEquals("2.", GameLoop.highScores[1].label);
        assertEquals(first, GameLoop.highScores[1].value);
        assertEquals(0, GameLoop.highScores[2].value);
    }

    @Test
    public void helpHidesItsCommandUntilAKeyReturnsToIdle() throws Exception {
        Phone.newRound();
        Phone.command(Prepelix.helpCommand);
        assertEquals(GameLoop.STATE_HELP, Phone.game().state);
        // In help the help command is hidden but exit stays.
        assertFalse(Phone.offers(Prepelix.helpCommand));
        assertTrue(Phone.offers(Prepelix.exitCommand));

        Phone.press(Canvas.KEY_STAR);
        assertEquals(GameLoop.STATE_IDLE, Phone.game().state);
        assertTrue(Phone.offers(Prepelix.helpCommand));
    }

    @Test
    public void oneTogglesTheFpsCounterWithoutStartingARound() throws Exception {
        Phone.idle();
        boolean shown = Phone.canvas.isFpsVisible();
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(!shown, Phone.canvas.isFpsVisible());
        assertEquals(GameLoop.STATE_IDLE, Phone.game().state);
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(shown, Phone.canvas.isFpsVisible());
    }

    @Test
    public void aMissingImageFailsWhereItLoadsNamingTheFile() {
        try {
            // A missing image throws a RuntimeException naming the path with a leading slash and
            // .png.
            new Sprite("none");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("/none.png") >= 0);
        }
        try {
            // With a frame count of 4 for birdr, the message must name /birdr3.png.
            new Sprite("birdr", 4);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("/birdr3.png") >= 0);
        }
    }
}
