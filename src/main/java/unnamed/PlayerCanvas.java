/*
 * Draws the player screen from a table of widgets keyed "0" to "11", turns menu commands and keys
 * into playback, volume and screen changes, and takes playback status through StatusListener
 * callbacks. getInstance builds the single instance once, and on every call it refreshes the
 * play/stop state and the station title and starts the animation thread if needed. commandAction
 * puts up a wait form for slow actions and leaves them in pendingCommand. The animation thread
 * picks them up, then clears the widgets and repaints every 200 ms while running is true.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.rms.RecordStoreException;

public final class PlayerCanvas extends Canvas implements Runnable, CommandListener, StatusListener
{
	/**************************** singleton region **********************************/
	private static PlayerCanvas instance;

	/**
	 * Synchronized so that two first calls cannot build two instances. Widgets and commands are
	 * created before refresh, because refresh uses both.
	 */
	public static synchronized PlayerCanvas getInstance()
	{
		if (instance == null)
		{
			instance = new PlayerCanvas();
			instance.initWidgets();
			instance.initCommands();
		}
		instance.refresh();
		instance.startThread();
		return instance;
	}

	private PlayerCanvas()
	{

	}

	/**
	 * Widgets are keyed by decimal strings. paint draws keys "0" up to size-1 in order, so keys
	 * must stay consecutive from "0", and the background must stay at "0" to be drawn first.
	 */
	public Hashtable elements;
	public int w;
	public int h;

	/**
	 * Ratio of background image size to canvas size; a value above 1 means sprites and their
	 * positions get shrunk.
	 */
	private double hscale;
	private double wscale;

	/**
	 * Guards startThread so that only one animation thread is started; the loop in run ends once
	 * this is false.
	 */
	public boolean running;

	public boolean playing = false;

	public Station currentStation;

	public Command playCommand;
	public Command stopCommand;
	public Command favoritesCommand;
	public Command randomCommand;
	public Command searchCommand;
	public Command addStationCommand;
	public Command aboutCommand;
	public Command exitCommand;
	public Command testCommand;
	public Command settingsCommand;
	public Command messageCommand;
	public Command browserCommand;
	/**
	 * A command chosen in the UI callback and carried out later on the animation thread. It is
	 * cleared by refresh and after it has been handled.
	 */
	public Command pendingCommand;


	/**
	 * Runs while the instance is being created, so instance already refers to this. Play and stop
	 * are both added here; refresh then removes them and adds back only the one that matches
	 * playing.
	 */
	private void initCommands()
	{
		playCommand = new Command("Слушать", Command.SCREEN, 0);
		stopCommand = new Command("Стоп", Command.SCREEN, 0);
		favoritesCommand = new Command("\u2665Любимые\u2665", Command.SCREEN, 200);
		randomCommand = new Command("Случайный топ", Command.SCREEN, 100);
		searchCommand = new Command("Поиск станций", Command.SCREEN, 250);
		addStationCommand = new Command("Добавить станцию", Command.SCREEN, 600);
		testCommand = new Command("Тест телефона", Command.SCREEN, 400);
		aboutCommand = new Command("О проге", Command.SCREEN, 700);
		exitCommand = new Command("Выход", Command.EXIT, 900);
		settingsCommand = new Command("Настройки", Command.EXIT, 800);
		messageCommand = new Command("---", Command.SCREEN, 650);
		browserCommand = new Command("----", Command.SCREEN, 100);

		instance.addCommand(playCommand);
		instance.addCommand(stopCommand);
		instance.addCommand(favoritesCommand);
		instance.addCommand(randomCommand);
		instance.addCommand(searchCommand);
		instance.addCommand(addStationCommand);
		instance.addCommand(testCommand);
		instance.addCommand(aboutCommand);
		instance.addCommand(exitCommand);
		instance.addCommand(settingsCommand);
		instance.addCommand(messageCommand);
		instance.addCommand(browserCommand);

		instance.setCommandListener(this);

		playing = false;
	}


	private void initWidgets()
	{
		w = getWidth(); /* take canvas width */
		h = getHeight(); /* take canvas height */
		running = false; /* thread is not yet running */

		/* create the widget map */
		elements = new Hashtable();


		/* 0 - background image */
        elements.put("0", new ImageSprite("/background.png", 0, 0, true));
		/* calculate scale factors */
		int hh = ((ImageSprite)elements.get("0")).height;
		int ww = ((ImageSprite)elements.get("0")).width;
		// Scale factors come from the background image. A 352-pixel-wide background on a 176-pixel
		// canvas gives wscale 2, which halves every sprite's width and x.
		hscale = (double)hh/h;
		wscale = (double)ww/w;
		/* 1 - logo image */
		elements.put("1", new ImageSprite("/rblogo.png", 10, 25, true));
		/* 2 - logo image 2*/
		elements.put("2", new ImageSprite("/rblogo.png", 10, 25, false));
		/* 3 - stop image */
		elements.put("3", new ImageSprite("/stop.png", 20, 184, false));
		/* 4 - play image */
		elements.put("4", new ImageSprite("/play.png", 20, 184, true));
		/* 5 - status text */
		elements.put("5", new ScrollingText("Статус", 90, 182, true, 0xffffff ));
		/* 6 - staton Title */
		elements.put("6", new ScrollingText("Станция", 100, 210, true, 0xffffff ));
		/* 7 - prev station title */
		elements.put("7", new ScrollingText("Предыдущая", 100, 195, false, 0x000000 ));
		/* 8 - next station title */
		elements.put("8", new ScrollingText("Следующая", 100, 225, false, 0x000000 ));
		/* 9 - genre title */
		elements.put("9", new ScrollingText("Жанр", 200, 184, false, 0x000000 ));
		/* 10 - message text */
		elements.put("10", new ScrollingText(" ", 10, 152, true, 0xff0000 ));
		/* 11 - footer text */
		String footerText = " ";

		// Centres the footer around x 150, allowing about 11 pixels per character. For a single
		// space, 1*11/2 is 5 by integer division, giving 145; a negative start is clamped to 0.
		int footerSx = 150 - footerText.length() * 11/2;
		if(footerSx < 0)
			footerSx = 0;
        elements.put("11", new ScrollingText(footerText, footerSx, 0, true, 0xffffff));
		// Every widget, text widgets included, is scaled once with the same pair of factors,
		// height first.
		Visualizer data;
		/* scale all elements */
		for(Enumeration e = elements.elements(); e.hasMoreElements();)
		{
			data = (Visualizer)e.nextElement();
			data.setScale(hscale, wscale);
		}
	}

	private void refresh()
	{
		// Any queued command is dropped, so a refresh that falls between commandAction and the
		// animation thread cancels it.
		pendingCommand = null;
		/* clean up commands list */
        instance.removeCommand(playCommand);
        instance.removeCommand(stopCommand);

		/* PLAY/STOP buttons */
		if(playing)
		{
            instance.addCommand(stopCommand);
			setElementVisible("4", false); /* play button */
			setElementVisible("3", true); /* stop button */
		}
		else
		{
            instance.addCommand(playCommand);
			setElementVisible("4", true); /* play button */
			setElementVisible("3", false); /* stop button */
		}


		// Repaints at once only when the canvas is on screen; otherwise the animation loop
		// repaints later.
		if(isShown())
		{
			this.repaint();
			this.serviceRepaints();
		}

		/* update current station info */
		currentStation = PlayerSettings.getLastStation();
		// The title widget shows a fallback text when no last station is stored.
		if(currentStation != null)
		{
			setText("6", currentStation.name);
		}
		else
		{
			setText("6", "Станция недоступна");
		}
	}

	/* start animation thread if it is not started yet */
	private void startThread()
	{
		// Called on every getInstance; the flag makes later calls do nothing while the loop is
		// running.
		if(running)
			return;
		running=true;
		Thread thread = new Thread(instance);
		thread.start();
	}

	public final void setText(String widgetID, String widgetText)
	{
		/* get the widget handle */
		Visualizer element = (Visualizer)elements.get(widgetID);
		if(element != null)
		{
			/* set the widget text */
			element.setText(widgetText);
		}
	}

	/* returns vertical size of the widget, -1 if there is no such widget */
	public final int getElementHeight(String widgetID)
	{
		/* get the widget handle */
		Visualizer element = (Visualizer)elements.get(widgetID);
		if(element != null)
		{
			/* get the widget height */
			return element.getHeight();
		}
		return -1;
	}

	/* returns horizontal size of the widget, -1 if there is no such widget */
	public final int getElementWidth(String widgetID)
	{
		/* get the widget handle */
		Visualizer element = (Visualizer)elements.get(widgetID);
		if(element != null)
		{
			/* get the widget width */
			return(element.getWidth());
		}
		return -1;
	}

	/* enables/disables a widget to be rendered */
	public final void setElementVisible(String widgetID, boolean enable)
	{
		/* get the widget handle */
		Visualizer element = (Visualizer)this.elements.get(widgetID);
		if(element != null)
		{
			/* set the widget enabled/disabled */
			element.setEnabled(enable);
		}
	}


	public final void paint(Graphics g)
	{
		/* clear the screen */
		g.setColor(0xffffff);
		// The white fill covers the previous frame before the widgets are drawn in key order.
		g.fillRect(0, 0, w, h);
		g.setColor(0);
		Visualizer data;

		/* render elements */
		for (int i = 0; i < this.elements.size(); i++)
		{
			// Widgets are looked up by index string, so any stored under a non-numeric or
			// out-of-range key would never be drawn.
			data = (Visualizer)this.elements.get(String.valueOf(i));
			if(data != null)
			{
				data.paint(g);
			}
		}
	}

	/* animation loop */
	public final void run()
	{
		while(running)
		{
			/* process pending commands */
			if(pendingCommand != null)
			{
				// Slow actions run here rather than in commandAction, so the UI callback returns
				// at once and the wait form stays visible until the target screen is shown.
				if(pendingCommand.equals(testCommand))
				{
					DiagnosticForm.getInstance();
					DiagnosticForm.startThread();

				}
				else if(pendingCommand.equals(randomCommand))
				{
					ObveVia.instance.setDisplayable(StationSearchForm.getInstance());
				}
				else if(pendingCommand.equals(browserCommand))
				{
					// Opens the browser only when AdManager holds a non-empty click URL. The
					// message widget "10" then shows either a note or the exception text.
					if(AdManager.clickUrl.length() > 0)
					{
						try
						{
							ObveVia.instance.platformRequest(AdManager.clickUrl);
							setText("10", "     браузер должен быть открытым   ");
						}
						catch(Exception e)
						{
							setText("10", "     " + e.toString() + "   ");
						}
					}
				}
				else if(pendingCommand.equals(searchCommand))
				{
					ObveVia.instance.setDisplayable(SearchForm.getInstance());
				}
				// Cleared after handling so that each queued command runs only once.
				pendingCommand = null;
			}

			try
			{
				// The 200 ms sleep gives about five repaints a second and sets how soon a queued
				// command is picked up.
				Thread.sleep(200);
			}
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}

			/* clear any data */
			for(Enumeration e = elements.elements(); e.hasMoreElements();)
			{
				((Visualizer)e.nextElement()).clear();
			}
			/* repaint screen */
			repaint();
		}
	}

	/**
	 * Fast actions are handled here directly. The test, random and search commands first show a
	 * wait form and queue their work for run; the browser command is queued without a form.
	 */
	public final void commandAction(Command c, Displayable d)
	{
		/* about item */
		if(c.equals(aboutCommand))
		{
			ObveVia.instance.setDisplayable(IdForm.getInstance());
		}
		/* play command */
		else if(c.equals(playCommand))
		{
			// Ignored while already playing or when no station is known. The playing state is
			// switched on before StreamPlayer.play, which receives this canvas as its listener.
			if(playing == false && currentStation != null)
			{
				System.gc();
				enablePlaying();
				StreamPlayer.play(currentStation.url, this);
			}
		}
		/* stop command */
		else if(c.equals(stopCommand))
		{
			// The screen switches to stopped before StreamPlayer.stop is called.
			disablePlaying();
			/* stop the station */
			StreamPlayer.stop();
		}
		/* settings command */
		else if(c.equals(settingsCommand))
		{
			ObveVia.instance.setDisplayable(SettingsForm.getInstance());
		}
		else if(c.equals(messageCommand))
		{
			try
			{
				// RecordStore failures while reading the message are only printed.
				setText("10", "     " + Info.loadMessage() + "   ");
			}
			catch(RecordStoreException rse)
			{
				rse.printStackTrace();
			}
		}
		/* add station */
		else if(c.equals(addStationCommand))
		{
			ObveVia.instance.setDisplayable(AddStationForm.getInstance());
		}
		/* Favorites command */
		else if(c.equals(favoritesCommand))
		{
			ObveVia.instance.setDisplayable(FavoritesScreen.getInstance());
		}
		else if(c.equals(testCommand))
		{
			Form f = new Form("Подождите");
			Gauge g = new Gauge("Секундочку", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
			g.setLayout(Item.LAYOUT_CENTER);
			f.append(g);
			ObveVia.instance.setDisplayable(f);
			pendingCommand = testCommand;
		}
		else if(c.equals(randomCommand))
		{
			Form f = new Form("Подождите");
			Gauge g = new Gauge("Секундочку", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
			g.setLayout(Item.LAYOUT_CENTER);
			f.append(g);
			ObveVia.instance.setDisplayable(f);
			pendingCommand = randomCommand;
		}
		else if(c.equals(searchCommand))
		{
			Form f = new Form("Подождите");
			Gauge g = new Gauge("Секундочку", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
			g.setLayout(Item.LAYOUT_CENTER);
			f.append(g);
			ObveVia.instance.setDisplayable(f);
			pendingCommand = searchCommand;
		}
		else if(c.equals(browserCommand))
		{
			pendingCommand = browserCommand;
		}
		/* exit */
		else if(c.equals(exitCommand))
		{
			/* exit requested */
			ObveVia.instance.exit();
		}
	}


	/**
	 * Both helpers change playing and then refresh, so the menu and the play/stop images follow
	 * the flag.
	 */
	private void enablePlaying()
	{
		playing = true;
		refresh();
	}

	private void disablePlaying()
	{
		playing = false;
		refresh();
	}


	/* called by StreamPlayer when playing status is changed */
	public final void onPlayingChanged(boolean play)
	{
		if(play)
		{
			enablePlaying();
		}
		else
		{
			disablePlaying();
		}
	}

	/* called by StreamPlayer when status is changed */
	public final void onStatus(String status)
	{
		setText("5", status);
	}


	/**
	 * LEFT and RIGHT change volume through StationService. FIRE, GAME_A and GAME_B go through
	 * commandAction with the browser, play and stop commands, so keys and menu share the same
	 * checks.
	 */
	public final void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		switch (action)
		{
			case Canvas.LEFT:
				StationService.volumeDown();
				break;



			case Canvas.RIGHT:
				StationService.volumeUp();
				break;


			case Canvas.FIRE:
				commandAction(browserCommand, instance);

				break;
			case Canvas.GAME_A:
				/* play command */
				commandAction(playCommand, instance);
				break;
			case Canvas.GAME_B:
				/* stop command */
				commandAction(stopCommand, instance);
				break;
			default: break;
		}
	}
}
