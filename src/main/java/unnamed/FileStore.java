package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * File helpers on javax.microedition.io.file.FileConnection, opened through Connector. Paths are
 * file:// URLs; directory URLs end with '/'.
 */
public final class FileStore {
    private FileStore() {
    }

    /**
     * Opens a file for writing from its start: the file is created when missing and emptied when
     * present. The caller closes the connection.
     */
    public static FileConnection open(String path) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
        try {
            if (fc.exists()) {
                // Emptied so that shorter new contents leave no old bytes at the end.
                fc.truncate(0L);
            } else {
                fc.create();
            }
            return fc;
        } catch (IOException e) {
            // On failure the connection is closed here, since the caller never receives it.
            fc.close();
            throw e;
        } catch (RuntimeException e) {
            fc.close();
            throw e;
        }
    }

    /**
     * Like open, but first creates the missing folders above the file (an archive entry may sit in
     * a sub folder).
     */
    public static FileConnection openForWrite(String path) throws IOException {
        // The folder part keeps its trailing '/': for .../a/b.swf the folder is .../a/.
        createDirectories(path.substring(0, path.lastIndexOf('/') + 1));
        return open(path);
    }

    public static boolean exists(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(path, Connector.READ);
            return fc.exists();
        } catch (IOException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        } finally {
            close(fc);
        }
    }

    /**
     * Creates one folder; its parent must exist.
     */
    public static void mkdir(String path) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
        try {
            fc.mkdir();
        } finally {
            close(fc);
        }
    }

    /**
     * Creates the folder dirPath (ending with '/') and every missing folder above it.
     */
    public static void createDirectories(String dirPath) throws IOException {
        if (!FileHelper.ensureDirectory(dirPath)) {
            // A folder that cannot be made is reported as an IOException naming the path.
            throw new IOException(FileStore.class.getName() + ".createDirectories: cannot create: " + dirPath);
        }
    }

    /**
     * Deletes a file or an empty folder; fails when it does not exist.
     */
    public static void delete(String path) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
        try {
            fc.delete();
        } finally {
            close(fc);
        }
    }

    /**
     * Deletes a file if it exists.
     */
    public static void deleteFile(String path) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
        try {
            if (fc.exists()) {
                fc.delete();
            }
        } finally {
            close(fc);
        }
    }

    /**
     * Deletes a folder (path ending with '/') with everything in it.
     */
    public static void deleteDirectory(String path) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
        try {
            if (!fc.exists()) {
                return;
            }
            // Hidden entries are included; names are relative to path, so path must end with '/'.
            Enumeration names = fc.list("*", true);
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                // Folder names end with '/' and are emptied recursively, since only an empty
                // folder can be deleted; the folder itself goes last.
                if (name.endsWith("/")) {
                    deleteDirectory(path + name);
                } else {
                    delete(path + name);
                }
            }
            fc.delete();
        } finally {
            close(fc);
        }
    }

    private static void close(FileConnection fc) {
        if (fc != null) {
            try {
                // A failing close is ignored so it cannot replace the caller's result or
                // exception.
                fc.close();
            } catch (IOException e) {
            }
        }
    }
}
