package unnamed;

/**
 * An instance of a character on the display list. Flag 1 means visible, 2 that the object was
 * drawn in the current pass; 32768 (enabled) and 65536 (tab-enabled) are used by FocusableWidget.
 */
public class DisplayObject extends ScriptObject {
    /**
     * Adds no members of its own; lookups fall through to ScriptObject's table.
     */
    public static PropertyTable propertyTable = new PropertyTable(new PropertyDef[0], ScriptObject.propertyTable);
    /** Root script object of the movie the instance belongs to. */
    public ScriptObject owner;
    public CharacterDefinition definition;
    /** The depth or action id the instance was placed with. */
    public int action;
    /** The script object the instance's actions run on: its parent's. */
    public ScriptObject widgetOwner;
    public ParentNode parent;
    /** The instance's bounds in its own (the character's) space. */
    public Rect widgetBounds = new Rect();
    /** Where the instance was placed: its space to its parent's. */
    public Transform matrix = new Transform();
    /**
     * Starts visible and not yet drawn.
     */
    public int flags = 1;

    public PropertyTable getPropertyTable() { return propertyTable; }

    public DisplayObject() {}

    public DisplayObject(ScriptObject owner, CharacterDefinition definition, int action) {
        this.owner = owner;
        this.definition = definition;
        this.action = action;
        if (definition != null) widgetBounds.set(definition.bounds);
    }

    /** Puts the object into node's children, taking it out of its earlier parent first. */
    public void attachTo(ParentNode node) {
        // Detaching first keeps the object in one children list. Re-attaching to the same node
        // moves it to the end.
        if (parent != null) detach();
        parent = node;
        widgetOwner = node;
        node.children.addElement(this);
        // Marks the object and its new ancestors for redraw.
        refresh();
    }

    public void detach() {
        if (parent != null) {
            // Marks the old parent chain for redraw before the object leaves it.
            parent.refresh();
            parent.children.removeElement(this);
            parent = null;
            widgetOwner = null;
        }
    }

    /** True when the chain of parents ends at the stage's root node. */
    public boolean isOnStage() {
        DisplayObject o = this;
        while (o.parent != null) o = o.parent;
        // An object with no parent is on stage only if it is itself the stage root.
        return o instanceof ParentNode && ((ParentNode) o).stageRoot;
    }

    /** True when every node from this one (or from its parent, with skipSelf) up is enabled. */
    public boolean isEnabledInTree(boolean skipSelf) {
        for (DisplayObject o = skipSelf ? parent : this; o != null; o = o.parent) {
            if ((o.flags & 32768) == 0) return false;
        }
        return true;
    }

    /** True when the object is visible and its drawn mark equals drawn. */
    public boolean checkState(boolean drawn) {
        return (flags & 1) != 0 && ((flags & 2) != 0) == drawn;
    }

    public void markTriggered(boolean drawn) { flags = BitUtil.setFlag(flags, 2, drawn); }

    /** Asks for the object and the nodes holding it to be drawn again. */
    public void refresh() {
        // Clears the drawn mark all the way up, so every enclosing node is redrawn.
        for (DisplayObject o = this; o != null; o = o.parent) o.flags &= ~2;
    }

    /** Shows the object again as first placed. */
    public void reset() {
        flags |= 1;
        refresh();
    }

    /** Takes the object off the display list for good. */
    public void release() {
        detach();
        owner = null;
        widgetOwner = null;
    }

    /** True when other is the same kind of instance of the same character at the same place. */
    public boolean matches(DisplayObject other) {
        // Needs the exact class and the same definition object; an instance of a subclass never
        // matches.
        return other != null && other.getClass() == getClass() && other.definition == definition
            && other.action == action;
    }
}
