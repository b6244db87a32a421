import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertEquals;

/**
 * Plays the real MIDlet in MicroEmulator, headless and in-process: keys go in through the shown
 * canvas, commands through the MIDlet, and the game is read through GameLoop.saveState.
 */
public class Phone {

    static Prepelix midlet;
    static ShooterCanvas canvas;
    static GameLoop loop;

    /** Starts the MIDlet and returns the first screen it shows. */
    static Displayable start() throws Exception {
        // The system class loader makes Prepelix's static fields read here the same ones the
        // MIDlet sets.
        Headless.main(new String[] {"--appclassloader", "system", "Prepelix"});
        // Polls for up to 100 × 50 ms = 5 s until a screen is shown.
        for (int i = 0; i < 100 && (Prepelix.display == null || Prepelix.display.getCurrent() == null); i++)
            Thread.sleep(50);
        midlet = (Prepelix) MIDletBridge.getCurrentMIDlet();
        return Prepelix.display.getCurrent();
    }

    /** Starts the MIDlet unless started, and waits out the loading screen for the game canvas. */
    static void startGame() throws Exception {
        // The MIDlet is started once per JVM, and later calls reuse it.
        if (midlet == null)
            start();
        // Waits up to 5 s for the loading screen to give way to the canvas.
        for (int i = 0; i < 100 && !(Prepelix.display.getCurrent() instanceof ShooterCanvas); i++)
            Thread.sleep(50);
        canvas = (ShooterCanvas) Prepelix.display.getCurrent();
        // The loop is held in a private field, so it is read by reflection.
        Field game = Prepelix.class.getDeclaredField("game");
        game.setAccessible(true);
        loop = (GameLoop) game.get(midlet);
    }

    static GameState game() {
        // Each call fills a new GameState, so call again after the loop moves on.
        GameState state = new GameState();
        loop.saveState(state);
        return state;
    }

    /** Holds a key long enough for the loop to see it. */
    static void press(int key, long millis) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(millis);
        canvas.keyReleased(key);
        // Lets the loop see the release before the next step.
        Thread.sleep(30);
    }

    static void press(int key) throws InterruptedException {
        press(key, 100);
    }

    static void command(Command command) {
        midlet.commandAction(command, canvas);
    }

    /** Whether the shown screen offers the command. */
    static boolean offers(Command command) {
        // Compares the commands of the emulator's current UI by identity.
        Vector ui = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < ui.size(); i++)
            if (((CommandUI) ui.elementAt(i)).getCommand() == command)
                return true;
        return false;
    }

    static void waitForState(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (game().state != state && System.currentTimeMillis() < end)
            Thread.sleep(20);
        // On timeout, fails showing the state actually reached.
        assertEquals(state, game().state);
    }

    /** From any state: Help, then a key back to idle. */
    static void idle() throws InterruptedException {
        // Help is reachable from any state, and a key leaves it for idle.
        command(Prepelix.helpCommand);
        press(Canvas.KEY_STAR);
    }

    static void newRound() throws InterruptedException {
        idle();
        press(Canvas.KEY_STAR);
    }

    /** Puts the bird and the crosshair at one place, then shoots with the key. */
    static void shoot(Bird bird, int x, int key) throws InterruptedException {
        Sprite cross = game().sprites[2];
        bird.posX = cross.posX = x;
        bird.posY = cross.posY = 30;
        press(key);
    }

    static void shoot(Bird bird, int x) throws InterruptedException {
        shoot(bird, x, Canvas.KEY_NUM5);
    }
}
