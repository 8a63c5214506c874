/*
 * Provides static helpers for the station server and the player: volume steps, the device radio
 * id, and HTTP GET requests that return stations, genres and picks. Every server call first gets
 * the radio id. That id is cached in the player settings and requested from the server only when
 * the stored value is not numeric. Replies are text split into entries on "<br>", and each entry
 * into fields on "||"; parseStation turns these into Station objects. httpGet and downloadImage
 * share openConnection and return null on failure.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class StationService {
   
	/**
	 * Volume runs from 0 to 100 in steps of 5 and is changed only while the player is running.
	 */
	public static int volume=100,maxVolume=100,minVolume=0, volumeStep=5;
	
	public static void volumeUp(){
		// The bound is checked before stepping: at 95 one step reaches 100, and at 100 nothing
		// changes.
		if(StreamPlayer.getState().running && volume+volumeStep <= maxVolume){
			volume+=volumeStep;
			StreamPlayer.setVolume(volume);
		}
	}
	public static void volumeDown(){
		if(StreamPlayer.getState().running && volume-volumeStep >= minVolume){
			volume-=volumeStep;
			StreamPlayer.setVolume(volume);
		}
	}

	public static String initRadioId() {
		// Clearing the stored id makes fetchRadioId ask the server again; a failure to clear the
		// ad store is ignored.
		PlayerSettings.setRadioId("");
		try{
			AdManager.clearStore();
		}catch (RecordStoreException e) {
		}
		return fetchRadioId();
	}

	public static String fetchRadioId() {
		String platform = "";
		String imei = "";
		String out = PlayerSettings.getRadioId();
		try {
			// A stored id that does not parse as a long, including an empty one, is discarded and
			// a new one is requested.
			Long.parseLong(out);
		} catch (Exception e) {
			out = "";
		}
		if (out.length() > 0) return out;

		String url = "http://www.stations.example/search_links/app-functions/getID.php?";
		try {
			// The first non-null of several vendor-specific IMEI properties is used; an exception
			// keeps whatever values were read before it.
			platform = System.getProperty("microedition.platform");
			imei = System.getProperty("phone.imei");
			if (imei == null) imei = System.getProperty("IMEI");
			if (imei == null) imei = System.getProperty("com.sonyericsson.imei");
			if (imei == null) imei = System.getProperty("com.samsung.imei");
			if (imei == null) imei = System.getProperty("com.siemens.imei");
		} catch (Exception e) {
		}
		// Without an IMEI, a pseudo id is built from "RT" and the current time in milliseconds, so
		// repeated requests send different values.
		if (imei == null) imei = new StringBuffer().append("RT").append(Long.toString(System.currentTimeMillis())).toString();
		if (imei.length() == 0) imei = new StringBuffer().append("RT").append(Long.toString(System.currentTimeMillis())).toString();
		// The query value is the platform, "!" and the IMEI with spaces removed; e.g. platform
		// "Phone X1" and IMEI "123" give "PhoneX1!123".
		String qs = new StringBuffer().append(platform).append("!").append(imei).toString();
		qs = removeSpaces(qs);
		url = new StringBuffer().append(url).append("imei=").append(qs).append("&version=").append(ObveVia.appVersion).toString();
		String s = httpGet(url);
		// A null reply becomes a fixed fallback string, which, like any non-empty reply, is stored
		// as the id; an empty reply is returned but not stored.
		if (s == null) s = "8";
		if (s.length() > 0) PlayerSettings.setRadioId(s);
		return s;
	}

	public static Vector fetchGenres() {
		Vector result = new Vector();
		String genres = null;
		String url = "http://www.stations.example/search_links/app-functions/getGenres.php?id=" + StationService.fetchRadioId();
		genres = StationService.httpGet(url);
		result = splitBr(genres);
		return result;
	}

	public static Vector fetchPicks() {
		Vector result = new Vector();
		String picks = null;
		Vector genrePicks = new Vector();
		String url = "http://www.stations.example/search_links/app-functions/getPicks.php?id=" + StationService.fetchRadioId();
		picks = StationService.httpGet(url);
		// Each entry becomes a Station; an entry that fails to parse adds null to the result.
		genrePicks = splitBr(picks);
		for (int i = 0; i < genrePicks.size(); i++) {
			String s = (String) genrePicks.elementAt(i);
			Station st = parseStation(s);
			result.addElement(st);
		}

		return result;
	}

	public static Vector searchStations(String genre, String keyword, int page) {
		String stations = null;
		Vector result = new Vector();
		String url;

		try {
			url = "http://www.stations.example/search_links/app-functions/Search.php?id=" + StationService.fetchRadioId();
			keyword = urlEncode(keyword);
			genre = urlEncode(genre);
			url = new StringBuffer().append(url).append("&Genr=").append(genre).toString();
			url = new StringBuffer().append(url).append("&search=").append(keyword).toString();
			url = new StringBuffer().append(url).append("&Page=").append(page).toString();
			stations = StationService.httpGet(url);
			Vector stationStrings = splitBr(stations);
			for (int i = 0; i < stationStrings.size(); i++) {
				String s = (String) stationStrings.elementAt(i);
				Station st = StationService.parseStation(s);
				result.addElement(st);
			}
		} catch (Exception e) {
			// On failure, the exception text is added in place of a Station, so elements are not
			// always Station objects.
			result.addElement(e.toString());
		}
		return result;
	}

	public static void reportStation(String link) {
		String report = "http://www.stations.example/search_links/app-functions/reportStation.php?id=" + fetchRadioId();
		report = new StringBuffer().append(report).append("&Link=").append(link).toString();
		httpGet(report);

	}

	
	/**
	 * Percent-encodes the UTF-8 bytes of every character except ASCII letters and digits.
	 * 
	 * @param data text to encode
	 * @return encoded text, or null if data is null
	 */
	private static String urlEncode(String data) {
		if (data == null) {
			return null;
		} else {
			StringBuffer buffer = new StringBuffer();
								
			int c=0,j=0;
			try {
				byte[] bytes = data.getBytes("UTF-8");
				while(true){
					// The loop ends when j runs past the array and the index throws. Other bytes
					// become lowercase two-digit hex escapes: a space becomes "%20", and byte 0x0A
					// gets a padding zero to become "%0a".
					c=bytes[j++] & 0xff;
					if (c >= 0x30 && c <= 0x39 || // 0-9
							c >= 0x41 && c <= 0x5A || // A-Z
							c >= 0x61 && c <= 0x7A) // a-z						
					{						
						buffer.append((char)c);
					} else {
						buffer.append("%");
						if (c <= 0x0f) buffer.append("0");
						buffer.append(Integer.toHexString(c));						
					}
				}
			} catch (Exception e) {
				// end of the string reached
			}
			return buffer.toString();
		}
	}


	/**
	 * Returns an open connection only for a 200 reply; any error or other status closes the
	 * connection and yields null instead of throwing.
	 */
	private static javax.microedition.io.HttpConnection openConnection(String url) throws Exception {
    	
		javax.microedition.io.HttpConnection c = null;
		try {
			c = (javax.microedition.io.HttpConnection) Connector.open(url);
			c.setRequestMethod(javax.microedition.io.HttpConnection.GET);
			int response = c.getResponseCode();
			if (response != javax.microedition.io.HttpConnection.HTTP_OK) {
				c.close();
				throw new Exception(c.getResponseMessage());
			}
		} catch (IOException e) {
			try {
				if (c != null) c.close();
			} catch (Exception e1) {
				// ignore
			}
			c = null;
		} catch (Exception e) {
			try {
				if (c != null) c.close();
			} catch (Exception e1) {
				// ignore
			}
			c = null;
		}
		return c;
	}
	
	public static Image downloadImage(String url){
		javax.microedition.io.HttpConnection c = null;
		InputStream is = null;

		Image image = null;
		try {
			c = openConnection(url);
			if (c == null) return null;
			is = c.openInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int ch;
			// Reads byte by byte to the end of the stream, then decodes the whole buffer as an
			// image; any failure returns null after closing the stream and connection.
			while ((ch = is.read()) != -1) {
				baos.write(ch);

			}
			byte[] bytes = baos.toByteArray();
			image = Image.createImage(bytes, 0, bytes.length);
			is.close();
			c.close();
		} catch (Exception e) {
			image = null;
			try {
				if (is != null) is.close();
				is = null;
			} catch (Exception e1) {
				// ignore
			}
			try {
				if (c != null) c.close();
				c = null;
			} catch (Exception e1) {
				// ignore
			}
		}		
		return image;
	}

	public static String httpGet(String url) {
		javax.microedition.io.HttpConnection c = null;
		InputStream is = null;
		String result = null;
		try {
			c = openConnection(url);
			if (c == null) return null;
			is = c.openInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				baos.write(ch);

			}
			byte[] data = baos.toByteArray();
			// ISO-8859-1 maps each byte to exactly one character.
			result = new String(data, 0, data.length, "ISO-8859-1");
			is.close();
			c.close();

		} catch (Exception e) {
			try {
				if (is != null) is.close();
				is = null;
			} catch (Exception e1) {
				// ignore
			}
			try {
				if (c != null) c.close();
				c = null;
			} catch (Exception e1) {
				// ignore
			}
		}

		return result;
	}

	/**
	 * Returns the text after tag up to the next "<", or null when no match qualifies. For example,
	 * "x<b>Hi</b>" with tag "<b>" gives i 1 and j 6, so substring(4, 6) is "Hi".
	 */
	public static String extractTag(String result, String tag) {
		int i = result.indexOf(tag);
		int j = result.indexOf("<", i + 1);

		String out = null;

		if (i > 0 && j > 0 && j > i) out = result.substring(i + tag.length(), j);
		return out;
	}

	private static String removeSpaces(String s) {
		byte[] a = s.getBytes();
		byte[] b = new byte[a.length];
		int k = 0;
		for (int i = 0; i < a.length; i++) {
			// Byte 32 is the ASCII space; the conversion uses the platform default encoding both
			// ways.
			if (a[i] != 32) b[k++] = a[i];
		}
		s = new String(b, 0, k);
		return s;
	}

	/**
	 * Splits on "<br>" and keeps any text after the last separator; "a<br>b" gives "a" then "b",
	 * while "a<br>" gives only "a".
	 */
	private static Vector splitBr(String s) {

		Vector vRet = new Vector();
		int i = 0, j = 0, k = 0;
		do {
			j = s.indexOf("<br>", i);
			String item = null;
			if (j > i) {
				item = s.substring(i, j);
				vRet.addElement(item);
			} else {
				if (i < s.length()) {
					//last try
					vRet.addElement(s.substring(i));
				}
			}
			k = j + "<br>".length();
			i = k;
		} while (j > -1);

		return vRet;
	}

	private static Station parseStation(String s) {
		Station st = null;
		Vector vRet;
		try {
			vRet = splitDelimited(s);

			st = new Station();
			st.name = (String) vRet.elementAt(0);
			st.setUrl((String) vRet.elementAt(1));
			st.bitrate = Integer.parseInt((String) vRet.elementAt(2));
			int listeners = Integer.parseInt((String) vRet.elementAt(3));
			st.genre = (String) vRet.elementAt(4);
		} catch (Exception e) {
			st = null;
		}
		return st;
	}

	private static Vector splitDelimited(String s) {

		Vector vRet = new Vector();
		String del = "||";
		int i = 0, j = 0, k = 0;
		do {
			j = s.indexOf(del, i);
			String item = null;
			if (j > i) {
				item = s.substring(i, j);
				vRet.addElement(item);
			} else {
				if (i < s.length()) {
					//last try
					vRet.addElement(s.substring(i));
				}
			}
			k = j + del.length();
			i = k;
		} while (j > -1);

		return vRet;
	}

	/**
	 * Stops playback and clears the running flags of the canvas, Info and AdManager.
	 */
	public static void resetState() {
		StreamPlayer.stop();
		PlayerCanvas.getInstance().running = false;
		Info.running = false;
		AdManager.running = false;
		
	}

	/**
	 * Skips one character after the tag, the opening quote, and reads to the next quote. For
	 * example, `<a href="u">` with tag "href=" gives i 3 and j 10, so the result is "u".
	 */
	public static String extractQuoted(String result, String tag) {
		int len=tag.length();
		int i = result.indexOf(tag);
		int j = result.indexOf("\"", i + len+1);

		String out = null;

		if (i > 0 && j > 0 && j > i) out = result.substring(i + tag.length()+1, j);
		return out;
	}

}
