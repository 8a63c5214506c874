/*
 * Shows a single reused screen that reports what the phone supports: platform profile,
 * configuration, media API version, the transports offered for MPEG audio, and whether a station
 * answers over a socket. getInstance builds the form once and blanks its texts on every call,
 * stopping any playing stream first. startThread then runs the checks on a background thread,
 * which fill the items and finally put this form on screen. getInstance must have run before
 * startThread, since the thread runs the shared instance.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;

public final class DiagnosticForm extends Form implements CommandListener, StatusListener, Runnable{


    /**
     * midp version
     */
    public StringItem midpItem;

    /**
     * cldc version
     */
    public StringItem cldcItem;

    /**
     * support for http
     */
    public StringItem httpItem;

    /**
     * support for http streaming
     */
    public StringItem streamingItem;

    /**
     * support for mmapi
     */
    public StringItem mmapiItem;

    /**
     * security issues
     */
    public StringItem securityItem;

    /**
     * support for mp3
     */
    public StringItem mp3Item;

    /**
     * back command
     */
    public Command backCommand;


    private static DiagnosticForm instance;

    /**
     * Creates and wires the form only on the first call; every call, the first included, clears
     * earlier results so a rerun starts blank.
     */
    public static DiagnosticForm getInstance() {
        if(instance == null) {
            instance = new DiagnosticForm("Тест телефона");
            instance.initItems();
            instance.initCommands();
        }
        instance.clearItems();
        return instance;
    }

    private void clearItems() {
        if(StreamPlayer.getState().running)
            StreamPlayer.stop();
        midpItem.setText("");
        cldcItem.setText("");
        httpItem.setText("");
        streamingItem.setText("");
        mmapiItem.setText("");
        securityItem.setText("");
        mp3Item.setText("");
    }

    /**
     * Runs run() on a new thread so the blocking checks do not hold up the caller; relies on
     * instance having been set by getInstance.
     */
    public static void startThread() {
        new Thread(instance).start();
    }

    private DiagnosticForm(String title) {
        super(title);
    }

    private void initCommands() {
        backCommand = new Command("Назад",Command.EXIT, 0);
        instance.addCommand(backCommand);        
        instance.setCommandListener(this);
    }
    
    private void initItems() {
        midpItem = new StringItem("MIDP :", "");
        cldcItem = new StringItem("CLDC :", "");
        httpItem = new StringItem("midlet http access :", "");
        streamingItem = new StringItem("Streaming access:", "");
        mmapiItem = new StringItem("MMAPI :", "");
        securityItem = new StringItem("security :", "");
        mp3Item = new StringItem("mp3 support over :", "");
        
        // Display order differs from declaration order: MMAPI and MP3 come before the HTTP result.
        instance.append(midpItem);
        instance.append(cldcItem);
        instance.append(mmapiItem);
        instance.append(mp3Item);

        instance.append(httpItem);
    }


    public final void commandAction(Command c, Displayable d) {
        if(c.equals(backCommand)) {
            ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
        }
    }

    // не используем
    public final void onPlayingChanged(boolean playing) {    }

    // не используем
    public final void onStatus(String message) { }

    /**
     * Диагностика производится в фоновом режиме
     */
    public final void run() {
        // Each property check below falls back to "N/A" when the platform does not define the key.
        String protocols = "";
// MIDP
        String version = System.getProperty("microedition.profiles");
        if(version == null) {
            version = "N/A";
        }
        midpItem.setText( version );
        
// CLDC
        version = System.getProperty("microedition.configuration");
        if(version == null) {
            version = "N/A";
        }
        cldcItem.setText(version);
//  test MMAPI version         
        version = System.getProperty("microedition.media.version");
        if(version == null) {
            version = "N/A";
        }
        mmapiItem.setText(version);
//  test our MP3 support
        String[] transport = Manager.getSupportedProtocols("audio/mpeg");
        // When null, the result is "N/A"; otherwise the names are joined with commas behind a
        // leading space, e.g. {"http","file"} gives " http,file," and the trailing comma is cut to
        // leave " http,file", while an empty array yields "".
        if(transport == null) {
            version = "N/A";
        } else {
            protocols = " ";
            for( int i=0; i<transport.length; i++ )
                protocols += transport[i] + ",";
                // Runs once after the loop, not once per element, despite its indentation.
                version = protocols.substring(0,protocols.length() - 1);
        }
        mp3Item.setText(version);

// test Http access         
        Station station = null;
        // Building a Station on this fixed address sends a real HTTP request; on success the item
        // shows the name read from the reply headers ("n/a" if absent), and on any exception it
        // shows the error message.
        try {
            station = new Station("sc1.abacast.com:8090");
        } catch (Exception ex) {
            version =  "Error : " + ex.getMessage();
        }
        if(station != null) {
            version = station.name;
        }
        httpItem.setText(version);
        
        
        // Brings the form to the front once all results are in.
        ObveVia.instance.setDisplayable(instance);
    }

}
