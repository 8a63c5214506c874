/*
 * Tests playback from the player screen against the local rock station: the status texts, the
 * stream and reader threads, stopping, an unreachable station and the volume keys. Each test ends
 * with the stop command, so the next one starts idle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.SampledAudioPlayer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayerTest {
    /**
     * The station text gives name, URL, genre and bitrate, one per line.
     */
    static final Station ROCK = new Station("Local Rock\n127.0.0.1:8000/rock\nRock\n64", -1);

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @After
    public void stop() {
        Emulator.canvas.commandAction(Emulator.canvas.stopCommand, Emulator.canvas);
    }

    /* makes the station current and plays it from the player screen until its second chunk starts */
    static Emulator.Texts play(Station station) throws Exception {
        // Two more audio starts after the command show that playback has moved past its first
        // chunk.
        StationStore.setCurrent(station, 0);
        Emulator.Texts status = Emulator.Texts.on("5");
        PlayerCanvas.getInstance().commandAction(Emulator.canvas.playCommand, Emulator.canvas);
        int starts = SampledAudioPlayer.starts;
        Emulator.waitFor("a second chunk", () -> SampledAudioPlayer.starts >= starts + 2);
        return status;
    }

    @Test
    public void playsChunkAfterChunkUntilStopped() throws Exception {
        Emulator.Texts status = play(ROCK);
        // The status goes from connecting through buffering to playing.
        assertEquals("Подключение...", status.texts.firstElement());
        assertTrue(status.texts.toString(), status.texts.toString().contains("Буферизация"));
        assertTrue(status.texts.contains("Воспроизведение..."));
        assertTrue(Emulator.canvas.playing);
        ListenerRadioPlayer stream = (ListenerRadioPlayer) StreamPlayer.stream;
        Player player = stream.player;
        assertFalse(Emulator.threadsIn("StreamReader.run").isEmpty());

        // Stop acts at once on the status, the playing flags and the media player; the reader
        // thread ends later, and no further chunk starts within a second.
        Emulator.canvas.commandAction(Emulator.canvas.stopCommand, Emulator.canvas);
        assertEquals("Остановлено", status.last());
        assertFalse(Emulator.canvas.playing);
        assertFalse(StreamPlayer.getState().running);
        assertEquals(Player.CLOSED, player.getState());
        Emulator.waitFor("the reader to end", () -> Emulator.threadsIn("StreamReader.run").isEmpty());
        int starts = SampledAudioPlayer.starts;
        Thread.sleep(1000);
        assertEquals(starts, SampledAudioPlayer.starts);
    }

    @Test
    public void stationThatCannotBeReachedShowsItsError() throws Exception {
        // Port 1 refuses the connection, and the status must show that error.
        StationStore.setCurrent(new Station("Nobody\n127.0.0.1:1/x\nNone\n64", -1), 0);
        Emulator.Texts status = Emulator.Texts.on("5");
        PlayerCanvas.getInstance().commandAction(Emulator.canvas.playCommand, Emulator.canvas);
        Emulator.waitFor("the error", () -> String.valueOf(status.last()).contains("Ошибка подключения : Connection refused"));
        assertFalse(Emulator.canvas.playing);
    }

    @Test
    public void leftAndRightChangeTheVolumeByFive() throws Exception {
        play(ROCK);
        ListenerRadioPlayer stream = (ListenerRadioPlayer) StreamPlayer.stream;
        int level = stream.volume.getLevel();
        // Left lowers the volume by 5 and right raises it back by the same amount.
        Emulator.canvas.keyPressed(Emulator.canvas.getKeyCode(Canvas.LEFT));
        assertEquals(level - 5, stream.volume.getLevel());
        Emulator.canvas.keyPressed(Emulator.canvas.getKeyCode(Canvas.RIGHT));
        assertEquals(level, stream.volume.getLevel());
    }
}
