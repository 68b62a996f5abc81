package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * One transfer on its own thread: a GET (when there is no body) or a POST of the body with its
 * content type. The reply goes into memory (getData()) or a stream; the outcome is reported to a
 * Callback, with progress on the way. Made by Player.openRequest.
 */
public class Request implements Runnable {
    /**
     * Values of mode, chosen by load, send and sendAndLoad.
     */
    private static final int LOAD = 0;
    private static final int SEND = 1;
    private static final int SEND_AND_LOAD = 2;

    private final String url;
    private final String contentType;
    private final byte[] body;
    private final int bodyLength;
    private int mode;
    private OutputStream target;
    private Callback callback;
    private byte[] data;
    /**
     * Set by cancel on another thread and read by the transfer thread.
     */
    private volatile boolean cancelled;
    private Connection connection;
    private InputStream input;

    /**
     * The array is kept, not copied; only its first length bytes are sent.
     */
    public Request(String url, String contentType, byte[] data, int length) {
        this.url = url;
        this.contentType = contentType;
        this.body = data;
        this.bodyLength = length;
    }

    /**
     * Fetches the reply into out, or into memory when out is null.
     */
    public void load(OutputStream out, Callback callback) {
        // Set before start, so the new thread sees it.
        target = out;
        start(LOAD, callback);
    }

    /**
     * Sends the body; the reply is not kept.
     */
    public void send(Callback callback) {
        start(SEND, callback);
    }

    /**
     * Sends the body and keeps the reply in memory.
     */
    public void sendAndLoad(Callback callback) {
        start(SEND_AND_LOAD, callback);
    }

    private void start(int mode, Callback callback) {
        this.mode = mode;
        this.callback = callback;
        // Each call starts a new thread and overwrites mode and callback.
        new Thread(this).start();
    }

    /**
     * The reply read into memory, or null.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Stops the transfer; its callback is not called any more.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Synchronized with setConnection and the storing of input, so a close on another thread sees
     * what the transfer stored. Close failures are ignored, and the fields are nulled so a second
     * close does nothing.
     */
    public synchronized void close() {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
        input = null;
        connection = null;
    }

    public void run() {
        Throwable failure = null;
        try {
            transfer();
        } catch (Throwable e) {
            failure = e;
        }
        // Closed whatever the outcome, before the outcome is queued.
        close();
        final Throwable error = failure;
        // Outcomes reach the script on the queue thread after the progress posted before them,
        // under the engine lock (TaskQueue), and never after a cancel.
        TaskQueue.instance.post(new Runnable() {
            public void run() {
                if (!cancelled) {
                    if (error == null) {
                        callback.finish();
                    } else {
                        callback.onFailure(error);
                    }
                }
            }
        });
    }

    private void transfer() throws IOException {
        HttpConnection http;
        // A GET of an http or https URL goes through HttpFetcher; everything else is opened by
        // Connector.
        if (body == null && url.startsWith("http")) {
            http = HttpFetcher.open(url);
            setConnection(http);
        } else {
            Connection c = Connector.open(url);
            setConnection(c);
            // Non-HTTP connections skip the method and status handling below.
            http = c instanceof HttpConnection ? (HttpConnection) c : null;
        }
        if (http != null) {
            if (body != null) {
                http.setRequestMethod(HttpConnection.POST);
                if (contentType != null) {
                    http.setRequestProperty("Content-Type", contentType);
                }
                // The length is bodyLength, not body.length.
                http.setRequestProperty("Content-Length", String.valueOf(bodyLength));
                OutputStream out = http.openOutputStream();
                out.write(body, 0, bodyLength);
                out.close();
            }
            // Also sends the request if it has not been sent yet.
            int code = http.getResponseCode();
            if (code < 200 || code >= 300) {
                // A reply kept in memory completes with no data (finish sees getData() null); a
                // stream's callback could not tell that from an empty reply, so it fails.
                if (target != null) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                return;
            }
        }
        // SEND stops after the status, for any connection kind, and a cancelled transfer reads
        // nothing.
        if (mode == SEND || cancelled) {
            return;
        }
        // -1 when the length is unknown; onProgress then gets -1 as the total.
        long total = http != null ? http.getLength() : -1;
        // connection must be an InputConnection; otherwise the ClassCastException becomes the
        // failure reported from run.
        InputStream in = ((InputConnection) connection).openInputStream();
        // Stored under the lock so close can close it.
        synchronized (this) {
            input = in;
        }
        OutputStream out = target != null ? target : new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        long done = 0;
        int n;
        // A cancel is seen between reads. onProgress runs on this transfer thread, not through
        // TaskQueue.
        while (!cancelled && (n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
            done += n;
            callback.onProgress(done, total);
        }
        if (target == null) {
            // Also set after a cancel, holding only the bytes read so far.
            data = ((ByteArrayOutputStream) out).toByteArray();
        } else {
            // The caller's stream is flushed, not closed.
            out.flush();
        }
    }

    private synchronized void setConnection(Connection c) throws IOException {
        connection = c;
        // The connection is stored before the check, so close releases it even when cancel came
        // during open.
        if (cancelled) {
            throw new IOException("cancelled");
        }
    }
}
