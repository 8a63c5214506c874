/*
 * Keeps player settings as static fields mirrored in the "RADIO_RDS_STORE" RecordStore, one record
 * per two-character tag, such as "B:80000". load first calls resetDefaults, which wipes and
 * rewrites every default unless the store holds exactly 15 records. It then parses each record
 * back into its field. Setters update a field and write its tag through writeTag; some pass store
 * errors on and others ignore them.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class PlayerSettings
{
public static byte volume;
public static byte mode;
public static byte seekStep;
public static byte delay;

public static int cacheSize;
public static int prefillSize;
public static int bufferSize;
public static int viewMode;

public static long timeout;
public static long retryDelay;

public static String radioId;
public static String lastStation;
public static boolean singlePlayer;
private static void resetDefaults() throws Exception {
	RecordStore rs = RecordStore.openRecordStore("RADIO_RDS_STORE",
			true);
	// The default block writes 15 distinct tags (B C P D T R U M S L V Q A K W), so a complete
	// store has 15 records. Any other count, such as after a failed write, triggers a full reset.
	if (rs.getNumRecords() == 15) {
		rs.closeRecordStore();
		return;
	} else {// init with default vals
		// Deleting everything first means the rewrite below ends with exactly one record per tag
		// and no leftovers.
		RecordEnumeration re = rs.enumerateRecords(null, null, false);
		while (re.hasNextElement()) {
			int id = re.nextRecordId();
			rs.deleteRecord(id);
		}
		re.destroy();
		rs.closeRecordStore();
		
		setBufferSize(80000);
		setCacheSize(1024);
		setPrefillSize(40000);
		setDelay((byte) 0);
		setTimeout(500);
		setRetryDelay(500);
		setVolume((byte) 0);
		setMode((byte) 0);
		setSeekStep((byte) 0);
		setLanguage("English");

		setViewMode(1);
		setRadioId("");
		// This stores an empty "A:" value, and getLastStation treats any value shorter than 3
		// characters as no station.
		setLastStation(null);
		setApiKey("-1");
		setSinglePlayer(false);
	}
}
public static void load () throws Exception {
	resetDefaults();
	RecordStore rs = RecordStore.openRecordStore("RADIO_RDS_STORE",
			true);
	RecordEnumeration re = rs.enumerateRecords(null, null, false);
	while (re.hasNextElement()) {
		byte[] data = re.nextRecord();
		// Records are decoded as UTF-8 to match writeTag. A value that is not a number under a
		// numeric tag makes parseInt throw out of load.
		String tag = new String(data, "UTF-8");
		if (tag.startsWith("B:")) {
			bufferSize = Integer.parseInt(tag.substring(2));
		} else if (tag.startsWith("C:")) {
			cacheSize = Integer.parseInt(tag.substring(2));
		} else if (tag.startsWith("P:")) {
			prefillSize = Integer.parseInt(tag.substring(2));
		} else if (tag.startsWith("T:")) {
			timeout = Long.parseLong(tag.substring(2));
		} else if (tag.startsWith("D:")) {
			// Byte tags keep only the low 8 bits, so a stored "300" loads as 44.
			delay = (byte) Integer.parseInt(tag.substring(2));
		} else if (tag.startsWith("R:")) {
			retryDelay = Long.parseLong(tag.substring(2));
		} else if (tag.startsWith("S:")) {
			seekStep = (byte) Integer.parseInt(tag.substring(2));
		} else if (tag.startsWith("U:")) {
			volume = (byte) Integer.parseInt(tag.substring(2));
		} else if (tag.startsWith("M:")) {
			mode = (byte) Integer.parseInt(tag.substring(2));
		} else if (tag.startsWith("L:")) {
			tag.substring(2);
		} else if (tag.startsWith("V:")) {
			viewMode = Integer.parseInt(tag.substring(2));
		} else if (tag.startsWith("Q:")) {
			radioId = tag.substring(2);
		} else if (tag.startsWith("A:")) {
			lastStation = tag.substring(2);
		} else if (tag.startsWith("K:")) {
			tag.substring(2);
		} else if (tag.startsWith("W:")) {
			String b = tag.substring(2);
			// Any value starting with "y" means true; every other value, including an empty one,
			// means false.
			if (b.startsWith("y")) {
				singlePlayer = true;
			} else {
				singlePlayer = false;
			}
		}
	}
	re.destroy();
	rs.closeRecordStore();
}
public static int getBufferSize ()
{
  return bufferSize;
}
public static int getPrefillSize ()
{
  return prefillSize;
}
public static long getRetryDelay() {
	return retryDelay;
}
public static void setBufferSize (int bufferSize) throws Exception {
	// The field is set before the write, so it keeps the new value even if writeTag throws.
	PlayerSettings.bufferSize = bufferSize;
	writeTag("B:", String.valueOf(PlayerSettings.bufferSize));
}
private static void setCacheSize (int cacheSize)
{
  PlayerSettings.cacheSize = cacheSize;
  try
  {
	writeTag("C:", String.valueOf(PlayerSettings.cacheSize));
  }catch (Exception e)
  {
  }
}
public static void setPrefillSize (int prefillSize) throws Exception {
	PlayerSettings.prefillSize = prefillSize;
	writeTag("P:", String.valueOf(PlayerSettings.prefillSize));
}
private static void setTimeout (long timeout)
{
  PlayerSettings.timeout = timeout;
  try
  {
	writeTag("T:", String.valueOf(PlayerSettings.timeout));
  }catch (Exception e)
  {
  }
}

private static void setRetryDelay (long retryDelay)
{
  PlayerSettings.retryDelay = retryDelay;
  try
  {
	writeTag("R:", String.valueOf(PlayerSettings.retryDelay));
  }catch (Exception e)
  {
  }
}

private static void setDelay (byte delay)
{
  PlayerSettings.delay = delay;
  try
  {
	writeTag("D:", String.valueOf(PlayerSettings.delay));
  }catch (Exception e)
  {
  }
}


private static void setVolume (byte volume)
{
  PlayerSettings.volume = volume;
  try
  {
	writeTag("U:", String.valueOf(PlayerSettings.volume));
  }catch (Exception e)
  {
  }
}

private static void setMode (byte mode)
{
  PlayerSettings.mode = mode;
  try
  {
	writeTag("M:", String.valueOf(PlayerSettings.mode));
  }catch (Exception e)
  {
  }
}

private static void setSeekStep (byte seekStep)
{
  PlayerSettings.seekStep = seekStep;
  try
  {
	writeTag("S:", String.valueOf(PlayerSettings.seekStep));
  }catch (Exception e)
  {
  }
}

private static void setLanguage (String language)
{
  try
  {
	writeTag("L:", language);
  }catch (Exception e)
  {
  }
}

private static void setViewMode (int viewMode)
{
  PlayerSettings.viewMode = viewMode;
  try
  {
	writeTag("V:", String.valueOf(PlayerSettings.viewMode));
  }catch (Exception e)
  {
  }
}


public static String getRadioId ()
{
  return radioId;
}
public static void setRadioId (String radioId)
{
  try
  {
	// Here the field changes only after writeTag succeeds; on failure the error is ignored and the
	// old value stays.
	writeTag("Q:", radioId);
	PlayerSettings.radioId = radioId;
  }catch (Exception e)
  {
  }
}
public static void setLastStation (Station lastStation)
{
  try
  {
	  String ls;
	  if(lastStation != null){
		  // Stored in the station's toString form, which getLastStation later passes to the
		  // Station constructor with -1.
		  ls=lastStation.toString();
	  }else{
		  ls="";
	  }
	writeTag("A:", ls);
	PlayerSettings.lastStation = ls;
  }catch (Exception e)
  {
  }
}
public static Station getLastStation ()
{
  try
  {
    // Returns null for a missing or too-short value and for any exception while building the
    // Station.
    if (lastStation == null || lastStation.length() < 3)
      return null;
    return new Station ( lastStation, -1);
  }catch (Exception e)
  {
    return null;
  }
}
public static boolean isSinglePlayer()
{
  return singlePlayer;
}
public static void setSinglePlayer (boolean singlePlayer) throws Exception{
	if (singlePlayer) {
		writeTag("W:", "y");
	} else {
		writeTag("W:", "n");
	}
	PlayerSettings.singlePlayer = singlePlayer;
}
private static void setApiKey (String apiKey)
{
  try
  {
	writeTag("K:", apiKey);
  }catch (Exception e)
  {
  }
}
// Each setting is one record "<tag><value>"; the first record with the tag is overwritten, else a new one is added.
private static void writeTag(String tag, String value) throws Exception {
	RecordStore rs = null;
	RecordEnumeration re = null;
	try {
		rs = RecordStore.openRecordStore("RADIO_RDS_STORE", true);
		re = rs.enumerateRecords(null, null, false);
		boolean updated = false;
		while (re.hasNextElement()) {
			int id = re.nextRecordId();
			byte[] data = rs.getRecord(id);
			String recItem = new String(data, "UTF-8");
			// Every tag ends with a colon, so no tag is a prefix of another and "B:" never matches
			// a "C:" record.
			if (recItem.startsWith(tag)) {
				String record = new String(tag + value);
				byte[] bytes = record.getBytes("UTF-8");
				rs.setRecord(id, bytes, 0, bytes.length);
				updated = true;
				break;
			}
		}
		if (!updated) {
			String record = new String(tag + value);
			byte[] bytes = record.getBytes("UTF-8");
			rs.addRecord(bytes, 0, bytes.length);
		}
	} finally {
		// The enumeration and the store are released even when a read or write throws.
		if (re != null)
			re.destroy();
		if (rs != null)
			rs.closeRecordStore();
	}
}
}
