package unnamed;

import java.util.Hashtable;

/**
 * A movie handed to the engine: its source URL, its bytes and its options, the variables of the
 * URL's query part ("movie.swf?a=1&b=2"), which the engine puts on the root object.
 */
public final class Content {
    private final String url;
    private final byte[] data;

    public Content(String url, byte[] data) {
        this.url = url;
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The query variables, name to value; empty when the URL has none.
     */
    public Hashtable getOptions() {
        Hashtable vars = new Hashtable();
        // A null URL, or one without '?', gives an empty table.
        int q = url == null ? -1 : url.indexOf('?');
        if (q < 0) {
            return vars;
        }
        // Example: "m.swf?a=1&&b" gives a="1" and b="".
        String query = url.substring(q + 1);
        int start = 0;
        while (start < query.length()) {
            int end = query.indexOf('&', start);
            if (end < 0) {
                end = query.length();
            }
            String pair = query.substring(start, end);
            int eq = pair.indexOf('=');
            // eq > 0 drops a pair with an empty name such as "=x", and a bare name such as "flag"
            // maps to "". Names and values are kept as written, not percent-decoded, and a
            // repeated name keeps its last value.
            if (eq > 0) {
                vars.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (pair.length() > 0) {
                vars.put(pair, "");
            }
            start = end + 1;
        }
        return vars;
    }
}
