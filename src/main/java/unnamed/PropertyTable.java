package unnamed;

/**
 * The native members of a script class, chained to the table of its parent class.
 */
public class PropertyTable {
    private PropertyDef[] defs;
    private PropertyTable parent;

    public PropertyTable(PropertyDef[] defs, PropertyTable parent) {
        this.defs = defs;
        this.parent = parent;
    }

    /**
     * Finds the member by name here or in a parent table; null when no table has it.
     */
    public PropertyDef find(String name) {
        // The nearest table is searched first, so a member here hides a parent's member of the
        // same name.
        for (PropertyTable t = this; t != null; t = t.parent) {
            for (int i = 0; i < t.defs.length; i++) {
                // Names compare exactly, case included.
                if (t.defs[i].name.equals(name)) {
                    return t.defs[i];
                }
            }
        }
        return null;
    }
}
