/*
 * A single search screen that lists radio stations for a genre and query, one page at a time, and
 * can play or save the chosen station. show builds the form once and reuses it, resetting to page
 * 1 and reloading. refresh fetches the page synchronously through StationService while a spinning
 * gauge is shown, then trims the commands that do not apply. Every command except Close is stored
 * in pendingCommand and handled by run on a new thread. run switches between the list layout and
 * the now-playing layout, and status text comes back through onStatus.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public final class StationSearchForm2 extends Form implements CommandListener, StatusListener, Runnable {
    public Command closeCommand;
    public Command playCommand;
    public Command backCommand;
    public Command favoriteCommand;
    public Command nextCommand;
    public Command prevCommand;

    public ChoiceGroup stationList;

    public StringItem urlItem;
    public StringItem statusItem;
    public StringItem bitrateItem;
    public StringItem stationItem;
    public StringItem genreItem;
    /**
     * One-based page number sent with the search; refresh hides Prev on page 1.
     */
    public int page = 1;
    public String searchGenre;
    public Vector stations = new Vector();
    /**
     * Passes the pressed command from commandAction to run on the worker thread; run clears it
     * when it finishes.
     */
    public Command pendingCommand = null;
    public String searchQuery;
    /**
     * Created lazily by show and reused afterwards, so items and commands are built only once.
     */
    private static StationSearchForm2 instance;


    public static StationSearchForm2 show(String genre, String query) {
        if (instance == null) {
            instance = new StationSearchForm2("Поиск станций");

            instance.createItems();
            instance.createCommands();
        }

        instance.searchQuery = query;
        instance.searchGenre = genre;
        instance.page = 1;

        instance.refresh();


        return instance;
    }

    /**
     * Blocks the calling thread for the network search: the caller of show on a first load, or the
     * worker thread for Next and Prev.
     */
    private void refresh() {
        stations.removeAllElements();
        instance.deleteAll();

        instance.removeCommands();
        instance.addMainCommands();

        Gauge gauge = new Gauge("Подключение...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        gauge.setLayout(ImageItem.LAYOUT_CENTER);

        int gaugeIndex = instance.append(gauge);

        loadStations();

        // The gauge was appended to a just-emptied form, so gaugeIndex is 0 and removing it leaves
        // the form empty before the list is added.
        instance.delete(gaugeIndex);
        // An empty page offers no Play, Next or favourite, but Prev stays unless the page is 1, so
        // the user can step back.
        if (stations.size() == 0) {
            instance.removeCommand(playCommand);
            instance.removeCommand(nextCommand);
        }


        if (page == 1) {
            instance.removeCommand(prevCommand);
        }
        if (stations.size() == 0) {
            removeCommand(favoriteCommand);
        }

        instance.append(stationList);
        instance.setTitle("Search stations ,Page=" + page + "   ");
        statusItem.setText("");
        pendingCommand = null;

        urlItem.setText("");
        statusItem.setText("");
        stationItem.setText("");
        genreItem.setText("");
        bitrateItem.setText("");

    }

    private StationSearchForm2(String title) {
        super(title);
    }


    /**
     * Replaces stations with the result and copies each name into stationList in the same order,
     * so a list index equals the Vector index. On any failure stations becomes empty, which makes
     * refresh hide the commands that need a station.
     */
    private void loadStations() {
        try {
            stations = StationService.searchStations(searchGenre, searchQuery, page);
            stationList.deleteAll();

            for (int i = 0; i < stations.size(); i++) {
                Station s = (Station)stations.elementAt(i);
                stationList.append(s.name, null);
            }

            stationList.setFitPolicy(Choice.TEXT_WRAP_ON);
        } catch (Exception e) {
            stations = new Vector();
        }
    }


    private void createCommands() {
        closeCommand = new Command("Закрыть", Command.EXIT, 0);
        // On MIDP a lower priority number marks a more important command; Next and Prev share 450.
        playCommand = new Command("Воспроизведение", Command.SCREEN, 300);
        backCommand = new Command("Назад", Command.SCREEN, 400);
        favoriteCommand = new Command("В любимые", Command.SCREEN, 500);
        nextCommand = new Command("След.", Command.SCREEN, 450);
        prevCommand = new Command("Пред.", Command.SCREEN, 450);
    }

    private void addMainCommands() {
        instance.addCommand(playCommand);
        instance.addCommand(closeCommand);
        instance.addCommand(favoriteCommand);
        instance.addCommand(nextCommand);
        instance.addCommand(prevCommand);
        instance.setCommandListener(this);
    }

    private void removeCommands() {
        instance.removeCommand(playCommand);
        instance.removeCommand(closeCommand);
        instance.removeCommand(backCommand);
        instance.removeCommand(favoriteCommand);
        instance.removeCommand(nextCommand);
        instance.removeCommand(prevCommand);
    }

    private void createItems() {
        stationList = new ChoiceGroup("Выберите из списка:", ChoiceGroup.EXCLUSIVE);
        urlItem = new StringItem("URL:", "");
        stationItem = new StringItem("Станция :", "");
        statusItem = new StringItem("Статус : ", "");
        bitrateItem = new StringItem("Битрейт :", "");
        genreItem = new StringItem("Жанр :", "");
    }


    /**
     * Runs on the UI event thread, so other commands go to a new thread and the network and player
     * work does not hold that thread up.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command.equals(closeCommand)) {
            StreamPlayer.stop();
            ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
        } else {
            pendingCommand = command;
            new Thread(this).start();
        }
    }

    public void onPlayingChanged(boolean busy) {
    }

    /**
     * Receives progress and error text from the player while a station plays.
     */
    public void onStatus(String status) {
        statusItem.setText(status);
    }

    public void run() {
        // обработать нажатие на кнопку ...
        if (pendingCommand.equals(playCommand)) {

            StreamPlayer.stop();

            // refresh hides Play when the page is empty, and an exclusive group with items keeps
            // one selected, so the index is valid here.
            Station s = (Station)stations.elementAt(stationList.getSelectedIndex());

            bitrateItem.setText(String.valueOf(s.bitrate));
            urlItem.setText(s.url);


            // Plays only if the stop above cleared the running flag; this form is passed in as the
            // status listener.
            if (!StreamPlayer.getState().running) {
                stationItem.setText(s.name);
                genreItem.setText(s.genre);
                showPlayingItems();
                StreamPlayer.play(s.url, this);
            }
        } else if (pendingCommand.equals(backCommand)) {
            StreamPlayer.stop();
            showListItems();
        } else if (pendingCommand.equals(nextCommand) && stations.size() > 0) {
            page++;
            stations.removeAllElements();
            refresh();
        } else if (pendingCommand.equals(prevCommand) && page > 1) {
            page--;
            stations.removeAllElements();
            refresh();
        } else if (pendingCommand.equals(favoriteCommand)) {
            try {
                // если воспроизводится, то надо выйти?
                if (StreamPlayer.getState().running) {
                    StreamPlayer.stop();
                }

                // Saves the station, makes it current at position 0 and fires the player screen's
                // Play command directly. The display then switches to that screen even if saving
                // failed.
                Station s = (Station)stations.elementAt(stationList.getSelectedIndex());
                if (s != null) {
                    StationStore.addStation(s);
                    StationStore.setCurrent(s, 0);


                    PlayerCanvas.getInstance().commandAction(PlayerCanvas.getInstance().playCommand, PlayerCanvas.getInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
        }

        pendingCommand = null;
    }


    /**
     * Now-playing layout: only Back and favourite apply while the details and live status are
     * shown.
     */
    private void showPlayingItems() {
        instance.deleteAll();
        instance.removeCommands();

        instance.addCommand(backCommand);
        instance.addCommand(favoriteCommand);

        instance.append(stationItem);
        instance.append(urlItem);
        instance.append(bitrateItem);
        instance.append(genreItem);
        instance.append(statusItem);
    }

    /**
     * Back returns to the page already loaded without making a new search.
     */
    private void showListItems() {
        instance.deleteAll();
        instance.removeCommands();
        instance.addMainCommands();
        instance.append(stationList);
    }


}
