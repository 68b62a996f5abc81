/*
 * Exposes one script function, Midlet.quit, which ends the MIDlet through the SwfMidlet given at
 * construction.
 */
package unnamed;

import com.blstk.hosts.cldc.SwfMidlet;

/**
 * The "Midlet" library: Midlet.quit() ends the MIDlet.
 */
public final class MidletLibrary extends NativeLibrary {
    private final SwfMidlet midlet;

    public MidletLibrary(ScriptObjectHandle root, SwfMidlet midlet) {
        super(root, "Midlet");
        this.midlet = midlet;
    }

    public String[] getFunctionNames() {
        return new String[] {"quit"};
    }

    public Object invoke(int id, Arguments args) {
        // Id 0 is quit, its index in getFunctionNames; any other id does nothing and also answers
        // undefined.
        if (id == 0) {
            midlet.quit();
        }
        return Values.UNDEFINED;
    }
}
