/*
 * Checks that the exit command ends the game: after finding the loop thread, it sends exit, allows
 * that thread two seconds to end, and expects the emulator to report a different current MIDlet.
 */
import java.util.Map;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

public class ExitTest {

    @Test
    public void exitStopsTheLoopAndDestroysTheMidlet() throws Exception {
        Phone.startGame();
        Thread loop = loopThread();
        assertNotNull(loop);

        Phone.command(Prepelix.exitCommand);
        loop.join(2000);
        assertFalse(loop.isAlive());
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Picks the first thread with a GameLoop.run frame on its stack, or null.
     */
    private static Thread loopThread() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement call : thread.getValue())
                if (call.getClassName().equals("GameLoop") && call.getMethodName().equals("run"))
                    return thread.getKey();
        return null;
    }
}
