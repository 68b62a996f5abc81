/*
 * Opens an HTTP GET connection and follows redirects until a response other than the four redirect
 * codes arrives, then returns that connection. Every hop sends the configured User-Agent. After a
 * redirect that set a JSESSIONID cookie, that cookie is also sent on the next hop. Two helpers
 * scan the response headers by index, one for the cookie and one for the Location target.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher {
    public static HttpConnection open(String url) throws IOException {
        HttpConnection connection = null;
        String sessionCookie = null;

        // The loop ends once url becomes null. That happens on a non-redirect response, or on a
        // redirect that has no Location header.
        while (url != null) {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", AppConfig.userAgent);

            if (sessionCookie != null) {
                connection.setRequestProperty("cookie", sessionCookie);
            }

            switch (connection.getResponseCode()) {
                case HttpConnection.HTTP_MOVED_PERM:
                case HttpConnection.HTTP_MOVED_TEMP:
                case HttpConnection.HTTP_SEE_OTHER:
                case HttpConnection.HTTP_TEMP_REDIRECT:
                    // This is replaced on every redirect, so only a cookie set by the latest
                    // redirect goes onward. It is null if that response set none.
                    sessionCookie = findSessionCookie(connection);
                    url = findLocation(connection);

                    if (url != null && url.startsWith("/")) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("http://");
                        buffer.append(connection.getHost());
                        buffer.append(':');
                        buffer.append(connection.getPort());
                        buffer.append(url);
                        url = buffer.toString();
                    }

                    // Only redirect responses are closed here. The final connection stays open for
                    // the caller.
                    connection.close();
                    break;
                default:
                    url = null;
            }
        }

        return connection;
    }

    private static String findSessionCookie(HttpConnection connection) throws IOException {
        int index = 0;
        String result = null;
        String key = connection.getHeaderFieldKey(0);

        // Header keys are read by index until getHeaderFieldKey returns null or a session cookie
        // is found. Keys are lowercased so that any casing of Set-Cookie matches.
        while (result == null && key != null) {
            key = key.toLowerCase();

            if (key.equals("set-cookie")) {
                String value = connection.getHeaderField(index);

                if (value.startsWith("JSESSIONID")) {
                    int delimiter = value.indexOf(";");
                    // Only the name=value pair before the first ';' is kept, which drops
                    // attributes such as Path.
                    result = delimiter >= 0 ? value.substring(0, delimiter) : value;
                }
            }

            key = connection.getHeaderFieldKey(++index);
        }

        return result;
    }

    /**
     * Uses the same index scan as findSessionCookie and returns the first Location header value,
     * or null.
     */
    private static String findLocation(HttpConnection connection) throws IOException {
        int index = 0;
        String location = null;
        String key = connection.getHeaderFieldKey(0);

        while (location == null && key != null) {
            key = key.toLowerCase();

            if (key.equals("location")) {
                location = connection.getHeaderField(index);
            }

            key = connection.getHeaderFieldKey(++index);
        }

        return location;
    }
}
