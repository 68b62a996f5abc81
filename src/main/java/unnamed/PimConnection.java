package unnamed;

/**
 * Connection to a pim:// location, such as "pim://DEVICE/IMAGE/": its files are listed by a
 * MediaFileScanner.
 */
public class PimConnection extends ResourceConnection {
    private final PimUrl location;

    /**
     * Throws IllegalArgumentException when url is no PIM URL or names a place that has no folder
     * on this device (for example ROM for a media type, or an unset fileconn.dir property).
     */
    public PimConnection(String url) throws IllegalArgumentException {
        this.location = new PimUrl(url);
        try {
            // Resolved now, so a bad place fails at construction rather than on list.
            location.resolvePath();
        } catch (IllegalArgumentException e) {
            // Passed on as it is; only other exceptions are wrapped, keeping their message.
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public HostObject list(ScriptObjectHandle scopeHandle) {
        // Each call makes a new scanner for the same location.
        return new MediaFileScanner(scopeHandle, location);
    }
}
