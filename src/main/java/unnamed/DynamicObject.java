package unnamed;

/**
 * A script object that scripts may add members to; the base of the built-in collections.
 */
public class DynamicObject extends ScriptObject {
    /**
     * The same table object as ScriptObject's, so entries added under either name are shared.
     */
    public static PropertyTable propertyTable = ScriptObject.propertyTable;

    public DynamicObject() {
    }

    public DynamicObject(ScriptObject prototype, ConstructorFunction constructor) {
        super(prototype, constructor);
    }
}
