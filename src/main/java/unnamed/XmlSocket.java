package unnamed;

import java.util.Vector;

/**
 * An XMLSocket instance: a TCP connection to a server carrying zero-terminated text messages.
 * Its methods live on the prototype (SocketObject); the network poller calls poll, which fires
 * onConnect, onData (one call per message) and onClose on it.
 */
public class XmlSocket extends ScriptObject implements SocketListener {
    /**
     * XMLSocket adds no native members of its own to those of every object.
     */
    public static final PropertyTable METHODS = ScriptObject.propertyTable;

    /**
     * 0 closed, 1 connecting, 2 connected.
     */
    public int state;
    /**
     * INVALID whenever no connection is open; closeConnection always resets it.
     */
    public SocketApi.Channel handle = SocketApi.INVALID;
    /**
     * Data that could not be written at once, oldest first.
     */
    public Vector outQueue = new Vector();
    /**
     * Bytes after the last zero terminator, held until the rest of that message arrives.
     */
    private byte[] pending = new byte[0];

    /**
     * A queued piece of outgoing data (made by SocketObject.send).
     */
    public abstract static class QueuedData {
        public abstract void advance(int delta);

        public abstract byte[] remaining();

        public abstract int remainingLength();
    }

    public XmlSocket(ScriptObject prototype, ConstructorFunction constructor) {
        super(prototype, constructor);
    }

    public int getClassId() {
        return 19;
    }

    public ScriptObject create(ConstructorFunction constructor) {
        return new XmlSocket(this, constructor);
    }

    /**
     * Drops the connection and what was waiting to be sent or read.
     */
    public void closeConnection() {
        // The queue and pending bytes are cleared too, so a later connection never sends or
        // delivers data left from this one.
        SocketApi.close(handle);
        handle = SocketApi.INVALID;
        outQueue.removeAllElements();
        pending = new byte[0];
    }

    /**
     * Returns true while the socket still needs polling (connecting or connected) and false once
     * it is closed.
     */
    public boolean poll() {
        // While connecting, any status other than CONNECTING or CONNECTED counts as a failed
        // connect.
        if (state == 1) {
            int status = SocketApi.status(handle);
            if (status == SocketApi.CONNECTING) {
                return true;
            }
            boolean connected = status == SocketApi.CONNECTED;
            if (connected) {
                state = 2;
            } else {
                state = 0;
                closeConnection();
            }
            // State is set before the event, so a handler sees 2 or 0, and a failed socket is
            // already closed when onConnect(false) runs.
            fireEvent("onConnect", new Arguments(new Object[] {connected ? Boolean.TRUE : Boolean.FALSE}, 1));
        }
        if (state != 2) {
            return false;
        }
        // Status is read before flushing and reading, so data that came in before the close is
        // still handed to onData ahead of onClose.
        int status = SocketApi.status(handle);
        flushQueue();
        receive();
        // state is checked again because an onData handler may have closed the socket.
        if (state == 2 && status == SocketApi.CLOSED) {
            state = 0;
            closeConnection();
            fireEvent("onClose", Arguments.EMPTY);
        }
        return state != 0;
    }

    private void flushQueue() {
        // A partial write leaves the item at the head of the queue, so data always goes out in the
        // order it was queued.
        while (!outQueue.isEmpty() && SocketApi.isReady(handle)) {
            QueuedData data = (QueuedData) outQueue.elementAt(0);
            int written = SocketApi.write(handle, data.remaining(), data.remainingLength());
            data.advance(written);
            if (data.remainingLength() > 0) {
                return;
            }
            outQueue.removeElementAt(0);
        }
    }

    /**
     * Hands each complete (zero-terminated) message received to onData as text; an unfinished
     * one waits for the rest.
     */
    private void receive() {
        byte[] data = SocketApi.read(handle);
        if (data == null) {
            return;
        }
        // Example: pending "ab" plus read "c\0d" gives onData("abc") and leaves "d" pending.
        byte[] all = new byte[pending.length + data.length];
        System.arraycopy(pending, 0, all, 0, pending.length);
        System.arraycopy(data, 0, all, pending.length, data.length);
        int start = 0;
        // If a handler closes the socket, the loop stops and the remaining messages are dropped.
        for (int i = 0; i < all.length && state == 2; i++) {
            if (all[i] == 0) {
                // The terminator is not part of the text; two zeros in a row give an empty
                // message.
                String text = TextCodec.decode(all, start, i - start, TextCodec.current());
                start = i + 1;
                fireEvent("onData", new Arguments(new Object[] {text}, 1));
            }
        }
        // Skipped once closed, so the pending buffer cleared by closeConnection is not refilled.
        if (state == 2) {
            pending = new byte[all.length - start];
            System.arraycopy(all, start, pending, 0, pending.length);
        }
    }
}
