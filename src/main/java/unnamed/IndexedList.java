/*
 * Implements a script array on a sparse ObjectList, with size holding the script-visible length
 * apart from the stored slots. Keys that form numeric indices go to items, and other keys fall
 * through to DynamicObject. setItem extends size past the highest written index. length, splice,
 * sort and sortOn are reached through property ids 150 to 153. Empty slots are null: getMember
 * returns them as null and getItem as UNDEFINED.
 */
package unnamed;

public class IndexedList extends DynamicObject {
    public ObjectList items = new ObjectList();
    public int size;
    public static PropertyTable propertyTable;
    private static PropertyDef[] properties = new PropertyDef[] {
        new PropertyDef("length", 150, 332),
        new PropertyDef("splice", 151, 20),
        new PropertyDef("sort", 152, 20),
        new PropertyDef("sortOn", 153, 20)
    };

    public final int getClassId() { return 7; }
    public PropertyTable getPropertyTable() { return propertyTable; }

    public IndexedList() { super(); }
    public IndexedList(ScriptObject handle, ConstructorFunction scriptClass) { super(handle, scriptClass); }

    public final ScriptObject create(ConstructorFunction scriptClass) { return new IndexedList(this, scriptClass); }

    /**
     * A single numeric argument sets the length with no elements, so (5) gives size 5 made only of
     * holes. Any other argument list becomes the elements, so (5, "a") gives size 2, and no
     * arguments give size 0.
     */
    public final void construct(Arguments args) {
        int len = args.count;
        boolean populate = true;
        if (len == 1 && Values.isNumber(args.get(0))) {
            len = Values.toInt(args.get(0));
            populate = false;
        }
        items.resize(len);
        size = len;
        if (populate) {
            for (int i = 0; i < len; i++) setItem(i, args.get(i));
        }
    }

    public final boolean deleteMember(Object key) {
        Integer k = Values.toIndex(key);
        // A valid index only clears that slot here and size is not changed, so deleting index 2 of
        // a 3-element list still reports length 3.
        if (!Indices.isInvalid(k)) return items.remove(k.intValue());
        return super.deleteMember(key);
    }

    /**
     * An Integer key is used as is and a Float goes through toIndex. A String counts as an index
     * only if it starts with a digit and parses fully as an int, so "3" is an index while "3a" and
     * "-1" fall through to named lookup. Every other key type yields null.
     */
    public final Object getMember(Object key, boolean flag) {
        int index = 0;
        boolean valid = false;
        if (key.getClass() != Integer.class) {
            if (key.getClass() != String.class) {
                if (key.getClass() != Float.class) {
                    return null;
                }
                index = Values.toIndex(key);
                valid = true;
            } else {
                String s = (String) key;
                char first;
                if (s.length() > 0 && (first = s.charAt(0)) >= '0' && first <= '9') {
                    try { index = Integer.parseInt(s); valid = true; }
                    catch (NumberFormatException ignored) {}
                }
            }
        } else {
            index = (Integer) key;
            valid = true;
        }
        if (valid) {
            // Indices outside 0..size-1 and holes return null rather than undefined.
            if (index < 0 || index >= size) return null;
            return items.get(index);
        }
        if (key.getClass() != String.class) {
            return null;
        }
        return super.getMember(key, flag);
    }

    public final void setMember(Object key, Object value, int visibility) {
        Integer k = Values.toIndex(key);
        if (!Indices.isInvalid(k)) setItem(k.intValue(), value);
        else super.setMember(key, value, visibility);
    }

    /**
     * Indices are added from highest to lowest before the inherited names, and holes are skipped.
     */
    public final void enumerate(boolean flag) {
        EnumerationList list = Player.instance().enumeration;
        // indices also defined on the prototype are not listed here
        for (int i = size - 1; i >= 0; i--) {
            if (items.get(i) != null && !prototype.hasMember(new Integer(i), flag)) {
                list.addIndex(i);
            }
        }
        super.enumerate(flag);
    }

    public final boolean hasMember(Object key, boolean flag) {
        Integer k = Values.toIndex(key);
        // An index counts as present only inside 0..size-1 and in a non-null slot; keys that are
        // neither an index nor a String report false.
        if (!Indices.isInvalid(k) && k.intValue() >= 0
                && k.intValue() < size && items.get(k.intValue()) != null) {
            return true;
        }
        if (key.getClass() != String.class) {
            return false;
        }
        return super.hasMember(key, flag);
    }

    public final Object getItem(int index) {
        Object v = items.get(index);
        return v == null ? Values.UNDEFINED : v;
    }

    public final void setItem(int index, Object value) {
        items.put(index, value);
        // Writing past the end extends the length: setItem(9, x) on a size-3 list makes size 10
        // and leaves slots 3 to 8 as holes.
        if (size <= index) size = index + 1;
    }

    public Object getProperty(int propId) {
        switch (propId) {
            case 149: return Player.instance().arrayConstructor;
            case 150: return new Integer(size);
            default: return super.getProperty(propId);
        }
    }

    public final void setProperty(int propId, Object value) {
        switch (propId) {
            case 150: setLength(value); break;
            default: super.setProperty(propId, value); break;
        }
    }

    /**
     * Negative lengths and an unchanged length are ignored. Growing only resizes storage, while
     * shrinking clears the slots from newLen up to the old size, so going from 5 to 2 clears 2, 3
     * and 4.
     */
    private void setLength(Object value) {
        int newLen = Values.toInt(value);
        if (newLen < 0 || size == newLen) return;
        if (size < newLen) {
            items.resize(newLen);
        } else {
            for (int i = newLen; i < size; i++) items.remove(i);
        }
        size = newLen;
    }

    public Object invoke(int id, Arguments args) {
        switch (id) {
            case 151: return splice(args);
            // Both sorts reorder the first size slots in place and return the list itself.
            case 152: items.sort(new ValueComparator(this), size); return this;
            case 153: items.sort(new FieldComparator(args.get(0), this), size); return this;
            default: return super.invoke(id, args);
        }
    }
    /**
     * Removes deleteCount elements at start (a negative start counts from the end; no count removes
     * the rest) and puts the remaining arguments in their place. Returns the removed elements.
     */
    private Object splice(Arguments args) {
        // Example: for size 5 and arguments (-2, 1, "x", "y"), start becomes 3 and deleted becomes
        // 1, so item 3 is removed. "x" and "y" go into slots 3 and 4, the old item 4 moves to slot
        // 5, and size becomes 6.
        int start = Values.toInt(args.get(0));
        // A negative start counts back from the end and stops at 0, and a positive start is capped
        // at size.
        start = start < 0 ? Math.max(size + start, 0) : Math.min(start, size);
        // The delete count is clamped to 0..size-start, and when there is no second argument
        // everything from start to the end is deleted.
        int deleted = args.count < 2 ? size - start : Math.min(Math.max(Values.toInt(args.get(1)), 0), size - start);
        IndexedList removed = Player.instance().newArray(Arguments.EMPTY);
        for (int i = 0; i < deleted; i++) removed.setItem(i, getItem(start + i));
        // The tail is copied out first because inserted elements overwrite the slots it used to
        // hold.
        Object[] tail = new Object[size - start - deleted];
        for (int i = 0; i < tail.length; i++) tail[i] = items.get(start + deleted + i);
        int pos = start;
        for (int i = 2; i < args.count; i++) items.put(pos++, args.get(i));
        for (int i = 0; i < tail.length; i++) items.put(pos++, tail[i]);
        // When fewer elements are inserted than deleted, the slots from the new end up to the old
        // size are cleared.
        for (int i = pos; i < size; i++) items.remove(i);
        size = pos;
        return removed;
    }

    static { propertyTable = new PropertyTable(properties, DynamicObject.propertyTable); }
}
