package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;

/**
 * One movie being played: reads movie files, starts the engine (through the facade EngineFacade) on the
 * controller's canvas and passes it updates, keys, pointer events and repaints. The caller holds
 * the engine lock (EngineFacade.class) around each call.
 */
public final class Session implements Stage {
    /** The script side of the movie being played. */
    public ScriptEnvironment context = new ScriptEnvironment();
    private final PlayerController controller;
    private EngineFacade engine;
    private MovieInfo info;

    public Session(PlayerController controller) {
        this.controller = controller;
    }

    /**
     * Reads the movie at url and its header facts. The result is valid for a SWF (FWS or CWS) and
     * for a content container ("MBS "), whose facts are read once the check unwrapped it.
     */
    public static MovieInfo readInfo(String url) {
        byte[] data = null;
        try {
            // A read failure is only logged; data stays null and the info reports no content.
            data = read(url);
        } catch (Exception e) {
            DebugLog.log("Session: cannot read movie " + url + ": " + e);
        }
        MovieInfo info = new MovieInfo(url, data);
        // Covers a missing file as well as an empty one.
        if (info.getLength() == 0) {
            DebugLog.log("Session: no movie data at " + url);
        } else if (EngineFacade.readInfo(new Content(url, data), info)) {
            info.setValid(true);
            log("movie header", info);
        } else if (data.length >= 4 && data[0] == 'M' && data[1] == 'B' && data[2] == 'S' && data[3] == ' ') {
            info.setValid(true);
            DebugLog.log("Session: content container " + url + " (" + data.length + " bytes)");
        } else {
            DebugLog.log("Session: neither a SWF nor a content container: " + url);
        }
        return info;
    }

    /**
     * Starts the engine on the movie (after the content check) and the player thread; false when
     * the movie's header cannot be read.
     */
    public boolean start(MovieInfo movie) {
        info = movie;
        Content content = new Content(movie.url, movie.getHeader());
        // Checked again here because a container's facts are known only after the content check
        // unwrapped it. This call fills width, height and version for the steps below.
        if (!EngineFacade.readInfo(content, movie)) {
            DebugLog.log("Session: not a playable SWF: " + movie.url);
            return false;
        }
        log("cleared by the content check (mode " + controller.mode + "), playing", movie);
        RenderTarget target = controller.getRenderTarget(movie.width, movie.height);
        // The target is set before the engine starts, so StageHost.applySettings invalidates the
        // canvas this movie uses.
        StageHost.getInstance().target = target;
        engine = new EngineFacade();
        engine.initialize(this, content, movie.width, movie.height, target, context);
        // Started last, so the first update already finds an initialized engine.
        controller.startThread(movie.version);
        return true;
    }

    /** Hands the root object to script: the native libraries are bound on it. */
    public void setRootHandle(ScriptObjectHandle root) {
        context.root = root;
        controller.bind(root);
    }

    public void update() {
        // Does nothing until start succeeded and the engine has a movie.
        if (engine != null && Engine.getMovie() != null) {
            Engine.getMovie().advance();
        }
    }

    /**
     * @param kind 0 key (value = key code), 1 pointer (value = x << 16 | y)
     * @param down press (or drag) rather than release
     */
    public void keyEvent(int kind, int value, boolean down) {
        if (engine != null) {
            EngineFacade.applyMode(kind, value, down);
        }
    }

    public void repaint() {
        if (engine != null) {
            EngineFacade.flush();
        }
    }

    /** Ends the movie: the player thread stops, the engine and the script runtime are dropped. */
    public void stop() {
        // The thread is stopped first, so no update runs on a released engine.
        controller.stopThread();
        if (engine != null) {
            engine.release();
            EngineFacade.reset();
            engine = null;
            // With root cleared, ScriptEnvironment.fire does nothing after stop.
            context.root = null;
        }
    }

    /** Plays the last movie again from its start. */
    public void restart() {
        if (info != null) {
            // Reuses the info of the last start; does nothing when there was none.
            start(info);
        }
    }

    private static void log(String what, ContentInfo info) {
        DebugLog.log("Session: " + what + ": version " + info.version + ", frame size " + info.width + "x" + info.height
            + ", " + info.frameCount + " frames");
    }

    /**
     * The bytes at url: a path starting with '/' is a resource of the MIDlet, anything else is
     * opened through Connector (file, http, ...). Null when a file does not exist.
     */
    static byte[] read(String url) throws IOException {
        if (url == null) {
            return null;
        }
        // A leading '/' means a resource of the MIDlet's own jar.
        if (url.startsWith("/")) {
            InputStream in = Session.class.getResourceAsStream(url);
            if (in == null) {
                return null;
            }
            try {
                return StreamUtil.readAll(in, null);
            } finally {
                in.close();
            }
        }
        InputConnection conn = (InputConnection) Connector.open(url, Connector.READ);
        InputStream in = null;
        try {
            // A missing file gives null rather than an IOException from openInputStream.
            if (conn instanceof FileConnection && !((FileConnection) conn).exists()) {
                return null;
            }
            in = conn.openInputStream();
            return StreamUtil.readAll(in, null);
        } finally {
            if (in != null) {
                in.close();
            }
            conn.close();
        }
    }
}
