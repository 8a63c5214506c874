/*
 * Lists the favorite stations that StationStore loads, in an exclusive choice group, and runs
 * play, delete and info on the selected one. getInstance builds the single form once and reloads
 * the list on every call, so the screen always shows what the store holds at that moment. Back is
 * handled at once in commandAction; any other command is kept in pendingCommand and carried out by
 * run on a new thread. The stations array and the choice group are filled in the same order, so
 * index i of the choice group is stations[i].
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

    /**
     * UI form listing the favorite stations kept in the phone;
     * lets the user play, delete or look at one
     */
    public final class FavoritesScreen extends Form implements CommandListener, Runnable {
        public Command backCommand, playCommand, deleteCommand, infoCommand;
        /**
         * Set by commandAction just before the worker thread starts and cleared by run and
         * refreshList; run reads it, so it must be set before start.
         */
        public Command pendingCommand = null;

        public ChoiceGroup stationChoice;
        /**
         * Starts empty so that a lookup before the first load finds no entries rather than a null
         * array.
         */
        public Station stations[] = new Station[0];
        private static FavoritesScreen instance;

        public static FavoritesScreen getInstance() {
            if (instance == null) {
                // createItems and createCommands both use the static instance, so it must be
                // assigned first; createItems must also run before refreshList, which fills
                // stationChoice.
                instance = new FavoritesScreen("\u2665Любимые\u2665");
                instance.createItems();
                instance.createCommands();
            }
            instance.refreshList();
            return instance;
        }

        private FavoritesScreen(String title) {
            super(title);
        }

        /**
         * Any failure to load the stations shows an empty list instead of propagating the error.
         */
        private void refreshList() {
            pendingCommand = null;
            stationChoice.deleteAll();
            try {
                stations = StationStore.loadStations();
            } catch (Exception e) {
                stations = new Station[0];
            }
            for (int i = 0; i < stations.length; i++) {
                stationChoice.append(stations[i].name, null);
            }
            // The stored current index is restored only when it is in range, e.g. index 5 with
            // four stations keeps the default selection.
            if (StationStore.currentIndex >= 0 && StationStore.currentIndex < stations.length) {
                stationChoice.setSelectedIndex(StationStore.currentIndex, true);
            }
        }

        private void createItems() {
            stationChoice = new ChoiceGroup("Выберите из списка:", Choice.EXCLUSIVE);
            instance.append(stationChoice);
        }

        private void createCommands() {
            backCommand = new Command("Назад", Command.EXIT, 0);
            playCommand = new Command("Слушать", Command.SCREEN, 300);
            deleteCommand = new Command("Удалить", Command.SCREEN, 400);
            infoCommand = new Command("Инфо", Command.SCREEN, 500);
            instance.addCommand(playCommand);
            instance.addCommand(backCommand);
            instance.addCommand(deleteCommand);
            instance.addCommand(infoCommand);
            instance.setCommandListener(this);
        }

        public final void commandAction(Command command, Displayable displayable) {
            // Any command other than back runs on its own thread, so the store access and playback
            // start in run happen off the thread that delivered the command.
            if (command.equals(backCommand)) {
                ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
            } else {
                pendingCommand = command;
                new Thread(this).start();
            }
        }

        public final void run() {
            int choice = stationChoice.getSelectedIndex();
            // Nothing is selected, for example when the list is empty, so the pending command is
            // dropped.
            if (choice < 0) {
                pendingCommand = null;
                return;
            }
            Station st = stations[choice];
            // Playback is stopped first, then the station and its index become current, then the
            // player screen's own play command starts it before that screen is shown.
            if (pendingCommand.equals(playCommand)) {
                if (StreamPlayer.getState().running) {
                    StreamPlayer.stop();
                }
                StationStore.setCurrent(st, choice);
                PlayerCanvas.getInstance().commandAction(PlayerCanvas.getInstance().playCommand, PlayerCanvas.getInstance());
                ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
            } else if (pendingCommand.equals(deleteCommand)) {
                // A failed delete is only printed; the list is reloaded either way, so it shows
                // what the store actually holds.
                try {
                    StationStore.deleteStation(st);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshList();
            } else if (pendingCommand.equals(infoCommand)) {
                ObveVia.instance.setDisplayable(StationInfoForm.showStation(st, this));
            }
            pendingCommand = null;
        }
    }
