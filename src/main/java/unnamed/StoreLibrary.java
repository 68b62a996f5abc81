package unnamed;

/**
 * The "Application" library: Application.create(descriptor) makes the installer of the package
 * a descriptor object describes; Application.open(path) the one of an installed package (its
 * manifest's file:// or pim:// URL), undefined when it is not installed.
 */
public final class StoreLibrary extends NativeLibrary {
    public StoreLibrary(ScriptObjectHandle root) {
        super(root, "Application");
    }

    public String[] getFunctionNames() {
        // The position in this array is the id invoke gets: 0 create, 1 open.
        return new String[] {"create", "open"};
    }

    public Object invoke(int id, Arguments args) {
        try {
            AppInstaller installer;
            // Any id other than 0 is handled as open.
            if (id == 0) {
                installer = new AppInstaller(root.scriptObject, args);
            } else {
                installer = new AppInstaller(root.scriptObject, Values.toStringValue(args.get(0)));
            }
            // The installer writes its properties onto itself before it is returned to script.
            installer.writeProps(installer);
            return installer;
        } catch (Exception e) {
            DebugLog.log("Application: " + e.getMessage());
            return Values.UNDEFINED;
        }
    }
}
