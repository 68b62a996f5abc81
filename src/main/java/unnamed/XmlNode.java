/*
 * Implements an element node of a script-visible XML DOM. value holds the tag name, or NULL for a
 * nameless container whose children are written without a wrapping tag. Children live in a lazily
 * created script array that is set back to null when emptied, and each child DomNode records its
 * parent and its slot index. appendChild, insertBefore and removeChild keep those indexes equal to
 * array positions, and writeTo and cloneNode walk the array recursively.
 */
package unnamed;

import java.io.IOException;

public class XmlNode extends DomNode {
    public Object value;
    public AttributeMap attributeMap;
    private IndexedList children;

    public PropertyTable getPropertyTable() {
        return descriptor;
    }

    public XmlNode() {
        super();
        this.value = Values.UNDEFINED;
    }

    public XmlNode(Object value_) {
        super(Player.instance().nodeConstructor.prototype, Player.instance().nodeConstructor);
        this.value = value_;
    }

    public XmlNode(ScriptObject obj, ConstructorFunction constructor) {
        super(obj, constructor);
        this.value = Values.NULL;
    }

    /**
     * 0xd8 is nodeName, 0xdf nodeType, 0xe0 attributes and 0xe1 childNodes, matching the ids in
     * propertyDefs; other ids fall through to DomNode.
     */
    public Object getProperty(int id) {
        switch (id) {
        case 0xd3:
            return this.getFirstChild();
        case 0xd4:
            return this.getLastChild();
        case 0xd8:
            return this.value;
        case 0xdf:
            return this.getNodeType();
        case 0xe0:
            return this.getAttributes();
        case 0xe1:
            return this.getChildNodes();
        default:
            return super.getProperty(id);
        }
    }

    public void setProperty(int id, Object obj) {
        switch (id) {
        case 0xd8:
            this.setNodeValue(obj);
            break;
        default:
            super.setProperty(id, obj);
        }
    }

    /**
     * With value "a" and no children this writes "<a/>", and with children it writes "<a>" then
     * each child then "</a>". Attributes are written before the closing "/" or ">". A NULL value
     * writes only the children, and array items that are not DomNode are skipped.
     */
    public void writeTo(CharSink sink) throws IOException {
        int count;
        Object child;

        if (this.value != Values.NULL) {
            sink.writeString("<");
            sink.writeString((String)this.value);
            if (this.attributeMap != null) {
                this.attributeMap.writeTo(sink);
            }

            if (this.children == null) {
                sink.writeString("/");
            }

            sink.writeString(">");
        }

        if (this.children != null) {
            count = this.children.size;
            for (int i = 0; i < count; i++) {
                child = this.children.getItem(i);
                if (child instanceof DomNode) {
                    ((DomNode)child).writeTo(sink);
                }
            }

            if (this.value != Values.NULL) {
                sink.writeString("<");
                sink.writeString("/");
                sink.writeString((String)this.value);
                sink.writeString(">");
            }
        }
    }

    /**
     * A node already here is left in place. One owned elsewhere is removed from its old parent
     * first. With two children, the new node goes into slot 2 and attachTo records index 2.
     */
    public final void appendChild(DomNode node) {
        if (this.children == null) {
            this.children = Player.instance().newArray(Arguments.EMPTY);
        }

        if (!node.isChildOf(this)) {
            if (node.parent != null) {
                node.parent.removeChild(node);
            }

            int count = this.children.size;
            this.children.setItem(count, node);
            node.attachTo(this, count);
        }

    }

    /**
     * The copy has no parent. Attributes are copied through AttributeMap.copy, and a shallow clone
     * has no children. A deep clone recurses only into items with class id 21, so non-node array
     * items are dropped.
     */
    public final DomNode cloneNode(boolean deep) {
        XmlNode node = new XmlNode(this.value);
        int count;
        Object child;

        if (this.attributeMap != null) {
            node.attributeMap = this.attributeMap.copy();
        }

        if (deep) {
            if (this.children != null) {
                count = this.children.size;
                for (int i = 0; i < count; i++) {
                    child = this.children.getItem(i);
                    if (child instanceof ScriptObject) {
                        ScriptObject c = (ScriptObject)child;
                        // type 21 marks values that are DOM nodes
                        if (c.getClassId() == 21) {
                            node.appendChild(((DomNode)c).cloneNode(deep));
                        }
                    }
                }
            }
        }

        return node;
    }

    /**
     * Does nothing unless refNode belongs here and newNode does not. A newNode with another parent
     * is detached first, as in appendChild. Siblings after the insertion point shift their index
     * by one, so each index keeps matching its array slot.
     */
    public final void insertBefore(DomNode newNode, DomNode refNode) {
        if (!newNode.isChildOf(this) && refNode.isChildOf(this)) {
            newNode.detach();
            int index = refNode.index;
            // splice(index, 0, newNode) deletes nothing and inserts at refNode's slot. For [A,B,C]
            // with refNode B at 1, the result is [A,N,B,C], B and C shift to indexes 2 and 3, and
            // N is attached at 1.
            this.children.callMethod("splice", new Arguments(new Object[] {new Integer(index), XmlLoader.ZERO, newNode}, 3));
            int count = this.children.size;

            for (int i = index + 1; i < count; i++) {
                Object child = this.children.getItem(i);
                if (child instanceof ScriptObject) {
                    ScriptObject node = (ScriptObject)child;
                    if (node.getClassId() == 21) {
                        ((DomNode)node).shiftIndex(1);
                    }
                }
            }

            newNode.attachTo(this, index);
        }
    }

    /**
     * Removing B from [A,B,C] splices out slot 1 and shifts C from 2 to 1. When the last child
     * goes, the array is dropped, so hasChildren turns false and writeTo emits a self-closing tag.
     */
    public final void removeChild(DomNode child) {
        int index = child.index;
        this.children.callMethod("splice", new Arguments(new Object[] {new Integer(index), new Integer(1)}, 2));
        child.parent = null;
        child.index = 0;
        int count = this.children.size;

        for (int i = index; i < count; i++) {
            Object c = this.children.getItem(i);
            if (c instanceof ScriptObject && ((ScriptObject)c).getClassId() == 21) {
                ((DomNode)c).shiftIndex(-1);
            }
        }

        if (this.children.size == 0) {
            this.children = null;
        }
    }

    public final void reset() {
        this.value = Values.NULL;
        this.attributeMap = null;
        this.children = null;
    }

    /**
     * With no children the array field is null, so callers check hasChildren or getChildCount
     * first.
     */
    public final Object getChild(int index) {
        return this.children.getItem(index);
    }

    public final int getChildCount() {
        return this.children != null ? this.children.size : 0;
    }

    public final boolean hasChildren() {
        return this.children != null ? true : false;
    }

    /**
     * Created on first access, so script reading attributes always gets a map that it can modify
     * in place.
     */
    private Object getAttributes() {
        if (this.attributeMap == null) {
            this.attributeMap = new AttributeMap();
        }

        return this.attributeMap;
    }

    private Object getChildNodes() {
        return this.children != null ? this.children : Values.NULL;
    }

    public final Object getFirstChild() {
        return this.children != null ? this.children.getItem(0) : Values.NULL;
    }

    public final Object getLastChild() {
        return this.children != null ? this.children.getItem(this.children.size - 1) : Values.NULL;
    }

    public final Object getNodeValue() {
        return this.value;
    }

    /**
     * Stored as a string, which keeps the String cast in writeTo valid for names set from script.
     */
    private void setNodeValue(Object v) {
        this.value = Values.toStringValue(v);
    }

    private static Object getNodeType() {
        return new Integer(1);
    }

    private static final PropertyDef[] propertyDefs;
    public static PropertyTable descriptor;

    static {
        propertyDefs = new PropertyDef[] {
                new PropertyDef("attributes", 224, 0x10a),
                new PropertyDef("childNodes", 225, 0x10a),
                new PropertyDef("nodeName", 216, 0x148),
                new PropertyDef("nodeType", 223, 0x10a),
        };
        descriptor = new PropertyTable(propertyDefs, DomNode.descriptor);
    }
}
