package unnamed;

/**
 * A movie's bytes kept in the FileCache under the URL they were read from.
 */
public final class CacheEntry {
    public final String url;
    /**
     * Not final, so the bytes can be replaced while the entry keeps its url.
     */
    public byte[] data;

    public CacheEntry(String url, byte[] data) {
        this.url = url;
        this.data = data;
    }
}
