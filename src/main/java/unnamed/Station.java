package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 *
 * simple POJO to hold radio station info
 */
public final class Station {


    /**
     * url address of the station
     */
    public String url;
    
    /**
     * name of the station
     */
    public String name;

    /**
     * broadcasting genre
     */
    public String genre;

    /**
     * bit rate
     */
    public int bitrate;

    /**
     * id of the station's record in the stations store
     */
    public int recordId;

    public final void setUrl(String url) {
        this.url = normalizeUrl(url);
    }


    /**
     * Field order here matches what the (String, int) constructor parses, so the text can be
     * stored and read back.
     */
    public final String toString() {
      return name + '\n' + url + '\n' + genre + '\n' + bitrate;
    }

    public Station() {
    }

    /**
     * should be in the form (name \n url \n genre \n bitrate)
     */
    public Station(String source, int recordId) {
        // Splits at successive newlines, e.g. "Rock\nhost:8000/\nRock\n128" gives name "Rock", url
        // "host:8000/", genre "Rock" and bitrate 128. A missing newline makes substring throw, and
        // the last piece must parse as an integer.
        this.recordId = recordId;
        int markPos;
        markPos = source.indexOf('\n');
        this.name = source.substring(0,markPos);
        String nextPiece = source.substring(markPos + 1);
        markPos = nextPiece.indexOf('\n');
        this.url = nextPiece.substring(0,markPos);
        nextPiece = nextPiece.substring(markPos + 1);
        markPos = nextPiece.indexOf('\n');
        this.genre = nextPiece.substring(0,markPos);
        nextPiece = nextPiece.substring(markPos + 1);
        this.bitrate = Integer.parseInt(nextPiece.trim());

        
    }

    public Station( String url ) throws Exception {

        // normalize url
        url = normalizeUrl(url);

        final UrlParser up = new UrlParser(url);

        String httpRequest;
        httpRequest = "GET " + up.path + " HTTP/1.1\r\n";        
        httpRequest += "Host: " + up.host + "\r\n";
        httpRequest += "icy-metadata: 0\r\n";
        httpRequest += "Accept: */*\r\n";

        
        httpRequest += "\r\n";

        SocketConnection con = null;
        // A port of 0 from UrlParser means none was given, so the socket address omits it.
        if (up.port != 0) //regular port
        con = (SocketConnection) Connector.open("socket://" + up.host + ":" + up.port);
        else
        con = (SocketConnection) Connector.open("socket://" + up.host);            

        con.setSocketOption(SocketConnection.KEEPALIVE, 15);

        final OutputStream out = con.openOutputStream();
        final byte[] bytes = httpRequest.getBytes();
        for (int i = 0; i < bytes.length; i++) {
                    out.write( bytes[i]);
        }

        // An extra carriage return follows the request's closing blank line before the flush.
        out.write( '\r' );
        out.flush( );

        final InputStream in    = con.openInputStream();

        /*
         * The station headers need parsing...
         */
        StreamHeaders headers = new StreamHeaders();
        headers.readHeaders(in);

        // Only the headers are read; the connection is closed before any audio data is consumed.
        in.close();
        con.close();
        out.close();
        this.genre = headers.getGenre();
        this.name = headers.getName();

        this.bitrate = headers.bitrate;
        this.url = url;
    }

    private static String normalizeUrl( String url ) {
        String rtn = null;
        if( url == null ) {
            return null;
        } else if (url.startsWith("http://")) {
            rtn = url.substring(7);
        } else {
            rtn = url;
        }
        if( rtn.startsWith("www.") )
            rtn = rtn.substring(4);

        return rtn;
    }

} // Station
