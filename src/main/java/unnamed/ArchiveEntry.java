package unnamed;

/**
 * One file in an application package archive.
 */
public final class ArchiveEntry {
    /** Path of the file inside the archive, '/' separated, as stored. */
    public final String name;
    /** Uncompressed size in bytes, or -1 when the archive does not say before the data. */
    public final long size;

    /**
     * size comes from ZipEntry.getSize, so it is -1 when the entry's header leaves it out.
     */
    public ArchiveEntry(String name, long size) {
        this.name = name;
        this.size = size;
    }
}
