/*
 * The base object prototype. Its property table maps six method and property names to numeric ids,
 * and invoke routes each call by id to a static helper that runs against the receiving object. Ids
 * not handled here fall through to the ScriptObject implementations. The constructor property is
 * not stored; it is read from the player's object constructor each time.
 */
package unnamed;

public final class ObjectPrototype extends ScriptObject {
    /**
     * The second number in each entry is the id that getProperty or invoke switches on. Id 149 is
     * constructor; the other ids are handled in invoke.
     */
    private static final PropertyDef[] PROPERTIES = new PropertyDef[] {new PropertyDef("addProperty", 123, 52), new PropertyDef("constructor", 149,
                    270), new PropertyDef("toString", 32, 20), new PropertyDef("unwatch", 122, 52), new PropertyDef("valueOf", 137, 20),
                    new PropertyDef("watch", 121, 52)};
    /**
     * getPropertyTable returns this one static table for every ObjectPrototype.
     */
    public static PropertyTable PROTOTYPE = new PropertyTable(PROPERTIES, ScriptObject.propertyTable);

    public int getClassId() {
        return 2;
    }

    public PropertyTable getPropertyTable() {
        return PROTOTYPE;
    }

    public ObjectPrototype() {
        super(null, null);
    }

    private static Object addProperty(ScriptObject thisObj, Arguments args) {
        // The property is registered only when the second argument is a script object. Otherwise
        // the call returns false and leaves thisObj unchanged.
        if (args.get(1) instanceof ScriptObject) {
            thisObj.addProperty(Values.toStringValue(args.get(0)), (ScriptObject) args.get(1), args.get(2));
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public Object getProperty(int propertyId) {
        switch (propertyId) {
            case 149:
                return getConstructor();
            default:
                return super.getProperty(propertyId);
        }
    }

    public Object getConstructor() {
        return Player.instance().objectConstructor;
    }

    public Object invoke(ScriptObject thisObj, int slot, Arguments args) {
        switch (slot) {
            case 32:
                return toStringValue(thisObj);
            case 121:
                return watch(thisObj, args);
            case 122:
                return unwatch(thisObj, args);
            case 123:
                return addProperty(thisObj, args);
            case 137:
                return valueOf(thisObj);
            default:
                return super.invoke(thisObj, slot, args);
        }
    }

    private static Object toStringValue(ScriptObject thisObj) {
        StringBuffer sb = new StringBuffer("[object ");
        // The class id indexes CLASS_NAMES, so a Boolean object (id 8) prints as "[object " plus
        // entry 8 plus "]".
        sb.append(CLASS_NAMES[thisObj.getClassId()]);
        sb.append("]");
        return sb.toString();
    }

    private static Object unwatch(ScriptObject thisObj, Arguments args) {
        // The first argument is cast to String, not converted, unlike the name given to
        // addProperty.
        return thisObj.unwatch((String)args.get(0)) ? Boolean.TRUE : Boolean.FALSE;
    }

    private static Object valueOf(ScriptObject thisObj) {
        // Returns the object itself rather than a primitive.
        return thisObj;
    }

    private static Object watch(ScriptObject thisObj, Arguments args) {
        String name = (String)args.get(0);
        // As with addProperty, this succeeds only when the second argument is a script object. The
        // name is cast rather than converted.
        if (args.get(1) instanceof ScriptObject) {
            thisObj.watch(name, Values.toObject(args.get(1)), args.get(2));
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
