package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitStopsPlaybackAndTheBackgroundThreads() throws Exception {
        Emulator.start();
        Emulator.canvas.commandAction(Emulator.canvas.exitCommand, Emulator.canvas);
        assertFalse(StreamPlayer.getState().stopping);
        assertNull(StreamPlayer.stream);
        assertFalse(Emulator.canvas.running);
        assertFalse(Info.running);
        assertFalse(AdManager.running);
        System.out.println("after exit: " + Emulator.current());
    }
}
