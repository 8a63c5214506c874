package unnamed;

/* receives the playback status from StreamPlayer and PlaybackState */
public interface StatusListener {
    /**
     * Status text that is ready to show.
     */
    void onStatus(String status);

    /**
     * Whether playback is running now.
     */
    void onPlayingChanged(boolean playing);
}
