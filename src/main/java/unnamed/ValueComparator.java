package unnamed;

/**
 * The default order of a script sort: values compare by their string forms.
 */
public class ValueComparator {
    public ValueComparator(ScriptObject context) {
    }

    public int compare(Object obj1, Object obj2) {
        // Compares string forms, so 10 sorts before 9.
        return Values.toStringValue(obj1).compareTo(Values.toStringValue(obj2));
    }
}
