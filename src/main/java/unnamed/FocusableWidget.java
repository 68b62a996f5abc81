/*
 * Adds keyboard focus to a display object, keeping "enabled" and "tab-enabled" as bits 32768 and
 * 65536 of the inherited flags word, along with a tab index and an instance name. Script access
 * goes through the property table: getProperty, setProperty and invoke switch on the ids declared
 * in properties and pass other ids to DisplayObject. Registration with the player's focus manager
 * follows stage attachment and the tab-enabled bit: attachTo and setTabEnabled call
 * updateFocusRegistration, and detach unregisters before detaching. A change to enabled fires
 * onEnabled, and focus changes fire onSetFocus or onKillFocus with the other widget or NULL.
 */
package unnamed;

public class FocusableWidget extends DisplayObject {
    public static PropertyTable propertyTable;
    /**
     * Each id here must match a case in getProperty, setProperty or invoke; the static block
     * chains this table onto DisplayObject's. Id 43 (_name) has no setProperty case, so writes to
     * it go to the parent class.
     */
    private static PropertyDef[] properties = new PropertyDef[] {
        new PropertyDef("enabled", 40, 332),
        new PropertyDef("tabEnabled", 41, 332),
        new PropertyDef("tabIndex", 42, 332),
        new PropertyDef("_name", 43, 268),
        new PropertyDef("_quality", 44, 332),
        new PropertyDef("toString", 32, 4)
    };
    /**
     * -1 means no tab index was set and reads back as undefined; hasTabIndex counts only values
     * above zero, so 0 is handled like an unset index.
     */
    public int tabIndex = -1;
    public String name;

    public PropertyTable getPropertyTable() { return propertyTable; }

    public FocusableWidget() {}

    public FocusableWidget(ScriptObject handle, Timeline root, int id) {
        super(handle, root, id);
        // 98304 is 32768 | 65536, so instances made this way start both enabled and tab-enabled.
        flags |= 98304;
    }

    /**
     * A null or empty name is ignored and the previous name is kept.
     */
    public final void setName(String s) { if (s != null && s.length() > 0) name = s; }
    public void attachTo(ParentNode node) { super.attachTo(node); updateFocusRegistration(true); }
    public void detach() { Player.instance().focusManager.unregister(this); super.detach(); }
    public void fireSetFocus(FocusableWidget other) {
        if (other != null) fireEvent("onSetFocus", new Arguments(new Object[] {other}, 1));
        else fireEvent("onSetFocus", new Arguments(new Object[] {Values.NULL}, 1));
    }
    public void fireKillFocus(FocusableWidget other) {
        if (other != null) fireEvent("onKillFocus", new Arguments(new Object[] {other}, 1));
        else fireEvent("onKillFocus", new Arguments(new Object[] {Values.NULL}, 1));
    }
    public void onPointer(int x, int y) {}
    /**
     * Adds name equality to the parent's comparison, with two null names counting as equal; the
     * cast relies on super.matches returning true only for another FocusableWidget.
     */
    public boolean matches(DisplayObject other) {
        boolean eq = super.matches(other);
        if (eq) {
            String ownName = name, otherName = ((FocusableWidget) other).name;
            eq = ownName == otherName || (ownName != null && ownName.equals(otherName));
        }
        return eq;
    }
    public boolean isEffectivelyEnabled() {
        // Requires the enabled bit, an attached parent, an enabled ancestor chain and tabbability,
        // and tabbability also needs the parent to allow tab children.
        return (flags & 32768) != 0 && parent != null && isEnabledInTree(true) && isTabbable();
    }
    public final boolean isInteractive() { return true; }
    public final boolean isTabbable() { return (flags & 65536) != 0 && (parent == null || parent.isTabChildrenEnabled()); }
    public final boolean hasName() { return name != null && name.length() > 0; }
    public final boolean hasTabIndex() { return tabIndex > 0; }
    /**
     * Copies only the enabled bit and leaves the others alone; for example, own flags 65536 and
     * other flags 32768 give 98304.
     */
    public final void copyEnabledFrom(FocusableWidget other) {
        flags = (flags & ~32768) | (other.flags & 32768);
    }
    public final void copyTabIndexFrom(FocusableWidget other) { tabIndex = other.tabIndex; }
    public final void copyTabEnabledFrom(FocusableWidget other) {
        flags = (flags & ~65536) | (other.flags & 65536);
    }
    public final Object getEnabled() { return (flags & 32768) != 0 ? Boolean.TRUE : Boolean.FALSE; }
    public final void setEnabled(Object v) {
        boolean b = Values.toBoolean(v);
        // The event fires only on a real change, so setting true on an already enabled widget is
        // silent.
        if (b != ((flags & 32768) != 0)) {
            flags = BitUtil.setFlag(flags, 32768, b);
            fireEvent("onEnabled", new Arguments(new Object[] {b ? Boolean.TRUE : Boolean.FALSE}, 1));
        }
    }
    public final Object getTabIndex() { return tabIndex == -1 ? Values.UNDEFINED : new Integer(tabIndex); }
    public final void setTabIndex(Object v) { tabIndex = Values.toInt(v); }
    public final Object getTabEnabled() { return (flags & 65536) != 0 ? Boolean.TRUE : Boolean.FALSE; }
    public final void setTabEnabled(Object v) {
        boolean b = Values.toBoolean(v);
        if (b != ((flags & 65536) != 0)) {
            flags = BitUtil.setFlag(flags, 65536, b);
            // The new value goes to updateFocusRegistration, so turning tab-enabled off can
            // unregister the widget.
            updateFocusRegistration(b);
        }
    }

    public Object getProperty(int propId) {
        switch (propId) {
        case 40: return getEnabled();
        case 41: return getTabEnabled();
        case 42: return getTabIndex();
        case 43: return getName();
        case 44: return getQuality();
        default: return super.getProperty(propId);
        }
    }
    public final Object getName() { return name != null ? name : ""; }
    public void setProperty(int propId, Object v) {
        switch (propId) {
        case 40: setEnabled(v); break;
        case 41: setTabEnabled(v); break;
        case 42: setTabIndex(v); break;
        case 44: setQuality(v); break;
        default: super.setProperty(propId, v); break;
        }
    }
    /**
     * Maps the player's high-quality switch to a quality name; setQuality treats every string
     * except "LOW" as high quality.
     */
    public static Object getQuality() { return Player.instance().isHighQuality() ? "MEDIUM" : "LOW"; }
    public static void setQuality(Object v) {
        String s = Values.toStringValue(v);
        if (s.equals("LOW")) Player.instance().setHighQuality(false);
        else Player.instance().setHighQuality(true);
    }
    public Object invoke(int methodId, Arguments args) {
        switch (methodId) {
        case 32: return getLabel();
        default: return super.invoke(methodId, args);
        }
    }
    public Object getLabel() { return name != null ? name : "unnamed"; }
    /**
     * Registers while tab-enabled and on stage. When add is false and exactly one of those holds,
     * it unregisters. In every other case it does nothing, including add true without both.
     */
    public void updateFocusRegistration(boolean add) {
        if ((flags & 65536) != 0 && isOnStage()) {
            Player.instance().focusManager.register(this);
        } else if (!add && ((flags & 65536) != 0 || isOnStage())) {
            Player.instance().focusManager.unregister(this);
        }
    }
    static { propertyTable = new PropertyTable(properties, DisplayObject.propertyTable); }
}
