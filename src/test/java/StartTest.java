/*
 * Starts the MIDlet fresh and checks its first screen is the loading screen, that the game canvas
 * follows after 2.5 to 4 seconds in the idle state offering exit and help, and that a pause and
 * resume keep the same game loop.
 */
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void opensOnTheLoadingScreenThenTheIdleGameWithExitAndHelp() throws Exception {
        Displayable first = Phone.start();
        long shown = System.currentTimeMillis();
        assertTrue(first instanceof LoadingScreen);

        Phone.startGame();
        long loading = System.currentTimeMillis() - shown;
        assertTrue("loading took " + loading + " ms", loading > 2500 && loading < 4000);
        assertEquals(GameLoop.STATE_IDLE, Phone.game().state);
        assertTrue(Phone.offers(Prepelix.exitCommand));
        assertTrue(Phone.offers(Prepelix.helpCommand));

        // a pause and resume go on with the same game, and build no second loop
        GameLoop loop = Phone.loop;
        // Pauses and restarts through the emulator's MIDlet access, then looks the loop up again.
        MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
        access.pauseApp();
        access.startApp();
        Phone.startGame();
        assertSame(loop, Phone.loop);
    }
}
