/*
 * Scans the file system for files of one media type in a worker task and hands the results to
 * script through the onItems callback. Method ids 0 to 3 follow the order of getMethodNames:
 * getFirst (start) resets the position and begins at startLocation, and getNext (resume) continues
 * from the saved listing and directory queue. Each call collects up to the requested count of
 * matching files, walking breadth-first: subdirectories are queued and opened only after the
 * current listing runs out. Bit 1 of state blocks overlapping calls; startScan sets it, and run
 * clears it just before the callback.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;

public class MediaFileScanner extends HostObject implements Runnable {
    // bit 1: a scan is running
    private volatile int state;
    private final PimUrl startLocation;
    private PimUrl currentDir;
    private WorkerTask activeTask;
    private int remainingItems;
    private Enumeration entries;
    private ObjectQueue dirQueue;
    /**
     * Holds filter lists for types 0 to 3, built on first use in getFilterList and shared by every
     * scanner.
     */
    private static final String[][] filterCache = new String[4][];

    public MediaFileScanner(ScriptObjectHandle handle, PimUrl startLocation) {
        super(handle.scriptObject);
        this.startLocation = startLocation;
    }

    public final String getTitle() { return null; }
    public final String[] getMethodNames() { return new String[] { "addListener", "getFirst", "getNext", "removeListener" }; }

    public final Object invoke(int method, Arguments args) {
        switch (method) {
        case 0: addListener(args); break;
        case 1: return start(args);
        case 2: return resume(args);
        case 3: removeListener(args); break;
        }
        return Values.UNDEFINED;
    }
    public final void release(ScriptObjectHandle handle) {}

    public void run() {
        Object[] results = null;
        try {
            // A null listing means a fresh scan, so it starts from startLocation; on getNext the
            // saved listing and queue pick up where the last call stopped.
            if (entries == null) {
                currentDir = startLocation;
                openAndList();
            }
            IndexedList list = new IndexedList();
            String[] filters = getFilterList(currentDir.type);
            // remainingItems goes down only for files that produced an item; a file whose
            // createItem throws NoSuchElementException is skipped and not counted.
            while (remainingItems > 0) {
                if (entries.hasMoreElements()) {
                    String name = (String) entries.nextElement();
                    if (name.endsWith("/")) {
                        // sub-directories are scanned once the current one is exhausted
                        dirQueue.enqueue(currentDir.url + name);
                    } else if (filters == null || endsWithAny(name, filters)) {
                        try {
                            list.setItem(list.size, PimItemFactory.createItem(context, currentDir.type, currentDir.url + name));
                            remainingItems--;
                        } catch (NoSuchElementException ignored) {
                        }
                    }
                } else if (dirQueue.count > 0) {
                    currentDir = new PimUrl((String) dirQueue.dequeue());
                    openAndList();
                } else {
                    break;
                }
            }
            // A single item is delivered on its own, several come as an IndexedList, and none
            // leaves results null.
            if (list.size > 1) {
                results = new Object[] { list };
            } else if (list.size == 1) {
                results = new Object[] { list.getItem(0) };
            }
        } catch (Exception e) {
            // Any exception discards the saved position and reports null, so a later getNext
            // returns false because entries is null.
            cancelTask();
            reset();
            synchronized (this) { state &= ~1; }
            callFunction("onItems", (Object[]) null);
            return;
        } catch (Throwable t) {
            cancelTask();
            if (results == null) reset();
            synchronized (this) { state &= ~1; }
            callFunction("onItems", results);
            throw t;
        }
        cancelTask();
        // A call that found nothing clears the position, so a following getNext returns false;
        // when something was found the listing is kept for the next call.
        if (results == null) reset();
        // The busy bit is cleared before onItems runs, so the callback can call getNext again.
        synchronized (this) { state &= ~1; }
        callFunction("onItems", results);
    }

    /**
     * Turns a content type under prefix into a "." extension filter unless an existing filter
     * already matches its ending. For example, "image/png" adds ".png", and a later "image/png" is
     * skipped. A type equal to the bare prefix adds nothing.
     */
    private static void addContentTypeFilter(String s, String prefix, Vector vector) {
        if (s.startsWith(prefix)) {
            int i = 0;
            for (; i < vector.size(); i++) {
                String filter = (String) vector.elementAt(i);
                if (s.endsWith("/" + filter.substring(".".length()))) break;
            }
            if (i == vector.size() && s.length() > prefix.length()) {
                vector.addElement("." + s.substring(prefix.length()));
            }
        }
    }

    private void startScan(Arguments args) {
        remainingItems = Values.toInt(args.get(0));
        // A count below 1 is raised to 1, so each call looks for at least one item.
        if (remainingItems < 1) remainingItems = 1;
        synchronized (this) {
            state = 1;
            activeTask = new WorkerTask();
        }
        activeTask.start(this);
    }

    private void reset() {
        entries = null;
        dirQueue = null;
        currentDir = null;
    }

    /**
     * Suffixes are compared without regard to case, so "PHOTO.JPG" matches ".jpg".
     */
    private static boolean endsWithAny(String s, String[] suffixes) {
        for (String sfx : suffixes) {
            int sLen = sfx.length();
            int len = s.length();
            if (len >= sLen && s.substring(len - sLen).equalsIgnoreCase(sfx)) {
                return true;
            }
        }
        return false;
    }

    private static String getContentTypePrefix(int pimType) throws IllegalArgumentException {
        switch (pimType) {
        case 1: return "image/";
        case 2: return "audio/";
        case 3: return "video/";
        default: throw new IllegalArgumentException(MediaFileScanner.class.getName() + ".getContentTypePrefixForPIMType: no MIME prefix for PIM type: " + pimType);
        }
    }

    private static String[] getFilterList(int pimType) {
        String[] filters;
        if (!PimUrl.isValidLocation(pimType)) {
            throw new IllegalArgumentException(MediaFileScanner.class.getName() + ".getFilterList: invalid PIM type: " + pimType);
        }
        if (filterCache[pimType] == null) {
            filters = null;
            // Type 0 filters on the manifest file name. Types 1 to 3 use the content types the
            // media Manager reports for the "file" protocol under that type's prefix, and images
            // put png and jpg first.
            if (pimType == 0) {
                filters = new String[] { AppDescriptor.manifestFileName };
            } else {
                String[] contentTypes = Manager.getSupportedContentTypes("file");
                String prefix = getContentTypePrefix(pimType);
                Vector vector = new Vector(contentTypes.length);
                if (pimType == 1) {
                    addContentTypeFilter(prefix + "png", prefix, vector);
                    addContentTypeFilter(prefix + "jpg", prefix, vector);
                }
                for (String ct : contentTypes) addContentTypeFilter(ct, prefix, vector);
                filters = new String[vector.size()];
                for (int i = 0; i < filters.length; i++) filters[i] = (String) vector.elementAt(i);
            }
            // Built once per type; later calls return the cached array, so later changes in
            // supported types are not picked up.
            filterCache[pimType] = filters;
        }
        return filterCache[pimType];
    }

    private Object start(Arguments args) {
        // Returns false and starts nothing while a scan is running.
        if ((state & 1) != 0) return Boolean.FALSE;
        reset();
        dirQueue = new ObjectQueue(10, 10);
        startScan(args);
        return Boolean.TRUE;
    }

    private Object resume(Arguments args) {
        // Also refuses when there is no saved position, that is before getFirst or after a scan
        // ended empty or failed.
        if ((state & 1) != 0 || entries == null) return Boolean.FALSE;
        startScan(args);
        return Boolean.TRUE;
    }

    private void cancelTask() {
        WorkerTask task;
        synchronized (this) {
            // The task is taken and nulled under the lock and cancelled outside it, so a given
            // task is cancelled by only one caller.
            task = activeTask;
            activeTask = null;
        }
        if (task != null) task.cancel();
    }

    private void openAndList() throws Exception {
        FileConnection conn = null;
        try {
            // Mode 1 is Connector.READ. All entries, hidden ones included, are listed and the
            // connection is closed at once, while the enumeration stored in entries is consumed
            // later by run.
            conn = (FileConnection) Connector.open(currentDir.resolvePath(), 1);
            entries = conn.list("*", true);
        } finally {
            if (conn != null) {
                try { conn.close(); } catch (IOException ignored) {}
            }
        }
    }
}
