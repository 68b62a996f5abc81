package unnamed;

import java.util.Hashtable;

/**
 * Movie bytes by URL. DrmHandler drops an entry once it has unwrapped the content in place,
 * since the cached bytes are then no longer the file's.
 */
public final class FileCache {
    private static FileCache instance;
    private final Hashtable entries = new Hashtable();

    public static synchronized FileCache getInstance() {
        if (instance == null) {
            instance = new FileCache();
        }
        return instance;
    }

    public synchronized void put(String url, byte[] data) {
        entries.put(url, new CacheEntry(url, data));
    }

    public synchronized CacheEntry get(String url) {
        // A null URL gives null instead of reaching the Hashtable, which rejects null keys.
        return url == null ? null : (CacheEntry) entries.get(url);
    }

    public synchronized void remove(CacheEntry entry) {
        // Removes only when this very entry is still stored, so a newer put under the same URL
        // survives.
        if (entries.get(entry.url) == entry) {
            entries.remove(entry.url);
        }
    }
}
