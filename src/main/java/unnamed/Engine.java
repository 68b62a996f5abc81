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
 * focus manager (Player.instance().focusManager). It hands the first frame's definition tags to the
 * project's readers (into the movie's CharacterDictionary) and places what PlaceObject2 places on
 * the stage's root node; on flush the placed instances draw in depth order. It runs no actions and
 * plays no later frames.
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
    /** Offset of the first tag. */
    private int bodyStart;
    private RenderTarget target;
    private ScriptObject root;
    private CharacterDictionary dictionary;
    /** The stage's root node: the placed instances. */
    private ParentNode stage;
    /** The shapes on stage. */
    private Document document;
    private Renderer renderer = new Renderer();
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
     * Takes the movie: keeps its source, reads the header facts (uncompressed FWS movies) and logs
     * the names it exports.
     */
    public void load(Content content) {
        sourceUrl = content.getUrl();
        data = content.getData();
        readMovie();
    }

    /**
     * Fills Player.movieInfo with the movie's facts, makes a fresh script runtime, puts the
     * options (URL query variables) on its root object and reads the first frame onto the stage.
     */
    public void init(Stage stage, int width, int height, Hashtable options) {
        ContentInfo info = Player.movieInfo;
        info.version = version;
        info.width = width;
        info.height = height;
        info.frameCount = frameCount;
        info.frameRate = frameRate;
        // Reset before globalScope is taken, so the root object is a fresh one for this movie.
        Player.reset();
        root = Player.instance().globalScope;
        if (options != null) {
            for (Enumeration e = options.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                // Set before the first frame is read, so an instance placed under the same name
                // replaces the option's value.
                root.setMember(name, options.get(name), 0);
            }
        }
        dictionary = new CharacterDictionary(root);
        this.stage = new ParentNode(true);
        document = new Document();
        readFrame();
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

    /**
     * One update tick: text fields show their variables' values (repainting the area that changed)
     * and the movie moves to the next frame, which needs a repaint when the frame changed.
     */
    public void advance() {
        // Nothing happens until attach gives a target.
        if (target == null) {
            return;
        }
        // Text fields update before the frame moves, each repainting only the area its text
        // changed.
        for (int i = 0; i < stage.children.size(); i++) {
            Object o = stage.children.elementAt(i);
            if (o instanceof EditTextInstance) {
                Rect area = ((EditTextInstance) o).update(root);
                if (area != null && !area.isEmpty()) {
                    target.invalidate(area);
                }
            }
        }
        // With one frame, next equals frame, so a single-frame movie requests no full repaint.
        int next = (frame + 1) % frameCount;
        if (next != frame) {
            frame = next;
            target.invalidate();
        }
    }

    /**
     * Paints the stage inside the area to repaint: the background colour (the one a script set on
     * Stage, if any), then the placed instances in depth order.
     */
    public void flush() {
        if (target == null || target.graphics == null) {
            return;
        }
        Graphics g = target.graphics;
        Rect v = target.viewport;
        Rect repaintArea = target.repaintArea;
        // The clip base is the viewport in pixels; the repaint area, when set, is pushed on top,
        // so peek returns it, else the whole viewport.
        Rect all = new Rect(Units.toPixels(v.x), Units.toPixels(v.y), Units.toPixels(v.right), Units.toPixels(v.bottom));
        renderer.clips.clear();
        renderer.clips.setBase(all);
        if (repaintArea != null) {
            renderer.clips.push(repaintArea);
        }
        Rect clip = renderer.clips.peek();
        StageSettings applied = StageHost.getInstance().settings;
        g.setClip(clip.x, clip.y, clip.getWidth(), clip.getHeight());
        // A stage colour set by a script wins over the movie's; its top byte is dropped.
        g.setColor(applied == null ? background : applied.backgroundColor & 0xffffff);
        g.fillRect(clip.x, clip.y, clip.getWidth(), clip.getHeight());
        Compositor.INSTANCE.graphics = g;
        Compositor.INSTANCE.setBounds(repaintArea);
        // Sorted in a copy so the stage's own child order stays as placed.
        DisplayObject[] placed = new DisplayObject[stage.children.size()];
        stage.children.copyInto(placed);
        // Stable insertion sort on action, ascending: instances with equal values draw in the
        // order they were placed.
        for (int i = 1; i < placed.length; i++) {
            for (int j = i; j > 0 && placed[j - 1].action > placed[j].action; j--) {
                DisplayObject o = placed[j];
                placed[j] = placed[j - 1];
                placed[j - 1] = o;
            }
        }
        for (int i = 0; i < placed.length; i++) {
            // Each instance gets its own context, with its matrix as the transform.
            RenderContext context = GraphicsFactory.createDefault();
            context.renderer = renderer;
            context.setOwner(root);
            context.transform.set(placed[i].matrix);
            // a new pass: nothing is drawn yet
            placed[i].markTriggered(false);
            if (placed[i] instanceof ButtonInstance) {
                ((ButtonInstance) placed[i]).triggerRollOver(context);
            } else {
                placed[i].definition.writeTo(context);
            }
            context.fire();
        }
        // Afterwards the compositor bounds are cleared and the clip goes back to the whole
        // viewport.
        Compositor.INSTANCE.setBounds(null);
        g.setClip(all.x, all.y, all.getWidth(), all.getHeight());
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
        // Events with no engine, or before its set-up finished (see EngineScope), are dropped.
        if (current == null || !current.ready) {
            return;
        }
        int code = keyCode;
        int[] keys = AppConfig.keyCodes;
        // Codes are tested from index 2 to 6, so when two configured keys share a code the earlier
        // one wins.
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
        // Repaints only when the focus manager reports a change.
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
        // Cleared first so key and pointer events no longer reach this engine.
        ready = false;
        target = null;
        root = null;
        data = null;
    }

    /** Reads the FWS header (version, frame rate, frame count) and logs the exported names. */
    private void readMovie() {
        byte[] d = data;
        HeaderReader header = new HeaderReader(d, false, false);
        if (!header.read()) {
            // A header that cannot be read leaves bodyStart 0, which readFrame takes as no tags.
            return;
        }
        version = header.version;
        // The header rate is 8.8 fixed point; only the whole part is kept, e.g. 0x1880 gives 24.
        frameRate = header.frameRate >> 8;
        // Never below 1: advance takes the frame modulo it, and a header with no frames still
        // shows one.
        frameCount = Math.max(1, header.frameCount);
        // the tags follow the frame RECT, rate and count
        bodyStart = 8 + (5 + 4 * ((d[8] & 0xff) >> 3) + 7) / 8 + 4;
        SymbolTable symbols = new SwfFormat(d).parse(new SwfInput(d, bodyStart, bodyStart));
        if (symbols != null) {
            for (Enumeration e = symbols.names(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                DebugLog.log("Engine: exports " + name + " (character " + symbols.getId(name) + ")");
            }
        }
    }

    /**
     * Reads the tags up to the first frame's end: the colour of a SetBackgroundColor tag, the
     * definitions (shapes, bitmaps, text fields, buttons) into the dictionary, and PlaceObject2.
     */
    private void readFrame() {
        byte[] d = data;
        int pos = bodyStart;
        // bodyStart is 0 only when the header was not read; then no tag is read, even with no
        // data.
        while (bodyStart > 0 && pos + 2 <= d.length) {
            int head = readShort(d, pos);
            // Tag header: little-endian, type in the top 10 bits, length in the low 6; 0x3f marks
            // a 32-bit length that follows.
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
            // Stops at End (0) or ShowFrame (1), at a long length that came out negative, and at a
            // tag that runs past the data.
            if (type == 0 || type == 1 || length < 0 || pos + length > d.length) {
                return;
            }
            BitReader in = new BitReader(d, pos, length);
            in.tagType = type;
            CharacterDefinition character = null;
            switch (type) {
            case 9:
                background = ((d[pos] & 0xff) << 16) | ((d[pos + 1] & 0xff) << 8) | (d[pos + 2] & 0xff);
                break;
            case 2:
            case 22:
            case 32:
                character = new Loader();
                break;
            case 20:
            case 21:
            case 36:
                character = new BitmapCharacter(d, pos + length);
                break;
            case 34:
                character = new ButtonHandler();
                break;
            case 37:
                character = new PimCollection();
                break;
            case 26:
                place(in);
                break;
            }
            if (character != null) {
                DebugLog.log("Engine: defines character " + character.parse(in, dictionary) + " ("
                    + character.getClass().getName() + ")");
            }
            // Moves on by the declared length whatever the parser read, so a reader that stops
            // short cannot put later tags out of step.
            pos += length;
        }
    }

    /**
     * PlaceObject2: puts a new instance of the character at its depth on the stage with its matrix;
     * a named instance is a member of the root object, and a shape goes on the stage's document.
     */
    private void place(BitReader in) {
        // Flags: 2 character id, 4 matrix, 8 colour transform, 16 ratio, 32 name; the fields
        // follow in that order and must be read or skipped in it.
        int flags = in.readUnsignedByte();
        int depth = in.readUnsignedShort();
        if ((flags & 2) == 0) {
            // A tag without a character, one that only changes an existing depth, places nothing.
            return;
        }
        CharacterDefinition character = (CharacterDefinition) dictionary.lookup(in.readUnsignedShort(), true);
        DisplayObject instance = character.createInstance(depth);
        if ((flags & 4) != 0) {
            instance.matrix.read(in);
        }
        if ((flags & 8) != 0) {
            ButtonHandler.skipColorTransform(in);
        }
        if ((flags & 16) != 0) {
            in.readUnsignedShort();
        }
        String name = (flags & 32) != 0 ? in.readString() : null;
        if (name != null) {
            if (instance instanceof FocusableWidget) {
                ((FocusableWidget) instance).setName(name);
            }
            root.setMember(name, instance, 0);
        }
        // A Loader's shape joins the stage document each time it is placed.
        if (character instanceof Loader) {
            ((Loader) character).attach(document);
        }
        stage.addChild(instance);
        DebugLog.log("Engine: places character " + character.id + " at depth " + depth + (name == null ? "" : " as " + name));
    }

    private static int readShort(byte[] d, int pos) {
        return (d[pos] & 0xff) | ((d[pos + 1] & 0xff) << 8);
    }
}
