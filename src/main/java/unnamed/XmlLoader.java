/*
 * Implements the script XML object. It is a document node whose declarations and child tree are
 * parsed from text, serialized back, and sent or fetched through a Request. load, send and
 * sendAndLoad open requests. The callbacks finish and onFailure decode the reply bytes, taking the
 * encoding from a byte order mark or the declared encoding attribute, and fire onData on the
 * waiting loader. The default onData handler parses that text and fires onLoad.
 */
package unnamed;

import java.io.IOException;

public class XmlLoader extends XmlNode implements Callback {
    /**
     * docTypeDecl and xmlDecl stay undefined until set. writeXml prints them as strings before the
     * child nodes.
     */
    public Object docTypeDecl;
    public Object contentType;
    public Object xmlDecl;
    /**
     * Encoding for outgoing bodies, taken from the encoding attribute whenever xmlDecl is set.
     */
    public TextEncoding encoding;
    public Request connection;
    public boolean loaded;
    /**
     * Loader that receives the reply's onData; it is null while no reply is awaited.
     */
    public XmlLoader target;
    /**
     * ZERO after a parse that did not throw; ERROR_CODE when the parser threw.
     */
    public Integer status;
    public static PropertyTable propertyTable;
    /**
     * Parser that builds child nodes into this loader and also holds the ignoreWhite setting.
     */
    private XmlTreeBuilder state;
    public static final Integer ZERO = new Integer(0);
    public static final Integer ERROR_CODE = new Integer(-9);
    private static final PropertyDef[] PROPERTIES;
    private static final int encodingKeyLength;

    static {
        // Ids 205 to 210 are data properties read by getProperty. setProperty handles only 205 to
        // 208, so writes to loaded and status go to the superclass.
        PROPERTIES = new PropertyDef[] {new PropertyDef("contentType", 205, 328), new PropertyDef("docTypeDecl", 206, 328), new PropertyDef("xmlDecl",
                        207, 328), new PropertyDef("ignoreWhite", 208, 328), new PropertyDef("loaded", 209, 266), new PropertyDef("status", 210, 266),
                        // XML's own methods, run by invoke(int, Arguments).
                        new PropertyDef("createElement", 195, 44), new PropertyDef("createTextNode", 196, 44), new PropertyDef("load", 197, 44),
                        new PropertyDef("parseXML", 198, 44), new PropertyDef("sendAndLoad", 199, 44), new PropertyDef("send", 201, 44),
                        new PropertyDef("onData", 203, 44)
        };
        propertyTable = new PropertyTable(PROPERTIES, XmlNode.descriptor);
        encodingKeyLength = "encoding".length();
    }

    public int getClassId() {
        return 20;
    }

    public PropertyTable getPropertyTable() {
        return propertyTable;
    }

    public XmlLoader(ScriptObject prototype, ConstructorFunction scope) {
        super(prototype, scope);
        docTypeDecl = Values.UNDEFINED;
        xmlDecl = Values.UNDEFINED;
        encoding = Encodings.NONE;
        state = new XmlTreeBuilder(this);
        status = ZERO;
        contentType = "application/x-www-form-urlencoded";
    }

    public Object getProperty(int slot) {
        switch (slot) {
            case 205:
                return contentType;
            case 206:
                return docTypeDecl;
            case 207:
                return xmlDecl;
            case 208:
                return getIgnoreWhite();
            case 209:
                return getLoaded();
            case 210:
                return status;
            default:
                return super.getProperty(slot);
        }
    }

    public void setProperty(int propertyId, Object value) {
        switch (propertyId) {
            case 205:
                setContentType(value);
                return;
            case 206:
                setDocTypeDecl(value);
                return;
            case 207:
                setXmlDecl(value);
                return;
            case 208:
                setIgnoreWhite(value);
                return;
            default:
                super.setProperty(propertyId, value);
                return;
        }
    }

    public ScriptObject create(ConstructorFunction scope) {
        return new XmlLoader(this, scope);
    }

    public void construct(Arguments args) {
        Object firstArg;
        // new XML(text) parses at once; with no argument the document stays empty.
        if ((firstArg = args.get(0)) != Values.UNDEFINED) {
            parseXml(Values.toStringValue(firstArg));
        }
    }

    public Object invoke(int id, Arguments args) {
        Object arg = args.get(0);
        // Every method reads its first argument up front.
        switch (id) {
            case 195:
                return new XmlNode(Values.toStringValue(arg));
            case 196:
                return new TextNode(Values.toStringValue(arg));
            case 197:
                // Returns true even when no request could be opened.
                loadUrl(Values.toStringValue(arg));
                return Boolean.TRUE;
            case 198:
                parseXml(Values.toStringValue(arg));
                return Values.UNDEFINED;
            case 199:
                // Without an XmlLoader as the second argument, nothing is sent.
                if (args.get(1) instanceof XmlLoader) {
                    sendAndLoad(Values.toStringValue(arg), (XmlLoader) args.get(1));
                }
                return Values.UNDEFINED;
            case 201:
                loadFrom(Values.toStringValue(arg));
                return Values.UNDEFINED;
            case 203:
                return onData(arg);
            default:
                return super.invoke(id, args);
        }
    }

    /**
     * The default onData handler: parses the loaded text and fires onLoad(true), or onLoad(false)
     * when nothing was loaded.
     */
    private Object onData(Object text) {
        // Only undefined counts as failure; the parse status does not affect the onLoad flag.
        boolean success = text != Values.UNDEFINED;
        if (success) {
            parseXml(Values.toStringValue(text));
        }
        fireEvent("onLoad", new Arguments(new Object[] {success ? Boolean.TRUE : Boolean.FALSE}, 1));
        return Values.UNDEFINED;
    }

    public String toString() {
        try {
            // A first pass counts the characters so the buffer is sized exactly; the second pass
            // writes them. An IOException yields null.
            LengthCounter output = new LengthCounter();
            writeXml(output);
            StringBuffer result = new StringBuffer(output.length);
            writeXml(new BufferSink(result));
            return result.toString();
        } catch (IOException e) {
            return null;
        }
    }

    public final void writeXml(CharSink output) throws IOException {
        if (xmlDecl != Values.UNDEFINED) {
            // The casts rely on the setters storing strings.
            output.writeString((String) xmlDecl);
        }

        if (docTypeDecl != Values.UNDEFINED) {
            output.writeString((String) docTypeDecl);
        }

        super.writeXml(output);
    }

    public final void parseXml(String xml) {
        // Children are removed and status reset before parsing; any exception from the parser sets
        // ERROR_CODE.
        clearChildren();
        status = ZERO;
        try {
            state.parse(xml);
        } catch (Exception e) {
            status = ERROR_CODE;
        }
    }

    public final void loadUrl(String url) {
        // clearState cancels any earlier request and resets loaded, status and encoding. If no
        // request opens, onData fires at once with no arguments.
        clearState();
        connection = Player.openRequest(url, null, null, 0);

        if (connection != null) {
            // target set to this means onComplete decodes the reply into this object and fires
            // onData on it.
            target = this;
            connection.load(null, this);
        } else {
            fireEvent("onData", Arguments.EMPTY);
        }
    }

    public final void loadFrom(String url) {
        // target is never set here, so finish fires no onData for this request.
        cancelRequest();
        status = ZERO;
        connection = openConnection(url);

        if (connection != null) {
            connection.send(this);
        }
    }

    public final void sendAndLoad(String url, XmlLoader target) {
        cancelRequest();
        status = ZERO;
        // The body is built from this document before the target is reset.
        Request request = openConnection(url);

        if (request != null) {
            // The target loader is reset before it waits for the reply, so its loaded flag reads
            // false until finish; the request is kept only after that, as the target may be this
            // loader.
            target.clearState();
            this.target = target;
            connection = request;
            connection.sendAndLoad(this);
        }
    }

    public final void clearState() {
        // Children and docTypeDecl are kept.
        xmlDecl = Values.UNDEFINED;
        encoding = Encodings.NONE;
        loaded = false;
        status = ZERO;
        cancelRequest();
    }

    public final void onProgress(long downloaded, long total) throws IOException {
    }

    public final void finish() {
        Object data = Values.UNDEFINED;
        // Copied to a local because cancelRequest, below, nulls the field.
        XmlLoader target = this.target;
        TextEncoding encoding;

        if (target != null) {
            byte[] xmlBuffer;
            // Decoding happens only when a target waits, the reply has bytes and an encoding is
            // found; otherwise the target gets onData with undefined.
            if ((xmlBuffer = connection.getData()) != null && (encoding = detectEncoding(xmlBuffer)) != null) {
                // Decoding starts after the byte order mark, so the mark is not part of the text.
                // The text and raw bytes are also kept in XmlTreeBuilder's static fields.
                data = XmlTreeBuilder.embeddedSource = Encodings.decode(xmlBuffer, encoding.bom.length, xmlBuffer.length - encoding.bom.length, encoding);
                XmlTreeBuilder.embeddedBytes = xmlBuffer;
            }
        }

        // Clearing the connection and target comes before the event so a handler may start a new
        // load.
        cancelRequest();

        if (target != null) {
            target.loaded = true;
            target.fireEvent("onData", new Arguments(new Object[] {data}, 1));
        }
    }

    public final void onFailure(Throwable e) {
        // A failed request has no data, so the target gets onData with undefined as from finish.
        finish();
    }

    private TextEncoding detectEncoding(byte[] buffer) {
        TextEncoding encoding;
        // A byte order mark takes precedence over the declaration.
        if ((encoding = Encodings.fromBom(buffer)) == null) {
            encoding = readDeclaredEncoding(buffer);
        }

        return encoding;
    }

    private TextEncoding readDeclaredEncoding(byte[] buffer) {
        int length = buffer.length;
        int index = 0;
        TextEncoding encoding = Encodings.DEFAULT;

        // Scans to the first '>' byte. If the bytes before it start with <?xml, the encoding
        // attribute decides, with NONE falling back to DEFAULT. With no '>' or no such prefix,
        // DEFAULT is used.
        while (index < length && buffer[index] != 62) {
            index++;
        }

        if (index < length) {
            String xmlDecl = Encodings.decode(buffer, 0, index, Encodings.BASIC);

            if (xmlDecl.startsWith("<?xml") && (encoding = parseEncoding(xmlDecl)) == Encodings.NONE) {
                encoding = Encodings.DEFAULT;
            }
        }

        return encoding;
    }

    private Request openConnection(String url) {
        try {
            LengthCounter output = new LengthCounter();
            writeXml(output);
            // The buffer holds the worst case: character count times the larger bytes-per-char of
            // this and the default encoding, plus the BOM. Example: 100 characters, 3 bytes each
            // and a 3-byte BOM reserve 303 bytes.
            int maxEncodingLength = Math.max(encoding.maxBytesPerChar, TextUtil.getDefaultEncoding().maxBytesPerChar);
            ByteOutput stream = new ByteOutput(output.length * maxEncodingLength + encoding.bom.length);
            stream.write(encoding.bom);
            writeXml(new EncodedSink(stream, encoding));
            return Player.openRequest(url, Values.toStringValue(contentType), stream.getBuffer(), stream.size());
        } catch (IOException e) {
            return null;
        }
    }

    public void cancelRequest() {
        // Cleared even when no connection is open, so no pending reply reaches a target.
        target = null;
        if (connection != null) {
            connection.cancel();
            connection.close();
            connection = null;
        }
    }

    private void setContentType(Object contentType) {
        this.contentType = Values.toStringValue(contentType);
    }

    private void setDocTypeDecl(Object docTypeDecl) {
        this.docTypeDecl = Values.toStringValue(docTypeDecl);
    }

    private void setXmlDecl(Object xmlDecl) {
        String declaration = Values.toStringValue(xmlDecl);
        this.xmlDecl = declaration;
        // Changing the declaration changes the outgoing encoding; a declaration without an
        // encoding attribute selects DEFAULT.
        encoding = parseEncoding(declaration);
    }

    private Object getIgnoreWhite() {
        return state.ignoreWhitespace ? Boolean.TRUE : Boolean.FALSE;
    }

    public void setIgnoreWhite(Object ignoreWhite) {
        state.ignoreWhitespace = Values.toBoolean(ignoreWhite);
    }

    private Object getLoaded() {
        return loaded ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Finds the first "encoding", skips whitespace, requires '=', skips whitespace, then requires
     * a double-quoted name. A break in that pattern, an unclosed quote, single quotes or an
     * unknown name all give DEFAULT. Example: encoding = "UTF-16" yields forName("UTF-16").
     */
    private static TextEncoding parseEncoding(String value) {
        int length = value.length();
        int index = value.indexOf("encoding");

        if (index == -1) {
            return Encodings.DEFAULT;
        } else {
            index += encodingKeyLength;

            while (index < length && TextUtil.isWhitespace(value.charAt(index))) {
                index++;
            }

            if (index != length && value.charAt(index) == '=') {
                // An empty body: the pre-increment steps past '=' and then past any whitespace.
                while (++index < length && TextUtil.isWhitespace(value.charAt(index))) {
                    ;
                }

                if (index != length && value.charAt(index) == '"') {
                    int start = ++index;

                    while (index < length && value.charAt(index) != '"') {
                        index++;
                    }

                    if (index == length) {
                        return Encodings.DEFAULT;
                    } else {
                        String encodingString = value.substring(start, index);
                        TextEncoding encoding;
                        if ((encoding = Encodings.forName(encodingString)) == null) {
                            encoding = Encodings.DEFAULT;
                        }

                        return encoding;
                    }
                } else {
                    return Encodings.DEFAULT;
                }
            } else {
                return Encodings.DEFAULT;
            }
        }
    }

}
