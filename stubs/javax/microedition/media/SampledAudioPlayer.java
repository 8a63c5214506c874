/*
 * Stand-in for the phone's audio player: MicroEmulator 2.0.4's javax.microedition.media.SampledAudioPlayer,
 * what Manager.createPlayer(InputStream, "audio/mpeg") returns. MicroEmulator's own has no audio line on these
 * machines, stays in state 0, sends no events and has no VolumeControl, so this class of the same name is put
 * ahead of MicroEmulator on the class path. It follows the MMAPI life cycle (100, 200, 300, 400, 0), sends
 * "started", "endOfMedia", "stopped" and "closed" to its listeners in order on a thread of its own, and is its
 * own VolumeControl. It does not decode: a chunk plays for as long as its bytes last at the bitrate of the
 * first MPEG audio frame header found in it.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

public class SampledAudioPlayer implements Player, VolumeControl, Runnable {
    /* how many times any player was started, for the tests */
    public static int starts;

    /* kbps by bitrate index: MPEG-1 layer I, II, III; MPEG-2/2.5 layer I; layer II and III */
    private static final int[][] BITRATES = {
        {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
        {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
        {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};

    private byte[] data;
    private String type;
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    private long mediaTime;
    private long startedAt;
    private int level = 100;
    private boolean muted;
    private final Vector listeners = new Vector();
    private final Vector events = new Vector();

    SampledAudioPlayer() {
    }

    public boolean open(InputStream in, String contentType) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        try {
            for (int n; (n = in.read(b)) != -1;) {
                out.write(b, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        data = out.toByteArray();
        type = contentType;
        Thread events = new Thread(this, "SampledAudioPlayer events");
        events.setDaemon(true);
        events.start();
        return true;
    }

    /* kbps of the first MPEG audio frame header in data that the next frame's header follows, 0 when there is none */
    static int bitrate(byte[] data) {
        for (int i = 0; i + 3 < data.length; i++) {
            int b1 = data[i + 1] & 0xff, b2 = data[i + 2] & 0xff;
            int version = (b1 >> 3) & 3, layer = (b1 >> 1) & 3, index = b2 >> 4, rate = (b2 >> 2) & 3;
            if ((data[i] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || layer == 0
                    || index == 0 || index == 15 || rate == 3) {
                continue;
            }
            int kbps = BITRATES[version == 3 ? 3 - layer : (layer == 3 ? 3 : 4)][index];
            int sampleRate = new int[] {44100, 48000, 32000}[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int padding = (b2 >> 1) & 1;
            int length = layer == 3 ? (12000 * kbps / sampleRate + padding) * 4
                    : (layer == 1 && version != 3 ? 72000 : 144000) * kbps / sampleRate + padding;
            int next = i + length;
            if (next + 1 < data.length && (data[next] & 0xff) == 0xff && (data[next + 1] & 0xe0) == 0xe0) {
                return kbps;
            }
        }
        return 0;
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            int kbps = bitrate(data);
            if (kbps == 0) {
                throw new MediaException("no MPEG audio frame in the data");
            }
            duration = data.length * 8000L / kbps;
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == PREFETCHED) {
            if (mediaTime >= duration) {
                mediaTime = 0;
            }
            startedAt = now() - mediaTime;
            state = STARTED;
            starts++;
            post("started", new Long(mediaTime));
        }
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            mediaTime = getMediaTime();
            state = PREFETCHED;
            post("stopped", new Long(mediaTime));
        }
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED) {
            mediaTime = getMediaTime();
            post("stopped", new Long(mediaTime));
        }
        if (state > REALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            state = CLOSED;
            data = null;
            post("closed", null);
        }
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    /* microseconds, as MMAPI counts media time */
    private static long now() {
        return System.currentTimeMillis() * 1000;
    }

    private long played() {
        return now() - startedAt;
    }

    /* a started player that has played all its bytes ends here */
    private synchronized void tick() {
        if (state == STARTED && played() >= duration) {
            mediaTime = duration;
            state = PREFETCHED;
            post("endOfMedia", new Long(duration));
        }
    }

    private void post(String event, Object eventData) {
        events.addElement(new Object[] {event, eventData});
        notifyAll();
    }

    /* delivers the events in order; ends after "closed" */
    public void run() {
        while (true) {
            Object[] event;
            synchronized (this) {
                tick();
                if (events.isEmpty()) {
                    if (state == CLOSED) {
                        return;
                    }
                    long left = state == STARTED ? (duration - played()) / 1000 : 0;
                    try {
                        wait(Math.max(left, 1));
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                event = (Object[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            Object[] targets;
            synchronized (listeners) {
                targets = new Object[listeners.size()];
                listeners.copyInto(targets);
            }
            for (int i = 0; i < targets.length; i++) {
                ((PlayerListener) targets[i]).playerUpdate(this, (String) event[0], event[1]);
            }
        }
    }

    public synchronized int getState() {
        tick();
        return state;
    }

    public synchronized long getMediaTime() {
        return state == STARTED ? Math.min(played(), duration) : mediaTime;
    }

    public synchronized long setMediaTime(long time) throws MediaException {
        checkOpen();
        mediaTime = Math.max(0, Math.min(time, duration));
        startedAt = now() - mediaTime;
        return mediaTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        return type;
    }

    public void setLoopCount(int count) {
        checkOpen();
    }

    public void addPlayerListener(PlayerListener listener) {
        synchronized (listeners) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        synchronized (listeners) {
            listeners.removeElement(listener);
        }
    }

    public Control getControl(String name) {
        return name.endsWith("VolumeControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public synchronized int setLevel(int newLevel) {
        level = Math.max(0, Math.min(newLevel, 100));
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }
}
