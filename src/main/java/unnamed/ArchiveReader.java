package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads an application package (a zip archive) entry by entry, handing the format on to the
 * JDK's ZipInputStream. Folder entries are skipped: folders are made when their files are written.
 */
public final class ArchiveReader {
    private final ZipInputStream zip;
    private ArchiveEntry current;

    public ArchiveReader(InputStream in) {
        this.zip = new ZipInputStream(in);
    }

    /**
     * Moves to the next file entry; null at the end of the archive.
     */
    public ArchiveEntry nextEntry() throws IOException {
        ZipEntry entry;
        // Directory entries are passed over. Only file entries reach the caller.
        do {
            entry = zip.getNextEntry();
        } while (entry != null && entry.isDirectory());
        // current becomes null at the end of the archive, so a following extractTo throws.
        current = entry == null ? null : new ArchiveEntry(entry.getName(), entry.getSize());
        return current;
    }

    /**
     * Writes the current entry's data to out. After each block the callback gets
     * onProgress(written, size); an IOException thrown there (a cancel) aborts the extraction.
     */
    public void extractTo(OutputStream out, Callback callback) throws IOException {
        if (current == null) {
            throw new IOException(getClass().getName() + ".extractTo: no current entry");
        }
        byte[] buffer = new byte[4096];
        long written = 0L;
        int n;
        // ZipInputStream.read returns -1 at the end of the current entry, which ends the loop.
        while ((n = zip.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, n);
            written += n;
            if (callback != null) {
                // current.size may be -1, which the callback treats as an unknown total (0 or
                // less).
                callback.onProgress(written, current.size);
            }
        }
        // Cleared so that a second extractTo on the same entry throws instead of writing nothing.
        current = null;
    }

    public void close() throws IOException {
        zip.close();
    }
}
