package unnamed;

/**
 * The "Launcher" library, bound on System: System.Launcher.launch(url) opens a URL through the
 * player (PlayerController.launchUrl) and answers its result (0 nothing launched, 1 launched,
 * 3 movie reloaded); System.Launcher.exit() ends the player.
 */
public final class SystemLibrary extends NativeLibrary {
    private final PlayerController controller;

    public SystemLibrary(ScriptObjectHandle root, PlayerController controller) {
        super(root, "Launcher");
        this.controller = controller;
    }

    public String[] getFunctionNames() {
        return new String[] {"launch", "exit"};
    }

    public Object invoke(int id, Arguments args) {
        // The ids are indexes into getFunctionNames: 0 launch, 1 exit.
        switch (id) {
            case 0:
                String url = Values.toStringValue(args.get(0));
                try {
                    int result = controller.launchUrl(url);
                    // A movie on another protocol was queued: pausing makes the next update load it.
                    if (result == 1 && isMovie(url)) {
                        controller.pause();
                    }
                    return new Integer(result);
                } catch (Exception e) {
                    // Any failure is reported to script as 0, nothing launched.
                    DebugLog.log("System.Launcher.launch: " + e);
                    return new Integer(0);
                }
            case 1:
                // exit answers undefined.
                controller.exit();
                break;
        }
        return Values.UNDEFINED;
    }

    private static boolean isMovie(String url) {
        // Lower-cased so ".SWF" matches too.
        String s = url.toLowerCase();
        return s.endsWith(".swf") || s.endsWith(".mbs") || s.endsWith(".mbf");
    }
}
