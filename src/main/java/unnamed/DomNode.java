package unnamed;

import java.io.IOException;

/**
 * Base of the XML nodes (XMLNode class id 21): the link to the parent element with the node's
 * slot in the parent's childNodes array, and the members every node has (parent, siblings,
 * nodeName/nodeValue, appendChild, cloneNode, insertBefore, removeNode, toString).
 */
public abstract class DomNode extends ScriptObject {
    /**
     * The element whose childNodes holds this node, or null.
     */
    public XmlNode parent;
    /**
     * This node's slot in parent's childNodes; kept in step by XmlNode.
     */
    public int index;

    /**
     * The ids are the values getProperty and invoke switch on; 32 is toString's.
     */
    private static final PropertyDef[] MEMBERS = new PropertyDef[] {
        new PropertyDef("firstChild", 211, 266), new PropertyDef("lastChild", 212, 266),
        new PropertyDef("nextSibling", 213, 266), new PropertyDef("previousSibling", 214, 266),
        new PropertyDef("parentNode", 215, 266), new PropertyDef("nodeName", 216, 266),
        new PropertyDef("nodeValue", 217, 328), new PropertyDef("appendChild", 218, 44),
        new PropertyDef("cloneNode", 219, 44), new PropertyDef("hasChildNodes", 220, 44),
        new PropertyDef("insertBefore", 221, 44), new PropertyDef("removeNode", 222, 44),
        new PropertyDef("toString", 32, 44)
    };
    public static PropertyTable descriptor = new PropertyTable(MEMBERS, ScriptObject.propertyTable);

    public DomNode() {
        super();
    }

    public DomNode(ScriptObject prototype, ConstructorFunction constructor) {
        super(prototype, constructor);
    }

    public int getClassId() {
        return 21;
    }

    public PropertyTable getPropertyTable() {
        return descriptor;
    }

    /**
     * Writes this node as XML text.
     */
    public abstract void writeTo(CharSink sink) throws IOException;

    public abstract DomNode cloneNode(boolean deep);

    /**
     * Writes the node's XML text (a document adds its declarations first).
     */
    public void writeXml(CharSink sink) throws IOException {
        writeTo(sink);
    }

    /**
     * The nodeValue: the text of a text node; elements have none.
     */
    public Object getValue() {
        return Values.NULL;
    }

    /**
     * A node that is not an element takes no children.
     */
    public void appendChild(DomNode node) {
    }

    public boolean hasChildren() {
        return false;
    }

    /**
     * False when node is null, even for a detached node.
     */
    public final boolean isChildOf(XmlNode node) {
        return parent != null && parent == node;
    }

    public final void attachTo(XmlNode parent, int index) {
        // Only records the link; the parent's childNodes is left unchanged here.
        this.parent = parent;
        this.index = index;
    }

    /**
     * Takes this node out of its parent's childNodes.
     */
    public final void detach() {
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    public final void shiftIndex(int delta) {
        index += delta;
    }

    /**
     * Detaches every child of an element, leaving it empty.
     */
    public final void clearChildren() {
        if (this instanceof XmlNode) {
            XmlNode element = (XmlNode) this;
            // value is saved and put back around reset, so the element keeps its name.
            Object name = element.value;
            // Children are unlinked from the end, each left with parent null and index 0.
            for (int i = element.getChildCount() - 1; i >= 0; i--) {
                Object child = element.getChild(i);
                if (child instanceof DomNode) {
                    ((DomNode) child).attachTo(null, 0);
                }
            }
            element.reset();
            element.value = name;
        }
    }

    private Object sibling(int offset) {
        // Siblings come from index, so it must match the node's real slot. Out of range, or no
        // parent, gives null.
        int slot = index + offset;
        if (parent != null && slot >= 0 && slot < parent.getChildCount()) {
            return parent.getChild(slot);
        }
        return Values.NULL;
    }

    public Object getProperty(int id) {
        switch (id) {
            // In this base class firstChild, lastChild and nodeName are null.
            case 211:
            case 212:
            case 216:
                return Values.NULL;
            case 213:
                return sibling(1);
            case 214:
                return sibling(-1);
            case 215:
                return parent != null ? parent : Values.NULL;
            case 217:
                return getValue();
            default:
                return super.getProperty(id);
        }
    }

    public Object invoke(int id, Arguments args) {
        // Both arguments are read up front, whatever the id.
        Object a = args.get(0);
        Object b = args.get(1);
        switch (id) {
            case 218:
                // A non-node argument is ignored.
                if (a instanceof DomNode) {
                    appendChild((DomNode) a);
                }
                return Values.UNDEFINED;
            case 219:
                return cloneNode(Values.toBoolean(a));
            case 220:
                return hasChildren() ? Boolean.TRUE : Boolean.FALSE;
            case 221:
                // Only an element inserts, and only when both arguments are nodes; otherwise
                // nothing happens.
                if (this instanceof XmlNode && a instanceof DomNode && b instanceof DomNode) {
                    ((XmlNode) this).insertBefore((DomNode) a, (DomNode) b);
                }
                return Values.UNDEFINED;
            case 222:
                detach();
                return Values.UNDEFINED;
            case 32:
                return toString();
            default:
                return super.invoke(id, args);
        }
    }

    /**
     * The node's XML text.
     */
    public String toString() {
        try {
            // Two passes: the first only counts characters so the buffer is sized once. writeXml
            // must therefore produce the same text both times.
            LengthCounter counter = new LengthCounter();
            writeXml(counter);
            StringBuffer text = new StringBuffer(counter.length);
            writeXml(new BufferSink(text));
            return text.toString();
        } catch (IOException e) {
            // An IOException yields null rather than partial text.
            return null;
        }
    }
}
