package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * socket:// connections for script sockets, and the network poller (Player.network()) that
 * serves the registered sockets from its own thread, under the engine lock.
 */
public final class SocketApi implements Runnable {
    public static final int CONNECTING = 0;
    public static final int CONNECTED = 1;
    public static final int CLOSED = 2;
    /**
     * What open returns when no connection can be attempted.
     */
    public static final Channel INVALID = null;
    public static final SocketApi instance = new SocketApi();
    /**
     * Milliseconds the poller sleeps between rounds, about 50 rounds a second.
     */
    private static final int POLL_INTERVAL = 20;

    private final Vector listeners = new Vector();
    private Thread thread;

    /**
     * One connection: it is opened, and then read, by its own thread; received bytes wait in a
     * buffer until the poller takes them.
     */
    public static final class Channel implements Runnable {
        private final String url;
        /**
         * Volatile because the channel thread, close() and the poller read and write it without a
         * common lock.
         */
        private volatile int status = CONNECTING;
        private StreamConnection connection;
        private InputStream in;
        private OutputStream out;
        /**
         * Guarded by its own monitor: the channel thread appends and the poller drains.
         */
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Channel(String url) {
            this.url = url;
        }

        public void run() {
            try {
                StreamConnection c = (StreamConnection) Connector.open(url);
                // The streams are set under the channel lock, which close() also takes, so close
                // sees either none of them or all of them.
                synchronized (this) {
                    connection = c;
                    out = c.openOutputStream();
                    in = c.openInputStream();
                    // Only CONNECTING becomes CONNECTED; a close() made while Connector.open ran
                    // has already set CLOSED, and that must stay.
                    if (status == CONNECTING) {
                        status = CONNECTED;
                    }
                }
                byte[] buffer = new byte[1024];
                int n;
                // Ends on end of stream, or once close() set CLOSED or closed the stream under a
                // blocked read.
                while (status == CONNECTED && (n = in.read(buffer)) >= 0) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
            } catch (RuntimeException e) {
            }
            // Every way out closes the streams and sets CLOSED, which the poller sees through
            // status().
            close(this);
        }
    }

    private SocketApi() {
    }

    /**
     * Starts connecting to host:port; the poller later sees the outcome through status(..).
     */
    public static Channel open(String host, int port) {
        // Ports outside 1..65535 or an empty host give INVALID (null), which status() reads as
        // CLOSED.
        if (host == null || host.length() == 0 || port <= 0 || port > 65535) {
            return INVALID;
        }
        Channel channel = new Channel("socket://" + host + ":" + port);
        // Connecting happens on the channel's own thread, so the caller does not wait for the
        // network.
        new Thread(channel).start();
        return channel;
    }

    public static int status(Channel channel) {
        return channel == null ? CLOSED : channel.status;
    }

    /**
     * True when the connection is up and a write may be made.
     */
    public static boolean isReady(Channel channel) {
        return channel != null && channel.status == CONNECTED;
    }

    /**
     * Writes the first length bytes of data; returns how many were written (0 when the
     * connection failed, which then reads as closed).
     */
    public static int write(Channel channel, byte[] data, int length) {
        try {
            // Callers check isReady first: out is set only once the connection is up. The write
            // blocks the calling thread until flushed.
            OutputStream out = channel.out;
            out.write(data, 0, length);
            out.flush();
            return length;
        } catch (IOException e) {
            // A failed write closes the channel, so the poller then sees CLOSED.
            close(channel);
            return 0;
        }
    }

    /**
     * The bytes received since the last call, or null when none.
     */
    public static byte[] read(Channel channel) {
        if (channel == null) {
            return null;
        }
        synchronized (channel.received) {
            if (channel.received.size() == 0) {
                return null;
            }
            // Taking and resetting under one lock means no bytes from the reader thread are lost
            // or returned twice.
            byte[] data = channel.received.toByteArray();
            channel.received.reset();
            return data;
        }
    }

    public static void close(Channel channel) {
        if (channel == null) {
            return;
        }
        synchronized (channel) {
            // CLOSED is set before the streams close, so the reading loop stops at its next check.
            channel.status = CLOSED;
            try {
                if (channel.in != null) {
                    channel.in.close();
                }
                if (channel.out != null) {
                    channel.out.close();
                }
                if (channel.connection != null) {
                    channel.connection.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Serves listener until its poll returns false.
     */
    public synchronized void register(SocketListener listener) {
        // Registering the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
        // The poller starts on demand. run() clears thread and exits when the list empties, and
        // both happen under this lock, so at most one poller runs.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
            }
            SocketListener[] current;
            synchronized (this) {
                if (listeners.isEmpty()) {
                    thread = null;
                    return;
                }
                current = new SocketListener[listeners.size()];
                // A snapshot, so listeners registered during a round are served from the next
                // round on.
                listeners.copyInto(current);
            }
            for (int i = 0; i < current.length; i++) {
                boolean keep;
                // Each poll holds the engine lock, as every other call into the engine does.
                synchronized (EngineFacade.class) {
                    keep = current[i].poll();
                }
                // False unregisters the listener; once none are left, the poller ends.
                if (!keep) {
                    synchronized (this) {
                        listeners.removeElement(current[i]);
                    }
                }
            }
        }
    }
}
