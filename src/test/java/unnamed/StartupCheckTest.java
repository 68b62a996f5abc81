/*
 * Checks what happens at start-up, before a movie plays: header facts read from a movie's opening
 * bytes, the content check that blocks, unwraps or refuses data, parsing of licence answers and
 * language labels, and loading of the application settings. Movies are built in memory by movie(),
 * and containers come from LicenceServer.wrap; the protected cases also start a local
 * LicenceServer and talk to it over HTTP. The emulator tests start a headless MicroEmulator with a
 * test MIDlet and replace its host so they control the application properties. Settings changed by
 * a test are restored through settings() so they do not leak into other tests.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.zip.Deflater;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.LicenceServer;

/** Start-up: header facts and the content check (DrmHandler) as PlayerController runs it. */
public class StartupCheckTest {
    /**
     * Used both as the content location and as the key given to each DrmHandler.
     */
    static final String URL = "file:///c/movie.swf";

    /** A 550x400 px, version 8, one-frame movie; 'C' gives its zlib-compressed twin. */
    static byte[] movie(char signature) {
        // A fixed header body; its bytes are not read anywhere else in this file.
        byte[] body = { 0x78, 0x00, 0x05, 0x5F, 0x00, 0x00, 0x0F, (byte) 0xA0, 0x00, 0x00, 0x0C, 0x01, 0x00,
            0x40, 0x00, 0x00, 0x00 };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(signature);
        out.write('W');
        out.write('S');
        out.write(8);
        // The length field counts the 8 header bytes plus the uncompressed body, 8 + 17 = 25, even
        // when the body is compressed.
        int length = 8 + body.length;
        for (int i = 0; i < 4; i++) {
            // Written low byte first; write(int) keeps only the low 8 bits, so 25 becomes 25, 0,
            // 0, 0.
            out.write(length >> (8 * i));
        }
        if (signature == 'C') {
            Deflater d = new Deflater();
            d.setInput(body);
            d.finish();
            byte[] buf = new byte[100];
            // deflate returns how many bytes it wrote, so only that part of the 100-byte buffer is
            // written.
            out.write(buf, 0, d.deflate(buf));
        } else {
            out.write(body, 0, body.length);
        }
        return out.toByteArray();
    }

    @BeforeClass
    public static void settings() {
        AppConfig.rootPath = "file:///c/";
        AppConfig.userAgent = "test";
        System.setProperty("microedition.locale", "en-US");
    }

    static ContentInfo readInfo(byte[] data) {
        ContentInfo info = new ContentInfo();
        // Fails the test at once if the header cannot be read, so callers get only filled-in info.
        assertTrue(EngineFacade.readInfo(new Content(URL, data), info));
        return info;
    }

    @Test
    public void plainHeaderFactsAreRead() {
        ContentInfo info = readInfo(movie('F'));
        assertEquals(8, info.version);
        assertEquals(550, info.width);
        assertEquals(400, info.height);
        assertEquals(1, info.frameCount);
        // Bytes with no known signature make readInfo return false.
        assertFalse(EngineFacade.readInfo(new Content(URL, "neither SWF nor MBS".getBytes()), new ContentInfo()));
    }

    @Test
    public void plainSwfIsRefusedWithError17() {
        DrmHandler drm = new DrmHandler(URL);
        drm.loadData(movie('F'));
        // A bare movie with no container is blocked, with error 17 and that entry's text at the
        // end of the message.
        assertTrue(drm.isBlocked());
        assertEquals(17, drm.errorCode);
        ErrorTable texts = new ErrorTable();
        assertTrue(drm.getError(texts).endsWith(texts.getString(17)));
    }

    @Test
    public void unprotectedContainerIsUnwrappedInPlace() throws Exception {
        byte[] swf = movie('F');
        // Zeros in the three numeric fields make a container that needs no licence check.
        byte[] data = LicenceServer.wrap(swf, 0, 0, 0, "http://localhost/drm");
        DrmHandler drm = new DrmHandler(URL);
        drm.loadData(data);
        assertFalse(drm.isBlocked());
        assertTrue(drm.isLoaded());
        assertTrue(drm.isReady());
        // After loading, the data length is the inner movie's length, not the container's.
        assertEquals(swf.length, drm.dataLength);
        // The header is read again from the same array passed to loadData and still gives the
        // movie's width.
        assertEquals(550, readInfo(data).width);
    }

    @Test
    public void availableIsPassedThrough() throws Exception {
        LittleEndianInputStream in = new LittleEndianInputStream(new ByteArrayInputStream(new byte[10]));
        // Reading the int uses 4 of the 10 bytes, so available reports the remaining 6.
        in.readInt();
        assertEquals(6, in.available());
    }

    @Test
    public void labelTextInSeveralChunksIsStoredWhole() throws Exception {
        ErrorTable texts = new ErrorTable();
        String xml = "<DRMLanguage><label id=\"1\"> Fine &amp; done </label></DRMLanguage>";
        javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser()
            .parse(new ByteArrayInputStream(xml.getBytes()), new LanguageHandler(texts));
        // Label id 1 is stored at index 0, the entity is decoded, and the surrounding spaces are
        // trimmed; SAX may deliver such text in several character calls.
        assertEquals("Fine & done", texts.getString(0));
    }

    @Test
    public void incompleteJadStillLoadsTheOptionalSettings() throws Exception {
        // Starts a headless emulator so the test MIDlet exists for AppConfig.load.
        Headless.main(new String[] {"--usesystemclassloader", PlayerShellTest.TestMidlet.class.getName()});
        MIDletBridge.setMicroEmulator(new PlayerShellTest.Host(MIDletBridge.getMicroEmulator()) {
            public String getAppProperty(String key) {
                // Only these two properties exist; every other key reads as null.
                return key.equals("splashFile") ? "/splash.png" : key.equals("orientation") ? "landscape" : null;
            }
        });
        try {
            // Load reports false because required properties are missing, yet the splash file and
            // orientation are still applied.
            assertFalse(AppConfig.load(PlayerShellTest.TestMidlet.instance));
            assertEquals("/splash.png", AppConfig.splashFile);
            assertFalse(AppConfig.portrait);
            assertEquals(-1, AppConfig.keyCodes[2]); // Left takes Up's code
        } finally {
            // Restores the default orientation and the settings from settings(), since AppConfig
            // is static and shared by the other tests.
            AppConfig.portrait = true;
            settings();
        }
    }

    @Test
    public void protectedContentIsBlockedAndTheServerRefuses() throws Exception {
        LicenceServer server = new LicenceServer("127.0.0.1", 0, 5000);
        try {
            DrmHandler drm = new DrmHandler(URL);
            // A container whose numeric fields are not zero needs a licence, so it stays blocked
            // with no error code until the server has answered.
            drm.loadData(LicenceServer.wrap(movie('F'), 5, 7, 0, server.getUrl()));
            assertTrue(drm.isBlocked());
            assertFalse(drm.isLoaded());
            assertEquals(0, drm.errorCode);
            // Not settled by a signature, so the check has to go to the server.
            assertFalse(drm.isCheckedBySignature());
            HttpConnection c = HttpFetcher.open(drm.buildCheckRequest());
            InputStream in = c.openInputStream();
            // The server's answer is read whole as UTF-8 and handed to parseResponse.
            drm.parseResponse(new String(StreamUtil.readAll(in, null), "UTF-8"));
            in.close();
            c.close();
            // The error shown is the server's own refusal text, the pending key becomes "refused",
            // and the content stays blocked.
            assertEquals(LicenceServer.REFUSAL, drm.getError(new ErrorTable()));
            assertEquals("refused", drm.pendingKey);
            assertTrue(drm.isBlocked());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreadableAnswerBlocksWithError21() {
        DrmHandler drm = new DrmHandler(URL);
        // An answer that is not the expected response sets error 21 and keeps the content blocked.
        drm.parseResponse("<html>proxy error</html>");
        assertEquals(21, drm.errorCode);
        assertTrue(drm.isBlocked());
    }

    @Test
    public void partWithoutStatusIsRefused() {
        DrmHandler drm = new DrmHandler(URL);
        // A response part without a status is refused: no licence is pending and no licence id is
        // set.
        drm.parseResponse("<drm-response><url-player><url>http://x/p.jad</url></url-player></drm-response>");
        assertFalse(drm.hasPendingLicense());
        assertNull(drm.licenseId);
    }

    static Object ui(Displayable d, String getter) {
        try {
            // The getters are looked up on Displayable and opened with setAccessible before the
            // call.
            Method m = Displayable.class.getDeclaredMethod(getter);
            m.setAccessible(true);
            return m.invoke(d);
        } catch (Exception e) {
            // Any reflection failure gives null, so the wait in press keeps polling instead of
            // throwing.
            return null;
        }
    }

    /** Waits for a screen of the dialog of the given kind and presses its first command. */
    static Displayable press(Display display, Class kind) throws Exception {
        // Waits until the current screen is of the wanted kind and its command listener is the
        // trust dialog, so the press goes to that dialog.
        PlayerShellTest.waitFor(kind.getName(), () -> kind.isInstance(display.getCurrent())
            && ui(display.getCurrent(), "getCommandListener") instanceof TrustDialog);
        Displayable d = display.getCurrent();
        ((TrustDialog) ui(d, "getCommandListener")).commandAction((Command) ((Vector) ui(d, "getCommands")).elementAt(0), d);
        return d;
    }

    @Test
    public void trustDialogGoesThroughTheScreenStackAndEndsInTheRefusal() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", PlayerShellTest.TestMidlet.class.getName()});
        PlayerShellTest.Host host = new PlayerShellTest.Host(MIDletBridge.getMicroEmulator());
        MIDletBridge.setMicroEmulator(host);
        PlayerShellTest.TestMidlet midlet = PlayerShellTest.TestMidlet.instance;
        MidletHolder.start(midlet);
        Display display = Display.getDisplay(midlet);
        LicenceServer server = new LicenceServer("127.0.0.1", 0, 5000);
        DrmHandler drm = new DrmHandler(URL);
        drm.loadData(LicenceServer.wrap(movie('F'), 5, 7, Integer.MAX_VALUE, server.getUrl())); // asks for a newer player
        // The dialog first shows a form; pressing its first command leads to an alert with the
        // server's refusal text.
        new TrustDialog(midlet, new PlayerController(midlet, display), drm).show();
        press(display, DialogForm.class);
        assertEquals(LicenceServer.REFUSAL, ((Alert) press(display, Alert.class)).getString());
        // Pressing the alert's command destroys the MIDlet and clears the holder.
        assertTrue(host.destroyed);
        assertNull(MidletHolder.getInstance());
        server.stop();
    }
}
