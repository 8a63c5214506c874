/*
 * Shows the details of one station on a form reused for every call. showStation creates the form
 * on first use, remembers the station and the screen the caller came from, and copies the
 * station's fields into the items. The back command returns to that remembered screen. The items,
 * the station and the previous screen are static, so each call replaces what the last one showed.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class StationInfoForm extends Form implements CommandListener{


    /**
     * station name
     */
    public static StringItem nameItem;

    /**
     * station type/genre
     */
    public static StringItem genreItem;

    /**
     * station address
     */
    public static StringItem urlItem;
    
    /**
     * station bitrate
     */
    public static StringItem bitrateItem;

    /**
     * back command
     */
    public Command backCommand;



    private static StationInfoForm instance;

    public static Station station;
    public static Form previousForm;
    
    /**
     * The returned form is not displayed here; the caller must put it on screen.
     */
    public static StationInfoForm showStation(Station st, Form previous ) {
        if(instance == null) {
            instance = new StationInfoForm("Инфо о станции");
            instance.initItems();
            instance.initCommands();
        }
        previousForm = previous;
        station = st;
        fillItems();
        return instance;
    }

    /**
     * Requires a non-null station; the bitrate is shown as its decimal number.
     */
    private static void fillItems() {
        nameItem.setText(station.name);
        urlItem.setText(station.url);
        genreItem.setText(station.genre);
        bitrateItem.setText(String.valueOf(station.bitrate));
    }

    private StationInfoForm(String title) {
        super(title);
    }

    private void initCommands() {
        backCommand = new Command("Назад", Command.EXIT, 0);
        instance.addCommand(backCommand);
        instance.setCommandListener(this);
    }
    
    private void initItems() {
        nameItem = new StringItem("Название :", "");
        genreItem = new StringItem("Жанр :", "");
        urlItem = new StringItem("URL :", "");
        bitrateItem = new StringItem("Битрейт :", "");

        instance.append(nameItem);
        instance.append(urlItem);
        instance.append(genreItem);
        instance.append(bitrateItem);
        
        instance.setCommandListener(this);
    }


    public final void commandAction(Command c, Displayable d) {
        if(c.equals(backCommand)) {
            // Returns to whatever screen was passed in the latest showStation call.
            ObveVia.instance.setDisplayable(previousForm);
        }
    }

}
