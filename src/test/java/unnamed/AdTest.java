/*
 * Checks the ad flow in the emulator. One ad round must leave the ad id as the single record in
 * AdManager's record store and show the banner sprite in place of the logo. A second round must
 * draw the banner, and fire must show the browser text and report a click link that carries that
 * id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class AdTest {
    @Test
    public void adIdIsKeptThenTheBannerReplacesTheLogoAndFireOpensItsLink() throws Exception {
        Emulator.start();
        Emulator.nextAdRound();
        ImageSprite logo = (ImageSprite) Emulator.canvas.elements.get("1"), banner = (ImageSprite) Emulator.canvas.elements.get("2");
        Emulator.waitFor("the ad id kept and the banner's place shown", () -> {
            RecordStore store = RecordStore.openRecordStore(AdManager.storeName, true);
            boolean kept = store.getNumRecords() == 1 && AdManager.smaatoId.length() > 0
                    && new String(store.enumerateRecords(null, null, false).nextRecord()).equals(AdManager.smaatoId);
            store.closeRecordStore();
            return kept && banner.visible && !logo.visible;
        });
        // Compares the banner's top-left pixel, with alpha masked off, against the expected
        // colour.
        Emulator.nextAdRound();
        int[] pixel = new int[1];
        Emulator.waitFor("the banner", () -> {
            banner.image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
            return (pixel[0] & 0xffffff) == 0x2a7fd4;
        });

        Vector messages = new Vector();
        // The emulator's Message listener receives the text of the link it was asked to open.
        Message.addListener((level, title, text, throwable) -> messages.addElement(text));
        Emulator.Texts line = Emulator.Texts.on("10");
        Emulator.canvas.keyPressed(Emulator.canvas.getKeyCode(Canvas.FIRE));
        Emulator.waitFor("the browser", () -> "     браузер должен быть открытым   ".equals(line.last()));
        Emulator.waitFor("the link", () -> messages.toString().contains("http://soma.smaato.com/oapi/click.jsp?user=" + AdManager.smaatoId));
    }
}
