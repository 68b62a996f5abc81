/*
 * Writes a multipart/form-data body over another stream. Each writeFilePart emits a boundary and
 * part headers, the part's raw bytes then go through write, and close emits the closing boundary
 * and closes the underlying stream. contentType returns the matching header value, so its boundary
 * text must stay identical to the literal used in the writer.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class MultipartWriter extends OutputStream {
    private final OutputStream out;
    private boolean first = true;
    public MultipartWriter(OutputStream out) { this.out = out; }
    public final void close() throws IOException {
        StringBuffer sb = new StringBuffer();
        // first records whether any part was written, because every boundary after the first part
        // needs a CRLF to end the previous part's data.
        if (!first) sb.append("\r\n");
        sb.append("--").append("-----------------111mUltiPArt-BounDarY111").append("--").append("\r\n");
        out.write(sb.toString().getBytes());
        out.flush();
        out.close();
    }
    public final void flush() throws IOException { out.flush(); }
    public final void writeFilePart(String fieldName, String contentType, String fileName) throws IOException {
        StringBuffer sb = new StringBuffer();
        if (!first) sb.append("\r\n");
        sb.append("--").append("-----------------111mUltiPArt-BounDarY111").append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"");
        sb.append("\r\n");
        if (contentType != null) {
            sb.append("Content-Type: " + contentType);
            sb.append("\r\n");
        }
        sb.append("\r\n");
        out.write(sb.toString().getBytes());
        first = false;
    }
    public final void write(int i) throws IOException { out.write(i); }
    public static String contentType() { return "multipart/form-data; boundary=-----------------111mUltiPArt-BounDarY111"; }
}
