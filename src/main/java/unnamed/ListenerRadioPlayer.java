/*
 * Plays an MP3 internet radio stream by chaining MMAPI Players through listener events instead of
 * a polling loop. run opens the socket, sends the HTTP GET, checks the response headers and starts
 * a StreamReader thread that fills audioBuffer. beginPlayback then builds and starts the first
 * player. From there playerUpdate drives playback: a player's started event refills the other
 * slot, its endOfMedia event closes it, and the resulting closed event starts the prefetched
 * player. StreamPlayer.getState().running is checked at each step.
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
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class ListenerRadioPlayer implements Runnable, PlayerListener, RadioPlayer {
    public String streamUrl;
    public String streamInfo;
    public InputStream inputStream;
    public SocketConnection connection;
    public OutputStream output;
    public AudioBuffer audioBuffer;
    public int volumeLevel = StationService.volume;
    /**
     * Set from PlayerSettings.timeout in beginPlayback; it is the number of milliseconds each
     * buffering step sleeps before reading.
     */
    public int bufferDelay;
    public Player player;
    public Player nextPlayer;
    public VolumeControl volume;
    public VolumeControl nextVolume;
    /**
     * Static, so it is shared by all instances; connect resets it to 0 and startPlayer bumps it on
     * each start.
     */
    public static int playCount = 1;


    public ListenerRadioPlayer(String url) {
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
        } catch (Error e) {
            StreamPlayer.stop();
            StreamPlayer.getState().setStatus("   Не хватает памяти :" + e.toString() + "   ");
            System.gc();
        } catch (Exception e) {
            try {
                StreamPlayer.stop();
                if (!e.getMessage().equals("null"))
                    StreamPlayer.getState().setStatus("   Ошибка подключения : " + e.getMessage() + "   ");
            } catch (Exception e1) {}
        }
    }

    private InputStream openStream() throws IOException {
        StreamPlayer.getState().setStatus("Подключение...");
        UrlParser parser = new UrlParser(streamUrl);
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

    /**
     * Example with players P1, P2, P3: P1 starts while it is in the player slot, so P2 is prepared
     * into nextPlayer. P1 ends and is closed, and its closed event starts P2. P2 starts but is not
     * player, so startBuffering puts P3 into player. When P2 closes, it is not player, so P3
     * starts, and the cycle repeats.
     */
    public void playerUpdate(Player currentPlayer, String event, Object data) {
        if (event.equals("closed")) {
            if (!StreamPlayer.getState().running)
                return;
            // After stop both slots are null, so late closed events start nothing.
            if (player == null || nextPlayer == null)
                return;
            try {
                if (currentPlayer == player)
                    startPlayer(nextPlayer);
                else
                    startPlayer(player);
            } catch (Exception e) {
                logError("on close", e);
            }
        } else {
            if (event.equals("endOfMedia")) {
                if (!StreamPlayer.getState().running) {
                    stop("");
                    return;
                }
                try {
                    // Closing the player here raises the closed event that starts the other slot.
                    currentPlayer.deallocate();
                    currentPlayer.close();
                } catch (Exception e) {
                    logError("on end", e);
                }
            } else if (event.equals("started")) {
                if (!StreamPlayer.getState().running) {
                    stop("");
                    return;
                }
                try {
                    // The slot of the player that just started decides which slot is refilled:
                    // always the one that is not playing.
                    if (currentPlayer == player)
                        prepareNextPlayer();
                    else
                        startBuffering();
                } catch (Exception e) {
                    logError("on started", e);

                }
            }
        }
    }

    /**
     * Blocks inside beginPlayback or the listener callback. It sleeps bufferDelay ms, then spins
     * on audioBuffer.read() while running, showing the fill percentage. It then puts a realized,
     * prefetched player carrying this listener into the player slot. If running turns false during
     * the wait, it calls stop instead.
     */
    private void startBuffering() throws Exception {

        Thread.sleep(bufferDelay);

        ByteArrayInputStream source = null;

        while (source == null && StreamPlayer.getState().running)
            if ((source = audioBuffer.read()) == null) {
                StreamPlayer.getState().setStatus(new StringBuffer().append("Буферизация ").append(audioBuffer.getFillPercent()).append("%").toString());
            }

        if (source == null) {
            stop("");
        } else {
            player = Manager.createPlayer(source, "audio/mpeg");
            player.addPlayerListener(this);
            player.realize();
            volume = (VolumeControl)player.getControl("VolumeControl");
            if (volume != null)
                volume.setLevel(volumeLevel);
            player.prefetch();
        }
    }


    /**
     * Does the same work as startBuffering, but for the nextPlayer slot and nextVolume, and it
     * spins without posting buffering status.
     */
    private void prepareNextPlayer() throws Exception {
        Thread.sleep(bufferDelay);

        ByteArrayInputStream source = null;

        while (source == null && StreamPlayer.getState().running)
            source = audioBuffer.read();

        if (source == null) {
            stop("");
        } else {
            nextPlayer = Manager.createPlayer(source, "audio/mpeg");
            nextPlayer.addPlayerListener(this);
            nextPlayer.realize();
            nextVolume = (VolumeControl)nextPlayer.getControl("VolumeControl");
            if (nextVolume != null)
                nextVolume.setLevel(volumeLevel);
            nextPlayer.prefetch();
        }
    }


    /**
     * The parameter shadows the field, so whichever slot is passed is the one started. Each call
     * bumps playCount, and a failure to start is rethrown to the caller.
     */
    private void startPlayer(Player player) throws Exception {
        try {
            StringBuffer b = new StringBuffer();
            b.append("rolling ");
            b.append(playCount++);
            player.start();

        } catch (Exception e) {
            StringBuffer b = new StringBuffer();
            b.append("bad start : ");
            b.append(e.toString());
            throw e;
        }
    }


    private void connect() throws Error, Exception {
        playCount = 0;
        audioBuffer = new AudioBuffer();
        inputStream = openStream();
        StreamHeaders streamHeaders = new StreamHeaders();
        streamHeaders.readHeaders(inputStream);
        streamInfo = streamHeaders.getName();
        String server = streamHeaders.getServer();

        if (!server.startsWith("OK"))
            throw new Exception(new StringBuffer().append("Станция недоступна :").append(server).toString());

        StreamReader streamReader = new StreamReader(inputStream, audioBuffer, PlayerSettings.cacheSize);
        new Thread(streamReader).start();
        beginPlayback();
    }

    private void beginPlayback() throws Exception {
        // bufferDelay is set before the first buffering, so every later player creation waits the
        // same time.
        bufferDelay = (int)PlayerSettings.timeout;
        StreamPlayer.getState().setStatus("Буферизация...");
        startBuffering();

        StreamPlayer.getState().setStatus("Воспроизведение...");

        // Starting the first player fires its started event, which makes playerUpdate prepare
        // nextPlayer.
        startPlayer(player);
    }

    private void logError(String text, Exception exception) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(text);
        buffer.append("\n");
        buffer.append(exception.getClass().getName());
        buffer.append("\n");
        buffer.append(exception.getMessage());
    }

    /**
     * A null-safe close that ignores failures; closing a player also releases its resources.
     */
    private static void closePlayer(Player player) {
        if (player == null) return;
        try {
            player.close();
        } catch (Exception e) {
        }
    }

    /**
     * Each resource is closed in its own try, so one failure does not keep the others open. Once
     * the fields are nulled, any closed events that follow are ignored by playerUpdate.
     */
    public void stop(String reason) {
        try {
            closePlayer(player);
        } catch (Exception ex) {
        }
        try {
            closePlayer(nextPlayer);
        } catch (Exception ex) {
        }
        try {
            connection.close();
            output.close();
        } catch (Exception e) {
        }
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
        }
        player = null;
        nextPlayer = null;
        inputStream = null;
        audioBuffer = null;
    }

    public void setVolume(int level) {

        volumeLevel = level;

        if (volume != null)
            volume.setLevel(level);

        // Both slots get the level so the prefetched player matches when it starts; players built
        // later read volumeLevel.
        if (nextVolume != null) {
            nextVolume.setLevel(level);
        }

    }
}
