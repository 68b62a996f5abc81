/*
 * Parses a licence server answer with SAX into the record handed to the constructor. startElement
 * notes which part is open in part, ORs that part's bit into record.frame and stores the part's
 * status. characters gathers text, and endElement stores the trimmed text in the record field that
 * belongs to the open part. Elements whose names are not matched leave the record unchanged.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a licence server answer into a ResettableRecord. The answer mirrors the request parts:
 * <pre>
 * &lt;drm-response&gt;
 *   &lt;get-certificate status="0"&gt;&lt;certificate&gt;HEX&lt;/certificate&gt;&lt;/get-certificate&gt;
 *   &lt;val-player status="0"&gt;&lt;license-id&gt;..&lt;/license-id&gt;&lt;date&gt;YYYYMMDD&lt;/date&gt;&lt;days&gt;N&lt;/days&gt;&lt;/val-player&gt;
 *   &lt;url-player status="0"&gt;&lt;url&gt;..&lt;/url&gt;&lt;/url-player&gt;
 * &lt;/drm-response&gt;
 * </pre>
 * A part with a non-zero status carries {@code <error key="..">message</error>} instead; a part
 * with no status is refused too.
 * Parts seen are marked in {@code frame}: 1 certificate, 2 player check, 4 player URL.
 */
public final class ResponseHandler extends DefaultHandler {
    private final ResettableRecord record;
    private final StringBuffer text = new StringBuffer();
    private int part;
    private String errorKey;

    /**
     * Creates only the Resettable slots that are missing and keeps any that exist, so a reused
     * record keeps earlier error text until it is reset.
     */
    public ResponseHandler(ResettableRecord record) {
        this.record = record;
        if (record.filter == null) {
            record.filter = new Resettable();
        }
        if (record.mask == null) {
            record.mask = new Resettable();
        }
        if (record.clip == null) {
            record.clip = new Resettable();
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Cleared at every start tag (and again at every end tag), so a value holds only the text
        // since the last tag; whitespace between parts is dropped.
        text.setLength(0);
        int bit = qName.equals("get-certificate") ? 1 : qName.equals("val-player") ? 2
                : qName.equals("url-player") ? 4 : 0;
        if (bit != 0) {
            part = bit;
            record.frame |= bit;
            // The status goes to depth for the certificate, blendMode for the player check and
            // index for the URL. A missing status gives -1, and a non-number throws, which ends
            // the parse.
            int status = parseStatus(attributes.getValue("status"));
            if (bit == 1) {
                record.depth = status;
            } else if (bit == 2) {
                record.blendMode = status;
            } else {
                record.index = status;
            }
        } else if (qName.equals("error")) {
            // Kept until the error element closes. An error outside any part finds no slot at its
            // end, so it is dropped.
            errorKey = attributes.getValue("key");
        }
    }

    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        String value = text.toString().trim();
        text.setLength(0);
        if (qName.equals("get-certificate") || qName.equals("val-player") || qName.equals("url-player")) {
            // Resetting part stops a certificate or url element that comes after its part closes
            // from being stored.
            part = 0;
        } else if (qName.equals("error")) {
            // Part 1 writes to filter, part 2 to mask and part 4 to clip, one message and key
            // each.
            Resettable error = part == 1 ? record.filter : part == 2 ? record.mask : part == 4 ? record.clip : null;
            if (error != null) {
                error.messages[0] = value;
                error.keys[0] = errorKey;
            }
            errorKey = null;
        } else if (part == 1 && qName.equals("certificate")) {
            record.label = value;
        } else if (part == 2 && qName.equals("license-id")) {
            record.params[0] = value;
        } else if (part == 2 && qName.equals("date")) {
            record.url = value;
        } else if (part == 2 && qName.equals("days")) {
            record.target = value;
        } else if (part == 4 && qName.equals("url")) {
            record.args[0] = value;
        }
    }

    private static int parseStatus(String status) throws SAXException {
        if (status == null) {
            // a part without a status is a refusal, never a grant
            return -1;
        }
        try {
            // Surrounding spaces are allowed, so " 0 " parses as 0.
            return Integer.parseInt(status.trim());
        } catch (NumberFormatException e) {
            throw new SAXException("Invalid status: " + status);
        }
    }
}
