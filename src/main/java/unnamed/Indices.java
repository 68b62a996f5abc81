package unnamed;

/**
 * Checks on the array indices that Values.toIndex gives.
 */
public final class Indices {
    public static boolean isInvalid(Integer index) {
        // Null means the value gave no index; negatives never address an element.
        return index == null || index.intValue() < 0;
    }
}
