package unnamed;

/**
 * Feeds the player: an update event (0) at the movie's frame rate, and between updates the key
 * and pointer events queued by the canvas's PlayerCallbacks, each passed to
 * PlayerController.handleEvent.
 */
public final class PlayerThread extends Thread {
    public PlayerController controller;
    /** Version of the movie being played. */
    public int version;
    private final PlayerCallbacks callbacks;
    private volatile boolean running = true;

    public PlayerThread(PlayerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void run() {
        // The first update is due at once.
        long nextUpdate = System.currentTimeMillis();
        while (running) {
            try {
                // This is 0 or negative when an update is due; next then does not wait.
                long wait = nextUpdate - System.currentTimeMillis();
                long event = callbacks.next(wait);
                // After terminate, an event already taken is not handled.
                if (!running) {
                    break;
                }
                if (event == -1L) {
                    // Woken before the update was due with no event, so the wait is recomputed.
                    if (wait > 0) {
                        continue;
                    }
                    // The next update is timed from now, not from the missed time, so late updates
                    // do not pile up.
                    nextUpdate = System.currentTimeMillis() + period();
                    event = 0L;
                }
                controller.handleEvent(event);
            } catch (InterruptedException e) {
                // An interrupt ends the thread.
                break;
            } catch (Throwable t) {
                // Any other failure is printed and the loop goes on with the next event.
                t.printStackTrace();
            }
        }
    }

    /** Stops the thread after the event it is handling. */
    public void terminate() {
        running = false;
        callbacks.wake();
    }

    /** Milliseconds between updates: one frame of the playing movie (12 frames/s when unknown). */
    private static long period() {
        int rate = Player.movieInfo.frameRate;
        // Integer division: 12 frames/s gives 83 ms, 30 gives 33.
        return 1000 / (rate > 0 ? rate : 12);
    }
}
