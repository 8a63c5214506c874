/*
 * Acts as the MIDlet entry point and lets other classes reach it through the static instance
 * field. Construction shows a wait form; startApp then loads settings and stations, resets the
 * player, starts background work and switches to the player canvas. A screen change asked for
 * through either setDisplayable is handed to a new thread, whose run shows the stored alert and
 * target screen.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;

import unnamed.PlayerCanvas;
import unnamed.StationStore;
import unnamed.StationService;
import unnamed.PlayerSettings;
import unnamed.StreamPlayer;
import unnamed.AdManager;
import unnamed.Info;

public class ObveVia extends MIDlet implements CommandListener, Runnable
{
	/* singleton stuff */
	public static ObveVia instance;
	public Alert alert;
	public Displayable alternateDisplayable;
	public Form welcomeForm;
	public static final String appVersion = "1.58";

	public static final String appFullName = "obveVia " + appVersion;

	/************************** singleton region ****************************/


	public ObveVia()
	{
		// Set first so that other classes can reach the MIDlet through ObveVia.instance from the
		// moment it exists.
		instance = this;

		welcomeForm = new Form("Добро пожаловать!");
		Gauge gauge = new Gauge("Перевод: Sample Crew \n     MOD by [Q.T.]", false, Gauge.INDEFINITE, Gauge
				.CONTINUOUS_RUNNING);
		gauge.setLayout(Item.LAYOUT_CENTER);
		welcomeForm.append( gauge );

		welcomeForm.append("Инициализация...");
		getDisplay().setCurrent(welcomeForm);
	}


	public void commandAction(Command c, Displayable d)
	{


	}


	public Display getDisplay()
	{
		return Display.getDisplay(this);
	}

	public void exitMIDlet()
	{
		getDisplay().setCurrent(null);
		// Passing true makes destroyApp reset StationService state before the platform is told
		// that the MIDlet is finished.
		destroyApp(true);
		notifyDestroyed();
	}

	public void startApp()
	{
		// Failures while loading settings or stations are swallowed, so startup goes on with
		// whatever state those classes hold.
		try
		{
			PlayerSettings.load();
		}
		catch(Exception e)
		{
		}

		StreamPlayer.reset();

		try
		{
			StationStore.loadStations();
		}
		catch(Exception e)
		{
		}

		// getInstance also refreshes the canvas and starts its animation thread if that thread is
		// not yet running.
		PlayerCanvas canvas = PlayerCanvas.getInstance();

		(new Thread(new Info())).start();

		new AdManager();

		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp()
	{
		StationService.resetState();
	}

	public void destroyApp(boolean unconditional)
	{
		if(unconditional)
		{
			StationService.resetState();
		}
	}

	public void exit()
	{
		exitMIDlet();
	}

	/* switches display to given displayable */
	public void setDisplayable(Alert alert, Displayable dsbl)
	{
		this.alert = alert;
		alternateDisplayable = dsbl;

		/* delegate to run */
		(new Thread(this)).start();
	}

	/**
	 * Runs on the thread started by setDisplayable. With an alert, the alert is shown first and
	 * the display moves to alternateDisplayable once the alert is dismissed.
	 */
	public void run()
	{
		if(alert == null)
		{

			Display.getDisplay(this).setCurrent(alternateDisplayable);
		}
		else
		{
			Display.getDisplay(this).setCurrent(alert, alternateDisplayable);
		}
	}

	public void setDisplayable(Displayable dsbl)
	{
		alert = null;
		alternateDisplayable = dsbl;
		/* delegate to run */
		(new Thread(this)).start();
	}

}
