package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The attributes of an XML element as a script object. Attributes keep the order they were added
 * in, which is the order they are written in.
 */
public final class AttributeMap extends ScriptObject {
    /**
     * names keeps the insertion order that the Hashtable lacks. Every add and remove must update
     * both.
     */
    private final Vector names = new Vector();
    private final Hashtable values = new Hashtable();

    public AttributeMap() {
        super(Player.instance().objectPrototype);
    }

    /**
     * Adds or replaces an attribute (flags as in setMember).
     */
    public void add(String name, String value, int flags) {
        setMember(name, value, flags);
    }

    public Object getMember(Object key, boolean inherited) {
        // The key becomes a string, so a numeric key and its string form find the same attribute.
        Object value = values.get(Values.toStringValue(key));
        // A missing attribute falls back to the inherited members.
        return value != null ? value : super.getMember(key, inherited);
    }

    public void setMember(Object key, Object value, int flags) {
        String name = Values.toStringValue(key);
        // Only a new name is appended, so replacing a value keeps the attribute in its first
        // position.
        if (!values.containsKey(name)) {
            names.addElement(name);
        }
        // Hashtable rejects null values, so null is stored as undefined.
        values.put(name, value == null ? Values.UNDEFINED : value);
    }

    public boolean deleteMember(Object key) {
        String name = Values.toStringValue(key);
        names.removeElement(name);
        return values.remove(name) != null;
    }

    public void enumerate(boolean inherited) {
        EnumerationList list = Player.instance().enumeration;
        for (int i = 0; i < names.size(); i++) {
            list.addName((String) names.elementAt(i));
        }
        // Own attribute names are listed before the inherited ones.
        super.enumerate(inherited);
    }

    /**
     * Writes each attribute as ` name="value"`, the value escaped.
     */
    public void writeTo(CharSink out) throws IOException {
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            out.writeString(" ");
            out.writeString(name);
            out.writeString("=\"");
            TextWriter.write(Values.toStringValue(values.get(name)), out);
            out.writeString("\"");
        }
    }

    public AttributeMap copy() {
        AttributeMap map = new AttributeMap();
        for (int i = 0; i < names.size(); i++) {
            Object name = names.elementAt(i);
            // Copied in order with flags 0, so the copy writes its attributes in the same
            // sequence.
            map.setMember(name, values.get(name), 0);
        }
        return map;
    }
}
