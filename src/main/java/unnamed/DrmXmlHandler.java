/*
 * This SAX handler adds to the FeatureSet the id of each element named feature, at any depth.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the .drm file: every {@code <feature id="N"/>} element switches feature N on.
 */
public final class DrmXmlHandler extends DefaultHandler {
    private final FeatureSet features;

    public DrmXmlHandler(FeatureSet features) {
        this.features = features;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("feature")) {
            String id = attributes.getValue("id");
            try {
                // A missing id (null) or non-numeric id throws a RuntimeException. It is rethrown
                // as a SAXException, which stops the parse.
                features.add(Integer.parseInt(id.trim()));
            } catch (RuntimeException e) {
                throw new SAXException("Invalid feature id: " + id);
            }
        }
    }
}
