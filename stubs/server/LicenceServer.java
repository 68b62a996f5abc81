/*
 * STAND-IN for the content licence server that TrustDialog asks (DESIGN 2). It always refuses:
 * every request part (get-certificate, val-player, url-player) gets a non-zero status and an
 * error text, in the answer format ResponseHandler reads. It is no part of the player.
 *
 * Run:  java -cp target/classes server.LicenceServer [port] [swf-in mbs-out]
 * It listens on the host named by -Dlicence.host (default 127.0.0.1), port 0 = any free port,
 * prints its URL, and stops by itself after 5 idle minutes. Given a SWF and an output path it
 * also writes a protected test movie (container "MBS ", editor 1, service 1) naming its URL.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public final class LicenceServer implements HttpHandler {
    public static final String REFUSAL = "The licence server refuses this request.";

    private final HttpServer http;
    private volatile long lastUse = System.currentTimeMillis();
    private final Thread idleStop;

    public LicenceServer(String host, int port, final long idleMillis) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this);
        http.start();
        idleStop = new Thread() {
            public void run() {
                try {
                    while (System.currentTimeMillis() - lastUse < idleMillis) {
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    // stop at once
                }
                http.stop(0);
            }
        };
        idleStop.setDaemon(true);
        idleStop.start();
    }

    /** The URL a protected movie names: http://host:port/drm */
    public String getUrl() {
        InetSocketAddress a = http.getAddress();
        return "http://" + a.getHostString() + ":" + a.getPort() + "/drm";
    }

    public void stop() {
        idleStop.interrupt();
    }

    public void handle(HttpExchange exchange) throws IOException {
        lastUse = System.currentTimeMillis();
        String query = exchange.getRequestURI().getRawQuery();
        String request = "";
        if (query != null && query.startsWith("Request=")) {
            request = URLDecoder.decode(query.substring(8), "UTF-8");
        }
        StringBuilder answer = new StringBuilder("<drm-response>");
        String[] parts = { "get-certificate", "val-player", "url-player" };
        for (String part : parts) {
            if (request.contains("<" + part + ">")) {
                answer.append('<').append(part).append(" status=\"1\"><error key=\"refused\">")
                        .append(REFUSAL).append("</error></").append(part).append('>');
            }
        }
        answer.append("</drm-response>");
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Wraps a movie in the content container: little-endian words, a zero signature block,
     * key index 1, the given editor and service ids, empty id strings, no encryption, and the
     * server URL.
     */
    public static byte[] wrap(byte[] movie, int editorId, int serviceId, int minVersion, String serverUrl) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, 0x2053424D);
        writeInt(out, 0x10001);
        out.write(new byte[256]);
        writeInt(out, 1);
        writeInt(out, editorId);
        writeInt(out, serviceId);
        writeInt(out, 0);
        writeInt(out, 0);
        writeInt(out, 0);
        out.write(0);
        writeInt(out, minVersion);
        byte[] url = serverUrl == null ? new byte[0] : serverUrl.getBytes("ISO-8859-1");
        writeInt(out, url.length);
        out.write(url);
        writeInt(out, movie.length);
        out.write(movie);
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        LicenceServer server = new LicenceServer(System.getProperty("licence.host", "127.0.0.1"), port, 5 * 60 * 1000L);
        System.out.println("licence server stand-in at " + server.getUrl());
        if (args.length > 2) {
            RandomAccessFile in = new RandomAccessFile(args[1], "r");
            byte[] movie = new byte[(int) in.length()];
            in.readFully(movie);
            in.close();
            FileOutputStream out = new FileOutputStream(new File(args[2]));
            out.write(wrap(movie, 1, 1, 0, server.getUrl()));
            out.close();
            System.out.println("protected movie written to " + args[2]);
        }
    }
}
