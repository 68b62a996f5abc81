package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Editor and service ids stored next to the content, in a small XML file:
 * {@code <service><editor-id>N</editor-id><service-id>N</service-id></service>}.
 */
public final class ServiceInfo extends DefaultHandler {
    /** Name of the file, looked up in the content's folder. */
    public static String fileName = "service.xml";

    public String editorId;
    public String serviceId;

    /**
     * Collects text between tags; it is cleared at every start and end tag, so each id holds only
     * its own element's text.
     */
    private final StringBuffer text = new StringBuffer();

    /**
     * Reads the file at url and closes its connection. Any failure to open or read it is reported
     * as a SAXException.
     */
    public static ServiceInfo load(String url) throws SAXException {
        ServiceInfo info = new ServiceInfo();
        InputConnection conn = null;
        InputStream in = null;
        try {
            conn = (InputConnection) Connector.open(url, Connector.READ);
            in = conn.openInputStream();
            // The parser reports to info itself; endElement fills editorId and serviceId.
            SAXParserFactory.newInstance().newSAXParser().parse(in, info);
        } catch (IOException e) {
            throw new SAXException(e.toString());
        } catch (ParserConfigurationException e) {
            throw new SAXException(e.toString());
        } catch (RuntimeException e) {
            // an unusable URL (no such scheme or file system) counts as a missing file
            throw new SAXException(e.toString());
        } finally {
            // Closed whether parsing succeeded or not; close errors are ignored because the data
            // has already been read.
            if (in != null) {
                try { in.close(); } catch (IOException e) {}
            }
            if (conn != null) {
                try { conn.close(); } catch (IOException e) {}
            }
        }
        // Both ids must be present. An element that is present but empty gives "" and passes this
        // check.
        if (info.editorId == null || info.serviceId == null) {
            throw new SAXException("ServiceInfo: ids missing in " + url);
        }
        return info;
    }

    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
    }

    public void endElement(String uri, String localName, String qName) {
        // Matches on the qualified name, so a prefixed element such as x:editor-id is not taken.
        if (qName.equals("editor-id")) {
            // Trimmed so line breaks and indentation around the number are dropped.
            editorId = text.toString().trim();
        } else if (qName.equals("service-id")) {
            serviceId = text.toString().trim();
        }
        text.setLength(0);
    }
}
