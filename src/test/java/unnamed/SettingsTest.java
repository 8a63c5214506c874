/*
 * Checks that saved settings are used by the next play and that rejected values save nothing. It
 * also checks that a dismissed warning leads back to the settings form, and that good values lead
 * to the player screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.media.SampledAudioPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.obvevia.player.ObveVia;

public class SettingsTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /**
     * Index 0 of the player type group is the single-player option.
     */
    static void save(String bufferSize, String prefill, boolean singlePlayer) {
        SettingsForm form = SettingsForm.getInstance();
        form.bufferSizeField.setString(bufferSize);
        form.prefillField.setString(prefill);
        form.playerTypeGroup.setSelectedIndex(0, singlePlayer);
        form.commandAction(form.saveCommand, form);
    }

    @Test
    public void savedSettingsAreUsedByTheNextPlay() throws Exception {
        // After saving and reloading, these values must come back and the next play must use an
        // HttpRadioPlayer stream.
        save("8000", "2000", true);
        PlayerSettings.load();
        assertEquals(8000, PlayerSettings.getBufferSize());
        assertEquals(2000, PlayerSettings.getPrefillSize());
        assertTrue(PlayerSettings.isSinglePlayer());

        int starts = SampledAudioPlayer.starts;
        Emulator.Texts status = PlayerTest.play(PlayerTest.ROCK);
        assertTrue(StreamPlayer.stream instanceof HttpRadioPlayer);
        Emulator.waitFor("more chunks", () -> SampledAudioPlayer.starts >= starts + 4);
        // A 2000-byte chunk at the station's 64 kbps lasts 250000 µs, and 250000 * 64 / 8000 =
        // 2000.
        assertEquals(2000, ((HttpRadioPlayer) StreamPlayer.stream).player.getDuration() * 64 / 8000);
        InputStream station = ((HttpRadioPlayer) StreamPlayer.stream).inputStream;
        Emulator.canvas.commandAction(Emulator.canvas.stopCommand, Emulator.canvas);
        // Stop must close the station's socket, so reading from it throws.
        assertThrows("the station's socket is closed", IOException.class, station::read);
        /* played again at once, it plays on: the stopped player's thread leaves it alone */
        status = PlayerTest.play(PlayerTest.ROCK);
        Emulator.canvas.commandAction(Emulator.canvas.stopCommand, Emulator.canvas);
        /* the player thread fails on the buffer it lost; as on a phone's VM, that leaves Остановлено */
        Emulator.waitFor("the player to end", () -> Emulator.threadsIn("HttpRadioPlayer.run").isEmpty());
        assertEquals("Остановлено", status.last());
    }

    @Test
    public void tooSmallValuesWarnAndSaveNothing() throws Exception {
        int bufferSize = PlayerSettings.getBufferSize(), prefill = PlayerSettings.getPrefillSize();
        boolean singlePlayer = PlayerSettings.isSinglePlayer();
        // Both saves are rejected, and reloading must return the earlier values, including the
        // player type.
        save("1999", "40000", false);
        Emulator.waitFor("the warning", () -> Emulator.current() instanceof Alert);
        assertEquals("Неверные настройки", ((Alert) Emulator.current()).getTitle());
        Alert warning = (Alert) Emulator.current();
        save("80000", "999", !singlePlayer);
        PlayerSettings.load();
        assertEquals(bufferSize, PlayerSettings.getBufferSize());
        assertEquals(prefill, PlayerSettings.getPrefillSize());
        assertEquals(singlePlayer, PlayerSettings.isSinglePlayer());

        /* once dismissed, the warning is not shown again: good values show the player screen, then Настройки the form */
        Emulator.waitFor("the second warning", () -> Emulator.current() instanceof Alert && Emulator.current() != warning);
        // Dismisses the second warning through the emulator's display, after which the settings
        // form must be shown again.
        MIDletBridge.getMIDletAccess(ObveVia.instance).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, Emulator.current());
        Emulator.waitFor("the settings", () -> Emulator.current() instanceof SettingsForm);
        // Valid values lead to the player screen, and reopening settings shows the saved values.
        save("50000", "10000", singlePlayer);
        Emulator.waitFor("the next screen", () -> !(Emulator.current() instanceof SettingsForm));
        assertTrue(String.valueOf(Emulator.current()), Emulator.current() instanceof PlayerCanvas);
        Emulator.canvas.commandAction(Emulator.canvas.settingsCommand, Emulator.canvas);
        Emulator.waitFor("the next screen", () -> !(Emulator.current() instanceof PlayerCanvas));
        SettingsForm form = (SettingsForm) Emulator.current();
        assertEquals("50000", form.bufferSizeField.getString());
        assertEquals("10000", form.prefillField.getString());
    }
}
