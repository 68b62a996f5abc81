package unnamed;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class LanguageHandler extends DefaultHandler
{
    private final Stack elementStack;
    private final ErrorTable labelSink;

    public LanguageHandler(ErrorTable labelSink)
    {
        elementStack = new Stack();
        this.labelSink = labelSink;
    }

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
            stackEntry[1] = attributes;
            elementStack.push(stackEntry);
            return;
        }
    }

    public final void characters(char[] chars, int start, int length) throws SAXException
    {
        String content = new String(chars, start, length);
        content = content.trim();

        Object stackEntry[] = (Object[])elementStack.peek();
        String tagName = (String)stackEntry[0];

        stackEntry = (Object[])elementStack.peek();
        Attributes attributes = (Attributes)stackEntry[1];

        if(tagName.equals("label"))
        {
            String idAttr = attributes.getValue("id");

            if(idAttr == null || idAttr.length() == 0)
            {
                throw new SAXException((new StringBuffer()).append("Element ").append(tagName).append(" is missing an attribute").toString());
            }

            try
            {
                int index = Integer.parseInt(idAttr, 10) - 1;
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

    public final void endElement(String uri, String localName, String tagName)
    {
        elementStack.pop();
    }
}
