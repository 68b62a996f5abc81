/*
 * Fills an AppDescriptor from the SAX events of a manifest whose field elements sit directly under
 * an "mbd" element. startElement pushes each element name and clears the text; characters gathers
 * text and, once it is non-blank, passes the current element and its parent to assignField;
 * endElement pops and clears again. Only children of "mbd" set fields, and unknown names are
 * ignored.
 */
package unnamed;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ManifestHandler extends DefaultHandler
{

    private final AppDescriptor target;
    /**
     * Names of the open elements, innermost last; the top entry and the one below it are the field
     * name and its parent.
     */
    public final Vector tagStack = new Vector();
    private final StringBuffer text = new StringBuffer();

    public ManifestHandler(AppDescriptor target)
    {
        this.target = target;
    }

    public void startElement(String uri, String localName, String element, Attributes attributes)
        throws SAXException
    {
        if(element.equals("mbd"))
        {
            attributes.getValue("version");
        }

        tagStack.addElement(element);
        // Clearing here keeps a parent's earlier text out of the child's value.
        text.setLength(0);
    }

    public void characters(char chars[], int start, int length)
        throws SAXException
    {
        String value;

        // The parser may hand an element's text over in several chunks, so the field gets the
        // text so far. Whitespace-only text is dropped. Text at the root level has no parent and
        // is ignored.
        text.append(chars, start, length);
        if((value = text.toString().trim()).length() > 0 && tagStack.size() > 1)
        {
            // Each chunk reassigns the field with all text so far, so the last call wins: chunks
            // "12" and "34" for installSize set 12, then 1234.
            assignField((String)tagStack.lastElement(), value, (String)tagStack.elementAt(tagStack.size() - 2));
        }
    }

    public void endElement(String uri, String localName, String element)
    {
        // Popping the closed element leaves its parent on top again.
        tagStack.removeElementAt(tagStack.size() - 1);
        text.setLength(0);
    }

    public void assignField(String name, String value, String parent)
        throws SAXException
    {
        // Elements nested deeper than one level under "mbd" are skipped, and a repeated element
        // overwrites the earlier value.
        if(parent.equals("mbd"))
        {
            if(name.equals("vendorId"))
            {
                target.vendorId = value;
            } else
            if(name.equals("appId"))
            {
                target.appId = value;
            } else
            if(name.equals("version"))
            {
                target.version = value;
            } else
            if(name.equals("installSize"))
            {
                try
                {
                    // A non-numeric value becomes a SAXException, which ends the parse.
                    target.installSize = Integer.parseInt(value);
                }
                catch(NumberFormatException e)
                {
                    throw new SAXException(getClass().getName() + ".chars: installSize is not a number: " + value + " - " + e.toString());
                }
            } else
            if(name.equals("updateURL"))
            {
                target.updateURL = value;
            } else
            if(name.equals("downloadURL"))
            {
                target.downloadURL = value;
            } else
            if(name.equals("downloadChecksum"))
            {
                target.downloadChecksum = value;
            } else
            if(name.equals("installCmd"))
            {
                target.installCmd = value;
            } else
            if(name.equals("uninstallCmd"))
            {
                target.uninstallCmd = value;
            } else
            if(name.equals("launchCmd"))
            {
                target.launchCmd = value;
            } else
            if(name.equals("extra"))
            {
                target.extra = value;
            }
        }
    }
}
