package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * The update descriptor fetched from a descriptor's updateURL: the update type and the
 * descriptor of the new package, as
 * <pre>
 * &lt;mbu version="1.0"&gt;
 *    &lt;updateType&gt;1&lt;/updateType&gt;
 *    &lt;mbd version="1.0"&gt;...new descriptor...&lt;/mbd&gt;
 * &lt;/mbu&gt;
 * </pre>
 */
public final class UpdateInfo {
    public AppDescriptor descriptor;
    public int updateType;

    /**
     * Reads the update descriptor file at path (a file:// URL). Fails with a SAXException when
     * the file is not a valid update descriptor or names no version.
     */
    public static UpdateInfo parse(String path) throws SAXException {
        final UpdateInfo info = new UpdateInfo();
        info.descriptor = new AppDescriptor();
        InputStream stream = null;
        try {
            stream = Connector.openInputStream(path);
            SAXParserFactory.newInstance().newSAXParser().parse(stream, new ManifestHandler(info.descriptor) {
                public void assignField(String name, String value, String parent) throws SAXException {
                    // Only updateType directly under mbu is taken here; every other field goes to
                    // the descriptor handler.
                    if (parent.equals("mbu") && name.equals("updateType")) {
                        try {
                            info.updateType = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            // A non-numeric type fails the whole parse instead of leaving 0.
                            throw new SAXException(UpdateInfo.class.getName() + ".parse: updateType is not a number: " + value);
                        }
                    } else {
                        super.assignField(name, value, parent);
                    }
                }
            });
        } catch (IOException e) {
            // Read and parser setup failures surface as SAXException, the one checked exception
            // callers handle.
            throw new SAXException(e.toString());
        } catch (ParserConfigurationException e) {
            throw new SAXException(e.toString());
        } finally {
            // The stream closes on every path; a close failure is ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        // Checked after parsing, since a well-formed file can still lack a descriptor version.
        if (info.descriptor.version == null) {
            throw new SAXException(UpdateInfo.class.getName() + ".parse: no descriptor version in " + path);
        }
        return info;
    }
}
