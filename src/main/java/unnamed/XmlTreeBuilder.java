/*
 * Builds a DOM tree under an XmlLoader document from an XML string, using one SAX parser shared by
 * all instances. parse resets the builder's state and copies the raw XML declaration and DOCTYPE
 * onto the document. It then runs the parser with this object as the handler. Each start tag
 * flushes pending text, appends an XmlNode with its attributes and descends into it; each end tag
 * flushes text and climbs back to the parent. Text that is all whitespace becomes a text node only
 * when ignoreWhitespace is false.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlTreeBuilder extends DefaultHandler
{
    private DomNode currentNode;
    private XmlLoader document;
    public boolean ignoreWhitespace;
    private StringBuffer text = new StringBuffer();

    /**
     * Created once by the static block. It stays null if the factory or parser cannot be created,
     * and then parse does nothing.
     */
    private static SAXParser saxParser;

    /**
     * When parse receives this exact String object, embeddedBytes are parsed instead of the
     * string's characters.
     */
    public static String embeddedSource;
    public static byte[] embeddedBytes;

    static
    {
        SAXParser parser = null;

        try
        {
            SAXParserFactory factory;
            factory = SAXParserFactory.newInstance();
            parser = factory.newSAXParser();
        }
        catch (FactoryConfigurationError e)
        {
        }
        catch (ParserConfigurationException e)
        {
        }
        catch (SAXException e)
        {
        }

        saxParser = parser;
    }

    public XmlTreeBuilder(XmlLoader document)
    {
        this.document = document;
    }

    /**
     * currentNode and the text buffer are per-instance state reset at the start of each call. The
     * declaration ends at the first ">": "<?xml version='1.0'?><a/>" gives "<?xml
     * version='1.0'?>".
     */
    public final void parse(String source) throws SAXException, IOException
    {
        if(saxParser != null)
        {
            currentNode = document;
            text.setLength(0);
            int declEnd;

            // Keep the raw XML declaration and DOCTYPE text, which the parser does not report
            if(source.startsWith("<?xml") && (declEnd = source.indexOf(">") + 1) > 0)
            {
                document.xmlDecl = source.substring(0, declEnd);
            }

            int doctypeStart;
            int doctypeEnd;

            // The DOCTYPE is cut at the first ">" after its start, so "<!DOCTYPE a>" is copied
            // exactly.
            if((doctypeStart = source.indexOf("<!DOCTYPE")) >= 0 && (doctypeEnd = source.indexOf(">", doctypeStart) + 1) > doctypeStart)
            {
                document.docTypeDecl = source.substring(doctypeStart, doctypeEnd);
            }

            // This compares references, not contents: an equal string built elsewhere takes the
            // string path below.
            if(source == embeddedSource)
            {
                ByteArrayInputStream inputStream;
                inputStream = new ByteArrayInputStream(embeddedBytes);

                saxParser.parse(inputStream, this);
            }
            else
            {
                StringInput stringInput;
                InputSource inputSource;
                // StringInput provides the source text to the InputSource.
                stringInput = new StringInput(source);
                inputSource = new InputSource(stringInput);

                saxParser.parse(inputSource, this);
            }
        }
    }

    // The parser hands text over in chunks (it splits at entities): they are gathered here and
    // the text between two tags becomes one node in appendText.
    public final void characters(char[] chars, int start, int length)
    {
        text.append(chars, start, length);
    }

    /**
     * The buffer is copied and cleared before any decision, so the next element starts with no
     * pending text. A character counts as whitespace when its code is at most that of a space,
     * which includes control characters. "\n  " takes the whitespace route, while " a " becomes a
     * text node with its spaces kept.
     */
    private void appendText()
    {
        if(text.length() == 0)
        {
            return;
        }

        int start = 0;
        int length = text.length();
        char[] chars = new char[length];
        text.getChars(0, length, chars, 0);
        text.setLength(0);
        boolean allWhitespace = true;
        int end;
        end = start + length;

        for(int index = start; index < end; ++index)
        {
            if(chars[index] > ' ')
            {
                allWhitespace = false;
                break;
            }
        }

        if(allWhitespace)
        {
            // Reusing ignorableWhitespace means collected whitespace and whitespace reported by
            // the parser both follow the same ignoreWhitespace rule.
            ignorableWhitespace(chars, start, length);
        }
        else
        {
            String text;
            TextNode textNode;
            text = new String(chars, start, length);
            textNode = new TextNode(text);
            currentNode.appendChild(textNode);
        }
    }

    public final void ignorableWhitespace(char[] chars, int start, int length)
    {
        if(!ignoreWhitespace)
        {
            String text;
            TextNode textNode;
            text = new String(chars, start, length);
            textNode = new TextNode(text);
            currentNode.appendChild(textNode);
        }
    }

    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        appendText();
        int length;
        XmlNode node = new XmlNode(qName);
        if((length = attributes.getLength()) != 0)
        {
            AttributeMap attributeList;
            attributeList = new AttributeMap();
            for(int i = 0; i < length; ++i)
            {
                // Attributes are stored under their qualified names, with 1 passed as the third
                // argument.
                attributeList.add(attributes.getQName(i), attributes.getValue(i), 1);
            }
            node.attributeMap = attributeList;
        }

        // The node is appended to the current parent before the builder descends into it, so
        // children are attached in document order.
        currentNode.appendChild(node);
        currentNode = node;
    }

    public final void endElement(String uri, String localName, String qName) throws SAXException
    {
        appendText();
        // Climbs back through parent links; with matched tags the walk ends at the document again.
        currentNode = currentNode.parent;
    }
}
