/*
 * Unit tests of AudioBuffer's chunking and blocking, with a 4000-byte store and 1000-byte chunks.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CompletableFuture;

import org.junit.Before;
import org.junit.Test;

public class AudioBufferTest {
    AudioBuffer buffer;

    @Before
    public void playing() {
        // Set before the buffer is built because the constructor reads both sizes; the running
        // state is set because write checks it on every pass.
        PlayerSettings.bufferSize = 4000;
        PlayerSettings.prefillSize = 1000;
        StreamPlayer.reset();
        StreamPlayer.getState().setRunning(true);
        buffer = new AudioBuffer();
    }

    static byte[] bytes(int from, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // The cast wraps modulo 256, so every byte depends on its position and the chunks
            // compare by content.
            bytes[i] = (byte) (from + i);
        }
        return bytes;
    }

    static byte[] chunk(ByteArrayInputStream in) {
        byte[] bytes = new byte[in.available()];
        in.read(bytes, 0, bytes.length);
        return bytes;
    }

    @Test
    public void handsOutChunksInOrderOncePrefilled() {
        // 1500 bytes held against 1000-byte chunks gives 150 percent; after one read, 500 remain
        // (50 percent), which is below a chunk, so the next read returns null after its wait.
        assertEquals(1500, buffer.write(bytes(0, 1500), 1500));
        assertEquals(150, buffer.getFillPercent());
        assertArrayEquals(bytes(0, 1000), chunk(buffer.read()));
        assertEquals(50, buffer.getFillPercent());
        assertNull(buffer.read());
        buffer.write(bytes(1500, 500), 500);
        assertArrayEquals(bytes(1000, 1000), chunk(buffer.read()));
    }

    @Test
    public void writerWaitsForRoomAndEndsOnStop() throws Exception {
        // 4500 exceeds the 4000-byte store, so the writer blocks at 4000 until a read frees 1000
        // bytes; the last 500 then fit.
        CompletableFuture<Integer> writer = CompletableFuture.supplyAsync(() -> buffer.write(bytes(0, 4500), 4500));
        Thread.sleep(300);
        assertFalse(writer.isDone());
        assertArrayEquals(bytes(0, 1000), chunk(buffer.read()));
        assertEquals(4500, (int) writer.get());

        // 3500 bytes are held, so only 500 of these 1000 fit; stopping makes the waiting write
        // return -1 despite its partial progress, and later writes fail at once.
        writer = CompletableFuture.supplyAsync(() -> buffer.write(bytes(0, 1000), 1000));
        Thread.sleep(300);
        StreamPlayer.getState().setRunning(false);
        assertEquals(-1, (int) writer.get());
        assertEquals(-1, buffer.write(bytes(0, 10), 10));
    }
}
