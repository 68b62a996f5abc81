/*
 * Parses a small markup text with SAX into a plain-text char buffer, hands that text to a
 * TextSink, then applies the format that each element recorded over its range. parse wraps the
 * input in one root element, and the SAX callbacks fill the buffer while a chain of HtmlTextState
 * nodes starting at firstNode records each element's start and length. Any SAX error, warning or
 * exception clears ok, and then nothing reaches the sink. reset drops the per-parse state after
 * every attempt, whether it succeeded or not.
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
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

final public class RichTextParser extends DefaultHandler
{
	private TextSink sink;
	private StyleSheet format;
	private LayoutContext paragraph;
	private ResourceProvider options;
	private SAXParser parser;
	private HtmlTextState firstNode;
	private HtmlTextState lastNode;
	private HtmlTextState nodeStack[];
	private char textBuffer[];
	private int depth;
	private int textLength;
	private boolean ok;
	private boolean collapseWhitespace;
	/**
	 * Shared by all instances; if the factory could not be created it stays null and parse returns
	 * false.
	 */
	private static SAXParserFactory parserFactory;

	static
	{
		initParserFactory();
	}

	public RichTextParser(TextSink sink, StyleSheet format, LayoutContext paragraph, ResourceProvider options, boolean collapseWhitespace)
	{
		this.sink = sink;
		this.format = format;
		this.paragraph = paragraph;
		this.options = options;
		ok = true;
		this.collapseWhitespace = collapseWhitespace;
	}

	private static final void initParserFactory()
	{
		try
		{
			parserFactory = SAXParserFactory.newInstance();
			disableFeature("http://xml.org/sax/features/external-general-entities");
			disableFeature("http://xml.org/sax/features/external-parameter-entities");
			disableFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd");
		}
		catch (FactoryConfigurationError e) { }
	}

	/**
	 * Failures are swallowed, so a feature the parser lacks leaves the others and the factory
	 * usable.
	 */
	private static void disableFeature(String name)
	{
		try
		{
			parserFactory.setFeature(name, false);
		}
		catch (Exception e) { }
	}

	public final InputSource resolveEntity(String publicId, String systemId)
		throws SAXException, IOException
	{
		// Every external entity resolves to an empty stream, so nothing outside the given text is
		// read.
		return new InputSource(new ByteArrayInputStream(new byte[0]));
	}

	public final boolean parse(String text)
	{
		if (parserFactory == null)
		{
			ok = false;
			return false;
		}

		try
		{
			parser = parserFactory.newSAXParser();
		}
		catch (ParserConfigurationException e)
		{
			ok = false;
			return false;
		}
		catch (SAXException e)
		{
			ok = false;
			return false;
		}

		// Each parse starts out well; only its own errors and warnings fail it.
		ok = true;
		// The buffer is the markup length plus one, the extra slot holding the 0 written after the
		// text; the node stack allows 50 open elements, one of them taken by the wrapper.
		allocate(text.length());

		try
		{
			// An exception ends the parse and fails it, as the error callbacks do. A text of
			// several parts, as "<b>a</b> b", is one document inside an "a" element, which
			// changes no format; an empty text still fails.
			parser.parse(new InputSource(new StringInput(
				text.length() == 0 ? text : "<a>" + text + "</a>")), this);
		}
		catch (Exception e)
		{
			ok = false;
		}

		parser = null;

		// A failed parse or an empty result leaves the sink untouched.
		if ((ok) && (textLength > 0))
		{
			String plainText = new String(textBuffer, 0, textLength);
			sink.setText(plainText, format, paragraph, options);
			// Styles are applied after setText because their offsets index the text just set.
			applyNodeStyles();
		}

		reset();
		return ok;
	}

	public final void characters(char buf[], int offset, int len)
		throws SAXException
	{
		boolean allWhitespace = true;
		int l = offset + len;

		for (int i = offset; i < l; i++)
		{
			if (!TextUtil.isWhitespace(buf[i]))
			{
				allWhitespace = false;
				break;
			}
		}

		// A chunk of only whitespace follows the ignorable path, so with collapsing it adds at
		// most one space.
		if (allWhitespace)
		{
			ignorableWhitespace(buf, offset, len);
		}
		else if (collapseWhitespace)
		{
			int k = textLength;

			// Each whitespace run becomes one space, dropped when the buffer is empty or already
			// ends in whitespace: with "x" buffered, chunk "a  \n b" appends "a b".
			for (int j = offset; j < offset + len; )
			{
				if (TextUtil.isWhitespace(buf[j]))
				{
					if ((textLength > 0) &&
							(!TextUtil.isWhitespace(textBuffer[textLength - 1])))
					{
						textBuffer[(k++)] = 32;
						textLength += 1;
					}

					while ((j < offset + len) && (TextUtil.isWhitespace(buf[j]))) {
						j++;
					}

				}
				else
				{
					textBuffer[(k++)] = buf[(j++)];
					textLength += 1;
				}
			}

			// The 0 marker sits past the text and is not counted in textLength.
			textBuffer[k] = 0;
		}
		else
		{
			// Without collapsing, the chunk is copied verbatim.
			System.arraycopy(buf, offset, textBuffer, textLength, len);
			textLength += len;
		}
	}

	public final void startElement(String uri, String localname, String qName, Attributes atts)
		throws SAXException
	{
		HtmlTextState parent = depth > 0 ? nodeStack[(depth - 1)] : null;
		HtmlTextState node = 
			new HtmlTextState(textLength, depth, lastNode, parent);

		if (firstNode == null)
		{
			firstNode = node;
		}

		lastNode = node;

		// br and sbr, in any letter case, add a line break where they start; p adds one where it
		// ends.
		if ((qName != null) && ((qName.equalsIgnoreCase("br")) || 
				(qName.equalsIgnoreCase("sbr"))))
		{
			textBuffer[(textLength++)] = '\n';
			textBuffer[textLength] = '\000';
		}

		nodeStack[(depth++)] = node;
		node.handleTag(qName, atts);
	}

	public final void endElement(String uri, String localname, String qName)
		throws SAXException
	{
		// depth is lowered first so that nodeStack[depth] is the element now closing.
		depth -= 1;

		if ((qName != null) && (qName.equalsIgnoreCase("p")))
		{
			textBuffer[(textLength++)] = '\n';
			textBuffer[textLength] = '\000';
		}

		HtmlTextState node = nodeStack[depth];
		// Stores the length of the element's text, measured from node.textStart, which applyNodeStyles
		// uses as the start of the styled range.
		node.textLength = (textLength - node.textStart);
	}

	public final void ignorableWhitespace(char buf[], int offset, int len)
		throws SAXException
	{
		// Whitespace before any text is dropped; with collapsing, a run adds one space only if the
		// buffer does not already end in whitespace.
		if (textLength > 0)
			if (collapseWhitespace)
			{
				if (!TextUtil.isWhitespace(textBuffer[(textLength - 1)]))
				{
					char c = ' ';
					System.arraycopy(new char[] { c }, 0, textBuffer, textLength, 1);
					textLength += 1;
				}
			}
			else
			{
				System.arraycopy(buf, offset, textBuffer, textLength, len);
				textLength += len;
			}
	}

	public final void error(SAXParseException exception)
		throws SAXException
	{
		ok = false;
	}

	public final void fatalError(SAXParseException exception)
		throws SAXException
	{
		ok = false;
	}

	/**
	 * A warning fails the parse just as an error does.
	 */
	public final void warning(SAXParseException exception)
		throws SAXException
	{
		ok = false;
	}

	private void allocate(int length)
	{
		nodeStack = new HtmlTextState[50];
		depth = 0;
		textBuffer = new char[length + 1];
		textBuffer[0] = '\000';
	}

	private void reset()
	{
		// The walk ends with firstNode null and changes no node.
		while (firstNode != null)
		{
			firstNode = firstNode.nextState;
		}

		lastNode = null;
		nodeStack = null;
		depth = 0;
		textLength = 0;
		textBuffer = null;
	}

	private void applyNodeStyles()
	{
		// Only nodes that enclose text and carry a format are applied, in chain order.
		for (HtmlTextState node = firstNode; node != null; node = node.nextState)
			if ((node.textLength > 0) && (node.currentFormat != null))
			{
				sink.applyStyle(node.textStart, node.textStart + node.textLength, node.currentFormat);
			}
	}
}
