/*
 * Lets the user edit the stream buffer size, the prefill size and a single-player flag, all kept
 * in PlayerSettings. getInstance builds the form once and reloads the current settings on every
 * call, so edits that were cancelled do not linger. Saving checks the numbers and stores them. If
 * a stream is playing, it is then restarted through the player screen's play command so the new
 * values take effect. Both commands return to the player screen.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener {


    /**
     * какого размера будет буфер под поток
     */
    public TextField bufferSizeField;

    public TextField prefillField;
    /**
     * one or mode player types
     */
    public ChoiceGroup playerTypeGroup;

    /**
     * команда применения изменений
     */
    public Command saveCommand;

    /**
     * команда отмены
     */
    public Command cancelCommand;

    private static SettingsForm instance;

    public static SettingsForm getInstance() {
        if(instance == null) {
            instance = new SettingsForm("Настройка");
            instance.initItems();
            instance.initCommands();
        }
        instance.loadValues();
        return instance;
    }

    private SettingsForm(String title) {
        super(title);
    }

    private void initCommands() {
        saveCommand = new Command("Сохранить", Command.EXIT, 0);
        cancelCommand = new Command("Отмена", Command.SCREEN, 0);
        instance.addCommand(saveCommand);
        instance.addCommand(cancelCommand);
        instance.setCommandListener(this);
    }

    private void initItems() {
        bufferSizeField = new TextField("Размер буфера :", "", 6, TextField.NUMERIC);
        // The initial "6" is replaced by loadValues before the form is shown.
        prefillField = new TextField("Должен заполняться до :", "6", 6, TextField.NUMERIC);
        playerTypeGroup = new ChoiceGroup("Встроенный тип плеера:", ChoiceGroup.MULTIPLE);
        playerTypeGroup.append("Single Player?", null);

        instance.append(bufferSizeField);
        instance.append(prefillField);
        instance.append(playerTypeGroup);

    }

    private void loadValues() {
        bufferSizeField.setString(String.valueOf(PlayerSettings.getBufferSize()));
        prefillField.setString(String.valueOf(PlayerSettings.getPrefillSize()));
        // Checkbox 0 mirrors the single-player flag, both here and when saving.
        playerTypeGroup.setSelectedIndex(0, PlayerSettings.isSinglePlayer());
    }


    public final void commandAction(Command c, Displayable d) {
        if(c.equals(saveCommand)) {
            try {
                // An empty or non-numeric field makes parseInt throw; the catch below then skips
                // saving and the user lands back on the player screen.
                final int bufSize = Integer.parseInt(bufferSizeField.getString());
                final int prefSize = Integer.parseInt(prefillField.getString());

                // Both limits must hold, e.g. buffer 1500 with prefill 3000 fails. The warning
                // alert returns to this form with the entered values intact, and nothing is
                // stored.
                if (bufSize < 2000 || prefSize < 1000) {
                    final Alert al = new Alert("Неверные настройки",
                            "Буфер должен быть > 2000, подкачка >1000 ",null, AlertType.WARNING);
                    ObveVia.instance.setDisplayable(al, instance);
                    return;
                }
                PlayerSettings.setBufferSize(bufSize);
                PlayerSettings.setPrefillSize( prefSize );
                PlayerSettings.setSinglePlayer(playerTypeGroup.isSelected(0));

                // воспроизводим станцию по новым настройкам
                if(StreamPlayer.getState().running) {
                    // The stream is stopped and given 200 ms, then started again by calling the
                    // player screen's own handler with its play command.
                    StreamPlayer.stop();
                    Thread.sleep(200);
                    PlayerCanvas.getInstance().commandAction(PlayerCanvas.getInstance().playCommand,  PlayerCanvas.getInstance());
                }
                
            } catch(Exception ex) {
                ex.toString();
            }
            // Reached both after a successful save and after any exception in the block above.
            ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
        } else if(c.equals(cancelCommand)) {
            ObveVia.instance.setDisplayable(PlayerCanvas.getInstance());
        }
    }

}
