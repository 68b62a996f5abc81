package unnamed;

import com.blstk.hosts.cldc.SwfMidlet;

/**
 * The MIDlet's dialog screens while the player is not showing (start-up, trust dialog): a
 * ScreenStack on the MIDlet's display. MidletHolder keeps one and shuts it down when the player
 * starts or the MIDlet ends.
 */
public final class MidletRuntime {
    public final SwfMidlet midlet;
    public ScreenStack screens;

    public MidletRuntime(SwfMidlet midlet) {
        this.midlet = midlet;
        this.screens = new ScreenStack(midlet);
    }

    public void shutdown() {
        // The field is cleared before dispose, so a second shutdown finds null and does nothing.
        ScreenStack s = screens;
        screens = null;
        if (s != null) {
            s.dispose();
        }
    }
}
