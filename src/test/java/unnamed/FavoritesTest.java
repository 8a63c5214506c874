/*
 * Drives FavoritesScreen through info, delete and play on stored stations and checks the store and
 * the player screen afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class FavoritesTest {
    /**
     * getInstance reloads the list on each open, so the screen reflects the store's current
     * contents.
     */
    static FavoritesScreen open() throws Exception {
        Emulator.canvas.commandAction(Emulator.canvas.favoritesCommand, Emulator.canvas);
        Emulator.waitFor("the favorites", () -> Emulator.current() instanceof FavoritesScreen);
        return (FavoritesScreen) Emulator.current();
    }

    /**
     * A name that is not listed throws, which fails the test at that point.
     */
    static int select(FavoritesScreen form, String name) {
        for (int i = 0; i < form.stationChoice.size(); i++) {
            if (form.stationChoice.getString(i).equals(name)) {
                form.stationChoice.setSelectedIndex(i, true);
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void playsShowsAndDeletesStoredStations() throws Exception {
        Emulator.start();
        StationStore.addStation(PlayerTest.ROCK);
        FavoritesScreen form = open();
        // Five entries after adding one means the store held four before.
        assertEquals(5, form.stationChoice.size());

        select(form, "Local Rock");
        form.commandAction(form.infoCommand, form);
        Emulator.waitFor("the station info", () -> Emulator.current() instanceof StationInfoForm);
        // The info form shows the station's name, URL, genre and bitrate as given in its text.
        assertEquals(Arrays.asList("Local Rock", "127.0.0.1:8000/rock", "Rock", "64"), Arrays.asList(StationInfoForm.nameItem.getText(),
                StationInfoForm.urlItem.getText(), StationInfoForm.genreItem.getText(), StationInfoForm.bitrateItem.getText()));
        StationInfoForm info = (StationInfoForm) Emulator.current();
        info.commandAction(info.backCommand, info);
        Emulator.waitFor("the favorites again", () -> Emulator.current() == form);

        select(form, "(- Radio Show Net -)");
        // Delete runs on the screen's worker thread, so the shorter list has to be waited for; the
        // store must no longer hold the name.
        form.commandAction(form.deleteCommand, form);
        Emulator.waitFor("the list without it", () -> form.stationChoice.size() == 4);
        for (Station station : StationStore.loadStations()) {
            assertFalse(station.name.equals("(- Radio Show Net -)"));
        }

        // open returns the same form, reloaded, and the status recorder is put in place before
        // play.
        select(open(), "Local Rock");
        Emulator.Texts status = Emulator.Texts.on("5");
        form.commandAction(form.playCommand, form);
        Emulator.waitFor("the player screen playing", () -> "Воспроизведение...".equals(status.last()));
        assertSame(Emulator.canvas, Emulator.current());
        // Play records the station as the last one and shows its name in the scrolling text
        // element.
        assertEquals("127.0.0.1:8000/rock", PlayerSettings.getLastStation().url);
        assertEquals("Local Rock", ((ScrollingText) Emulator.canvas.elements.get("6")).text);
        Emulator.canvas.commandAction(Emulator.canvas.stopCommand, Emulator.canvas);
    }
}
