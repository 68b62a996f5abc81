/*
 * Base for objects that hold a short bit mask and produce a value through read against a script
 * scope; the final helpers test bits 2, 4 and 8 of that mask.
 */
package unnamed;

public abstract class FlaggedObject {
    public short flags;

    public FlaggedObject(short flags) {
        this.flags = flags;
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isLegacy() {
        return false;
    }

    public abstract Object read(ScriptObject scope);

    public final boolean hasFlag2() {
        return (this.flags & 2) == 2;
    }

    public final boolean isFlag4Clear() {
        return (this.flags & 4) != 4;
    }

    public final boolean isFlag8Clear() {
        return (this.flags & 8) != 8;
    }
}
