/*
 * SAX handler that reads a language file whose root element must be DRMLanguage. It stores the
 * text of each label element into an ErrorTable, at index id minus 1. Each start tag pushes its
 * name and a copy of its attributes and clears the text buffer, and each end tag pops. For
 * example, <label id="1">Hi</label> stores "Hi" at slot 0.
 */
package unnamed;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public final class LanguageHandler extends DefaultHandler
{
    private final Stack elementStack;
    private final ErrorTable labelSink;
    private final StringBuffer text;

    public LanguageHandler(ErrorTable labelSink)
    {
        elementStack = new Stack();
        text = new StringBuffer();
        this.labelSink = labelSink;
    }

    /**
     * Only the root element's name is checked; nested elements of any name are accepted and
     * pushed.
     */
    public final void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException
    {
        if(elementStack.size() == 0 && !tagName.equals("DRMLanguage"))
        {
            throw new SAXException((new StringBuffer()).append("Invalid element: ").append(tagName).toString());
        }
        else
        {
            Object stackEntry[] = new Object[2];
            stackEntry[0] = tagName;
            // The parser's attributes hold only during this call, so a copy is kept.
            stackEntry[1] = new AttributesImpl(attributes);
            elementStack.push(stackEntry);
            // Clearing the buffer here keeps text from an earlier element out of the next
            // element's content.
            text.setLength(0);
            return;
        }
    }

    public final void characters(char[] chars, int start, int length) throws SAXException
    {
        // A label's text may come in several chunks; each call stores all of it so far.
        String content = text.append(chars, start, length).toString();
        // Leading and trailing whitespace is removed before the text is stored.
        content = content.trim();

        Object stackEntry[] = (Object[])elementStack.peek();
        String tagName = (String)stackEntry[0];

        stackEntry = (Object[])elementStack.peek();
        Attributes attributes = (Attributes)stackEntry[1];

        if(tagName.equals("label"))
        {
            // A label without an id, or with an empty id, aborts the parse.
            String idAttr = attributes.getValue("id");

            if(idAttr == null || idAttr.length() == 0)
            {
                throw new SAXException((new StringBuffer()).append("Element ").append(tagName).append(" is missing an attribute").toString());
            }

            try
            {
                // Ids are decimal and 1-based. A non-numeric id throws a SAXException that ends
                // the parse.
                int index = Integer.parseInt(idAttr, 10) - 1;
                // An IndexOutOfBoundsException from this call is caught below, and the label is
                // dropped without error.
                labelSink.setString(index, content);
            }
            catch(NumberFormatException e)
            {
                throw new SAXException((new StringBuffer()).append("Invalid id (not a number): ").append(e.getMessage()).toString());
            }
            catch(IndexOutOfBoundsException e)
            {
            }
        }
    }

    /**
     * Popping here keeps the stack in step with element nesting, so peek in characters sees the
     * innermost open element.
     */
    public final void endElement(String uri, String localName, String tagName)
    {
        elementStack.pop();
    }
}
