package unnamed;

/**
 * The player canvas's input: keys that AppConfig.keyState lets through and pointer events are
 * packed as PlayerController.handleEvent reads them (type in the low 16 bits, flags in bits 16 to
 * 31, value in the high 32) and queued for the player thread. Without a running thread they are
 * dropped.
 */
public final class PlayerCallbacks implements InputController {
    /** The thread that takes the events; set by PlayerController.startThread. */
    public PlayerThread thread;
    /** The controller whose canvas sends the input. */
    final PlayerController controller;
    /**
     * Ring buffer of packed events: head is the oldest, and count says how many wait (0 to 32).
     */
    private final long[] queue = new long[32];
    private int head;
    private int count;

    public PlayerCallbacks(PlayerController controller) {
        this.controller = controller;
    }

    /** Hiding the canvas drops the input not yet handled. */
    public void onHide() {
        synchronized (this) {
            count = 0;
        }
    }

    /**
     * @param flag 0 press or repeat, 65536 release
     */
    public void onKey(int keyCode, int flag) {
        int state = AppConfig.keyState(keyCode);
        // 0: not a key of the movie; 2: a down-only key, whose releases are not passed on
        if (state == 0 || (state == 2 && flag != 0)) {
            return;
        }
        // Key code goes in the high 32 bits, the flag's upper 16 bits in bits 16 to 31, and type 1
        // in the low 16. A release (65536) sets bit 16.
        post(((long) keyCode << 32) | (flag & 0xffff0000L) | 1L);
    }

    /**
     * @param flag 131072 press or drag, 196608 release
     */
    public void onPointer(int x, int y, int flag) {
        // x lands in the upper 16 bits and y in the lower 16. y is masked so a negative y cannot
        // spill into x. For example, x 3 and y 5 give 0x00030005.
        int value = (x << 16) | (y & 0xffff);
        post(((long) value << 32) | (flag & 0xffff0000L) | 2L);
    }

    private synchronized void post(long event) {
        // The event is dropped when no thread takes events or when all 32 slots are full.
        if (thread == null || count == queue.length) {
            return;
        }
        queue[(head + count) % queue.length] = event;
        count++;
        // Wakes a next call that is waiting for an event.
        notifyAll();
    }

    /**
     * Takes the next queued event, waiting at most timeout ms for one; -1 when none came.
     */
    synchronized long next(long timeout) throws InterruptedException {
        // wait(0) would wait with no limit, so a timeout of 0 or less returns at once.
        if (count == 0 && timeout > 0) {
            wait(timeout);
        }
        // A wake, a timeout or a spurious wake-up with nothing queued gives -1. Real events always
        // have type 1 or 2 in the low bits, so they never equal -1.
        if (count == 0) {
            return -1L;
        }
        long event = queue[head];
        head = (head + 1) % queue.length;
        count--;
        return event;
    }

    /** Wakes a thread waiting in next. */
    synchronized void wake() {
        notifyAll();
    }
}
