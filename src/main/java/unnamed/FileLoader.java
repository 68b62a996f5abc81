package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.blstk.hosts.cldc.SwfMidlet;

/**
 * Loads a movie a script launched on another protocol (queued until the next update) in the
 * background: unless document caching is off, it is first stored under its cache id (the root
 * path plus its file name) and played from there; a local file is played as it is. When it cannot
 * be fetched, the old movie plays again.
 */
public final class FileLoader extends Thread {
    private final SwfMidlet midlet;
    private final String url;
    private final String cacheId;
    private final Session session;

    public FileLoader(SwfMidlet midlet, String url, String cacheId, Session session) {
        this.midlet = midlet;
        this.url = url;
        this.cacheId = cacheId;
        this.session = session;
    }

    public void run() {
        PlayerController controller = Player.launcher;
        String target = url;
        try {
            // Local files and, with caching off, any URL are handed to the controller as they are.
            if (!url.toLowerCase().startsWith("file:") && AppConfig.documentCaching) {
                byte[] data = Session.read(url);
                if (data == null) {
                    throw new IllegalStateException("no data");
                }
                store(cacheId, data);
                // Once stored, the cache id is what gets loaded.
                target = cacheId;
            }
        } catch (Throwable t) {
            DebugLog.log("FileLoader: cannot fetch " + url + ": " + t);
            // Any failure, an Error included, restarts the old movie under the lock every engine
            // operation uses.
            synchronized (EngineFacade.class) {
                session.restart();
            }
            return;
        }
        if (controller != null) {
            controller.load(target);
        } else {
            // With no controller to load into, the application quits.
            midlet.quit();
        }
    }

    private static void store(String path, byte[] data) throws Exception {
        FileConnection fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
        try {
            if (fc.exists()) {
                // Emptied first so a shorter download leaves no bytes of the older file behind.
                fc.truncate(0);
            } else {
                fc.create();
            }
            OutputStream out = fc.openOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } finally {
            fc.close();
        }
    }
}
