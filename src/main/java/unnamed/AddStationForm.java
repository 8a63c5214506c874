/*
 * A singleton form where the user types a stream URL and can play it, stop it or save it as a
 * station. Commands other than Back are stored in pendingCommand and handled by run on a new
 * thread, which drives StreamPlayer. The form passes itself as the status listener, so playback
 * messages appear in statusItem.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class AddStationForm extends Form
implements CommandListener, StatusListener, Runnable
{
/**
 * The form is built once but reset on every call, so each opening stops playback and starts with
 * empty fields.
 */
public static AddStationForm getInstance ()
{
  if (instance == null)
  {
    instance = new AddStationForm ("Добавить новые");
    instance.createItems ();
    instance.createCommands ();
  }
  instance.reset ();
  return instance;
}
public Command pendingCommand = null;
public Command backCommand;
public Command playCommand;
public Command stopCommand;
public Command addCommand;
public TextField urlField;
public StringItem statusItem;

private AddStationForm (String title)
{
  super(title);
}
private void reset ()
{
    // StreamPlayer.stop sends a status message to the current listener, so the status text is
    // cleared after it. StreamPlayer.state must already exist.
    StreamPlayer.stop ();
    statusItem.setText("");
    pendingCommand = null;
    urlField.setString("");
    statusItem.setText("");
}

private void createCommands ()
{
  backCommand = new Command("Назад", Command.EXIT, 0);
  playCommand = new Command("Слушать", Command.SCREEN, 300);
  stopCommand = new Command("Стоп", Command.SCREEN, 400);
  addCommand= new Command("Добавить в любимые", Command.SCREEN, 500);


  this.addCommand (playCommand);
  this.addCommand (backCommand);
  this.addCommand (stopCommand);
  this.addCommand (addCommand);
  this.setCommandListener (this);
}
private void createItems ()
{
  this.append("");
  this.append("");
  // The label shows the scheme prefix; the field starts empty and takes up to 150 characters.
  urlField = new TextField ("http://", "", 150, TextField.NON_PREDICTIVE);
  statusItem = new StringItem ("Статус станции : ", "");

  this.append(urlField);
  this.append(statusItem);
}
public void commandAction (Command command, Displayable displayable)
{
  if (command.equals (backCommand))
  {
	StreamPlayer.stop();
    ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
  }
  else
  {
    // Playback and network work run off the event thread, so commandAction returns at once.
    pendingCommand = command;
    new Thread(this).start();
  }
}
private static AddStationForm instance;
public void onPlayingChanged (boolean playing) { }
public void onStatus (String msg)
{
  statusItem.setText(msg);
}
public void run ()
{
	if (pendingCommand.equals(playCommand))
	{
	    // Play is ignored while a stream runs, and Stop is ignored while none runs.
	    if (!StreamPlayer.getState().running)
	    {
	    	StreamPlayer.play(urlField.getString(), this);
	    }
	}
	else if (pendingCommand.equals(stopCommand))
	{
	    if (StreamPlayer.getState().running)
	    {
	    	StreamPlayer.stop();
	    }
	}
	else if (pendingCommand.equals(addCommand))
	{
		try{
		    if (StreamPlayer.getState().running){
		    	StreamPlayer.stop();
		    }
		    // Playback is stopped before the station is stored and reported. Any failure is
		    // printed, and the form still returns to the player canvas.
		    Station station = new Station(urlField.getString());
		    StationStore.addStation(station);
		    StationService.reportStation(station.url);
		}catch (Exception e)
		{
		    e.printStackTrace();
		}
	    	ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
	}
  pendingCommand = null;
}
}
