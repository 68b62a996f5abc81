package unnamed;

/**
 * A connection to a location of files the player reads itself, as made by a ConnectionFactory.
 */
public abstract class ResourceConnection {
    /**
     * A script object that lists the files of this location in batches (getFirst/getNext, event
     * onItems); scopeHandle is the scope it lives in.
     */
    public abstract HostObject list(ScriptObjectHandle scopeHandle);
}
