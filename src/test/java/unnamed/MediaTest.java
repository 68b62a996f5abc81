package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.cldc.file.FileSystem;

import com.sun.net.httpserver.HttpServer;

/**
 * Listing pim:// folders in batches and playing videos on the canvas, on MicroEmulator's file
 * system (root "c" in a folder made for the run) and its headless device.
 */
public class MediaTest {
    /**
     * Temp folder that acts as the file system root; removeFiles deletes it recursively after the
     * class.
     */
    private static File root;
    private static VideoCanvas canvas;
    /**
     * Filled by script callbacks, which may run on other threads, and drained by batch and expect;
     * a blocking queue lets the test wait with a timeout instead of sleeping. Each test instance
     * gets its own queue.
     */
    private final BlockingQueue events = new LinkedBlockingQueue();

    @BeforeClass
    public static void setUpDevice() throws Exception {
        // The nanoTime suffix keeps separate runs in separate folders, so a tree left by an
        // earlier run cannot add items to the listings.
        root = new File(System.getProperty("java.io.tmpdir"), "mediatest" + System.nanoTime());
        HashMap fs = new HashMap();
        fs.put("fsRoot", root.getAbsolutePath());
        new FileSystem().registerImplementation(fs);
        // Headless keeps its emulator in a private field, read reflectively so initParams can set
        // up the default device without a window.
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        ((Common) emulator.get(new Headless())).initParams(new ArrayList(), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), org.microemu.device.j2se.J2SEDevice.class);
        System.setProperty("fileconn.dir.photos", "file:///c/photos/");
        System.setProperty("fileconn.dir.videos", "file:///c/videos/");
        // Applications are looked up under c/apps, where applicationsAreFoundByTheirManifest
        // writes its manifest.
        AppConfig.rootPath = "file:///c/apps/";
        // The files mix upper- and lower-case extensions, a non-image file and two levels of
        // subfolders, so the listing test can check which files the walk yields and in which
        // batch.
        write("photos/a.png", 10);
        write("photos/b.JPG", 10);
        write("photos/notes.txt", 10);
        write("photos/sub/c.jpg", 10);
        write("photos/sub/d.gif", 10);
        write("photos/sub/deeper/e.png", 10);
        write("videos/clip.3gp", 800000);
        // Player.reset runs before the canvas is built, so listing and display tests share a fresh
        // Player.instance().
        Player.reset();
        canvas = new VideoCanvas(null, null);
    }

    @After
    public void portrait() {
        // landscapeTurnsTheVideo sets portrait to false; restoring it after every test keeps the
        // other tests on the portrait layout.
        AppConfig.portrait = true;
    }

    @AfterClass
    public static void removeFiles() {
        delete(root);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // listFiles returns null for a plain file, which ends the recursion; children go first
        // because File.delete fails on a folder that still has entries.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    private static void write(String path, int size) throws Exception {
        // Paths are relative to the "c" folder under root; mkdirs creates missing parents, and the
        // file holds size zero bytes.
        File f = new File(root, "c/" + path);
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
    }

    private static Arguments args(Object value) {
        return new Arguments(new Object[] {value}, 1);
    }

    /** A listing as Resource.list(url) gives it to script, with this test listening. */
    private ScriptObject list(String url) {
        // Calls the resource library the way script would and takes the listing object it returns;
        // the listener added next turns every event into one queue entry.
        ScriptObject listing = (ScriptObject) new ResourceLibrary(new ScriptObjectHandle(Player.instance().globalScope))
                .invoke(0, args(url));
        listing.callMethod("addListener", args(new ScriptObject() {
            public void fireEvent(String name, Arguments a) {
                // An event with no arguments is queued as the string "none", which batch turns
                // into an empty set; otherwise only the first argument is queued.
                events.add(a.count == 0 ? (Object) "none" : a.get(0));
            }
        }));
        return listing;
    }

    private Set batch() throws InterruptedException {
        // Fails the test if no event arrives within five seconds.
        Object items = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("onItems", items);
        Set names = new HashSet();
        // A batch may arrive as an IndexedList of items or as a single item, and each item adds
        // its url member. Anything else, such as "none", yields an empty set. For example, a list
        // holding the a.png and b.JPG items gives a set of their two pim URLs.
        if (items instanceof IndexedList) {
            for (int i = 0; i < ((IndexedList) items).size; i++) {
                names.add(((ScriptObject) ((IndexedList) items).getItem(i)).getMember("url"));
            }
        } else if (items instanceof ScriptObject) {
            names.add(((ScriptObject) items).getMember("url"));
        }
        return names;
    }

    @Test
    public void picturesOfTheTreeComeNAtATime() throws Exception {
        ScriptObject scanner = list("pim://DEVICE/IMAGE/");
        // The walk stops at its first item (PimItemFactory asks Player.instance()) while this holds
        // Player's lock, so it is still running at the second getFirst.
        synchronized (Player.class) {
            // Both calls ask for batches of 2: the first starts the walk and returns TRUE, the
            // second is refused with FALSE.
            assertEquals(Boolean.TRUE, scanner.callMethod("getFirst", args(new Integer(2))));
            assertEquals(Boolean.FALSE, scanner.callMethod("getFirst", args(new Integer(2))));
        }
        // Once the lock is released the walk delivers its first batch, which holds exactly a.png
        // and b.JPG.
        Set first = batch();
        assertEquals(2, first.size());
        assertTrue(first.contains("pim://DEVICE/IMAGE/a.png") && first.contains("pim://DEVICE/IMAGE/b.JPG"));
        assertEquals(Boolean.TRUE, scanner.callMethod("getNext", args(new Integer(2))));
        Set second = batch();
        // The next batch comes from inside sub and sub/deeper.
        assertTrue(second.contains("pim://DEVICE/IMAGE/sub/c.jpg") && second.contains("pim://DEVICE/IMAGE/sub/deeper/e.png"));
        assertEquals(Boolean.TRUE, scanner.callMethod("getNext", args(new Integer(2))));
        // After the tree is used up, getNext still returns TRUE but delivers an empty batch; only
        // the getNext after that returns FALSE.
        assertTrue(batch().isEmpty());
        assertEquals(Boolean.FALSE, scanner.callMethod("getNext", args(new Integer(2))));
    }

    @Test
    public void applicationsAreFoundByTheirManifest() throws Exception {
        // Size 0 only creates the folders and an empty file, which the next lines overwrite with
        // the manifest text.
        write("apps/acme/game/manifest.mbd", 0);
        OutputStream out = new FileOutputStream(new File(root, "c/apps/acme/game/manifest.mbd"));
        out.write("<mbd version=\"1.0\"><vendorId>acme</vendorId><appId>game</appId></mbd>".getBytes("ISO-8859-1"));
        out.close();
        write("apps/acme/game/game.swf", 10);
        // The application is expected to be found through its manifest and reported as an
        // AppInstaller carrying the manifest's vendorId.
        list("pim://DEVICE/APPLICATION/").callMethod("getFirst", args(new Integer(5)));
        Object item = events.poll(5, TimeUnit.SECONDS);
        assertTrue(item instanceof AppInstaller);
        assertEquals("acme", ((ScriptObject) item).getMember("vendorId"));
        assertEquals("APPLICATION", ((ScriptObject) item).getMember("type"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void romHoldsNoMedia() {
        // A ROM store is refused with IllegalArgumentException when the connection is created.
        PimConnectionFactory.getInstance().createConnection("pim://ROM/IMAGE/");
    }

    /** The Display library of a session whose root object records onVideoEvent(code). */
    private DisplayLibrary display() {
        // Builds a root object whose onVideoEvent handler queues the code it gets, wires it in as
        // the session root, and hands the DisplayLibrary the shared canvas from setUpDevice.
        ScriptObject movieRoot = new ScriptObject(Player.instance().objectPrototype);
        movieRoot.setValue("onVideoEvent", new ScriptObject() {
            public Object invoke(ScriptObject thisObj, Arguments a) {
                events.add(a.get(0));
                return Values.UNDEFINED;
            }
        });
        ScriptEnvironment session = new ScriptEnvironment();
        session.root = new ScriptObjectHandle(movieRoot);
        return new DisplayLibrary(session.root, session, canvas);
    }

    private static Manager.DevicePlayer device(DisplayLibrary display) throws Exception {
        // video is private in DisplayLibrary; reading it lets the test inspect the device player
        // behind the VideoPlayer, which is null once the video is closed.
        Field video = DisplayLibrary.class.getDeclaredField("video");
        video.setAccessible(true);
        return (Manager.DevicePlayer) VideoPlayer.getPlayer((VideoPlayer) video.get(display));
    }

    private static Arguments args(Object a, Object b) {
        return new Arguments(new Object[] {a, b}, 2);
    }

    private static Integer i(int value) {
        return new Integer(value);
    }

    private void expect(int code) throws InterruptedException {
        // Compares against a boxed Integer, so both a timeout (null) and a different code fail the
        // assertion.
        assertEquals(i(code), events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void videoPlaysPausesResumesAndCloses() throws Exception {
        DisplayLibrary display = display();
        // These two calls each take a pair of numbers. The asserts below expect display x 10 and
        // display height 50: the first value of the first pair and the second value of the second.
        display.invoke(5, args(i(10), i(20)));
        display.invoke(6, args(i(100), i(50)));
        assertEquals(Boolean.TRUE, display.invoke(0, args("pim://DEVICE/VIDEO/clip.3gp")));
        expect(2);
        Manager.DevicePlayer device = device(display);
        assertEquals(10, device.getDisplayX());
        assertEquals(50, device.getDisplayHeight());
        // FALSE here hides the device player, and the call after it sets the VolumeControl level
        // to 30.
        display.invoke(7, args(Boolean.FALSE));
        assertFalse(device.isVisible());
        display.invoke(8, args(i(30)));
        assertEquals(30, ((VolumeControl) device).getLevel());
        // Lets play time pass, so the position saved when playback stops is above zero.
        Thread.sleep(30);
        assertEquals(Boolean.TRUE, display.invoke(2, Arguments.EMPTY));
        expect(9);
        long saved = device.getMediaTime();
        assertTrue(saved > 0);
        // Rewinds the device directly; resuming must then restore the saved position, in
        // microseconds, so 30 ms is 30000.
        device.setMediaTime(0);
        assertEquals(Boolean.TRUE, display.invoke(1, Arguments.EMPTY));
        expect(2);
        // back at least at the 30 ms it played (its position was saved just before it stopped)
        assertTrue(device.getMediaTime() >= 30000);
        // This call leaves the device PREFETCHED without closing it; the next call closes it,
        // reports code 6 and drops the player.
        assertEquals(Boolean.TRUE, display.invoke(3, Arguments.EMPTY));
        assertEquals(Manager.DevicePlayer.PREFETCHED, device.getState());
        assertEquals(Boolean.TRUE, display.invoke(4, Arguments.EMPTY));
        expect(6);
        assertEquals(Manager.DevicePlayer.CLOSED, device.getState());
        assertNull(device(display));
    }

    @Test
    public void missingVideoIsAnOpenFailure() throws Exception {
        assertEquals(Boolean.TRUE, display().invoke(0, args("pim://DEVICE/VIDEO/none.3gp")));
        expect(1);
        // A tel: URL is refused straight away with FALSE.
        assertEquals(Boolean.FALSE, display().invoke(0, args("tel:+123")));
    }

    @Test
    public void landscapeTurnsTheVideo() throws Exception {
        // The @After method puts portrait back even if an assertion here fails.
        AppConfig.portrait = false;
        DisplayLibrary display = display();
        display.invoke(9, args(i(90)));
        display.invoke(5, args(i(10), i(20)));
        display.invoke(6, args(i(100), i(50)));
        display.invoke(0, args("pim://DEVICE/VIDEO/clip.3gp"));
        expect(2);
        Manager.DevicePlayer device = device(display);
        // The mode packs 1 in the low four bits and 3 shifted up by four, 49 in all.
        assertEquals(1 | 3 << 4, device.getDisplayMode());
        // In landscape, x is counted from the right edge: canvas width minus 20 minus 50, so a
        // canvas 240 wide would give 170. The display height takes 100, the first value of the
        // size pair.
        assertEquals(canvas.getWidth() - 20 - 50, device.getDisplayX());
        assertEquals(100, device.getDisplayHeight());
        // Closes the video so its device player does not outlive the test.
        display.invoke(4, Arguments.EMPTY);
    }

    @Test
    public void httpVideoPlaysTheControlUrlOfItsSdp() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress for the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        server.createContext("/clip.sdp", exchange -> {
            // A request with a query string blocks until the test releases answer, so the video
            // can be closed while the SDP reply is pending; a request without one is answered at
            // once.
            if (exchange.getRequestURI().getQuery() != null) {
                asked.countDown();
                try {
                    answer.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
            // The SDP names an rtsp control URL and one video and one audio stream.
            byte[] sdp = "v=0\r\na=control:rtsp://127.0.0.1/clip\r\nm=video 0 RTP/AVP 96\r\nm=audio 0 RTP/AVP 97\r\n".getBytes();
            exchange.sendResponseHeaders(200, sdp.length);
            exchange.getResponseBody().write(sdp);
            exchange.close();
        });
        server.start();
        try {
            DisplayLibrary display = display();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.sdp";
            assertEquals(Boolean.TRUE, display.invoke(0, args(url)));
            // 12: a stream started, which only the rtsp control URL gives (http has no player).
            expect(12);
            display.invoke(4, Arguments.EMPTY);
            expect(6);
            // closed while its SDP is still on the way: the stream is not kept, nor started
            assertEquals(Boolean.TRUE, display.invoke(0, args(url + "?late")));
            // Waits until the late request has reached the server, so the close really happens
            // while the reply is still outstanding.
            assertTrue(asked.await(5, TimeUnit.SECONDS));
            display.invoke(4, Arguments.EMPTY);
            // Only now is the blocked reply sent; no event may follow within a second, and no
            // device player may be left.
            answer.countDown();
            assertNull(events.poll(1, TimeUnit.SECONDS));
            assertNull(device(display));
        } finally {
            // Stops the server even when an assertion fails, freeing its port and handler thread.
            server.stop(0);
        }
    }
}
