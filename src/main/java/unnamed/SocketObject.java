/*
 * A socket class exposed to scripts. getProperty and invoke map numeric ids from METHOD_DEFS to
 * static handlers, and unknown ids fall through to XmlSocket. The handlers share the socket's
 * state field: connect acts only in state 0 and sets state 1 on success, close returns it to 0,
 * and send acts only in state 2.
 */
package unnamed;

/*
 * Socket object exposed to scripts.
 */
public final class SocketObject extends XmlSocket {

  public final PropertyTable getPropertyTable() {
    return NATIVE_METHODS;
  }

  public SocketObject(ScriptObject errorPrototype) {
    super(errorPrototype, null);
  }

  public final Object getProperty(int index) {
    switch (index) {
      // Id 149 is the "constructor" entry in METHOD_DEFS, and it yields the player's socket class.
      case 149:
        return getSocket();
      default:
        return super.getProperty(index);
    }
  }

  public final Object invoke(ScriptObject thisp, int multiname, Arguments vars) {
    // The ids match METHOD_DEFS: 201 is send, 203 onData, 226 close and 227 connect. thisp is cast
    // to XmlSocket, so any other object throws ClassCastException.
    switch (multiname) {
      case 201:
        return send((XmlSocket) thisp, vars);
      case 203:
        return onData((XmlSocket) thisp, vars);
      case 226:
        return close((XmlSocket) thisp);
      case 227:
        return connect((XmlSocket) thisp, vars);
      default:
        return super.invoke(thisp, multiname, vars);
    }
  }

  public final Object getSocket() {
    return Player.instance().socketClass;
  }

  /*
   * Closes the connection if one is open.
   */
  private static Object close(XmlSocket base) {
    if (base.state != 0) {
      // State is reset before closing, so a repeated call skips closeConnection.
      base.state = 0;
      base.closeConnection();
    }
    return Values.UNDEFINED;
  }

  /*
   * Opens a connection to host and port; fires onConnect(false) if it cannot
   * be opened.
   */
  private static Object connect(
    XmlSocket base,
    Arguments vars) {
    // A socket only opens from state 0; in any other state the call just reports whether the state
    // is 1.
    if (base.state == 0) {
      String host = Values.asString(vars.get(0));
      int port = Values.asInt(vars.get(1));

      base.handle = SocketApi.open(host, port);
      // On failure the state stays 0, onConnect receives false, and the call returns false.
      if (base.handle == SocketApi.INVALID) {
        base.fireEvent(
          "onConnect", new Arguments(new Object[] {new Boolean(false)}, 1));
      } else {
        Player.network().register(base);
        base.state = 1;
      }
    }
    if (base.state == 1) {
      return Boolean.TRUE;
    } else {
      return Boolean.FALSE;
    }
  }

  /*
   * Write data to the current socket and append a null-terminator. Whatever
   * cannot be written at once is queued.
   */
  private static Object send(XmlSocket base, Arguments vars) {
    if (base.state == 2) {
      String data = Values.asString(vars.get(0));
      Object charset = TextCodec.CHARSET;
      // Configurations below version 6 encode with the legacy charset.
      if (Player.config().version < 6) {
        charset = TextCodec.LEGACY_CHARSET;
      }
      byte[] encodedData = TextCodec.encode(data, charset);
      int bufferOffset = 0;
      /*
       * Add one to the size to make room for the null-terminator.
       */
      int dataBytesLength = encodedData.length + 1;
      int writeLen = dataBytesLength;

      // The last byte is never copied into, so it keeps its initial zero and serves as the
      // terminator.
      byte[] dataBuffer = new byte[encodedData.length + 1];
      System.arraycopy(encodedData, 0, dataBuffer, bufferOffset, encodedData.length);

      boolean isFirst = true;
      // Data is written directly only when nothing is already queued, which keeps bytes in order.
      // For example, 10 encoded bytes make 11 to send; if write returns 4, the 7 bytes from offset
      // 4 get queued.
      if (base.outQueue.isEmpty() && SocketApi.isReady(base.handle)) {
        writeLen = SocketApi.write(base.handle, dataBuffer, writeLen);
        if (writeLen < dataBytesLength) {
          bufferOffset = bufferOffset + writeLen;
          dataBytesLength = dataBytesLength - writeLen;
        } else {
          // A full write leaves nothing to queue.
          isFirst = false;
        }
      }
      if (isFirst) {
        final int size = dataBytesLength;
        final int offset = bufferOffset;
        // The queued entry holds its own copy of the unsent bytes. advance adds to the sent count,
        // and remaining returns the bytes not yet sent.
        base.outQueue.addElement(new XmlSocket.QueuedData() {

          public int length;
          public int sent;
          private byte[] data;

          {
            this.data = new byte[size];
            this.length = size;
            System.arraycopy(dataBuffer, offset, data, 0, size);
          }

          public final void advance(int delta) {
            sent += delta;
          }

          public final byte[] remaining() {
            byte[] outbuf = new byte[length - sent];
            System.arraycopy(data, sent, outbuf, 0, outbuf.length);
            return outbuf;
          }

          public final int remainingLength() {
            return length - sent;
          }
        });
      }
    }
    return Values.UNDEFINED;
  }

  /*
   * Passes the received data, converted by the XML class, to the onXML
   * handler if there is one.
   */
  private static Object onData(XmlSocket vobj, Arguments vars) {

    Object callback = vobj.getMember("onXML", true);
    if (callback != null) {
      // The arguments are turned into a new XML instance, which becomes the handler's only
      // argument.
      Arguments handlerArgs
        = new Arguments(new Object[] {Player.instance().xmlClass.newInstance(vars)}, 1);
      ((ScriptObject) callback).invoke(vobj, handlerArgs);
    }
    return Values.UNDEFINED;
  }

  private static final PropertyDef[] METHOD_DEFS = new PropertyDef[]{
    new PropertyDef(
    "constructor",
    149, 270),
    new PropertyDef(
    "close",
    226, 12),
    /*
     * connect(host, port)
     */
    new PropertyDef(
    "connect",
    227, 44),
    new PropertyDef(
    "send",
    201, 44),
    new PropertyDef(
    "onData",
    203, 44),
  };

  /**
   * These definitions are chained onto XmlSocket.METHODS.
   */
  public static PropertyTable NATIVE_METHODS = new PropertyTable(METHOD_DEFS, XmlSocket.METHODS);
}
