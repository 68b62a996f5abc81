package unnamed;

/**
 * The "Resource" library: Resource.list(url) answers a media listing of a pim:// location (the
 * media files of its type, delivered in batches by getFirst/getNext to onItems listeners), or
 * undefined for any other URL.
 */
public final class ResourceLibrary extends NativeLibrary {
    public ResourceLibrary(ScriptObjectHandle root) {
        super(root, "Resource");
    }

    public String[] getFunctionNames() {
        return new String[] {"list"};
    }

    /**
     * Id 0 is "list", its index in getFunctionNames. Any other id, or a URL that is not pim, gives
     * undefined.
     */
    public Object invoke(int id, Arguments args) {
        String url = Values.toStringValue(args.get(0));
        PimConnectionFactory factory = PimConnectionFactory.getInstance();
        if (id != 0 || !factory.isPimUrl(url)) {
            return Values.UNDEFINED;
        }
        try {
            // The listing lives in the library's root scope.
            HostObject listing = factory.createConnection(url).list(root);
            listing.writeProps(listing);
            return listing;
        } catch (IllegalArgumentException e) {
            DebugLog.log("Resource.list: " + e);
            return Values.UNDEFINED;
        }
    }
}
