package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * A URL the player resolves itself (PimUrl parses the pim:// kind), with the helpers that sort
 * URLs by scheme.
 */
public class ResourceUrl {
    /** The URL string this object was made from. */
    public final String url;

    public ResourceUrl(String url) {
        this.url = url;
    }

    /**
     * Scheme code of a URL, case-insensitive: 0 no scheme (a plain or relative path), 1 file,
     * 2 http and https, 3 rtsp, 7 pim, 4 any other scheme (tel, mailto, sms, ...), which only the
     * platform opens. Callers also treat a code 100 like pim; no scheme maps to it here. Only a
     * null URL throws.
     */
    public static int parseScheme(String url) throws ConnectionNotFoundException {
        if (url == null) {
            throw new ConnectionNotFoundException("null URL");
        }
        int colon = url.indexOf(':');
        // No colon (-1), a leading colon, or a bad scheme name gives 0. "C:/x" has scheme "c" and
        // so gives 4.
        if (colon < 1 || !isSchemeName(url, colon)) {
            return 0;
        }
        String scheme = url.substring(0, colon).toLowerCase();
        if (scheme.equals("file")) {
            return 1;
        } else if (scheme.equals("http") || scheme.equals("https")) {
            return 2;
        } else if (scheme.equals("rtsp")) {
            return 3;
        } else if (scheme.equals("pim")) {
            return 7;
        }
        return 4;
    }

    /**
     * The extension of the last path segment with its dot ("clip.swf" gives ".swf"), or "" when
     * it has none.
     */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot in no segment or only in an earlier one gives "". For example, "dir.v1/clip" gives
        // "".
        if (dot <= path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot);
    }

    // A scheme is a letter followed by letters, digits, '+', '-' or '.' (so "a/b:c" has none).
    private static boolean isSchemeName(String url, int end) {
        for (int i = 0; i < end; i++) {
            char c = url.charAt(i);
            boolean letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
            // A digit, '+', '-' or '.' is allowed only after the first character, so "1a:x" has no
            // scheme.
            if (!letter && (i == 0 || !((c >= '0' && c <= '9') || c == '+' || c == '-' || c == '.'))) {
                return false;
            }
        }
        return true;
    }
}
