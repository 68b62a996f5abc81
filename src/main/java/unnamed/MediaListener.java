package unnamed;

/**
 * Told about the state changes of a VideoPlayer (codes as VideoPlayer.playerUpdate sends them:
 * 1 open failure, 2 shown, 3 error, 5 resume failure, 6 closed, 7 end of media, 8 stop failure,
 * 9 paused, 10 pause failure, 12 stream started, 0 other event while prefetched).
 */
public interface MediaListener {
    /**
     * Every state change comes through this one method, keyed by code.
     */
    void onMediaEvent(int code, int value);
}
