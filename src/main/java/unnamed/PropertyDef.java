package unnamed;

/**
 * One native member of a script class. Flag 256 marks a property read through getProperty(id), 64
 * a property that setProperty(id, value) may write; a member without 256 is a method run through
 * invoke.
 */
public class PropertyDef {
    /**
     * Bits of flags; a member may carry both.
     */
    public static final int PROPERTY = 256;
    public static final int WRITABLE = 64;

    public String name;
    public int id;
    public int flags;

    public PropertyDef(String name, int id, int flags) {
        this.name = name;
        this.id = id;
        this.flags = flags;
    }
}
