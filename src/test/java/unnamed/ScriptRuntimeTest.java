/*
 * Runs the built-in script classes of the player runtime through a handle on the global scope, the
 * way a script's calls would arrive: building arrays, numbers, booleans and plain objects, reading
 * and writing their members, and calling their prototype methods. Before each test the stage size
 * is set and the player is reset, and the root handle is rebuilt over the new global scope. The
 * record-store manager is installed once for the whole class, so data flushed by a shared object
 * can still be read back after a later reset. The shared-object tests also make an Engine with a
 * loaded movie URL current, because local-object names are built from it, and then clear it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The built-in script classes, driven through the root object as a script's calls arrive.
 */
public class ScriptRuntimeTest {
    /**
     * Handle on the current player's global scope; it must be rebuilt after every Player.reset(),
     * as the flush test does, or calls would still reach the old instance's scope.
     */
    private ScriptObjectHandle root;

    /** MicroEmulator as the MIDlet's host, with its record stores kept in memory. */
    @BeforeClass
    public static void host() {
        // Installed before any test runs and kept for all of them, which is why values flushed
        // before a reset are still readable afterwards.
        new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
    }

    @Before
    public void freshRuntime() {
        // Set before the reset; the stage test expects 176 back as the stage width.
        Player.movieInfo.width = 176;
        Player.movieInfo.height = 208;
        Player.reset();
        root = new ScriptObjectHandle(Player.instance().globalScope);
    }

    /**
     * Shorthand for the two-argument calls used by Array, watch and addProperty.
     */
    private static Object[] args(Object a, Object b) {
        return new Object[] {a, b};
    }

    @Test
    public void arraysGrowShrinkAndSkipHoles() {
        // A single numeric argument gives an array of that length with no elements, so index 1
        // reads as UNDEFINED but hasValue reports it absent.
        ScriptObjectHandle holes = root.callMethod("Array", new Integer(3));
        assertEquals(new Integer(3), holes.getValue("length"));
        assertSame(Values.UNDEFINED, holes.getValue("1"));
        assertFalse("a hole is no member", holes.hasValue("1"));

        // With two arguments, Array builds an array that holds them as elements 0 and 1.
        ScriptObjectHandle list = new ScriptObjectHandle((ScriptObject) root.callFunction("Array", args("a", "b")));
        assertEquals(new Integer(2), list.getValue("length"));
        assertEquals("b", list.getValue("1"));

        // Writing index 5 raises length to index + 1 = 6 and leaves indices 2 to 4 as holes.
        list.setValue("5", "f");
        assertEquals(new Integer(6), list.getValue("length"));
        // The enumeration list lives on the shared player instance, so it is cleared before use.
        Player.instance().enumeration.clear();
        list.scriptObject.enumerate(false);
        // Only the stored indices are listed, highest first, and the holes 2 to 4 are skipped.
        assertEquals("[5, 1, 0]", Player.instance().enumeration.names.toString());

        // Cutting length to 2 drops element 5, so raising it back to 6 does not bring "f" back.
        list.setValue("length", new Integer(2));
        assertEquals(new Integer(2), list.getValue("length"));
        list.setValue("length", new Integer(6));
        assertSame(Values.UNDEFINED, list.getValue("5"));
        assertNull("a non-index key that only looks numeric is no element", list.scriptObject.getMember("1a", true));
    }

    @Test
    public void numberAndBooleanConvert() {
        // With no arguments the result is 0; whole results come back as Integer and fractional
        // ones as Float.
        assertEquals(new Integer(0), root.callFunction("Number", null));
        assertEquals(new Integer(12), root.callFunction("Number", new Object[] {"12"}));
        // The spaces around the text are ignored, and "x1" is not a number, so it gives a Float
        // NaN rather than an exception.
        assertEquals(new Float(1.5f), root.callFunction("Number", new Object[] {" 1.5 "}));
        Float nan = (Float) root.callFunction("Number", new Object[] {"x1"});
        assertTrue(nan.isNaN());

        ScriptObjectHandle number = new ScriptObjectHandle((ScriptObject) root.getValue("Number"));
        assertEquals(new Float(Float.MAX_VALUE), number.getValue("MAX_VALUE"));
        assertTrue(((Float) number.getValue("NaN")).isNaN());
        assertEquals(new Float(Float.NEGATIVE_INFINITY), number.getValue("NEGATIVE_INFINITY"));
        // The write is silently ignored and reads keep returning Float.MAX_VALUE.
        number.setValue("MAX_VALUE", new Integer(1));
        assertEquals("constants are read-only", new Float(Float.MAX_VALUE), number.getValue("MAX_VALUE"));

        // Zero and the empty string wrap false, and any other string wraps true.
        assertEquals(Boolean.FALSE, ((BooleanCtor) root.callMethod("Boolean", new Integer(0)).scriptObject).value);
        assertEquals(Boolean.TRUE, ((BooleanCtor) root.callMethod("Boolean", "x").scriptObject).value);
        assertEquals(Boolean.FALSE, ((BooleanCtor) root.callMethod("Boolean", "").scriptObject).value);

        // Number and Boolean objects convert through the value they wrap
        Object twelve = root.callMethod("Number", "12").scriptObject;
        // A wrapper made from "12" converts back to Integer 12, and a wrapped true converts to 1.
        assertEquals(new Integer(12), root.callFunction("Number", new Object[] {twelve}));
        assertEquals("12", Values.toStringValue(twelve));
        Object yes = root.callMethod("Boolean", "x").scriptObject;
        assertEquals(new Integer(1), root.callFunction("Number", new Object[] {yes}));
        assertEquals("true", Values.toStringValue(yes));
    }

    @Test
    public void objectPrototypeMethods() {
        ScriptObjectHandle obj = root.callMethod("Object", null);
        // The text names the object's kind, so an array gives "[object Array]".
        assertEquals("[object Object]", obj.callFunction("toString", null));
        assertEquals("[object Array]", root.callMethod("Array", null).callFunction("toString", null));
        assertSame(Player.instance().objectConstructor, obj.getValue("constructor"));

        // watch: the watcher's result is what gets stored; a non-function is refused
        ScriptObject doubler = new FunctionObject(null) {
            // Argument 2 carries the value being written: setting 4 stores 8.
            public Object invoke(ScriptObject thisObj, Arguments a) {
                return new Integer(Values.toInt(a.get(2)) * 2);
            }
        };
        // watch returns false and installs nothing when the handler is not a function.
        assertEquals(Boolean.FALSE, obj.callFunction("watch", args("n", "not a function")));
        assertEquals(Boolean.TRUE, obj.callFunction("watch", args("n", doubler)));
        obj.setValue("n", new Integer(4));
        assertEquals(new Integer(8), obj.getValue("n"));
        // The first unwatch reports a removed watcher, and the second finds none and returns
        // false; after that, writes are stored unchanged.
        assertEquals(Boolean.TRUE, obj.callFunction("unwatch", new Object[] {"n"}));
        assertEquals(Boolean.FALSE, obj.callFunction("unwatch", new Object[] {"n"}));
        obj.setValue("n", new Integer(4));
        assertEquals(new Integer(4), obj.getValue("n"));

        // addProperty: reads go to the getter, writes to the setter
        final Object[] stored = new Object[1];
        ScriptObject getter = new FunctionObject(null) {
            public Object invoke(ScriptObject thisObj, Arguments a) {
                return "got";
            }
        };
        ScriptObject setter = new FunctionObject(null) {
            public Object invoke(ScriptObject thisObj, Arguments a) {
                // The setter receives the written value as argument 0.
                stored[0] = a.get(0);
                return Values.UNDEFINED;
            }
        };
        // A non-function getter is refused with false.
        assertEquals(Boolean.FALSE, obj.callFunction("addProperty", new Object[] {"p", "x", setter}));
        assertEquals(Boolean.TRUE, obj.callFunction("addProperty", new Object[] {"p", getter, setter}));
        obj.setValue("p", "v");
        assertEquals("v", stored[0]);
        // The read goes to the getter, so it returns "got" rather than the "v" passed to the
        // setter.
        assertEquals("got", obj.getValue("p"));
    }

    @Test
    public void stageLayoutAndListeners() {
        ScriptObjectHandle stage = new ScriptObjectHandle((ScriptObject) root.getValue("Stage"));
        stage.setValue("align", "TR");
        assertEquals("TR", stage.getValue("align"));
        stage.setValue("scaleMode", "exactFit");
        assertEquals("exactFit", stage.getValue("scaleMode"));
        // An unknown mode is not kept; it falls back to "showAll" instead of the earlier
        // "exactFit".
        stage.setValue("scaleMode", "bogus");
        assertEquals("showAll", stage.getValue("scaleMode"));
        assertEquals(new Integer(176), stage.getValue("width"));

        // A one-element array lets the anonymous listener update the count, since it can only
        // capture final locals.
        final int[] resized = new int[1];
        ScriptObjectHandle listener = root.callMethod("Object", null);
        listener.setValue("onResize", new FunctionObject(null) {
            public Object invoke(ScriptObject thisObj, Arguments a) {
                resized[0]++;
                return Values.UNDEFINED;
            }
        });
        stage.callFunction("addListener", new Object[] {listener.scriptObject});
        // A scale-mode change calls onResize on each registered listener, here exactly once.
        stage.setValue("scaleMode", "noScale");
        assertEquals(1, resized[0]);
        // Removal returns true only while the listener is registered.
        assertEquals(Boolean.TRUE, stage.callFunction("removeListener", new Object[] {listener.scriptObject}));
        assertEquals(Boolean.FALSE, stage.callFunction("removeListener", new Object[] {listener.scriptObject}));

        stage.setValue("backgroundColor", new Integer(0x336699));
        assertEquals(new Integer(0x336699), stage.getValue("backgroundColor"));
        // The script sees the RGB value unchanged, while the host setting stores it with a full
        // alpha byte, 0xff336699.
        assertEquals(0xff336699, StageHost.getInstance().settings.backgroundColor);
    }

    @Test
    public void sharedObjectNamesAreChecked() {
        Engine movie = new Engine();
        Engine.setCurrent(movie);
        // Local-object names are built from the loaded movie's URL, so a movie has to be current.
        movie.load(new Content("file:///c/movies/game.swf", new byte[0]));
        ScriptObjectHandle shared = new ScriptObjectHandle((ScriptObject) root.getValue("SharedObject"));
        Object local = shared.callFunction("getLocal", new Object[] {"scores"});
        // The name is the last part of the movie URL, then the given name, each followed by a
        // slash: "game.swf/scores/".
        assertEquals("game.swf/scores/", ((LocalObject) local).name);
        assertTrue(((LocalObject) local).getMember("data", false) instanceof ScriptObject);
        // A name with ';' and a name that is not a string both give UNDEFINED instead of an
        // object.
        assertSame(Values.UNDEFINED, shared.callFunction("getLocal", new Object[] {"high;scores"}));
        assertSame(Values.UNDEFINED, shared.callFunction("getLocal", new Object[] {new Integer(1)}));
        // Clears the current engine so that later tests do not see this movie.
        Engine.setCurrent(null);
    }

    @Test
    public void sharedObjectFlushKeepsDataForALaterRun() {
        Engine.setCurrent(new Engine());
        Engine.getMovie().load(new Content("file:///c/movies/game.swf", new byte[0]));
        Object[] name = {"keep"};
        ScriptObjectHandle shared = new ScriptObjectHandle((ScriptObject) root.getValue("SharedObject"));
        ScriptObjectHandle local = new ScriptObjectHandle((ScriptObject) shared.callFunction("getLocal", name));
        ScriptObjectHandle data = new ScriptObjectHandle((ScriptObject) local.getValue("data"));
        data.setValue("best", new Integer(42));
        data.setValue("who", "ann");
        data.setValue("won", Boolean.TRUE);
        data.setValue("rate", new Float(1.5f));
        // Covers each stored kind: integer, string, boolean, float, null, and a script object.
        data.setValue("none", Values.NULL);
        data.setValue("obj", root.callMethod("Object", null));
        assertEquals(Boolean.TRUE, local.callFunction("flush", null));

        // After the reset only the record store links the two runs, so what is read back must have
        // come from the flush.
        Player.reset();
        root = new ScriptObjectHandle(Player.instance().globalScope);
        shared = new ScriptObjectHandle((ScriptObject) root.getValue("SharedObject"));
        data = new ScriptObjectHandle((ScriptObject) ((ScriptObject) shared.callFunction("getLocal", name)).getMember("data"));
        assertEquals(new Integer(42), data.getValue("best"));
        assertEquals("ann", data.getValue("who"));
        assertEquals(Boolean.TRUE, data.getValue("won"));
        assertEquals(new Float(1.5f), data.getValue("rate"));
        assertSame(Values.NULL, data.getValue("none"));
        // Primitives survive with their types, but the nested object is not kept at all.
        assertFalse(data.hasValue("obj"));
        Engine.setCurrent(null);
    }

    @Test
    public void storedDisplayObjectComesBack() {
        // The display setters are left empty, since this test only checks the store and restore
        // link.
        StoredDisplayObject shown = new StoredDisplayObject() {
            public void setBounds(int x, int y, int w, int h) {
            }
            public void setVisible(boolean v) {
            }
            public void setAlpha(int a) {
            }
            public void setRotation(int r) {
            }
            public void setBlendMode(int m) {
            }
        };
        ScriptObjectHandle entry = root.callMethod("Object", null);
        shown.store(entry);
        assertSame(shown, StoredDisplayObject.restore(entry));
        // Changing the stored id breaks the link, so restore returns null.
        entry.setValue("_uniqueId", new Integer(1));
        assertNull(StoredDisplayObject.restore(entry));
    }

    @Test
    public void sortingOnAFieldKeepsEqualRecordsInOrder() {
        String[] names = {"c", "a1", "b", "a2"};
        // Keys 3, 1, 2, 1: a1 and a2 tie, so their order shows whether the sort is stable.
        int[] keys = {3, 1, 2, 1};
        ScriptObjectHandle list = root.callMethod("Array", null);
        for (int i = 0; i < names.length; i++) {
            ScriptObjectHandle rec = root.callMethod("Object", null);
            rec.setValue("name", names[i]);
            rec.setValue("k", new Integer(keys[i]));
            // Elements are written by index on an empty array, which grows it to length 4.
            list.setValue(Integer.toString(i), rec);
        }
        list.callFunction("sortOn", new Object[] {"k"});
        StringBuffer order = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            order.append(((ScriptObject) list.getValue(Integer.toString(i))).getMember("name")).append(' ');
        }
        // The tie keeps its input order, a1 before a2.
        assertEquals("a1 a2 b c ", order.toString());

        ScriptObjectHandle words = new ScriptObjectHandle((ScriptObject) root.callFunction("Array", new Object[] {"b", new Integer(10), "a", new Integer(9)}));
        words.callFunction("sort", null);
        // The default sort compares the values as strings, so "10" comes before "9" and both come
        // before the letters.
        assertEquals("10 9 a b", words.getValue("0") + " " + words.getValue("1") + " " + words.getValue("2") + " " + words.getValue("3"));
    }

    @Test
    public void looseEqualityAndOrdering() {
        // Loose equality treats undefined and null as equal and converts "12" to a number, but 0
        // is not equal to null.
        assertTrue(Values.equal(Values.UNDEFINED, Values.NULL));
        assertTrue(Values.equal("12", new Integer(12)));
        assertFalse(Values.equal(new Integer(0), Values.NULL));
        assertTrue(Values.isGreater("b", "a"));
        // Any comparison with NaN is false.
        assertFalse(Values.isGreater(new Integer(1), FloatConstants.notANumber));
        assertEquals("1.5", Values.toStringValue(new Float(1.5f)));
        // Whole floats are written without a fractional part.
        assertEquals("3", Values.toStringValue(new Float(3f)));
    }
}
