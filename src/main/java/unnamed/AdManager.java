/*
 * Polls an ad server over HTTP on its own thread, sleeping 30 seconds between rounds and sending
 * requests only while the player canvas is shown, and puts the reply's <link> text into canvas
 * element "2". Each request needs a user id. The constructor reads the id from a RecordStore that
 * saveSmaatoId keeps to at most one record. If there is none, run asks the server for one, saves
 * it and builds the URL the same way: id, then the size of element "1", then "1" hidden and "2"
 * shown.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AdManager implements Runnable {
    public static boolean running=true;
    public static String clickUrl = "http://m.tunehub.example";
    public static String adLink="";
    public static String adUrl;
    public static RecordStore store;
    public static String smaatoId;
    public static String storeName = "RB_SMAATO_STORE";

    public AdManager(){
    	// Ends with "user=" so the id can be appended directly; id "abc" with a 300x50 element
    	// gives "...&user=abc&width=300&height=50", and a size that is not positive is left out.
    	adUrl="http://soma.smaato.com/oapi/reqAd.jsp?pub=PUBLISHER_ID&adspace=ADSPACE_ID&format=IMG&numads=1&offline=false&response=XML&user=";
    	
    	smaatoId="";
    	try {
    		smaatoId = readSmaatoId();
    		if (smaatoId.length()>0){
    			adUrl += smaatoId;
    			int h;
    			int w;
    			h = PlayerCanvas.getInstance()
    			.getElementHeight("1");
    			w = PlayerCanvas.getInstance()
    			.getElementWidth("1");
    			if (w > 0) {
    				adUrl += "&width=" + String.valueOf(w);
    			}
    			if (h > 0) {
    				adUrl += "&height="
    					+ String.valueOf(h);
    			}
    			PlayerCanvas.getInstance().setElementVisible("1",
    					false);
    			PlayerCanvas.getInstance().setElementVisible("2",
    					true);
    		}
    	} catch (RecordStoreException e1) {
    	}
    	// If the store read throws, smaatoId stays empty, so the thread starts in the branch that
    	// asks for a new id.
    	new Thread(this).start();
	}
    public void run() {
		    running = true;
		    while(running){
		    try {
				if (PlayerCanvas.getInstance().isShown()){
	    if (smaatoId.length()>0){
				String adResponse = null;
				adResponse = StationService.httpGet(adUrl);
	    if (adResponse != null) {
		    // "success" must start at index 2 or later; a reply with it at index 0 or 1 is treated
		    // as failed.
		    if (adResponse.indexOf("success") > 1) {
			adLink = StationService.extractTag(adResponse, "<link>");
			PlayerCanvas.getInstance().setText("2", adLink);
		    }
		    if (adResponse.indexOf("target=") > 1) {
			clickUrl = StationService.extractQuoted(adResponse, "target=");
		    }
		}
	    }else{
			// adUrl still ends with an empty "user=" here, so the reply is expected to carry a new
			// id in its <id> tag.
			String adResponse = null;
			adResponse = StationService.httpGet(adUrl);
    if (adResponse != null) {
	    if (adResponse.indexOf("success") > 1) {
		smaatoId = StationService.extractTag(adResponse, "<id>");
		saveSmaatoId(smaatoId);
		// get items size
		adUrl += smaatoId;
		int h;
		int w;
		h = PlayerCanvas.getInstance()
		.getElementHeight("1");
		w = PlayerCanvas.getInstance()
		.getElementWidth("1");
		if (w > 0) {
		    adUrl += "&width=" + String.valueOf(w);
		}
		if (h > 0) {
		    adUrl += "&height="
			    + String.valueOf(h);
		}
		PlayerCanvas.getInstance().setElementVisible("1",
			false);
		PlayerCanvas.getInstance().setElementVisible("2",
			true);
	    }
	}
	    }
				}
			} catch (Exception e) {
			    // A failure in one round, network or store, is dropped and the loop tries again
			    // after the sleep.
			    e.getMessage();
			}
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		    }
    }


/**
 * Opens or creates the store and returns "" when it has no records; otherwise returns the first
 * record decoded with the platform default charset.
 */
private static synchronized String readSmaatoId() throws RecordStoreException {
    String sid="";
    store = RecordStore.openRecordStore(storeName, true);
    int nrecs = store.getNumRecords();
    RecordEnumeration e;
    if (nrecs==0){
    	return sid;
   }else {
    e = store.enumerateRecords(null, null, false);
    if (e.hasNextElement()) {
	int recId = e.nextRecordId();
	byte[] b = store.getRecord(recId);
	if (b != null){
	sid =  new String(b);
	}
    }
   }
    e.destroy();
    store.closeRecordStore();
    return sid;
}

private static synchronized void saveSmaatoId(String id) throws RecordStoreException {
	// Clearing first keeps at most one record; an empty id leaves the store empty, so the next
	// read returns "".
	clearStore();
	if (id.length()==0) return;
    byte[] b = id.getBytes();
    store = RecordStore.openRecordStore(storeName, true);
    int nrecs = store.getNumRecords();
    if (nrecs==0){
    store.addRecord(b, 0, b.length);
    }
    store.closeRecordStore();
}
public static void clearStore() throws RecordStoreException {
	RecordStore rs = RecordStore.openRecordStore(storeName, true);
	if (rs.getNumRecords() > 0) {
		// remove all records
		int id;
		RecordEnumeration e = rs.enumerateRecords(null, null, false);
		while (e.hasNextElement()) {
			id = e.nextRecordId();
			rs.deleteRecord(id);
		}
		e.destroy();
	}
	rs.closeRecordStore();
}
}
