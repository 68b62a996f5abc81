/*
 * DOM text node holding a single value. It adds property definitions for nodeType and nodeValue on
 * top of DomNode's table. Reads of id 223 return node type 3 and writes to id 217 normalize the
 * value, while all other ids go to DomNode. Serialization writes the value through TextWriter, and
 * cloning creates a new node with the same value.
 */
package unnamed;

import java.io.IOException;

public final class TextNode extends DomNode
{
    private static final PropertyDef attributeDefs[] = {
        new PropertyDef("nodeType", 223, 266), new PropertyDef("nodeValue", 217, 328)
    };
    public static PropertyTable typeDescriptor = new PropertyTable(attributeDefs, DomNode.descriptor);
    private Object value;

    public final PropertyTable getPropertyTable()
    {
        return typeDescriptor;
    }

    /**
     * Uses the superclass's no-argument constructor and starts with the empty value.
     */
    public TextNode()
    {
        value = Values.EMPTY;
    }

    public TextNode(Object value)
    {
        // Prototype and constructor come from the shared Player instance's node constructor.
        super(Player.instance().nodeConstructor.prototype, Player.instance().nodeConstructor);
        this.value = Values.EMPTY;
        this.value = value;
    }

    /**
     * Only id 223 is answered here; reads of any other id, including 217, go to DomNode.
     */
    public final Object getProperty(int id)
    {
        switch(id)
        {
        case 223:
            return getNodeTypeValue();
        }

        return super.getProperty(id);
    }

    public final void setProperty(int id, Object newValue)
    {
        switch(id)
        {
        case 217:
            setValue(newValue);
            break;

        default:
            super.setProperty(id, newValue);
            break;
        }
    }

    public final void writeTo(CharSink writer) throws IOException
    {
        // The value is cast to String, so a non-String value throws ClassCastException here.
        TextWriter.write((String)value, writer);
    }

    /**
     * The deep flag is not used, and the new node refers to the same value object.
     */
    public final DomNode cloneNode(boolean deep)
    {
        return new TextNode(value);
    }

    // DOM node type 3 is a text node
    private static Object getNodeTypeValue()
    {
        return new Integer(3);
    }

    public final Object getValue()
    {
        return value;
    }

    /**
     * Values written through setProperty are normalized, whereas a value given to the constructor
     * is stored as passed.
     */
    private void setValue(Object newValue)
    {
        value = Values.normalize(newValue);
    }
}
