/*
 * Common contract for stream players: run on a thread, then stop or change the volume.
 */
package unnamed;

public interface RadioPlayer extends Runnable {
    void stop(String result);

    void setVolume(int volume);
}
