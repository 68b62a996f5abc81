package unnamed;

/**
 * A script socket served by the network poller (Player.network()).
 */
public interface SocketListener {
    /**
     * Handles what happened on the connection since the last call. Returns false once the
     * connection is closed, which unregisters the listener.
     */
    boolean poll();
}
