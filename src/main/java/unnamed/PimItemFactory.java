package unnamed;

import java.util.NoSuchElementException;

/**
 * Makes the script item for a listed file: an application's manifest gives its installer
 * (AppInstaller), any other file an Object with its url, name and PIM type name.
 */
public final class PimItemFactory {
    private PimItemFactory() {
    }

    /**
     * Throws NoSuchElementException for a file it cannot describe: a URL that is no PIM file URL,
     * or a manifest of an application that is not installed there.
     */
    public static Object createItem(ScriptObject scope, int type, String url) throws NoSuchElementException {
        // Type 0 is an application manifest.
        if (type == 0) {
            AppInstaller installer;
            try {
                installer = new AppInstaller(scope, url);
            } catch (NoSuchElementException e) {
                // Passed on as it is; other constructor failures are wrapped into the same
                // exception.
                throw e;
            } catch (Exception e) {
                throw new NoSuchElementException(e.toString());
            }
            // The installer's script properties are written before it is handed out.
            installer.writeProps(installer);
            return installer;
        }
        String name;
        try {
            PimUrl file = new PimUrl(url);
            // The name is the text after the last '/' of the path.
            name = file.path.substring(file.path.lastIndexOf('/') + 1);
        } catch (RuntimeException e) {
            // Any runtime failure while parsing or cutting the path counts as a bad URL.
            throw new NoSuchElementException("PimItemFactory.createItem: not a PIM file URL: " + url);
        }
        // A path ending in '/' names a folder, not a file.
        if (name.length() == 0) {
            throw new NoSuchElementException("PimItemFactory.createItem: not a file: " + url);
        }
        Player player = Player.instance();
        ScriptObject item = new ScriptObject(player.objectPrototype, player.objectConstructor);
        item.setValue("url", url);
        item.setValue("name", name);
        item.setValue("type", PimUrl.typeToString(type));
        return item;
    }
}
