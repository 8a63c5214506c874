/*
 * Lists the stations the server picks and lets the user play one or add it to the favorites.
 * getInstance builds the items and commands once, then on every call reloads the list on the
 * calling thread, showing a gauge while loading. Commands other than cancel are stored in
 * pendingCommand and handled by run on a new thread. That thread switches the form between the
 * list view and a playback view with station details. As a status listener, the form also shows
 * the stream's status text.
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
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

    /**
     * UI form listing the stations picked on the server;
     * lets the user listen to one or add it to the favorites
     *
     */
    public final class StationSearchForm extends Form implements CommandListener, StatusListener, Runnable {
        public Command cancelCommand;
        public Command listenCommand,backCommand,addFavoriteCommand;
        /**
         * Set by commandAction and cleared by run and refreshList; run reads it, so a command must
         * be stored before its thread starts.
         */
        public Command pendingCommand = null;
        
        public ChoiceGroup stationChoice;
        public StringItem urlItem, statusItem, bitrateItem, stationItem, genreItem;
        /**
         * Kept parallel to stationChoice: entry i of the choice group is element i here, which the
         * listen and favorite actions rely on.
         */
        public  Vector stations = new Vector();
        private static StationSearchForm instance;
        
        public static StationSearchForm getInstance() {
        	if (instance == null) {
        		instance=new StationSearchForm("Поиск станций");
        		instance.createItems();
        		instance.createCommands();
        	}
        	// Runs on every call, so opening the form blocks until the picks have been fetched
        	// again.
        	instance.refreshList();
        	return instance; 
			
		}
        private void refreshList(){
        	stations.removeAllElements();
        	instance.deleteAll();
            // Also removes the back command left by the playback view before the list commands are
            // added again.
            instance.removeAllCommands();
            addMainCommands();
            Gauge gauge=new Gauge("Соединение с сервером", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
            gauge.setLayout(Item.LAYOUT_CENTER);
            // The index is kept so the gauge can be deleted once loading finishes; the form was
            // just cleared, so it is 0.
            int anchorIndex=instance.append(gauge);
        	loadPicks();
        	instance.delete(anchorIndex);
            // With no stations, listen and add favorite are withdrawn, leaving only cancel.
            if(stations.size()==0) instance.removeCommand(listenCommand);
            if(stations.size()==0) this.removeCommand(addFavoriteCommand);
            instance.append(stationChoice);
            statusItem.setText("");
            pendingCommand = null;
            urlItem.setText("");
            statusItem.setText("");
            stationItem.setText("");
            genreItem.setText("");
            bitrateItem.setText("");
        }

        private StationSearchForm(String title) {
            super(title);            
            
        }

        private void loadPicks() {
            try {
                // Any exception while fetching or filling leaves an empty station list.
                stations = StationService.fetchPicks();
                stationChoice.deleteAll();
                for (int i = 0; i < stations.size(); i++) {
                    Station s = (Station) stations.elementAt(i);
                    stationChoice.append(s.name, null);
                }       
            } catch (Exception e) {
                stations = new Vector();
            }
        }       

        private void createCommands() {
        	//Commands
            this.cancelCommand = new Command("Отмена", Command.EXIT, 0);
            // Priorities order the screen commands as listen 300, back 400 and add favorite 500;
            // lower values rank higher.
            this.listenCommand = new Command("Слушать",Command.SCREEN,300);
            this.backCommand = new Command("Назад",Command.SCREEN,400);
            this.addFavoriteCommand = new Command("Добавить в любимые",Command.SCREEN,500);
        
        }
        private void addMainCommands(){
        	this.addCommand(listenCommand);
        	this.addCommand(cancelCommand);
        	this.addCommand(addFavoriteCommand);
        	this.setCommandListener(this);
        }

        private void removeAllCommands(){
        	instance.removeCommand(listenCommand);
        	instance.removeCommand(cancelCommand);
        	instance.removeCommand(backCommand);        		
        	instance.removeCommand(addFavoriteCommand);
        }

        private void createItems() {
            //Items        
            stationChoice = new ChoiceGroup("Выберите из списка:", Choice.EXCLUSIVE);
            urlItem = new StringItem("URL:", "");
            stationItem = new StringItem("Станция :", "");
            statusItem = new StringItem("Статус станции :", "");
            bitrateItem = new StringItem("Битрейт :", "");
            genreItem = new StringItem("Жанр :", "");           
        }

        public final void commandAction(Command command,
            Displayable displayable) {
            if (command.equals(cancelCommand)) {
            	// Stops playback before leaving so the stream does not keep running behind the
            	// player canvas.
            	StreamPlayer.stop();
                ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());                 
                return;
            } else {
                pendingCommand = command;
                // Network and player calls run off the UI event thread; the command reaches run
                // through pendingCommand.
                new Thread(this).start();
            }
        }

        public final void onPlayingChanged(boolean isPlaying) {
            //NOP
        }

        /**
         * Called by the player with stream status text, which appears in the playback view's
         * status item.
         */
        public final void onStatus(String text) {
            statusItem.setText(text);
        }

        public final void run() {
            //implements Runnable
            if (pendingCommand.equals(listenCommand)) {
            	StreamPlayer.stop();
                // The selected index maps straight into stations because both lists were filled in
                // the same loop.
                int choice = stationChoice.getSelectedIndex();
                Station st = (Station) stations.elementAt(choice);
                bitrateItem.setText(String.valueOf(st.bitrate));                
                urlItem.setText(st.url);
                // Name, genre and the playback view are set, and play is called, only when the
                // player reports it is not running after the stop above.
                if (!StreamPlayer.getState().running){
                	stationItem.setText(st.name);
                	
                	genreItem.setText(st.genre);
                	showPlaybackView();
                	// The form passes itself as the status listener, so onStatus updates
                	// statusItem while the stream plays.
                	StreamPlayer.play(st.url, this);
                }
            } else if(pendingCommand.equals(backCommand)){
            	if (StreamPlayer.getState().running){
            		StreamPlayer.stop();
            	}
            	showPicksView();
        	}else if(pendingCommand.equals(addFavoriteCommand)){
        		try{
        			if (StreamPlayer.getState().running){
        				StreamPlayer.stop();
        			}
        			// The favorite comes from the choice selection even in the playback view,
        			// where the choice group is hidden but keeps its selection.
        			Station s=(Station) stations.elementAt(stationChoice.getSelectedIndex());
        			if(s!= null) {
        				// Stores the station and makes it the current one at position 0. It then
        				// invokes the player canvas's play command directly, as if the user had
        				// pressed it.
        				StationStore.addStation(s);	
        				StationStore.setCurrent(s,0);
        				PlayerCanvas.getInstance().commandAction(PlayerCanvas.getInstance().playCommand, PlayerCanvas.getInstance());
        			}
        		}catch (Exception e) {
					e.printStackTrace();
				}
        		// Also reached after an exception, so this command always ends on the player
        		// canvas.
        		ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
        	}
            pendingCommand = null;
        }
        /**
         * The details replace the list, and only back and add favorite remain available.
         */
        private void showPlaybackView(){
        	instance.deleteAll();
        	instance.removeAllCommands();
        	instance.addCommand(backCommand);
        	instance.addCommand(addFavoriteCommand);
        	instance.append(stationItem);
        	instance.append(urlItem);
        	instance.append(bitrateItem);
        	instance.append(genreItem);
        	instance.append(statusItem);
        	
        }
        /**
         * Restores the list view from the items already loaded, without fetching the picks again.
         */
        private void showPicksView(){
        	instance.deleteAll();
        	instance.removeAllCommands();
        	addMainCommands();
        	instance.append(stationChoice);
        	
        }
    }
