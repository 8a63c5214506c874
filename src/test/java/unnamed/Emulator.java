package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obvevia.player.ObveVia;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.microemu.app.Headless;

import web.DirectoryServer;

/* Starts the local stations, the directory server and the MIDlet in MicroEmulator's headless host, once a test JVM */
public final class Emulator {
    public static DirectoryServer directory;
    public static PlayerCanvas canvas;

    public static synchronized void start() throws Exception {
        // Runs once per JVM. Later calls find the canvas already set and return.
        if (canvas != null) {
            return;
        }
        // Starts the local stations. A nonzero exit status fails the test.
        assertEquals(0, new ProcessBuilder("bash", "stubs/stations.sh", "start").inheritIO().start().waitFor());
        directory = new DirectoryServer(Paths.get("stubs", "web"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Port 0 lets the directory server pick a free port. All HTTP from the MIDlet goes through
        // it as the proxy.
        System.setProperty("http.proxyPort", String.valueOf(directory.start(0)));
        // The port was just freed and nothing listens there, so connections sent through SOCKS
        // fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("socksProxyPort", String.valueOf(closed.getLocalPort()));
        }
        System.setProperty("socksProxyHost", "127.0.0.1");
        // Record stores are kept in memory, so every JVM starts with empty stores.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "com.obvevia.player.ObveVia"});
        waitFor("the player screen", () -> ObveVia.instance != null
                && ObveVia.instance.getDisplay().getCurrent() instanceof PlayerCanvas);
        canvas = (PlayerCanvas) ObveVia.instance.getDisplay().getCurrent();
        /* MicroEmulator closes a record store at its first close: let Info's first round keep the radio id alone */
        waitFor("the radio id", () -> PlayerSettings.getRadioId().length() > 0);
    }

    public static Displayable current() {
        return ObveVia.instance.getDisplay().getCurrent();
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and fails after 20 s.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (condition.call()) {
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    /* AdManager sleeps 30 s between its rounds and works while the player screen is shown: shows it and wakes AdManager */
    static void nextAdRound() throws Exception {
        ObveVia.instance.setDisplayable(canvas);
        waitFor("the player screen", () -> canvas.isShown());
        // Interrupting the threads that are sleeping in AdManager.run starts the next round now.
        for (Thread thread : threadsIn("AdManager.run")) {
            thread.interrupt();
        }
    }

    /* the threads with the method on their stack */
    static List<Thread> threadsIn(String method) {
        List<Thread> threads = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // Matches on the text of the whole stack, so any frame of that method counts.
            if (Arrays.toString(thread.getValue()).contains(method)) {
                threads.add(thread.getKey());
            }
        }
        return threads;
    }

    /* takes the place of a text element of the player screen and keeps every text it is given */
    public static final class Texts implements Visualizer {
        public final Vector texts = new Vector();

        public static Texts on(String element) {
            Texts texts = new Texts();
            // Replaces the element in the canvas map, so later setText calls land here.
            canvas.elements.put(element, texts);
            return texts;
        }

        public String last() {
            // Returns null until some text has been set.
            return texts.isEmpty() ? null : (String) texts.lastElement();
        }

        public void setText(String text) {
            texts.addElement(text);
        }

        public void setScale(double scalex, double scaley) {
        }

        public void paint(Graphics g) {
        }

        public void setEnabled(boolean enabled) {
        }

        public void clear() {
        }

        public int getWidth() {
            return -1;
        }

        public int getHeight() {
            return -1;
        }
    }
}
