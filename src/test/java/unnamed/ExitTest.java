/*
 * Exiting while a station plays must close the media player, clear the running flags of the
 * stream, canvas, Info and AdManager, and remove the MIDlet's context. The checks follow the
 * command directly, so exit must finish this work before it returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.obvevia.player.ObveVia;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitStopsPlaybackAndTheBackgroundThreads() throws Exception {
        Emulator.start();
        PlayerTest.play(PlayerTest.ROCK);
        // Captured before exit because the closed player is checked afterwards.
        Player player = ((ListenerRadioPlayer) StreamPlayer.stream).player;
        Emulator.canvas.commandAction(Emulator.canvas.exitCommand, Emulator.canvas);
        assertEquals(Player.CLOSED, player.getState());
        assertFalse(StreamPlayer.getState().running);
        assertFalse(Emulator.canvas.running);
        assertFalse(Info.running);
        assertFalse(AdManager.running);
        assertNull(MIDletBridge.getMIDletContext(ObveVia.instance));
    }
}
