/*
 * Runs end-to-end tests through form commands against the local stations and the directory server
 * that Emulator.start launches. They cover adding a station by URL, the random picks, search by
 * genre and keyword with paging, and the about form. Each test checks what the forms show, what
 * StationStore holds and what the directory recorded. The helpers read a choice group's labels in
 * order, wait for a status text, and check that a favorites command stores exactly one more
 * station and leaves the player screen playing it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class DirectoryTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    static List<String> names(javax.microedition.lcdui.ChoiceGroup choice) {
        String[] names = new String[choice.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = choice.getString(i);
        }
        return Arrays.asList(names);
    }

    /**
     * A null text never equals the expected one, so the wait simply goes on.
     */
    static void waitForStatus(StringItem status, String text) throws Exception {
        Emulator.waitFor(text, () -> text.equals(status.getText()));
    }

    /* the form's favorites command stores the station, makes it current and the player screen plays it */
    static void addsToFavoritesAndPlays(Runnable command, String name) throws Exception {
        // The status element is replaced before the command runs, so every status text set
        // afterwards is recorded.
        Emulator.Texts status = Emulator.Texts.on("5");
        // Counted first so the check can require exactly one added station.
        int stored = StationStore.loadStations().length;
        command.run();
        Emulator.waitFor("the player screen playing", () -> "Воспроизведение...".equals(status.last()));
        assertSame(Emulator.canvas, Emulator.current());
        assertEquals(stored + 1, StationStore.loadStations().length);
        assertEquals(name, PlayerSettings.getLastStation().name);
        // Stops playback so the next test starts idle.
        Emulator.canvas.commandAction(Emulator.canvas.stopCommand, Emulator.canvas);
    }

    @Test
    public void addStationByUrl() throws Exception {
        Emulator.canvas.commandAction(Emulator.canvas.addStationCommand, Emulator.canvas);
        Emulator.waitFor("the add form", () -> Emulator.current() instanceof AddStationForm);
        AddStationForm form = (AddStationForm) Emulator.current();
        int stored = StationStore.loadStations().length;
        // Playing with the URL field as it stands yields an error status; adding afterwards
        // returns to the player screen without storing anything.
        form.commandAction(form.playCommand, form);
        Emulator.waitFor("the error", () -> form.statusItem.getText().contains("Ошибка"));
        form.commandAction(form.addCommand, form);
        Emulator.waitFor("the player screen", () -> Emulator.current() == Emulator.canvas);
        assertEquals(stored, StationStore.loadStations().length);

        Emulator.canvas.commandAction(Emulator.canvas.addStationCommand, Emulator.canvas);
        // The add form is reused, so the second open shows the same instance.
        Emulator.waitFor("the add form", () -> Emulator.current() == form);
        form.urlField.setString("http://127.0.0.1:8000/jazz");
        form.commandAction(form.playCommand, form);
        waitForStatus(form.statusItem, "Воспроизведение...");
        form.commandAction(form.stopCommand, form);
        waitForStatus(form.statusItem, "Остановлено");
        form.commandAction(form.addCommand, form);
        Emulator.waitFor("the player screen", () -> Emulator.current() == Emulator.canvas);
        Station added = null;
        for (Station station : StationStore.loadStations()) {
            added = station.name.equals("Local Jazz") ? station : added;
        }
        assertEquals(Arrays.asList("Local Jazz", "Jazz", 128, "127.0.0.1:8000/jazz"), Arrays.asList(added.name, added.genre, added.bitrate, added.url));
        assertTrue(Emulator.directory.reports.contains("127.0.0.1:8000/jazz"));
    }

    /* a colon in a URL's path is no port; a bitrate header may have a space after its colon, or a list of values */
    @Test
    public void readsUrlsAndBitratesAsStationsWriteThem() throws Exception {
        // The colon in the query does not make a port, so the port defaults to 80 and the path
        // keeps the query.
        UrlParser url = new UrlParser("http://127.0.0.1/jazz?at=12:00");
        assertEquals(Arrays.asList("127.0.0.1", 80, "/jazz?at=12:00"), Arrays.asList(url.host, url.port, url.path));
        StreamHeaders headers = new StreamHeaders();
        // Headers are read up to the blank line; "icy-br: 128" gives 128, and "96, 128" gives the
        // first value, 96.
        headers.readHeaders(new ByteArrayInputStream("ICY 200 OK\r\nicy-br: 128\r\n\r\n".getBytes()));
        assertEquals(128, headers.bitrate);
        headers.readHeaders(new ByteArrayInputStream("ICY 200 OK\r\nicy-br:96, 128\r\n\r\n".getBytes()));
        assertEquals(96, headers.bitrate);
    }

    @Test
    public void randomTopListensAndAddsToFavorites() throws Exception {
        Emulator.canvas.commandAction(Emulator.canvas.randomCommand, Emulator.canvas);
        Emulator.waitFor("the picks", () -> Emulator.current() instanceof StationSearchForm);
        StationSearchForm form = (StationSearchForm) Emulator.current();
        // Five picks are expected, and each must occur in the stub data as a name followed by
        // "||".
        assertEquals(5, form.stationChoice.size());
        String data = new String(Files.readAllBytes(Paths.get("stubs", "web", "stations.txt")));
        for (String name : names(form.stationChoice)) {
            assertTrue(name, data.contains(name + "||"));
        }
        // Listening to the third pick shows its name and URL in the form's items.
        form.stationChoice.setSelectedIndex(2, true);
        Station picked = (Station) form.stations.elementAt(2);
        form.commandAction(form.listenCommand, form);
        waitForStatus(form.statusItem, "Воспроизведение...");
        assertEquals(picked.name, form.stationItem.getText());
        assertEquals(picked.url, form.urlItem.getText());
        // Back restores the form to the choice group alone and stops playback.
        form.commandAction(form.backCommand, form);
        Emulator.waitFor("the list", () -> form.size() == 1 && form.get(0) == form.stationChoice && !StreamPlayer.getState().running);
        addsToFavoritesAndPlays(() -> form.commandAction(form.addFavoriteCommand, form), picked.name);
    }

    @Test
    public void searchByGenreAndKeywordPageByPage() throws Exception {
        Emulator.canvas.commandAction(Emulator.canvas.searchCommand, Emulator.canvas);
        Emulator.waitFor("the search form", () -> Emulator.current() instanceof SearchForm);
        SearchForm search = (SearchForm) Emulator.current();
        assertEquals(Arrays.asList("Любые", "Jazz", "Rock", "Pop"), names(search.genreChoice));
        /* the keyword reaches the directory as it was typed, Cyrillic too */
        StationService.searchStations("", "Джаз №1", 1);
        assertTrue(Emulator.directory.keywords.toString(), Emulator.directory.keywords.contains("Джаз №1"));

        // Index 2 is Rock; the upper-case keyword still returns these five rock stations in this
        // order.
        search.genreChoice.setSelectedIndex(2, true);
        search.searchField.setString("ROCK");
        search.commandAction(search.searchCommand, search);
        Emulator.waitFor("the results", () -> Emulator.current() instanceof StationSearchForm2);
        StationSearchForm2 form = (StationSearchForm2) Emulator.current();
        assertEquals(Arrays.asList("Local Rock", "Classic Rock Hits", "Hard Rock Arena", "Indie Rock Garage", "Rock Ballads"), names(form.stationList));

        form.commandAction(form.closeCommand, form);
        Emulator.waitFor("the player screen", () -> Emulator.current() == Emulator.canvas);
        // Reopening search shows the same search form, and searching again shows the same results
        // form.
        Emulator.canvas.commandAction(Emulator.canvas.searchCommand, Emulator.canvas);
        Emulator.waitFor("the search form", () -> Emulator.current() == search);
        // Index 0 searches every genre: page 1 starts with Local Jazz, page 2 with Local Rock, and
        // page 3 holds four entries; the title carries the page number.
        search.genreChoice.setSelectedIndex(0, true);
        search.commandAction(search.searchCommand, search);
        Emulator.waitFor("page 1", () -> Emulator.current() == form);
        assertEquals("Local Jazz", form.stationList.getString(0));
        form.commandAction(form.nextCommand, form);
        Emulator.waitFor("page 2", () -> form.getTitle().contains("Page=2") && form.stationList.getString(0).equals("Local Rock"));
        form.commandAction(form.nextCommand, form);
        Emulator.waitFor("page 3", () -> form.getTitle().contains("Page=3") && form.stationList.size() == 4);
        form.commandAction(form.prevCommand, form);
        Emulator.waitFor("page 2 again", () -> form.getTitle().contains("Page=2") && form.stationList.size() == 5);

        // Index 1 on page 2 is Classic Rock Hits.
        form.stationList.setSelectedIndex(1, true);
        form.commandAction(form.playCommand, form);
        waitForStatus(form.statusItem, "Воспроизведение...");
        assertEquals("Classic Rock Hits", form.stationItem.getText());
        addsToFavoritesAndPlays(() -> form.commandAction(form.favoriteCommand, form), "Classic Rock Hits");
    }

    @Test
    public void aboutShowsTheRadioIdAndRenewsIt() throws Exception {
        // The about form shows the ad id, so an ad round must have produced one first.
        Emulator.nextAdRound();
        Emulator.waitFor("the ad id", () -> AdManager.smaatoId.length() > 0);
        Emulator.canvas.commandAction(Emulator.canvas.aboutCommand, Emulator.canvas);
        Emulator.waitFor("the ids", () -> Emulator.current() instanceof IdForm && ((IdForm) Emulator.current()).size() == 4);
        IdForm form = (IdForm) Emulator.current();
        String id = PlayerSettings.getRadioId();
        // Item 1 holds the radio id and item 2 the ad id, each with its prefix.
        assertEquals("RBID=" + id, ((StringItem) form.get(1)).getText());
        assertEquals("SID=" + AdManager.smaatoId, ((StringItem) form.get(2)).getText());
        // Renew must replace the radio id with a new one that the form shows and that parses as a
        // long.
        form.commandAction(form.renewCommand, form);
        Emulator.waitFor("a new id", () -> form.size() == 4 && !((StringItem) form.get(1)).getText().equals("RBID=" + id));
        assertEquals("RBID=" + PlayerSettings.getRadioId(), ((StringItem) form.get(1)).getText());
        Long.parseLong(PlayerSettings.getRadioId());
    }
}
