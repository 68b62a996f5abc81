/*
 * Exercises the application installer end to end. Each test builds an installer object from a
 * descriptor through StoreLibrary and registers listeners that log events as "name:args". It then
 * calls the installer's methods and checks the events, the state codes and the files under a
 * temporary folder. setUp maps the file connection root to that folder, builds the zip packages in
 * memory and starts a loopback HTTP server for packages, a slow download, missing files and the
 * update document. Events arrive through TaskQueue, so await waits for a logged event and then
 * gives the queue time before the test asserts.
 */
package unnamed;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;
import org.junit.*;

/** Application packages against a local HTTP server; file:// maps to a temp folder. */
public class InstallerTest {
    static File fsRoot;
    static HttpServer server;
    static ExecutorService pool;
    static String base;
    /**
     * These are volatile because server threads read them while tests change them. Their values
     * persist between tests, so each test that depends on them sets them first.
     */
    static volatile String updateVersion = "1.0";
    static volatile String updateFile = "pkg2.mba"; // null: the update info is not found
    static byte[] pkg, pkg2, bad, big;

    @BeforeClass
    public static void setUp() throws Exception {
        fsRoot = Files.createTempDirectory("inst").toFile();
        new File(fsRoot, "c").mkdirs();
        Map<String, String> m = new HashMap<>();
        m.put("fsRoot", fsRoot.getAbsolutePath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(m);
        AppConfig.rootPath = "file:///c/apps/";
        pkg = zip("main.swf", "data/a.txt");
        pkg2 = zip("main.swf", "new.txt");
        // The "../x" entry names a path outside the install folder.
        bad = zip("ok.txt", "../x");
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(o);
        z.putNextEntry(new ZipEntry("main.swf"));
        // 40000 random bytes do not compress, so downloading big is large enough to report
        // progress more than once.
        byte[] r = new byte[40000];
        new Random(1).nextBytes(r);
        z.write(r);
        z.close();
        big = o.toByteArray();
        // Port 0 takes any free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            try {
                if (p.equals("/slow.mba")) {
                    // The response declares 100000 bytes but sends 1000 bytes every 50 ms, about
                    // five seconds in all. This keeps the install downloading long enough for the
                    // cancel test to act.
                    ex.sendResponseHeaders(200, 100000);
                    for (int i = 0; i < 100; i++) {
                        ex.getResponseBody().write(new byte[1000]);
                        ex.getResponseBody().flush();
                        Thread.sleep(50);
                    }
                } else if (p.equals("/none.mba") || updateFile == null && p.equals("/update.mbu")) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    // Any other path, update.mbu included, gets the update document, whose
                    // descriptor points at updateFile with updateVersion. getPath drops the query,
                    // so a URL such as pkg.mba?a=1&b=2 still serves pkg.
                    byte[] b = p.equals("/pkg.mba") ? pkg : p.equals("/pkg2.mba") ? pkg2 : p.equals("/bad.mba") ? bad : p.equals("/big.mba") ? big
                            : ("<mbu version=\"1.0\"><updateType>1</updateType>" + mbd("upd", updateVersion, updateFile) + "</mbu>").getBytes();
                    ex.sendResponseHeaders(200, b.length);
                    ex.getResponseBody().write(b);
                }
            } catch (Exception e) {
                // client went away (cancel) or server stopping
            }
            // The exchange is closed even after a failed write or an interrupted sleep.
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void tearDown() throws Exception {
        server.stop(0);
        pool.shutdownNow();
        // Reverse order deletes children before their folders, because File.delete fails on a
        // folder that is not empty.
        Files.walk(fsRoot.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
    }

    static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(b);
        for (String n : names) {
            z.putNextEntry(new ZipEntry(n));
            z.write(("data of " + n).getBytes());
            z.closeEntry();
        }
        z.close();
        return b.toByteArray();
    }

    /**
     * downloadURL and updateURL both point at the test server; dir() expects the install folder
     * under vendorId and then appId.
     */
    static String mbd(String id, String version, String file) {
        return "<mbd version=\"1.0\"><vendorId>acme</vendorId><appId>" + id + "</appId><version>" + version
                + "</version><installSize>10</installSize><downloadURL>" + base + file + "</downloadURL><updateURL>" + base
                + "update.mbu</updateURL><launchCmd>%INSTALL_DIR%main.swf</launchCmd></mbd>";
    }

    /** Records each event call as "name:arg,arg". */
    static class Rec extends FunctionObject {
        final String name;
        final Vector<String> log;

        Rec(String name, Vector<String> log) {
            super((ScriptObject) null);
            this.name = name;
            this.log = log;
        }

        public Object invoke(ScriptObject thisObj, Arguments a) {
            StringBuilder s = new StringBuilder(name).append(':');
            for (int i = 0; i < a.count; i++) {
                s.append(i > 0 ? "," : "").append(a.get(i));
            }
            log.add(s.toString());
            return Values.UNDEFINED;
        }
    }

    /** Application.create(descriptor) through the Store library, with a listener on the events. */
    static ScriptObject app(String id, String file, Vector<String> log) {
        final String xml = mbd(id, "1.0", file);
        ScriptObject desc = new ScriptObject(Player.instance().objectPrototype);
        // The library receives the descriptor as a script object whose toString yields the XML
        // text.
        desc.setMember("toString", new FunctionObject((ScriptObject) null) {
            public Object invoke(ScriptObject t, Arguments a) {
                return xml;
            }
        }, 0);
        // Function 0 of the Store library is expected to build an AppInstaller from the
        // descriptor.
        Object app = new StoreLibrary(new ScriptObjectHandle(Player.instance().globalScope))
                .invoke(0, new Arguments(new Object[] {desc}, 1));
        assertTrue(app instanceof AppInstaller);
        ScriptObject listener = new ScriptObject();
        for (String e : new String[] {"onInstall", "onUpdate", "onUninstall", "onGetUpdateAvailability"}) {
            listener.setMember(e, new Rec(e, log), 0);
        }
        call((ScriptObject) app, "addListener", listener);
        return (ScriptObject) app;
    }

    static Object call(ScriptObject app, String method, Object... args) {
        return app.callMethod(method, new Arguments(args, args.length));
    }

    /** Waits for the event, then for the queue thread to deliver what it holds. */
    static void await(Vector<String> log, String event) throws Exception {
        // Polls every 10 ms for up to 5 s and fails with the current log if the event never
        // arrives.
        long end = System.currentTimeMillis() + 5000;
        while (!log.contains(event)) {
            assertTrue("no " + event + " in " + log, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        CountDownLatch done = new CountDownLatch(1);
        // done.await's result is ignored, so if the posted task has not run within 2 s the test
        // simply goes on.
        TaskQueue.instance.post(done::countDown);
        done.await(2, TimeUnit.SECONDS);
    }

    static ScriptObject installed(String id, Vector<String> log) throws Exception {
        ScriptObject app = app(id, "pkg.mba", log);
        // An install argument of 0 starts the install, and onInstall:3 marks its end.
        assertEquals(Boolean.TRUE, call(app, "install", 0));
        await(log, "onInstall:3");
        log.clear();
        return app;
    }

    static File dir(String id) {
        return new File(fsRoot, "c/apps/acme/" + id);
    }

    @Test
    public void installDownloadsExtractsAndSaves() throws Exception {
        Vector<String> log = new Vector<>();
        ScriptObject app = app("game", "pkg.mba", log);
        assertEquals(0, call(app, "getState"));
        // An install argument of 5 is refused with false, while 0 is accepted.
        assertEquals(Boolean.FALSE, call(app, "install", 5));
        assertEquals(Boolean.TRUE, call(app, "install", 0));
        await(log, "onInstall:3");
        // Download progress reports received and total bytes; here both equal the whole package
        // size.
        assertTrue(log.toString(), log.contains("onInstall:0," + pkg.length + "," + pkg.length));
        // Extraction reports entry k of 2 for each of the two entries, in order, before the
        // finishing event.
        int first = log.indexOf("onInstall:1,1,2"), second = log.indexOf("onInstall:1,2,2");
        assertTrue(log.toString(), first >= 0 && first < second && second < log.indexOf("onInstall:3"));
        assertTrue(new File(dir("game"), "main.swf").isFile());
        assertTrue(new File(dir("game"), "data/a.txt").isFile());
        assertTrue(new File(dir("game"), "manifest.mbd").isFile());
        // The downloaded archive, kept in Downloads and named vendor plus appId, is removed after
        // extraction.
        assertFalse(new File(fsRoot, "c/apps/Downloads/acmegame.mba").exists());
        // The state goes from 0 before the install to 2 once installed.
        assertEquals(2, call(app, "getState"));
        assertEquals(Boolean.TRUE, call(app, "isValid"));
        assertTrue(((Integer) call(app, "getSize")) > 0);
        assertEquals("1.0", app.getMember("version", true));
    }

    @Test
    public void eventsComeInOrderOnTheQueueThreadUnderTheEngineLock() throws Exception {
        Vector<String> log = new Vector<>();
        ScriptObject app = app("order", "big.mba", log);
        ScriptObject slow = new ScriptObject();
        slow.setMember("onInstall", new Rec("onInstall", log) {
            public Object invoke(ScriptObject t, Arguments a) {
                // Logs a marker if the listener runs without the EngineFacade lock or outside
                // TaskQueue.run, then sleeps 20 ms to slow each delivery.
                if (!Thread.holdsLock(EngineFacade.class) || !Arrays.toString(new Throwable().getStackTrace()).contains("TaskQueue.run"))
                    log.add("off the queue");
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
                return Values.UNDEFINED;
            }
        }, 0);
        call(app, "addListener", slow);
        assertEquals(Boolean.TRUE, call(app, "install", 0));
        await(log, "onInstall:3");
        String s = log.toString();
        // At least two download progress events must arrive before the first extraction event.
        assertTrue(s, s.indexOf("onInstall:0,") < s.lastIndexOf("onInstall:0,") && s.lastIndexOf("onInstall:0,") < s.indexOf("onInstall:1,"));
        assertFalse(s, s.contains("off the queue"));
    }

    @Test
    public void updateAvailabilityAndUpdate() throws Exception {
        Vector<String> log = new Vector<>();
        ScriptObject app = installed("upd", log);
        updateVersion = "1.0";
        assertEquals(Boolean.TRUE, call(app, "getUpdateAvailability"));
        await(log, "onGetUpdateAvailability:3,0");
        updateVersion = "2.0";
        assertEquals(Boolean.TRUE, call(app, "getUpdateAvailability"));
        await(log, "onGetUpdateAvailability:3,1,2.0");
        assertEquals(Boolean.TRUE, call(app, "update"));
        await(log, "onUpdate:3");
        assertTrue(new File(dir("upd"), "new.txt").isFile());
        assertTrue(new String(Files.readAllBytes(new File(dir("upd"), "manifest.mbd").toPath())).contains("<version>2.0</version>"));
        assertEquals("2.0", app.getMember("version", true));
        assertEquals(2, call(app, "getState"));
    }

    @Test
    public void cancelDuringDownloadAndBusyCalls() throws Exception {
        Vector<String> log = new Vector<>();
        ScriptObject app = app("slow", "slow.mba", log);
        assertEquals(Boolean.TRUE, call(app, "install", 0));
        long end = System.currentTimeMillis() + 5000;
        // Waits only for the first event, the start of the download, so the slow download is still
        // running when the calls below are made.
        while (log.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(log.toString(), log.get(0).startsWith("onInstall:0,"));
        assertEquals(1, call(app, "getState"));
        // While busy, install, uninstall and update are refused; cancel succeeds once, and a
        // second cancel is refused.
        assertEquals(Boolean.FALSE, call(app, "install", 0));
        assertEquals(Boolean.FALSE, call(app, "uninstall"));
        assertEquals(Boolean.FALSE, call(app, "update"));
        assertEquals(Boolean.TRUE, call(app, "cancel"));
        assertEquals(Boolean.FALSE, call(app, "cancel"));
        // A cancelled download reports onInstall:2, returns to state 0 and leaves no install
        // folder.
        await(log, "onInstall:2");
        assertEquals(0, call(app, "getState"));
        assertFalse(dir("slow").exists());
    }

    @Test
    public void uninstallRemovesFolder() throws Exception {
        Vector<String> log = new Vector<>();
        ScriptObject app = installed("gone", log);
        assertTrue(dir("gone").isDirectory());
        assertEquals(Boolean.TRUE, call(app, "uninstall"));
        await(log, "onUninstall:3");
        // Uninstall logs exactly one progress event of 100 out of 100, followed by the finishing
        // event.
        assertEquals("[onUninstall:1,100,100, onUninstall:3]", log.toString());
        assertFalse(dir("gone").exists());
        assertEquals(0, call(app, "getState"));
    }

    @Test
    public void entryOutsideFolderIsRefusedAndRolledBack() throws Exception {
        Vector<String> log = new Vector<>();
        ScriptObject app = app("bad", "bad.mba", log);
        assertEquals(Boolean.TRUE, call(app, "install", 0));
        // The escaping entry fails the install with onInstall:4 and rolls it back: the install
        // folder is gone and nothing was written where ../x points.
        await(log, "onInstall:4");
        assertFalse(dir("bad").exists());
        assertFalse(new File(fsRoot, "c/apps/acme/x").exists());
        assertEquals(0, call(app, "getState"));
    }

    @Test
    public void failedUpdateDownloadsKeepTheInstalledVersion() throws Exception {
        Vector<String> log = new Vector<>();
        ScriptObject app = installed("keep", log);
        updateVersion = "2.0";
        try {
            // null makes the update document itself a 404, while none.mba makes the document point
            // at a package that is a 404.
            for (String file : new String[] {null, "none.mba"}) {
                updateFile = file;
                assertEquals(Boolean.TRUE, call(app, "update"));
                await(log, "onUpdate:4");
                log.clear();
                assertEquals(2, call(app, "getState"));
                // After each failed update the app stays installed in state 2 and keeps its url
                // member.
                assertNotNull(app.getMember("url", true));
                assertFalse(new File(dir("keep"), "Manifest.mbu").exists());
            }
        } finally {
            // Restores updateFile so later tests get the normal update document.
            updateFile = "pkg2.mba";
        }
        assertEquals(Boolean.TRUE, call(app, "uninstall"));
        await(log, "onUninstall:3");
    }

    @Test
    public void cancelDuringExtractionLeavesTheObjectUsable() throws Exception {
        Vector<String> log = new Vector<>();
        final ScriptObject app = app("unzip", "pkg.mba", log);
        ScriptObject canceller = new ScriptObject();
        canceller.setMember("onInstall", new Rec("onInstall", log) {
            public Object invoke(ScriptObject t, Arguments a) {
                // Cancels from inside the listener when extraction reports entry 1 of the total,
                // so cancel runs on the queue thread during extraction.
                if (a.get(0).equals(1) && a.get(1).equals(1))
                    log.add("cancel:" + call(app, "cancel"));
                return Values.UNDEFINED;
            }
        }, 0);
        call(app, "addListener", canceller);
        assertEquals(Boolean.TRUE, call(app, "install", 0));
        // A cancel during extraction ends with onInstall:4, unlike the onInstall:2 seen when a
        // download is cancelled.
        await(log, "onInstall:4");
        assertTrue(log.toString(), log.contains("cancel:true"));
        call(app, "removeListener", canceller);
        // Once the cancelling listener is removed, the same object installs normally.
        assertEquals(Boolean.TRUE, call(app, "install", 0));
        await(log, "onInstall:3");
    }

    @Test
    public void ampersandInDescriptorSurvivesInstallAndReload() throws Exception {
        Vector<String> log = new Vector<>();
        // &amp; in the XML stands for &, so the URL fetched contains a=1&b=2, and the server
        // ignores that query.
        assertEquals(Boolean.TRUE, call(app("amp", "pkg.mba?a=1&amp;b=2", log), "install", 0));
        await(log, "onInstall:3");
        // A new object built from the same descriptor reports state 2, so the saved install is
        // recognised when the descriptor is loaded again.
        assertEquals(2, call(app("amp", "pkg.mba?a=1&amp;b=2", log), "getState"));
    }
}
