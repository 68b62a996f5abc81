package unnamed;

/**
 * A fixed table of 56 key bytes.
 */
public final class KeyTable {
    // Placeholder key bytes.
    public final byte[] keys = new byte[56];
}
