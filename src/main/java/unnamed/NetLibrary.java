/*
 * Runs the two script functions by index. Id 0 fetches a URL through HttpFetcher and decodes the
 * whole body as UTF-8 text. Any other id reads a local file through Connector, posts it as one
 * multipart file part and answers the response code. Any exception is logged and turns into
 * undefined.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * The "Net" library with the HTTP helpers: Net.get(url) answers the body of a GET (redirects
 * followed) as text; Net.upload(url, fileUrl, fieldName, contentType) posts a file as
 * multipart/form-data and answers the HTTP status. Failures answer undefined.
 */
public final class NetLibrary extends NativeLibrary {
    public NetLibrary(ScriptObjectHandle root) {
        super(root, "Net");
    }

    public String[] getFunctionNames() {
        return new String[] {"get", "upload"};
    }

    public Object invoke(int id, Arguments args) {
        try {
            // Ids follow getFunctionNames: 0 is get, and every other id runs upload.
            if (id == 0) {
                return get(Values.toStringValue(args.get(0)));
            }
            return new Integer(upload(Values.toStringValue(args.get(0)), Values.toStringValue(args.get(1)),
                Values.toStringValue(args.get(2)), Values.asString(args.get(3))));
        } catch (Exception e) {
            DebugLog.log("Net: " + e);
            return Values.UNDEFINED;
        }
    }

    private static String get(String url) throws Exception {
        HttpConnection c = HttpFetcher.open(url);
        try {
            InputStream in = c.openInputStream();
            try {
                return new String(StreamUtil.readAll(in, null), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            c.close();
        }
    }

    private static int upload(String url, String fileUrl, String field, String type) throws Exception {
        byte[] data;
        // The whole file is read into memory, and its connection is closed, before the HTTP
        // connection is opened.
        InputConnection file = (InputConnection) Connector.open(fileUrl, Connector.READ);
        try {
            InputStream in = file.openInputStream();
            try {
                data = StreamUtil.readAll(in, null);
            } finally {
                in.close();
            }
        } finally {
            file.close();
        }
        HttpConnection c = (HttpConnection) Connector.open(url);
        try {
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", MultipartWriter.contentType());
            // The User-Agent header is only sent when AppConfig has one set.
            if (AppConfig.userAgent != null) {
                c.setRequestProperty("User-Agent", AppConfig.userAgent);
            }
            MultipartWriter out = new MultipartWriter(c.openOutputStream());
            out.writeFilePart(field, type, fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
            out.write(data);
            // The writer is closed before getResponseCode asks for the status.
            out.close();
            return c.getResponseCode();
        } finally {
            c.close();
        }
    }
}
