/*
 * A singleton form that collects a search text and an optional genre. On Search it shows a wait
 * screen and switches to the result screen returned by StationSearchForm2.show. The genre list is
 * fetched from StationService only while the cached list is empty, both when the form is built and
 * on each later opening.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form
implements CommandListener, Runnable
{
public static SearchForm getInstance ()
{
  if (instance == null)
  {
    instance = new SearchForm ("Поиск станций");
    instance.buildItems ();
    instance.createCommands ();
  }
  instance.reset ();
  return instance;
}
public Command pendingCommand = null;
public Command backCommand;
public Command searchCommand;
public TextField searchField;
public ChoiceGroup genreChoice;
public Vector genres = new Vector();
public String genre;
public String query;
private SearchForm (String title)
{
  super(title);
}
private void loadGenres( )
{
	genres=StationService.fetchGenres();
	genreChoice.deleteAll();
	// The "any" entry sits at index 0, so genre k of the list appears at choice index k+1.
	genreChoice.append("Любые", null);
    for(int k=0; k<genres.size(); ++k ) genreChoice.append((String)genres.elementAt(k), null);
}
private void buildItems ()
{
	
  genreChoice = new ChoiceGroup ("Жанры :", ChoiceGroup.EXCLUSIVE);
  searchField = new TextField ("Поиск : ", "", 50, TextField.ANY);

  this.append("");
  this.append(searchField);

 if(genres.size()==0){
	loadGenres();
 }
  this.append(genreChoice);
}
private void reset ()
{
    // The fetch is retried on each opening until it returns at least one genre.
    if(genres.size()==0){
    	loadGenres();
    }
    pendingCommand = null;
    searchField.setString( "" );
}

private void createCommands ()
{
  backCommand = new Command("Назад", Command.EXIT,0);
  searchCommand = new Command("Поиск", Command.SCREEN, 300);

  this.addCommand (searchCommand);
  this.addCommand (backCommand);
  this.setCommandListener (this);
}
public void commandAction (Command command, Displayable displayable)
{
  if (command.equals (backCommand))
  {
	  ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
  }
  else
  {
    // The search runs on a new thread so that the event callback returns at once.
    pendingCommand = command;
    new Thread(this).start();
  }
}
private static SearchForm instance;
public void run ()
{
  if (pendingCommand.equals(searchCommand))
  {
	  // The gauge form is shown first, so the user sees a wait screen while the search call below
	  // runs on this thread.
	  Form f = new Form("Секундочку");
	  Gauge g = new Gauge("Подождите", false, Gauge.INDEFINITE,Gauge.CONTINUOUS_RUNNING  );
	  g.setLayout(Item.LAYOUT_CENTER);
	  f.append(g);
	  ObveVia.instance.setDisplayable(f);
	  
	  String uri="http://www.tunehub.example/search_links/app-functions/Search.php?id="+StationService.fetchRadioId();
	  query = searchField.getString();
	  int sel = genreChoice.getSelectedIndex();
	  
	 // Index 0 is the "any" entry and becomes an empty genre; any other index passes the visible
	 // genre name.
	 if (sel == 0)
	    genre = "";
	  else
	    genre = genreChoice.getString(genreChoice.getSelectedIndex());
	  ObveVia.instance.setDisplayable(StationSearchForm2.show(genre, query));
  }
  pendingCommand = null;
}
}
