package unnamed;

/**
 * Sorting and searching of int arrays (CLDC has no java.util.Arrays).
 */
public final class IntArrays {

    /**
     * Returns the index of key in the ascending array a, or -(insertion point) - 1 when absent.
     */
    public static int binarySearch(int[] a, int key) {
        // Both bounds are inclusive; an empty array skips the loop and returns -1.
        int low = 0;
        int high = a.length - 1;
        while (low <= high) {
            // The unsigned shift halves the sum correctly even if low + high overflows int.
            int mid = (low + high) >>> 1;
            int v = a[mid];
            if (v < key) {
                low = mid + 1;
            } else if (v > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // Always negative, even for insertion point 0, so callers can tell absent keys by sign.
        return -(low + 1);
    }

    /**
     * Sorts the array into ascending order (insertion sort; the arrays are short key tables).
     */
    public static void sort(int[] a) {
        for (int i = 1; i < a.length; i++) {
            int v = a[i];
            int j = i - 1;
            // The strict > leaves equal keys in their order, so the sort is stable.
            while (j >= 0 && a[j] > v) {
                a[j + 1] = a[j];
                j--;
            }
            a[j + 1] = v;
        }
    }
}
