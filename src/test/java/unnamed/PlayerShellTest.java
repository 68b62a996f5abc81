/*
 * Starts MicroEmulator headless with a MIDlet that does nothing, then swaps in a Host that records
 * platform requests and exit. It drives a PlayerController directly on the example movie copied
 * into a temp file root. The tests share one static session and run in name order, and later tests
 * rely on the canvas, movies and handlers left by earlier ones, so renaming a test can change what
 * it sees. Engine state is read or changed only under the EngineFacade class lock, and
 * asynchronous effects are awaited by polling through waitFor. A local HTTP server serves the same
 * movie for the other-protocol test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.microedition.ImplFactory;
import org.microemu.cldc.file.FileSystem;

import com.blstk.hosts.cldc.SwfMidlet;
import com.sun.net.httpserver.HttpServer;

/**
 * The player behind the content check on MicroEmulator (headless, no window): the example movie in
 * its unprotected container passes the check, so load takes the startPlayer path.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerShellTest {
    /** The MIDlet MicroEmulator starts; the test drives the player itself. */
    public static class TestMidlet extends SwfMidlet {
        /**
         * Set by the constructor when MicroEmulator creates the MIDlet, so start can reach it
         * after Headless.main returns.
         */
        static TestMidlet instance;

        public TestMidlet() {
            instance = this;
        }

        /**
         * Empty so the MIDlet starts no player of its own; start builds the PlayerController
         * instead.
         */
        protected void startApp() {
        }
    }

    /** Records platformRequest and notifyDestroyed instead of doing them. */
    static class Host implements MicroEmulator {
        /**
         * The emulator found after start-up; every call not recorded here is passed on to it.
         */
        final MicroEmulator real;
        final Vector requests = new Vector();
        /**
         * volatile so the test thread sees a flag set by whichever thread handles the exit.
         */
        volatile boolean destroyed;

        Host(MicroEmulator real) {
            this.real = real;
        }

        public RecordStoreManager getRecordStoreManager() { return real.getRecordStoreManager(); }
        public Launcher getLauncher() { return real.getLauncher(); }
        public String getAppProperty(String key) { return real.getAppProperty(key); }
        public InputStream getResourceAsStream(String name) { return real.getResourceAsStream(name); }
        public void notifyDestroyed(MIDletContext c) { destroyed = true; }
        public void destroyMIDletContext(MIDletContext c) { }
        /**
         * Answers 1 for every permission check.
         */
        public int checkPermission(String p) { return 1; }
        /**
         * Records the URL and reports success, so nothing is actually opened; f_ compares the list
         * in order.
         */
        public boolean platformRequest(String url) { requests.addElement(url); return true; }
    }

    static Host host;
    static PlayerController controller;
    static HttpServer server;
    /**
     * Filled by script handlers across tests; each test that fills it clears it afterwards, and c_
     * relies on that when it asserts the exact contents.
     */
    static final Vector calls = new Vector();
    static final String DIR = "file:///c/SwfPlayer/";

    @BeforeClass
    public static void start() throws Exception {
        File root = Files.createTempDirectory("shell").toFile();
        File dir = new File(root, "c/SwfPlayer");
        dir.mkdirs();
        byte[] movie = Files.readAllBytes(new File("examples/hello.swf").toPath());
        Files.write(new File(dir, "hello.swf").toPath(), movie);
        // A second copy under another name lets d_ launch a different URL with the same content.
        Files.write(new File(dir, "again.swf").toPath(), movie);
        Map m = new HashMap();
        m.put("fsRoot", root.getAbsolutePath());
        new FileSystem().registerImplementation(m);
        server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the movie bytes for /other.swf, sending the length first; closing the body ends
        // the exchange.
        server.createContext("/other.swf", x -> {
            x.sendResponseHeaders(200, movie.length);
            OutputStream out = x.getResponseBody();
            out.write(movie);
            out.close();
        });
        server.start();

        // Starts the emulator without a window, using the example JAD's properties;
        // TestMidlet.instance is set during this call, and the rest of start needs it.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "examples/hello.jad",
            TestMidlet.class.getName()});
        host = new Host(MIDletBridge.getMicroEmulator());
        // Installed after the emulator exists and before any movie runs, so every platformRequest
        // and notifyDestroyed from then on lands in host.
        MIDletBridge.setMicroEmulator(host);
        AppConfig.load(TestMidlet.instance);
        controller = new PlayerController(TestMidlet.instance, Display.getDisplay(TestMidlet.instance));
        // Registered as Player.launcher before the first load.
        Player.launcher = controller;
        // Loading hello.swf starts the session that every test works on.
        controller.load(DIR + "hello.swf");
    }

    @AfterClass
    public static void stop() {
        // Stops the update thread before the server, and puts portrait back because g_ switched to
        // landscape.
        controller.stopThread();
        server.stop(0);
        AppConfig.portrait = true;
    }

    /** Waits until c holds, read under the engine lock: one update's changes are seen whole. */
    static void waitFor(String what, java.util.function.BooleanSupplier c) throws InterruptedException {
        // Polls every 10 ms for up to three seconds; once the deadline passes, the assertion fails
        // with the condition's name.
        long end = System.currentTimeMillis() + 3000;
        while (!holds(c)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static boolean holds(java.util.function.BooleanSupplier c) {
        synchronized (EngineFacade.class) {
            return c.getAsBoolean();
        }
    }

    /** Waits until the movie from url plays on its new runtime: no movie is still being fetched
     * and its engine has left its set-up (so the root object holds the libraries). */
    static void waitForMovie(String url) throws InterruptedException {
        // All three checks are made in one read under the lock; finding a FileLoader means
        // scanning every live thread.
        waitFor("the movie " + url, () -> url.equals(source()) && Engine.current().ready
            && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof FileLoader));
    }

    static VideoCanvas canvas() {
        Object current = Display.getDisplay(TestMidlet.instance).getCurrent();
        // Null while the display shows anything else, such as before the player has put up its
        // canvas.
        return current instanceof VideoCanvas ? (VideoCanvas) current : null;
    }

    static ScriptObjectHandle launcher() {
        // Walks globalScope.System.Launcher, the object whose launch and exit the tests call.
        ScriptObjectHandle root = new ScriptObjectHandle(Player.instance().globalScope);
        ScriptObject system = (ScriptObject) root.getValue("System");
        return new ScriptObjectHandle((ScriptObject) new ScriptObjectHandle(system).getValue("Launcher"));
    }

    static Object launch(String url) {
        // Returns what the script function returns; tests compare it with boxed codes such as 3
        // and 1.
        return launcher().callFunction("launch", new Object[] {url});
    }

    static String source() {
        // Null when no movie is loaded.
        return Engine.getMovie() == null ? null : Engine.getMovie().getSourceUrl();
    }

    @Test
    public void a_sessionStartsAndUpdatesRepaint() throws Exception {
        // The canvas appears asynchronously after load, so the test waits for it before reading
        // anything else.
        waitFor("the player canvas", () -> canvas() != null);
        assertEquals(DIR + "hello.swf", source());
        assertEquals(240, Player.config().width);
        assertEquals(320, Player.config().height);
        assertEquals(12, Player.config().frameRate);
        // attaching the movie left it to be painted; the thread's first update paints it
        waitFor("the first repaint", () -> !canvas().checkDirty());
    }

    @Test
    public void ab_stageAnswersTheCanvasAndRepaintsOnSettings() throws Exception {
        VideoCanvas c = canvas();
        ScriptObject root = Player.instance().globalScope;
        ScriptObjectHandle stage = new ScriptObjectHandle((ScriptObject) root.getMember("Stage"));
        synchronized (EngineFacade.class) {
            // Set under the engine lock, so the update thread cannot repaint and clear the dirty
            // flag before checkDirty is read.
            stage.setValue("scaleMode", "noScale");
            stage.setValue("backgroundColor", new Integer(0xcc3300));
            assertTrue("settings mark the stage for repaint", c.checkDirty());
        }
        // With noScale, the stage reports the canvas size as its width and height.
        assertEquals(c.canvasWidth + "x" + c.canvasHeight, stage.getValue("width") + "x" + stage.getValue("height"));
        waitFor("the repaint", () -> !c.checkDirty());
        // After the repaint, the top-left pixel shows the new background colour.
        assertEquals(1, count(0xcc3300, 0, 0, 1, 1));
        root.setMember("onResize", new FunctionObject(root) {
            public Object invoke(ScriptObject thisObj, Arguments args) {
                calls.addElement(stage.getValue("height"));
                return Values.UNDEFINED;
            }
        }, 0);
        // root is its own listener, so its onResize handler runs and records the stage height seen
        // at that moment.
        stage.callFunction("addListener", new Object[] {root});
        c.setFullScreenMode(false);
        // Leaving full screen calls onResize before setFullScreenMode returns, and the handler
        // already sees the new canvas height.
        assertEquals("[" + c.canvasHeight + "]", calls.toString());
        c.setFullScreenMode(true);
        // Back to full screen for later tests; the second height this records is cleared.
        calls.removeAllElements();
    }

    /** How many pixels of the canvas in the rectangle have colour rgb. */
    static int count(int rgb, int x, int y, int w, int h) {
        try {
            // GameCanvas keeps its drawing buffer in a private field, read reflectively to sample
            // pixels.
            java.lang.reflect.Field f = javax.microedition.lcdui.game.GameCanvas.class.getDeclaredField("offscreenBuffer");
            f.setAccessible(true);
            int[] px = new int[w * h];
            ((javax.microedition.lcdui.Image) f.get(canvas())).getRGB(px, 0, w, x, y, w, h);
            int n = 0;
            for (int i = 0; i < px.length; i++) {
                // Alpha is masked off, so rgb is given as plain 0xRRGGBB; for example,
                // count(0xcc3300, 0, 0, 1, 1) is 1 only if the top-left pixel has that colour.
                if ((px[i] & 0xffffff) == rgb) n++;
            }
            return n;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void ac_movieLogsItsNamesAndCharacters() throws Exception {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        // An autoflushing stream over a buffer captures what the engine prints during the launch;
        // finally puts the real System.out back even if the launch throws.
        System.setOut(new java.io.PrintStream(log, true));
        try {
            // A local file launches within the call and returns 3, so its log lines are in the
            // buffer when the call returns.
            assertEquals(new Integer(3), launch(DIR + "hello.swf"));
        } finally {
            System.setOut(out);
        }
        String s = log.toString();
        assertTrue(s, s.contains("Engine: exports Box (character 1)") && s.contains("Engine: exports OkButton (character 8)"));
        assertTrue(s, s.contains("defines character 2 (unnamed.BitmapCharacter)") && s.contains("defines character 8 (unnamed.ButtonHandler)"));
        assertTrue(s, s.contains("Engine: places character 4 at depth 3 as field"));
    }

    @Test
    public void ad_placedCharactersReachTheScreen() throws Exception {
        // Waits for a settled screen, then samples under the lock so no update repaints between
        // the reads.
        waitFor("the repaint", () -> canvas() != null && !canvas().checkDirty());
        synchronized (EngineFacade.class) {
            assertEquals("box: its fill", 1, count(0xffcc00, 50, 40, 1, 1));
            assertEquals("box: its line", 1, count(0, 10, 40, 1, 1));
            // One pixel in each of the bitmap's two squares: the sum is 2 only if both colours are
            // in place.
            assertEquals("picture: the bitmap's green and white squares", 2, count(0x00aa00, 131, 11, 1, 1) + count(0xffffff, 135, 11, 1, 1));
            assertTrue("field: its red run", count(0xff0000, 10, 80, 160, 30) > 0);
            assertTrue("field: its black run", count(0, 10, 80, 160, 30) > 0);
            assertEquals("btn: its up state", 1, count(0x888888, 50, 165, 1, 1));
        }
    }

    @Test
    public void ae_boundFieldShowsItsVariableRepaintingWhatChanged() throws Exception {
        // The text field placed as "field" shows the script variable message.
        EditTextInstance field = (EditTextInstance) Player.instance().globalScope.getMember("field");
        synchronized (EngineFacade.class) {
            // Script variables are changed from the test thread only under the engine lock.
            Player.instance().globalScope.setMember("message", "plain", 0);
        }
        waitFor("the new text", () -> "plain".equals(field.field.items.getText()) && !canvas().checkDirty());
        Rect area = canvas().renderer.repaintArea;
        // repaintArea holds the last repaint's rectangle; it must lie within the field's box from
        // 10,80 to 170,140, so a text change does not redraw the whole stage.
        assertTrue("only within the field: " + area, area.x >= 10 && area.y >= 80 && area.right <= 170 && area.bottom <= 140);
        // The red run of the movie's original text is gone.
        assertEquals(0, count(0xff0000, 10, 80, 160, 60));
        assertTrue(count(0, 10, 80, 160, 60) > 0);
        synchronized (EngineFacade.class) {
            // With HTML markup, getText yields the plain text, while the per-character formats
            // carry colour and weight.
            Player.instance().globalScope.setMember("message", "<font color=\"#00ff00\">green</font> and <b>bold</b>", 0);
        }
        TextSink text = field.field.items;
        waitFor("the HTML text", () -> "green and bold".equals(text.getText()) && !canvas().checkDirty());
        area = canvas().renderer.repaintArea;
        assertTrue("only within the field: " + area, area.x >= 10 && area.y >= 80 && area.right <= 170 && area.bottom <= 140);
        assertTrue("its green run", count(0x00ff00, 10, 80, 160, 60) > 0);
        // In "green and bold", index 12 falls inside "bold" (indices 10 to 13) and index 0 inside
        // "green", so only the first is bold.
        assertTrue("its black bold run", count(0, 10, 80, 160, 60) > 0 && text.getFormat(12).bold && !text.getFormat(0).bold);
        synchronized (EngineFacade.class) {
            Player.instance().globalScope.setMember("message", "", 0);
        }
        waitFor("the empty field", () -> "".equals(text.getText()) && !canvas().checkDirty());
        // Empty text leaves neither green nor black in the field, while the box outside keeps its
        // fill.
        assertEquals(0, count(0x00ff00, 10, 80, 160, 60) + count(0, 10, 80, 160, 60));
        assertEquals("the rest of the stage", 1, count(0xffcc00, 50, 40, 1, 1));
    }

    @Test
    public void af_buttonTakesFocusAndPressesByKeyAndPointer() throws Exception {
        ScriptObject btn = (ScriptObject) Player.instance().globalScope.getMember("btn");
        // Each handler records its own name in calls.
        for (final String name : new String[] {"onSetFocus", "onPress", "onRelease"}) {
            btn.setMember(name, new FunctionObject(btn) {
                public Object invoke(ScriptObject thisObj, Arguments args) {
                    calls.addElement(name);
                    return Values.UNDEFINED;
                }
            }, 0);
        }
        calls.removeAllElements();
        VideoCanvas c = canvas();
        c.keyPressed(-4);   // keyCode.Right
        c.keyReleased(-4);
        // Moving focus to the button calls onSetFocus and paints its over state, yellow at 50,165.
        waitFor("the over state", () -> calls.size() == 1 && count(0xffff00, 50, 165, 1, 1) == 1);
        c.keyPressed(-5);   // keyCode.Select
        // Holding Select presses the button: onPress and the green down state.
        waitFor("the down state", () -> calls.size() == 2 && count(0x00cc00, 50, 165, 1, 1) == 1);
        c.keyReleased(-5);
        waitFor("the release", () -> calls.size() == 3);
        c.pointerPressed(50, 165);
        // A pointer press on the button's pixel gives onPress and the down state again.
        waitFor("the pointer press", () -> calls.size() == 4 && count(0x00cc00, 50, 165, 1, 1) == 1);
        c.pointerReleased(50, 165);
        waitFor("the pointer release", () -> calls.size() == 5);
        assertEquals("[onSetFocus, onPress, onRelease, onPress, onRelease]", calls.toString());
        calls.removeAllElements();
    }

    @Test
    public void b_keyAndPointerReachTheEngine() throws Exception {
        // Replaces the focus manager so key and pointer events are recorded instead of acted on;
        // returning true reports them as handled.
        Player.instance().focusManager = new FocusManager() {
            public boolean handleKey(int code, int value, boolean down) {
                calls.addElement("key " + code + " " + down);
                return true;
            }

            public boolean handlePointer(int x, int y, boolean down) {
                calls.addElement("pointer " + x + "," + y + " " + down);
                return true;
            }
        };
        VideoCanvas c = canvas();
        c.keyPressed(-3);   // keyCode.Left of the JAD: ActionScript Left
        c.keyReleased(-3);
        // This code is filtered out before handleKey, so exactly four events arrive.
        c.keyPressed(-99);  // not a key of the JAD: filtered out
        c.pointerPressed(10, 20);
        c.pointerReleased(11, 21);
        waitFor("the events", () -> calls.size() >= 4);
        // The key arrives as ActionScript code 37, and in portrait the pointer coordinates pass
        // through unchanged.
        assertEquals("[key 37 true, key 37 false, pointer 10,20 true, pointer 11,21 false]", calls.toString());
        calls.removeAllElements();
    }

    @Test
    public void c_hideAndShowCallScriptHandlers() {
        ScriptObject root = Player.instance().globalScope;
        for (final String name : new String[] {"onAppletSuspend", "onAppletResume"}) {
            root.setMember(name, new FunctionObject(root) {
                public Object invoke(ScriptObject thisObj, Arguments args) {
                    calls.addElement(name);
                    return Values.UNDEFINED;
                }
            }, 0);
        }
        // Both handlers run before hideNotify and showNotify return, so calls is checked without
        // waiting.
        canvas().hideNotify();
        canvas().showNotify();
        assertEquals("[onAppletSuspend, onAppletResume]", calls.toString());
    }

    static int openFiles() throws Exception {
        // Looks up the file connection implementation for DIR and counts the entries in its
        // private openConnection list.
        Object files = ImplFactory.getCGFImplementation(DIR);
        java.lang.reflect.Field f = files.getClass().getDeclaredField("openConnection");
        f.setAccessible(true);
        return ((java.util.List) f.get(files)).size();
    }

    @Test
    public void d_localMovieReloadsAtOnce() throws Exception {
        // The count before the launch; a connection left open by the launch would raise it.
        int open = openFiles();
        // A local movie is swapped in during the launch call itself, which returns 3, and the
        // source has changed when the call returns.
        assertEquals(new Integer(3), launch(DIR + "again.swf"));
        assertEquals(DIR + "again.swf", source());
        assertEquals("file connections left open", open, openFiles());
    }

    @Test
    public void e_otherProtocolWaitsForTheNextUpdate() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/other.swf";
        synchronized (EngineFacade.class) {
            // While the test holds the lock the update thread cannot run, so the launch returns 1
            // and again.swf stays the current movie.
            assertEquals(new Integer(1), launch(url));
            assertEquals(DIR + "again.swf", source());
        }
        // the update loads it in the background into the cache under the root path
        waitForMovie(DIR + "other.swf");
    }

    @Test
    public void f_descriptorsGoToThePlatformAndEmptyUrlsFail() throws Exception {
        String jad = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.jad";
        // A .jad URL is not loaded as a movie but handed to the host's platformRequest, as tel:
        // is, and both calls return 1.
        assertEquals(1, controller.launchUrl(jad));
        assertEquals(new Integer(1), launch("tel:+123"));
        assertEquals("[" + jad + ", tel:+123]", host.requests.toString());
        try {
            // Any exception counts as refusing the empty URL.
            controller.launchUrl("");
            fail("an empty URL was accepted");
        } catch (Exception expected) {
        }
    }

    @Test
    public void g_landscapeStartsAndTurnsThePointer() throws Exception {
        // stop switches this back after the class; the launch that follows makes the controller
        // show a LandscapeCanvas.
        AppConfig.portrait = false;
        launch(DIR + "hello.swf");
        waitFor("the landscape canvas", () -> canvas() instanceof LandscapeCanvas);
        waitForMovie(DIR + "hello.swf");
        Player.instance().focusManager = new FocusManager() {
            public boolean handlePointer(int x, int y, boolean down) {
                calls.addElement(x + "," + y);
                // Returning false leaves the pointer event unhandled once it is recorded.
                return false;
            }
        };
        calls.removeAllElements();
        canvas().pointerPressed(10, 20);
        waitFor("the pointer", () -> calls.size() == 1);
        // The pointer is turned into movie coordinates: x becomes the old y, and y becomes
        // canvasWidth minus 1 minus the old x. With canvasWidth 320, the press at 10,20 arrives as
        // 20,309.
        assertEquals("20," + (canvas().canvasWidth - 11), calls.elementAt(0));
    }

    @Test
    public void h_exitEndsTheMidlet() {
        // exit reaches notifyDestroyed before the call returns; Host only sets its flag there, so
        // the MIDlet keeps running.
        launcher().callFunction("exit", null);
        assertTrue(host.destroyed);
    }
}
