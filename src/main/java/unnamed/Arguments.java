package unnamed;

/**
 * Argument list of a script call: the first count values of an array. Reading past the end gives
 * undefined.
 */
public final class Arguments {
    public static final Arguments EMPTY = new Arguments(null, 0);

    public int count;
    private Object[] values;

    public Arguments(Object[] values, int count) {
        this.values = values;
        this.count = count;
    }

    public Object get(int i) {
        // A null slot also reads as undefined. For EMPTY, count 0 rejects every index before the
        // null array is touched.
        if (i < 0 || i >= count || values[i] == null) {
            return Values.UNDEFINED;
        }
        return values[i];
    }
}
