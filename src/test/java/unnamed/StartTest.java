/*
 * Drives the running MIDlet through an emulator started once for the whole class. It checks what
 * the first start stores and shows, what the phone-test command fills into the diagnostics form,
 * and how the info message reaches the player screen and the record store. All tests share that
 * one emulator, so state left by one test can be seen by the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    /**
     * Runs once before all the tests here, so each of them sees the same started MIDlet.
     */
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void firstStartMakesTheDefaultStationsAndShowsTheCurrentOne() throws Exception {
        Station[] stations = StationStore.loadStations();
        assertEquals(4, stations.length);
        assertEquals(stations[StationStore.currentIndex].name, PlayerSettings.getLastStation().name);
        ScrollingText title = (ScrollingText) Emulator.canvas.elements.get("6");
        assertEquals(PlayerSettings.getLastStation().name, title.text);
        assertTrue(title.text, title.text.length() > 0 && !title.text.equals("Станция недоступна"));
    }

    @Test
    public void phoneTestFillsTheDiagnostics() throws Exception {
        Emulator.canvas.commandAction(Emulator.canvas.testCommand, Emulator.canvas);
        // The form does not appear straight away, so the test waits for it instead of checking the
        // current screen at once.
        Emulator.waitFor("the phone test", () -> Emulator.current() instanceof DiagnosticForm);
        DiagnosticForm form = (DiagnosticForm) Emulator.current();
        System.out.println("MIDP " + form.midpItem.getText() + " CLDC " + form.cldcItem.getText() + " MMAPI " + form.mmapiItem.getText() + " mp3 [" + form.mp3Item.getText() + "] http " + form.httpItem.getText());
        assertTrue(form.midpItem.getText().length() > 0 && form.cldcItem.getText().length() > 0);
        assertTrue(form.mmapiItem.getText().length() > 0);
        // The HTTP check is expected to fail in this setup, and its text must start with "Error :
        // ".
        assertTrue(form.httpItem.getText(), form.httpItem.getText().startsWith("Error : "));
    }

    @Test
    public void infoMessageIsShownOnThePlayerScreen() throws Exception {
        Emulator.waitFor("the info message", () -> Info.loadMessage().length() > 0);
        // Starts recording what element "10" shows before the command is sent, so last() returns
        // the text shown after it.
        Emulator.Texts message = Emulator.Texts.on("10");
        Emulator.canvas.commandAction(Emulator.canvas.messageCommand, Emulator.canvas);
        assertEquals("     Welcome to obveVia! New local stations every week.   ", message.last());
        // Once the store holding the message is deleted, loading the message gives the empty
        // string.
        javax.microedition.rms.RecordStore.deleteRecordStore("RB_INFO_STORE");
        assertEquals("", Info.loadMessage());
    }
}
