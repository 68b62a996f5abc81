package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the movie engine core. Playing a timeline and interpreting ActionScript bytecode are
 * not part of this code base; this class does the least that lets the player around it run: it
 * creates the real script runtime and its root object (Player), keeps the movie it was given
 * (source URL, header facts, background colour from its SetBackgroundColor tag), counts frames on
 * each update, paints the stage background on flush, and hands keys and pointer events to the
 * focus manager (Player.instance().focusManager).
 */
public class Engine {
    private static Engine current;

    private String sourceUrl;
    private byte[] data;
    private int version;
    private int frameRate;
    private int frameCount = 1;
    private int frame;
    private int background = 0xFFFFFF;
    private RenderTarget target;
    private ScriptObject root;
    /** Set when the engine's set-up scope was left; only then it takes events. */
    boolean ready;

    public Engine() {
    }

    public static Engine current() {
        return current;
    }

    public static void setCurrent(Engine engine) {
        current = engine;
    }

    /** The engine that plays the current movie. */
    public static Engine getMovie() {
        return current;
    }

    /** The engine that loads the next movie (the current one). */
    public static Engine getLoader() {
        return current;
    }

    /**
     * Takes the movie: keeps its source and reads the header facts and the background colour
     * (uncompressed FWS movies; others keep white).
     */
    public void load(Content content) {
        sourceUrl = content.getUrl();
        data = content.getData();
        readMovie();
    }

    /**
     * Fills Player.movieInfo with the movie's facts, makes a fresh script runtime and puts the
     * options (URL query variables) on its root object.
     */
    public void init(Stage stage, int width, int height, Hashtable options) {
        ContentInfo info = Player.movieInfo;
        info.version = version;
        info.width = width;
        info.height = height;
        info.frameCount = frameCount;
        info.frameRate = frameRate;
        Player.reset();
        root = Player.instance().globalScope;
        if (options != null) {
            for (Enumeration e = options.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                root.setMember(name, options.get(name), 0);
            }
        }
    }

    public static ScriptObject getRootObject() {
        return current == null ? null : current.root;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /** Starts showing the movie on the target. */
    public void attach(Content content, RenderTarget target) {
        this.target = target;
        target.invalidate();
    }

    /** One update tick: moves to the next frame, which needs a repaint when the frame changed. */
    public void advance() {
        if (target == null) {
            return;
        }
        int next = (frame + 1) % frameCount;
        if (next != frame) {
            frame = next;
            target.invalidate();
        }
    }

    /** Paints the stage: the background colour (the one a script set on Stage, if any) over the viewport. */
    public void flush() {
        if (target == null || target.graphics == null) {
            return;
        }
        Graphics g = target.graphics;
        Rect v = target.viewport;
        StageSettings applied = StageHost.getInstance().settings;
        g.setColor(applied == null ? background : applied.backgroundColor & 0xffffff);
        g.fillRect(Units.toPixels(v.x), Units.toPixels(v.y), Units.toPixels(v.getWidth()), Units.toPixels(v.getHeight()));
        target.validate();
    }

    /** Drops every engine and the script runtime; the next movie starts on a fresh one. */
    public static void resetAll() {
        current = null;
        Player.reset();
    }

    /**
     * A device key goes to the focus manager: the configured Left/Right/Up/Down/Select keys as the
     * ActionScript codes 37/39/38/40/13, other codes as they are.
     */
    public static void dispatchKey(int keyCode, int value, boolean down) {
        if (current == null || !current.ready) {
            return;
        }
        int code = keyCode;
        int[] keys = AppConfig.keyCodes;
        if (keyCode == keys[2]) {
            code = 37;
        } else if (keyCode == keys[3]) {
            code = 39;
        } else if (keyCode == keys[4]) {
            code = 38;
        } else if (keyCode == keys[5]) {
            code = 40;
        } else if (keyCode == keys[6]) {
            code = 13;
        }
        if (Player.instance().focusManager.handleKey(code, value, down)) {
            current.target.invalidate();
        }
    }

    /** A pointer press or drag (down) or release at stage pixels x, y goes to the focus manager. */
    public static void dispatchPointer(int x, int y, boolean down) {
        if (current == null || !current.ready) {
            return;
        }
        if (Player.instance().focusManager.handlePointer(x, y, down)) {
            current.target.invalidate();
        }
    }

    /** Lets the movie go. */
    public void dispose() {
        ready = false;
        target = null;
        root = null;
        data = null;
    }

    /**
     * Reads the FWS header (version, frame rate, frame count) and the tags up to the first frame,
     * taking the colour of a SetBackgroundColor tag.
     */
    private void readMovie() {
        byte[] d = data;
        HeaderReader header = new HeaderReader(d, false, false);
        if (!header.read()) {
            return;
        }
        version = header.version;
        frameRate = header.frameRate >> 8;
        frameCount = Math.max(1, header.frameCount);
        // the tags follow the frame RECT, rate and count
        int pos = 8 + (5 + 4 * ((d[8] & 0xff) >> 3) + 7) / 8 + 4;
        while (pos + 2 <= d.length) {
            int head = readShort(d, pos);
            int type = head >> 6;
            int length = head & 0x3f;
            pos += 2;
            if (length == 0x3f) {
                if (pos + 4 > d.length) {
                    return;
                }
                length = readShort(d, pos) | (readShort(d, pos + 2) << 16);
                pos += 4;
            }
            if (type == 0 || type == 1 || length < 0) {
                return;
            }
            if (type == 9 && length >= 3 && pos + 3 <= d.length) {
                background = ((d[pos] & 0xff) << 16) | ((d[pos + 1] & 0xff) << 8) | (d[pos + 2] & 0xff);
            }
            pos += length;
        }
    }

    private static int readShort(byte[] d, int pos) {
        return (d[pos] & 0xff) | ((d[pos + 1] & 0xff) << 8);
    }
}
