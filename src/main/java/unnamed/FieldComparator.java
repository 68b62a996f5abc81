/*
 * Orders script values by the one member named by key, and falls back to the base comparison when
 * either value lacks that member.
 */
package unnamed;

public final class FieldComparator extends ValueComparator {
    private Object key;

    public FieldComparator(Object key, ScriptObject form) {
        super(form);
        this.key = key;
    }

    @Override // unnamed.ValueComparator
    public final int compare(Object obj1, Object obj2) {
        // Null entries are treated as undefined before they are converted to objects.
        if (obj1 == null) {
            obj1 = Values.UNDEFINED;
        }
        if (obj2 == null) {
            obj2 = Values.UNDEFINED;
        }
        Object key1 = Values.toObject(obj1).getMember(this.key);
        Object key2 = Values.toObject(obj2).getMember(this.key);
        if (key1 == Values.UNDEFINED || key2 == Values.UNDEFINED) {
            return super.compare(obj1, obj2);
        }
        // Equal keys give 0, a greater first key gives 1, and anything else gives -1.
        if (Values.equal(key1, key2)) {
            return 0;
        }
        if (Values.isGreater(key1, key2)) {
            return 1;
        }
        return -1;
    }
}
