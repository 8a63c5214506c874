/*
 * Shows the device's radio id and the ad id on a form that is built once and reused. Each
 * getInstance call clears any pending command and starts a worker thread; that thread's run
 * fetches the id and rebuilds the form's items. "Renew ID" stores its command and starts the same
 * thread, which resets the id before the refresh. OK returns to the player canvas without
 * refreshing.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * UI form for the radio id display
 *
 */
public final class IdForm extends Form implements CommandListener, Runnable {
    public Command okCommand;
    public Command renewCommand;
    public Command pendingCommand;

    public String radioId;
    private static IdForm instance;

    public static IdForm getInstance() {
        if (instance == null) {
            instance = new IdForm("Файл с downloads.example");
            instance.initCommands();
        }
        // Clearing the pending command makes the thread started next only refresh and never renew.
        instance.pendingCommand = null;
        new Thread(instance).start();
        return instance;
    }

    private IdForm(String title) {
        super(title);
    }

    private void initCommands() {
        okCommand = new Command("OK", Command.EXIT, 0);
        renewCommand = new Command("Renew ID", Command.EXIT, 0);
        instance.addCommand(okCommand);
        instance.addCommand(renewCommand);
        instance.setCommandListener(this);
    }

    private void refresh() {
        radioId = StationService.fetchRadioId();
        // An empty id from the service is shown as "not set" rather than as a blank entry.
        if (radioId.length() < 1) radioId = "not set";
        // The items are rebuilt from scratch so repeated refreshes do not pile up lines.
        instance.deleteAll();
        instance.append("");
        instance.append(new StringBuffer().append("RBID=").append(radioId).toString());
        instance.append(new StringBuffer().append("SID=").append(AdManager.smaatoId).toString());
        instance.append("");

    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(okCommand)) {
            ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
        } else {
            pendingCommand = command;
            new Thread(instance).start();
        }
    }

    public final void run() {
        // Compared by reference, so only the exact renew command object resets the stored id
        // before the refresh.
        if (pendingCommand == renewCommand) StationService.initRadioId();
        pendingCommand = null;
        refresh();
    }

}
