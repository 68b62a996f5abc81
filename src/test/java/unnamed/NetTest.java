/*
 * Runs XML loading, XMLSocket, HttpFetcher and MultipartWriter against servers bound to 127.0.0.1.
 * Each test gets a fresh Player and an HttpServer on a free port. serve registers handlers that
 * answer with a fixed status, headers and body and write what each request carried into seen,
 * which the asserts read afterwards. Script callbacks are XmlTest.Fn objects set as members, whose
 * results the tests take through await. parseFormData is a separate, strict reader of multipart
 * bodies used to check what MultipartWriter produced.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.XmlTest.a;
import static unnamed.XmlTest.get;
import static unnamed.XmlTest.xml;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * XML load/sendAndLoad, XMLSocket, HttpFetcher and MultipartWriter against servers on 127.0.0.1.
 */
public class NetTest {
    /**
     * Single-byte charset used both for fixture bodies and for recording request bodies, so each
     * byte maps to one char and back.
     */
    private static final String L1 = "ISO-8859-1";
    /**
     * Written from the server's handler threads and read by the test thread, hence a concurrent
     * map; keys are request paths, plus "path cookie" for the Cookie header.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<String, String>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        Player.reset();
        // Set for every test and reset to 0 in stopServer, together with the user agent.
        Player.movieInfo.version = 8;
        AppConfig.userAgent = "NetTest";
        // Port 0 picks a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        Player.movieInfo.version = 0;
        AppConfig.userAgent = null;
    }

    /** Answers path with code, optional Location / Set-Cookie and body; records what came in. */
    private void serve(final String path, final int code, final String location, final String cookie, final byte[] body) {
        server.createContext(path, ex -> {
            byte[] in = readAll(ex.getRequestBody());
            // Records method, Content-Type and body as one string; a missing header prints as
            // null, so a plain GET is recorded as "GET null " with a trailing space for the empty
            // body.
            seen.put(path, ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + new String(in, L1));
            // String.valueOf turns an absent Cookie header into "null", which the redirect test
            // compares against.
            seen.put(path + " cookie", String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
            if (location != null) ex.getResponseHeaders().add("Location", location);
            if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
            // A null body is sent with length -1, which HttpServer takes as no response body.
            ex.sendResponseHeaders(code, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1; the stream is left open.
        for (int b; (b = in.read()) >= 0;) out.write(b);
        return out.toByteArray();
    }

    @Test
    public void loadDecodesByDeclarationAndByteOrderMark() throws Exception {
        String latin = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>\u00e9</a>";
        serve("/latin", 200, null, null, latin.getBytes(L1));
        // The UTF-16LE bytes begin with a byte order mark and carry no declaration, so only the
        // mark tells the loader how to decode them.
        byte[] utf16 = "\ufeff<a>\u00e9</a>".getBytes("UTF-16LE");
        serve("/bom", 200, null, null, utf16);

        ScriptObject doc = xml();
        XmlTest.Fn onData = new XmlTest.Fn();
        doc.setMember("onData", onData, 0);
        doc.callMethod("load", a(base + "/latin"));
        // onData receives the decoded text unchanged, declaration included, so é must survive
        // decoding as ISO-8859-1.
        assertEquals(latin, onData.await());
        assertEquals(Boolean.TRUE, get(doc, "loaded"));
        assertEquals("GET null ", seen.get("/latin"));

        XmlTest.Fn onBomData = new XmlTest.Fn();
        doc.setMember("onData", onBomData, 0);
        doc.callMethod("load", a(base + "/bom"));
        // The mark is dropped from the text handed to onData.
        assertEquals("<a>\u00e9</a>", onBomData.await());
    }

    @Test
    public void loadOfA404FiresOnLoadFalse() throws Exception {
        serve("/gone", 404, null, null, "<x/>".getBytes(L1));
        ScriptObject doc = xml("<old/>");
        XmlTest.Fn onLoad = new XmlTest.Fn();
        doc.setMember("onLoad", onLoad, 0);
        doc.callMethod("load", a(base + "/gone"));
        // A 404 reports onLoad(false) yet sets loaded to TRUE, and the document keeps its old
        // content instead of parsing the error body.
        assertEquals(Boolean.FALSE, onLoad.await());
        assertEquals(Boolean.TRUE, get(doc, "loaded"));
        assertEquals("<old/>", doc.toString());

        server.stop(0); // a request that fails also ends in onLoad(false)
        XmlTest.Fn onFailedLoad = new XmlTest.Fn();
        doc.setMember("onLoad", onFailedLoad, 0);
        doc.callMethod("load", a(base + "/gone"));
        assertEquals(Boolean.FALSE, onFailedLoad.await());
    }

    @Test
    public void sendAndLoadPostsTheDocumentAndFillsTheTarget() throws Exception { // built-in onData parses
        serve("/post", 200, null, null, "<ok/>".getBytes(L1));
        ScriptObject doc = xml("<q>1</q>");
        doc.setMember("contentType", "text/xml", 0);
        ScriptObject target = xml("<old/>");
        XmlTest.Fn onLoad = new XmlTest.Fn();
        target.setMember("onLoad", onLoad, 0);
        doc.callMethod("sendAndLoad", a(base + "/post", target));
        assertEquals(Boolean.TRUE, onLoad.await());
        // The post carries the document's text as its body, with the contentType member sent as
        // the header.
        assertEquals("POST text/xml <q>1</q>", seen.get("/post"));
        assertEquals("<ok/>", target.toString());

        XmlTest.Fn onOwnLoad = new XmlTest.Fn(); // the document may be its own target
        doc.setMember("onLoad", onOwnLoad, 0);
        // With doc as its own target, the response replaces its content after the post body has
        // been taken from it.
        doc.callMethod("sendAndLoad", a(base + "/post", doc));
        assertEquals(Boolean.TRUE, onOwnLoad.await());
        assertEquals("<ok/>", doc.toString());
    }

    @Test
    public void xmlSocketSendsAndReceivesZeroTerminatedMessages() throws Exception {
        // Backlog 1 and a five-second accept timeout keep the peer thread from waiting forever if
        // no connect comes.
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        listener.setSoTimeout(5000);
        Thread peer = new Thread(() -> {
            try (Socket s = listener.accept()) {
                s.setSoTimeout(5000);
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                int b;
                while ((b = s.getInputStream().read()) > 0) got.write(b);
                // The loop stops at the first zero byte or at end of stream. Only a terminator
                // adds the literal backslash-zero, so "<hello/>\0" shows that send ends the
                // message with a zero byte.
                seen.put("socket", got.toString(L1) + (b == 0 ? "\\0" : " EOF"));
                // Replies with a UTF-8 message ended by a zero byte; leaving the try block then
                // closes the socket, which the script sees as onClose.
                s.getOutputStream().write("<m>h\u00e9</m>\0".getBytes("UTF-8"));
            } catch (IOException e) {
                seen.put("socket", e.toString());
            }
        });
        peer.start();
        ScriptObject sock = (ScriptObject) Player.instance().globalScope.callMethod("XMLSocket", Arguments.EMPTY);
        XmlTest.Fn onConnect = new XmlTest.Fn() {
            public Object invoke(ScriptObject self, Arguments args) {
                // send runs inside onConnect, so the message goes out only once the connection is
                // open.
                self.callMethod("send", a("<hello/>"));
                return super.invoke(self, args);
            }
        };
        XmlTest.Fn onXml = new XmlTest.Fn();
        XmlTest.Fn onClose = new XmlTest.Fn();
        sock.setMember("onConnect", onConnect, 0);
        sock.setMember("onXML", onXml, 0);
        sock.setMember("onClose", onClose, 0);
        assertEquals(Boolean.TRUE, sock.callMethod("connect", a("127.0.0.1", new Integer(listener.getLocalPort()))));
        assertEquals(Boolean.TRUE, onConnect.await());
        // onXML gets the parsed message; its string form shows é decoded from UTF-8.
        assertEquals("<m>h\u00e9</m>", Values.toStringValue(onXml.await()));
        onClose.await();
        // Waits for the peer to record what it read before seen is checked.
        peer.join(5000);
        listener.close();
        assertEquals("<hello/>\\0", seen.get("socket"));
    }

    @Test
    public void xmlSocketToAClosedPortReportsOnConnectFalse() throws Exception {
        // Binding to port 0 and closing at once yields a port that was just freed, so nothing
        // should be listening when connect tries it.
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = probe.getLocalPort();
        probe.close();
        ScriptObject sock = (ScriptObject) Player.instance().globalScope.callMethod("XMLSocket", Arguments.EMPTY);
        XmlTest.Fn onConnect = new XmlTest.Fn();
        sock.setMember("onConnect", onConnect, 0);
        sock.callMethod("connect", a("127.0.0.1", new Integer(port)));
        assertEquals(Boolean.FALSE, onConnect.await());
    }

    @Test
    public void httpFetcherFollowsRedirectsWithTheSessionCookieForOneHop() throws Exception {
        // Five hops using 301, 302, 303 and 307, alternating absolute and path-only Location
        // values, so both forms must resolve against the server. Only /h1 sets a cookie.
        serve("/h1", 301, base + "/h2", "JSESSIONID=abc; Path=/", null);
        serve("/h2", 302, "/h3", null, null);
        serve("/h3", 303, base + "/h4", null, null);
        serve("/h4", 307, "/h5", null, null);
        serve("/h5", 200, null, null, "done".getBytes(L1));
        HttpConnection c = HttpFetcher.open(base + "/h1");
        assertEquals(200, c.getResponseCode());
        assertEquals("done", new String(readAll(c.openInputStream()), L1));
        c.close();
        // The cookie from /h1 goes out on the next request only: /h2 gets JSESSIONID=abc without
        // its Path attribute, and /h3 gets none.
        assertEquals("null", seen.get("/h1 cookie"));
        assertEquals("JSESSIONID=abc", seen.get("/h2 cookie"));
        assertEquals("null", seen.get("/h3 cookie"));
        // The last hop is still a GET with an empty body.
        assertEquals("GET null ", seen.get("/h5"));
    }

    @Test
    public void multipartBodyIsAcceptedByAFormDataParser() throws Exception {
        server.createContext("/upload", ex -> {
            String parts = parseFormData(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
            seen.put("/upload", parts);
            // Answers 400 when parseFormData reports a problem, so a bad body also shows in the
            // response code.
            ex.sendResponseHeaders(parts.startsWith("bad") ? 400 : 200, -1);
            ex.close();
        });
        HttpConnection c = (HttpConnection) Connector.open(base + "/upload");
        c.setRequestMethod(HttpConnection.POST);
        // The Content-Type, with its boundary, comes from MultipartWriter, so the parser looks for
        // the same boundary the writer uses.
        c.setRequestProperty("Content-Type", MultipartWriter.contentType());
        MultipartWriter w = new MultipartWriter(c.openOutputStream());
        w.writeFilePart("f", "text/plain", "a.txt");
        w.write("hi\r\n".getBytes(L1));
        // This part has no content type, so only its disposition line is recorded.
        w.writeFilePart("g", null, "b.bin");
        w.write(new byte[] {0, 1});
        w.close();
        assertEquals(200, c.getResponseCode());
        // Each part is recorded as its header lines joined by "|", then "=" and its raw data, then
        // ";". The bytes 0 and 1 of the second part must arrive unchanged.
        assertEquals("form-data; name=\"f\"; filename=\"a.txt\"|Content-Type: text/plain=hi\r\n;"
                + "form-data; name=\"g\"; filename=\"b.bin\"=\0\1;", seen.get("/upload"));
    }

    /** multipart/form-data (RFC 7578): boundary from the header, CRLF framing, closing delimiter. */
    static String parseFormData(String contentType, byte[] body) throws UnsupportedEncodingException {
        // The delimiter is CRLF, two dashes and the boundary. Putting a CRLF in front of the body
        // lets the first boundary line match the same delimiter as the others.
        String delimiter = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = "\r\n" + new String(body, L1);
        // The body must end with the delimiter, two dashes and CRLF; anything after the closing
        // delimiter gives "bad framing".
        if (!contentType.startsWith("multipart/form-data;") || !text.endsWith(delimiter + "--\r\n")) return "bad framing";
        // Cuts off the closing delimiter and its four trailing characters, then splits on the
        // quoted delimiter with limit -1 so an empty last part is kept. parts[0] is whatever came
        // before the first boundary.
        String[] parts = text.substring(0, text.length() - delimiter.length() - 4).split(Pattern.quote(delimiter), -1);
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < parts.length; i++) {
            int end = parts[i].indexOf("\r\n\r\n");
            // Each part must start with CRLF and a Content-Disposition header, and its headers
            // must end with a blank line. Offset 23 skips CRLF plus "Content-Disposition: ". The
            // CRLF before each delimiter belongs to the delimiter, so data keeps its own CRLF: the
            // first part here yields form-data; name="f"; filename="a.txt"|Content-Type:
            // text/plain=hi, then CRLF and ";".
            if (!parts[i].startsWith("\r\nContent-Disposition: ") || end < 0) return "bad part " + parts[i];
            out.append(parts[i].substring(23, end).replace("\r\n", "|")).append('=').append(parts[i].substring(end + 4)).append(';');
        }
        // The preamble must be empty and at least one part present; every failure result starts
        // with "bad".
        return parts.length > 1 && parts[0].isEmpty() ? out.toString() : "bad preamble";
    }
}
