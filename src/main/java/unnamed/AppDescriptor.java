/*
 * Holds the fields of an application package descriptor and converts them to and from an XML
 * manifest whose root element is mbd. Every read goes through parseStream, which passes a new
 * instance to a ManifestHandler and returns that same instance; fromObject and fromLocation only
 * supply the input stream. Writing builds the whole document in a StringBuffer, header first and
 * then body, and writes it as ISO-8859-1 bytes. The path helpers build relative paths such as
 * "vendorId/appId/" and pass them to PimUrl.resolve with a location code. Location 3, which
 * probeLocation returns when nothing is found, is resolved as location 0.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class AppDescriptor
{

    public AppDescriptor()
    {
    }

    public AppDescriptor(String vendorId, String appId)
    {
        this.vendorId = vendorId;
        this.appId = appId;
    }

    /**
     * Vendor and app ids are joined with no separator: vendorId "v1" and appId "a2" give
     * "Downloads/v1a2.mba". Location 3 is folded to 0 before resolving.
     */
    public final String downloadPath(int location)
        throws Exception
    {
        StringBuffer path = new StringBuffer(96);
        path.append("Downloads");
        path.append('/');
        path.append(vendorId);
        path.append(appId);
        path.append(".mba");
        return PimUrl.resolve(location == 3 ? 0 : location, 0, path.toString());
    }

    /**
     * Resolves "vendorId/appId/" for the location, with code 3 folded into 0.
     */
    public final String appDirectory(int location)
        throws Exception
    {
        StringBuffer path = new StringBuffer(96);
        appendAppPath(path);
        return PimUrl.resolve(location == 3 ? 0 : location, 0, path.toString());
    }

    /**
     * Uses the static manifestFileName, so changing that field changes this path for every
     * descriptor.
     */
    public final String manifestPath(int location)
        throws Exception
    {
        StringBuffer path = new StringBuffer(96);
        appendAppPath(path);
        path.append(manifestFileName);
        return PimUrl.resolve(location == 3 ? 0 : location, 0, path.toString());
    }

    /**
     * Replaces %INSTALL_DIR% in launchCmd with the app directory. If ResourceUrl.parseScheme
     * reports scheme code 7 for the result, the PimUrl-resolved path is returned instead of the
     * raw string. A null or empty launchCmd throws IllegalArgumentException from resolveCmd.
     */
    public final String getLaunchCommand(int location)
        throws Exception
    {
        String cmd = resolveCmd(location, launchCmd);
        return ResourceUrl.parseScheme(cmd) == 7 ? new PimUrl(cmd).resolvePath() : cmd;
    }

    /**
     * Unlike the other path helpers, both 3 and 2 are folded to 0 here, so the backup manifest is
     * never resolved against location 2.
     */
    public final String manifestBackupPath(int location)
        throws Exception
    {
        StringBuffer path = new StringBuffer(96);
        appendAppPath(path);
        path.append("Manifest.mbu");
        if(location == 3 || location == 2)
        {
            location = 0;
        }
        return PimUrl.resolve(location, 0, path.toString());
    }

    /**
     * An empty resource name means the probe tests for the app directory itself.
     */
    public final int probeInstallLocation()
    {
        return probeLocation(null);
    }

    /**
     * For location 2 the size is the installSize recorded in the manifest read from that location.
     * For other locations the directory is opened read-only and measured including subdirectories.
     * The connection is closed in finally, and any close error is ignored.
     */
    public final long getInstallSize(int location)
        throws Exception
    {
        if(location == 2)
        {
            AppDescriptor localDesc = fromLocation(manifestPath(2));
            return localDesc.installSize;
        }
        FileConnection fc = null;
        try
        {
            fc = (FileConnection)Connector.open(appDirectory(location), Connector.READ);
            return fc.directorySize(true);
        }
        finally
        {
            if(fc != null)
            {
                try
                {
                    fc.close();
                }
                catch(IOException ioexc) { }
            }
        }
    }

    /**
     * Calls the script object's toString with no arguments and parses the returned text as XML.
     * getBytes uses the platform default encoding, and a non-String result throws
     * ClassCastException.
     */
    public static AppDescriptor fromObject(ScriptObject obj)
        throws SAXException
    {
        Arguments noArgs = Arguments.EMPTY;
        String xmlDocument = (String)obj.callMethod("toString", noArgs);
        ByteArrayInputStream stream = new ByteArrayInputStream(xmlDocument.getBytes());
        return parseStream(stream);
    }

    /**
     * Any IOException or SecurityException is rewrapped as a SAXException that carries only the
     * message text, so callers handle a single exception type.
     */
    public static AppDescriptor fromLocation(String fileName) throws SAXException
    {
        InputStream stream;
        AppDescriptor descriptor;

        stream = null;

        try
        {
            // A location with a scheme is opened as a URL, anything else is a bundled resource
            if (fileName.indexOf(':') != -1)
            {
                stream = Connector.openInputStream(fileName);
            }
            else if ((stream = AppDescriptor.class.getResourceAsStream(fileName)) == null)
            {
                // A resource that cannot be found becomes an IOException here, so it takes the
                // same SAXException path as other I/O failures.
                throw new IOException(new StringBuffer().append(AppDescriptor.class.getName()).append(".valueOf: resource not found: ").append(fileName).toString());
            }

            descriptor = parseStream(stream);

        }
        catch (IOException problem)
        {
            throw new SAXException(problem.toString());
        }
        catch (SecurityException problem)
        {
            throw new SAXException(problem.toString());
        }
        finally
        {
            // The stream is closed whether or not parsing succeeded. Close errors are swallowed so
            // they do not replace the parse result or its exception.
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException ex)
                {
                }
            }

        }

        return descriptor;
    }

    /**
     * A new parser factory is created on every call. IOException and parser configuration errors
     * are wrapped as SAXException.
     */
    public static AppDescriptor parseStream(InputStream stream)
        throws SAXException
    {
        AppDescriptor descriptor = new AppDescriptor();
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            parser.parse(stream, new ManifestHandler(descriptor));
        }
        catch(IOException e)
        {
            throw new SAXException(e.toString());
        }
        catch(ParserConfigurationException e)
        {
            throw new SAXException(e.toString());
        }
        return descriptor;
    }

    /**
     * The stream is closed before its connection, and each close error is ignored. An error raised
     * while writing still propagates to the caller.
     */
    public final void saveToFile(String fileName)
        throws IOException
    {
        FileConnection fc = null;
        OutputStream stream = null;
        try {
            fc = FileStore.open(fileName);
            stream = fc.openOutputStream();
            writeTo(stream);
        }
        finally
        {
            if(stream != null)
            {
                try
                {
                    stream.close();
                }
                catch(IOException ioexc) { }
            }
            if(fc != null)
            {
                try
                {
                    fc.close();
                }
                catch(IOException ioexc) { }
            }
        }
    }

    /**
     * The whole document is built in memory before anything is written. It is encoded as
     * ISO-8859-1 to match the encoding the header declares.
     */
    public final void writeTo(OutputStream stream)
        throws IOException
    {
        StringBuffer xml = new StringBuffer(1024);
        appendXmlHeader(xml);
        appendManifestBody(xml);
        byte xmlBytes[] = xml.toString().getBytes("ISO-8859-1");
        stream.write(xmlBytes);
    }

    /**
     * Returns the first of locations 0 and 1 where appDirectory plus resourceName exists in
     * FileStore. Otherwise it returns 2 if that path loads as a class resource under
     * appDirectory(2), and 3 if not. Any exception, including one from path resolution, also
     * yields 3. For example, a file missing at 0 but present at 1 returns 1 without checking
     * resources.
     */
    public final int probeLocation(String resourceName)
    {
        if(resourceName == null)
        {
            resourceName = "";
        }
        int locations[] = {
            0, 1
        };
        try {
            for(int i = 0; i < locations.length; i++)
            {
                String path = (new StringBuffer()).append(appDirectory(locations[i])).append(resourceName).toString();
                if(FileStore.exists(path))
                {
                    return locations[i];
                }
            }

            String resourcePath = (new StringBuffer()).append(appDirectory(2)).append(resourceName).toString();
            // The stream is opened only to test whether the resource exists, and it is closed at
            // once.
            InputStream stream = getClass().getResourceAsStream(resourcePath);
            int location;
            if(stream != null)
            {
                location = 2;
                try
                {
                    stream.close();
                }
                catch(IOException ioexc) { }
            } else
            {
                location = 3;
            }
            return location;
        }
        catch(Exception exc)
        {
            return 3;
        }
    }

    /**
     * The declared encoding must match the charset that writeTo passes to getBytes.
     */
    public static void appendXmlHeader(StringBuffer xml)
    {
        xml.append("<?xml version=\"1.0\" encoding=\"");
        xml.append("ISO-8859-1");
        xml.append("\"?>\r\n");
    }

    /**
     * Writes the elements in a fixed order. Plain text fields are escaped through TextWriter and
     * installSize is written in decimal. The three command fields and extra are wrapped in CDATA
     * without escaping. A null field produces an empty element such as <updateURL></updateURL>.
     */
    public final void appendManifestBody(StringBuffer buffer)
    {
        buffer.append("<mbd version=\"1.0\">\r\n");
        appendElement(buffer, "vendorId", escape(vendorId), 1);
        appendElement(buffer, "appId", escape(appId), 1);
        appendElement(buffer, "version", escape(version), 1);
        appendElement(buffer, "installSize", Integer.toString(installSize), 1);
        appendElement(buffer, "downloadURL", escape(downloadURL), 1);
        appendElement(buffer, "downloadChecksum", escape(downloadChecksum), 1);
        appendElement(buffer, "updateURL", escape(updateURL), 1);
        appendCdataElement(buffer, "installCmd", installCmd, 1);
        appendCdataElement(buffer, "uninstallCmd", uninstallCmd, 1);
        appendCdataElement(buffer, "launchCmd", launchCmd, 1);
        appendCdataElement(buffer, "extra", extra, 1);
        buffer.append("</mbd>\r\n");
    }

    /**
     * Each indent level adds three spaces, and lines end in CRLF. The value is appended as given,
     * so callers must escape it or wrap it in CDATA first.
     */
    private static void appendElement(StringBuffer buffer, String name, String value, int indentLevel)
    {
        while(indentLevel-- > 0)
            buffer.append("   ");
        buffer.append('<');
        buffer.append(name);
        buffer.append('>');
        if(value != null)
        {
            buffer.append(value);
        }
        buffer.append("</");
        buffer.append(name);
        buffer.append(">\r\n");
    }

    /**
     * Null stays null, so appendElement writes an empty element. An IOException from the sink is
     * ignored, and whatever was written so far is returned.
     */
    private static String escape(String value)
    {
        if(value == null)
        {
            return null;
        }
        StringBuffer text = new StringBuffer(value.length());
        try
        {
            TextWriter.write(value, new BufferSink(text));
        }
        catch(IOException ioexc) { }
        return text.toString();
    }

    /**
     * A null value becomes a plain empty element rather than an empty CDATA section.
     */
    private static void appendCdataElement(StringBuffer buffer, String name, String value, int indentLevel)
    {
        if(value == null)
        {
            appendElement(buffer, name, value, indentLevel);
            return;
        }
        StringBuffer cData = new StringBuffer("<![CDATA[");
        cData.append(value);
        cData.append("]]>");
        appendElement(buffer, name, cData.toString(), indentLevel);
    }

    /**
     * The trailing slash lets callers append a file name directly.
     */
    private void appendAppPath(StringBuffer path)
    {
        path.append(vendorId);
        path.append('/');
        path.append(appId);
        path.append('/');
    }

    /**
     * Replaces the first %INSTALL_DIR% with the app directory and keeps the text before and after
     * it. For example, "%INSTALL_DIR%app.bin" becomes the resolved directory followed by
     * "app.bin". A command without the placeholder is returned unchanged.
     */
    private String resolveCmd(int location, String cmd)
        throws Exception
    {
        if(cmd == null || cmd.length() == 0)
        {
            throw new IllegalArgumentException((new StringBuffer()).append(AppDescriptor.class.getName()).append(".resolveCmd: invalid command: ").append(cmd).toString());
        }
        int placeholderIndex = launchCmd.indexOf("%INSTALL_DIR%");
        if(placeholderIndex < 0)
        {
            return cmd;
        }
        StringBuffer resolved = new StringBuffer(96);
        if(placeholderIndex > 0)
        {
            resolved.append(cmd.substring(0, placeholderIndex));
        }
        resolved.append(appDirectory(location));
        String next = cmd.substring(placeholderIndex + "%INSTALL_DIR%".length());
        if(next.length() > 0)
            resolved.append(next);
        return resolved.toString();
    }

    public String vendorId;
    public String appId;
    public String version;
    /**
     * Written in decimal by appendManifestBody, and read back by getInstallSize for location 2.
     */
    public int installSize;
    public String downloadURL;
    public String downloadChecksum;
    public String updateURL;
    public String installCmd;
    public String uninstallCmd;
    public String launchCmd;
    public String extra;
    /**
     * This static field is shared by all descriptors and used by manifestPath.
     */
    public static String manifestFileName = "manifest.mbd";
}
