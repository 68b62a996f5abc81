package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A script object: dynamic members by name, native members through its class's PropertyTable,
 * and a prototype that lookups fall back to.
 */
public class ScriptObject {
    /**
     * Table of the base class, built from no definitions; subclasses with native members return
     * their own from getPropertyTable.
     */
    public static PropertyTable propertyTable = new PropertyTable(new PropertyDef[0], null);
    /**
     * Script class names, indexed by class id.
     */
    public static final String[] CLASS_NAMES = {
        "Object", "Object", "Object", "Function", "MovieClip", "Button", "TextField", "Array",
        "Boolean", "Number", "String", "Date", "Math", "Sound", "Color", "Key", "Mouse",
        "Selection", "TextFormat", "XMLSocket", "XML", "XMLNode", "SharedObject", "Stage",
        "LoadVars", "System", "Application", "MediaList"
    };

    public ScriptObject prototype;
    public ConstructorFunction constructor;
    private Hashtable members = new Hashtable();
    private Hashtable watches;
    private Hashtable accessors;

    public ScriptObject() {
    }

    public ScriptObject(ScriptObject prototype) {
        this.prototype = prototype;
    }

    public ScriptObject(ScriptObject prototype, ConstructorFunction constructor) {
        this.prototype = prototype;
        this.constructor = constructor;
    }

    /**
     * Index into CLASS_NAMES; 1 reads "Object".
     */
    public int getClassId() {
        return 1;
    }

    public PropertyTable getPropertyTable() {
        return propertyTable;
    }

    public Object getProperty(int id) {
        return Values.UNDEFINED;
    }

    public void setProperty(int id, Object value) {
    }

    /**
     * Runs native method id on this object.
     */
    public Object invoke(int id, Arguments args) {
        return Values.UNDEFINED;
    }

    /**
     * Runs native method id, found in this object's table, for the receiver thisObj; by default
     * the receiver runs it itself.
     */
    public Object invoke(ScriptObject thisObj, int id, Arguments args) {
        return thisObj.invoke(id, args);
    }

    /**
     * Calls this object as a function; a plain object is no function and gives undefined.
     */
    public Object invoke(ScriptObject thisObj, Arguments args) {
        return Values.UNDEFINED;
    }

    /**
     * Makes a new instance that has this object as its prototype.
     */
    public ScriptObject create(ConstructorFunction ctor) {
        return new ScriptObject(this, ctor);
    }

    /**
     * Initializes a new instance with the constructor's arguments.
     */
    public void construct(Arguments args) {
    }

    /**
     * The member's value, or null when neither this object, its native table nor (when inherited
     * is set) its prototypes have it.
     */
    public Object getMember(Object key, boolean inherited) {
        // Keys are turned into strings, so the number 1 and the string "1" reach the same member.
        String name = Values.toStringValue(key);
        // Lookup order is accessor, dynamic member, native table, __proto__, then the prototype
        // chain. A name added with addProperty therefore hides all the others.
        if (accessors != null && accessors.containsKey(name)) {
            // An accessor entry is {getter, setter}.
            Object getter = ((Object[]) accessors.get(name))[0];
            return ((ScriptObject) getter).invoke(this, Arguments.EMPTY);
        }
        Object v = members.get(name);
        // Stored values are never null, because setMember turns null into undefined, so null here
        // means absent.
        if (v != null) {
            return v;
        }
        PropertyTable table = getPropertyTable();
        PropertyDef def = table == null ? null : table.find(name);
        if (def != null) {
            if ((def.flags & PropertyDef.PROPERTY) != 0) {
                return getProperty(def.id);
            }
            // Native methods come back as a new FunctionObject on each read, bound to this object
            // and the method id.
            return new FunctionObject(this, def.id);
        }
        // Reached only when no own or native member has this name; gives null when there is no
        // prototype.
        if ("__proto__".equals(name)) {
            return prototype;
        }
        if (inherited && prototype != null) {
            // Recurses up the chain with the original key; the first level that has the name wins.
            return prototype.getMember(key, true);
        }
        return null;
    }

    /**
     * The member's value as a script reads it: undefined when absent.
     */
    public Object getMember(Object key) {
        Object v = getMember(key, true);
        return v == null ? Values.UNDEFINED : v;
    }

    /**
     * Sets a member. A writable native property goes to setProperty, a property added with
     * addProperty to its setter, and a watched member through its watch function first.
     */
    public void setMember(Object key, Object value, int flags) {
        String name = Values.toStringValue(key);
        // Stored as undefined so getMember's null keeps meaning "absent".
        if (value == null) {
            value = Values.UNDEFINED;
        }
        // The watch runs first, and its result replaces the value even for accessors and native
        // properties. Its arguments are (name, old, new, data).
        if (watches != null && watches.containsKey(name)) {
            Object[] w = (Object[]) watches.get(name);
            // Reading the old value runs an accessor's getter, if there is one.
            Object old = getMember(name);
            value = ((ScriptObject) w[0]).invoke(this, new Arguments(new Object[] {name, old, value, w[1]}, 4));
        }
        // An accessor takes every write, and the member table never gets it. A setter that is no
        // ScriptObject drops the value.
        if (accessors != null && accessors.containsKey(name)) {
            Object setter = ((Object[]) accessors.get(name))[1];
            if (setter instanceof ScriptObject) {
                ((ScriptObject) setter).invoke(this, new Arguments(new Object[] {value}, 1));
            }
            return;
        }
        PropertyTable table = getPropertyTable();
        PropertyDef def = table == null ? null : table.find(name);
        // A read-only native property ignores the write. A native method (no PROPERTY flag) falls
        // through and gets shadowed by a dynamic member.
        if (def != null && (def.flags & PropertyDef.PROPERTY) != 0) {
            if ((def.flags & PropertyDef.WRITABLE) != 0) {
                setProperty(def.id, value);
            }
            return;
        }
        // Assigning __proto__ replaces the prototype instead of storing a member. Values.toObject
        // decides what a non-object becomes.
        if ("__proto__".equals(name)) {
            prototype = Values.toObject(value);
            return;
        }
        members.put(name, value);
    }

    public boolean hasMember(Object key, boolean inherited) {
        // A member set to undefined still counts as present, since only null means absent.
        return getMember(key, inherited) != null;
    }

    public boolean hasMember(String name) {
        return hasMember(name, true);
    }

    public boolean deleteMember(Object key) {
        // Removes only dynamic members; accessors, watches, native members and the prototype's
        // members stay.
        return members.remove(Values.toStringValue(key)) != null;
    }

    /**
     * Adds the names of the dynamic members (and, when inherited is set, the prototypes' ones) to
     * the runtime's enumeration list.
     */
    public void enumerate(boolean inherited) {
        // Names go to the runtime's shared list, own names before the prototype's. A name found on
        // several levels is passed to addName once per level.
        EnumerationList list = Player.instance().enumeration;
        for (Enumeration e = members.keys(); e.hasMoreElements();) {
            list.addName((String) e.nextElement());
        }
        if (inherited && prototype != null) {
            prototype.enumerate(true);
        }
    }

    /**
     * Calls the member name with this object as the receiver; undefined when it is no function.
     */
    public Object callMethod(String name, Arguments args) {
        Object f = getMember(name, true);
        // Only a ScriptObject can be called; any other value gives undefined without an error.
        if (f instanceof ScriptObject) {
            return ((ScriptObject) f).invoke(this, args);
        }
        return Values.UNDEFINED;
    }

    /**
     * Calls this object's event handler name, if it has one.
     */
    public void fireEvent(String name, Arguments args) {
        // The handler's result is dropped, and a missing handler is no error.
        callMethod(name, args);
    }

    /**
     * From now on, assignments to name pass through fn(name, oldValue, newValue, data), whose
     * result is stored.
     */
    public void watch(String name, ScriptObject fn, Object data) {
        if (watches == null) {
            watches = new Hashtable();
        }
        // A second watch on the same name replaces the first one along with its data.
        watches.put(name, new Object[] {fn, data});
    }

    public boolean unwatch(String name) {
        // False when the name had no watch.
        return watches != null && watches.remove(name) != null;
    }

    /**
     * Makes name a property read through getter() and written through setter(value).
     */
    public void addProperty(String name, ScriptObject getter, Object setter) {
        if (accessors == null) {
            accessors = new Hashtable();
        }
        // The old dynamic value is dropped, so the getter is the only source for reads.
        members.remove(name);
        accessors.put(name, new Object[] {getter, setter});
    }

    public void setValue(String name, Object value) {
        // Goes through setMember, so watches, accessors and native properties apply.
        setMember(name, value, 0);
    }
}
