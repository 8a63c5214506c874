package unnamed;

import java.io.ByteArrayInputStream;

/* Holds what StreamReader pulls from the station until a player takes it out as a chunk */
public final class AudioBuffer
{
/**
 * Bytes are held from index 0 up to count. read shifts the rest down, so the oldest byte is always
 * at index 0.
 */
private byte[] data;
private int count;
/**
 * Set from the prefill size. It is both the size of every chunk handed out and the least that read
 * needs.
 */
private int chunkSize;

public AudioBuffer ()
{
  data = new byte[PlayerSettings.getBufferSize()];
  chunkSize = PlayerSettings.getPrefillSize();
}

/* adds length bytes, waiting for room while the buffer is full; -1 once playback is stopped */
public synchronized int write (byte[] bytes, int length)
{
  int written = 0;
  while (written < length)
  {
    if (!StreamPlayer.getState().running)
      return -1;
    // Limited by both the free space and what is left to copy. Zero means the buffer is full, so
    // the writer waits.
    int room = Math.min(data.length - count, length - written);
    if (room == 0)
    {
      try
      {
        // The timeout lets the loop recheck running even if no notify comes.
        wait(100);
      }catch (InterruptedException e)
      {
        return -1;
      }
      continue;
    }
    System.arraycopy(bytes, written, data, count, room);
    count += room;
    written += room;
  }
  return written;
}

/* the first chunkSize bytes as one chunk, or null after a short wait while fewer are held */
public synchronized ByteArrayInputStream read ()
{
  if (count < chunkSize)
  {
    try
    {
      wait(100);
    }catch (InterruptedException e)
    {
    }
    if (count < chunkSize)
      return null;
  }
  byte[] chunk = new byte[chunkSize];
  System.arraycopy(data, 0, chunk, 0, chunkSize);
  count -= chunkSize;
  // For example, with 1500 held and chunks of 1000, the remaining 500 bytes move to index 0.
  System.arraycopy(data, chunkSize, data, 0, count);
  // Wakes a writer that is waiting for room.
  notifyAll();
  return new ByteArrayInputStream(chunk);
}

public synchronized int getFillPercent ()
{
  // A percentage of one chunk, not of the buffer: 1500 held with chunks of 1000 gives 150.
  return count * 100 / chunkSize;
}
}
