/*
 * Reads the header block of a streaming server's reply and keeps the station name, genre, bitrate
 * and status text. readHeaders pulls lines one at a time and hands each to parseHeader, stopping
 * at the short line that ends the block. The getters then supply defaults for anything not seen.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class StreamHeaders
{
    /**
     * station name
     */
    public String name;

    /**
     * genre
     */
    public String genre;

    /**
     * server
     */
    public String server;

    /**
     * bitrate value
     */
     public int bitrate;


    /**
     * Перед тем как взять информацию о собственно потоке
     * нам следует прочитать информацию о станции (потоке)
     */
    public final void readHeaders(final InputStream in)
        throws IOException
    {
        String line;
        // Four spaces precede "OK" so that getServer, which drops four characters, yields "OK"
        // when no ICY status line arrives.
        server = "    OK";
        // The blank line ending the headers has length 0, so the loop stops after it; any line of
        // two characters or fewer stops it too.
        do
        {
            line = readLine(in);
            parseHeader(line);
        }
        while (line.length() > 2);
    }

    private static String readLine(final InputStream in)
        throws IOException
    {
        String line = "";
        int nextByte;
        char c;
        while (-1 != (nextByte = in.read()))
        {
            // A control character below tab, or a CR directly followed by LF, ends the line, and
            // neither is kept in the result.
            if ((c = (char) nextByte) < '\t') {
                break;
            } else
            if((c == '\r' && (c = (char) in.read()) == '\n')) {
                break;
            }
            line += c;
        }
        return line;
    }

    private void parseHeader(final String line) {
        // Values keep everything after the first colon, including a leading space, e.g. "icy-name:
        // Jazz" gives " Jazz".
        if (line.startsWith("icy-name") || line.startsWith("x-audiocast-name"))
            name = line.substring(line.indexOf(':') + 1);
        else
        if (line.startsWith("icy-genre") || line.startsWith("x-audiocast-genre"))
            genre = line.substring(line.indexOf(':') + 1);
        else
        if (line.startsWith("icy-br") || line.startsWith("x-audiocast-bitrate"))
        {
            // Only the part before a comma counts, e.g. "icy-br:128,64" gives 128; a non-numeric
            // value makes parseInt throw out of readHeaders.
            String rate = line.substring(line.indexOf(':') + 1);
            int comma = rate.indexOf(',');
            bitrate = Integer.parseInt((comma == -1 ? rate : rate.substring(0, comma)).trim());
        }
        else
        if (line.startsWith("ICY "))
            server = line.substring(line.indexOf(' ') + 1);
    }

    public final String getName() {
        return name == null ? "n/a" : name;
    }


    public final String getGenre() {
        return genre == null ? "n/a" : genre;
    }


    public final String getServer() {
        // A status line "ICY 200 OK" stores "200 OK", and dropping four characters leaves "OK".
        return server == null ? "unknown" : server.substring(4);
    }

}
