/*
 * Plays an MP3 internet radio stream over a raw socket, running on its own thread. run opens a TCP
 * connection, sends a hand-built HTTP GET and reads the response headers. It then starts a
 * StreamReader thread that fills the shared AudioBuffer while this thread pulls chunks from it.
 * Each chunk becomes its own MMAPI Player, and playLoop keeps two of them: one plays while the
 * next is realized and prefetched, and the loop polls until the playing one leaves STARTED.
 * StreamPlayer.getState().running is the stop signal that each loop checks.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class HttpRadioPlayer implements Runnable, RadioPlayer {
    public String streamUrl;
    public String streamInfo;
    public InputStream inputStream;
    public SocketConnection connection;
    public OutputStream output;
    public AudioBuffer audioBuffer;
    /**
     * Taken from StationService.volume when the object is built and kept current by setVolume, so
     * each newly created player starts at the latest level.
     */
    public int volumeLevel = StationService.volume;
    public int bufferDelay;
    public Player player;
    public Player nextPlayer;
    public VolumeControl volume;
    public VolumeControl nextVolume;
    /**
     * While a player plays, volume holds its control so setVolume reaches it. pendingVolume parks
     * the prefetched player's control until that player is swapped in, and nextVolume is a
     * temporary used during the swap.
     */
    public VolumeControl pendingVolume;
    /**
     * Milliseconds between checks of whether the playing player has left STARTED.
     */
    public static int pollInterval = 250;

    public HttpRadioPlayer(String url) {
        streamUrl = url;
    }

    public void run() {
        try {
            connect();
        } catch (SecurityException e) {
            logError("security :", e);
            StreamPlayer.stop();
            StreamPlayer.getState().setStatus("   Проверьте настройки безопасности :" + e.getMessage() + "   ");
        } catch (ConnectionNotFoundException e) {
            logError("security :", e);
            StreamPlayer.stop();
            StreamPlayer.getState().setStatus("   Неверный URL станции :" + e.getMessage() + "   ");
        } catch (Exception e) {
            try {
                // When StreamPlayer.stream no longer refers to this object, the failure is dropped
                // without stopping playback or touching the status line.
                if (StreamPlayer.stream != this)
                    return;
                StreamPlayer.stop();
                if (!e.getMessage().equals("null"))
                    StreamPlayer.getState().setStatus("   Ошибка подключения : " + e.getMessage() + "   ");
            } catch (Exception e1) {}
        }
    }

    private InputStream openStream() throws IOException {
        StreamPlayer.getState().setStatus("Подключение...");
        UrlParser parser = new UrlParser(streamUrl);
        // A minimal HTTP/1.1 GET with a Host header and icy-metadata: 0, which asks the server not
        // to interleave metadata blocks into the audio; the empty line ends the headers.
        String request = new StringBuffer().append("GET ").append(parser.path).append(" HTTP/1.1\r\n").toString();
        request = new StringBuffer().append(request).append("Host: ").append(parser.host).append("\r\n").toString();
        request = new StringBuffer().append(request).append("Accept: */*\r\n").toString();
        request = new StringBuffer().append(request).append("icy-metadata: 0\r\n").toString();
        request = new StringBuffer().append(request).append("\r\n").toString();
        connection = (SocketConnection)Connector.open(new StringBuffer().append("socket://").append(parser.host).append(":").append(parser.port).toString());
        connection.setSocketOption(SocketConnection.KEEPALIVE, 15);
        output = connection.openOutputStream();
        byte payload[] = request.getBytes();
        for (int index = 0; index < payload.length; index++)
            output.write(payload[index]);
        output.write(13);
        output.flush();
        StreamPlayer.getState().setStatus("Декодирования потока...");
        return connection.openInputStream();
    }

    private Player createPlayer() throws Exception {
        // Blocks the playback thread: it sleeps bufferDelay ms, then spins on audioBuffer.read()
        // until a chunk arrives or running turns false, posting the fill percentage on each miss.
        Thread.sleep(bufferDelay);
        ByteArrayInputStream source = null;
        while (source == null && StreamPlayer.getState().running)
            if ((source = audioBuffer.read()) == null) {
                StreamPlayer.getState().setStatus(new StringBuffer().append("Буферизация ").append(audioBuffer.getFillPercent()).append("%").toString());
            }
        // Null tells playLoop that the stream was stopped while it was waiting for data.
        if (source == null)
            return null;
        Player result = Manager.createPlayer(source, "audio/mpeg");
        // Realize and prefetch are done up front so that start() can begin quickly when the
        // previous chunk ends. The volume is set between them because the control can only be
        // fetched once the player is realized.
        result.realize();
        volume = (VolumeControl)result.getControl("VolumeControl");
        if (volume != null)
            volume.setLevel(volumeLevel);
        result.prefetch();
        return result;
    }

    private void connect() throws Exception {
        audioBuffer = new AudioBuffer();
        inputStream = openStream();
        StreamHeaders streamHeaders = new StreamHeaders();
        streamHeaders.readHeaders(inputStream);
        streamInfo = streamHeaders.getName();
        String server = streamHeaders.getServer();
        // Playback goes on only when getServer begins with OK; otherwise its text becomes the
        // error shown by run.
        if (!server.startsWith("OK")) {
            throw new Exception(new StringBuffer().append("Станция недоступна :").append(server).toString());
        }
        StreamReader streamReader = new StreamReader(inputStream, audioBuffer, PlayerSettings.cacheSize);
        new Thread(streamReader).start();
        playLoop();
    }

    private static void logError(String text, Exception exception) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(text);
        buffer.append("\n");
        buffer.append(exception.getClass().getName());
        buffer.append("\n");
        buffer.append(exception.getMessage());
    }

    private void playLoop() throws Exception {
        player = createPlayer();
        nextPlayer = null;
        pendingVolume = volume;
        // two players alternate: the next chunk is prefetched while the current one plays
        while (StreamPlayer.getState().running) {
            volume = pendingVolume;
            volume.setLevel(volumeLevel);
            player.start();
            // Example: after the first createPlayer, volume and pendingVolume both hold P1's
            // control. Creating P2 sets volume to P2's control, which is parked in pendingVolume
            // while volume goes back to P1's, so setVolume still reaches the playing P1. The next
            // pass then swaps P2's control in.
            nextVolume = volume;
            nextPlayer = createPlayer();
            pendingVolume = volume;
            volume = nextVolume;
            // The loop ends when the player reaches end of media and leaves STARTED, or when
            // running turns false.
            while (StreamPlayer.getState().running && player.getState() == Player.STARTED)
                Thread.sleep(pollInterval);
            player.deallocate();
            player.close();
            player = nextPlayer;
            if (StreamPlayer.getState().running)
                StreamPlayer.getState().setStatus("Воспроизведение...");
        }
        try {
            player.deallocate();
            player.close();
        } catch (Exception exception1) {}
        try {
            nextPlayer.deallocate();
            nextPlayer.close();
        } catch (Exception exception2) {}
    }

    public void stop(String reason) {
        try {
            player.stop();
            player.deallocate();
            player.close();
            player = null;
            nextPlayer.stop();
            nextPlayer.deallocate();
            nextPlayer.close();
            nextPlayer = null;
        } catch (Exception exception) {}
        try {
            connection.close();
            output.close();
            inputStream.close();
        } catch (Exception exception) {}
        inputStream = null;
        audioBuffer = null;
    }

    public void setVolume(int level) {
        // The level is stored so later players get it too, and it is applied at once only when a
        // control is known.
        volumeLevel = level;
        if (volume != null)
            volume.setLevel(level);
    }
}
