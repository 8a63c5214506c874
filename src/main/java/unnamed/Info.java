/*
 * run polls the message every 30 seconds while running stays true and writes it as the single
 * record of RB_INFO_STORE; loadMessage reads that record back. Both lock Info.class, since a
 * static synchronized method uses that monitor, so a read never meets a half-written store.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/* fetches the message of the station directory in the background and keeps it in its own record store */
public final class Info implements Runnable {
    public static boolean running=true;

    public void run() {
		running = true;
		// Clearing running ends the loop only after the current fetch and sleep finish.
		while(running){
			try {
				String message = StationService.httpGet("http://www.stations.example/search_links/app-functions/getMessage.php?id=" + StationService.fetchRadioId());
				// A null or empty reply keeps the previously stored message.
				if (message != null && message.length() > 0) {
					byte[] b = message.getBytes();
					synchronized (Info.class) {
						RecordStore rs = RecordStore.openRecordStore("RB_INFO_STORE", true);
						RecordEnumeration e = rs.enumerateRecords(null, null, false);
						// Overwriting the first record, or adding one when none exists, keeps the
						// store at one record.
						if (e.hasNextElement()) {
							rs.setRecord(e.nextRecordId(), b, 0, b.length);
						} else {
							rs.addRecord(b, 0, b.length);
						}
						e.destroy();
						rs.closeRecordStore();
					}
				}
			} catch (Exception e) {
				e.getMessage();
			}
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

public static synchronized String loadMessage() throws RecordStoreException {
	// Stays empty until run has stored a message.
	String message = "";
	RecordStore rs = RecordStore.openRecordStore("RB_INFO_STORE", true);
	RecordEnumeration e = rs.enumerateRecords(null, null, false);
	if (e.hasNextElement()) {
		// Decoded with the default charset, matching getBytes in run.
		message = new String(e.nextRecord());
	}
	e.destroy();
	rs.closeRecordStore();
	return message;
}
}
