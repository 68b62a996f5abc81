/*
 * Holds the player's user-facing message strings by position, starting from built-in English
 * defaults. The constructor at once tries to replace them from a per-locale XML resource, which a
 * SAX parser reads with a LanguageHandler that is handed this table. Callers read entries with
 * getString and write them with setString, both by raw array index.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ErrorTable extends DefaultHandler {
    /**
     * The array position is the key callers rely on, so reordering or inserting an entry changes
     * what every index means; an index outside the array throws ArrayIndexOutOfBoundsException.
     */
    private final String[] strings = {
        "Ok", "Cancel", "Retry", "Connecting to ",
        "Couldn't connect to Network. Do you want to try again?",
        "Loading data... Please wait.", "Please wait.",
        "Couldn't find a network provider.", "Choose a network provider.",
        "No SIM card detected.",
        "Cannot connect to the network, the phone is in offline mode.",
        "An error occurred while communicating with the server. Try again later or contact technical support if the problem persists.",
        "A new version of the Vireo player must be installed. Download it now?",
        "An update is available for the Vireo player. Download the update?",
        "The Vireo player might require an update. Check for updates?",
        "A valid certificate is needed to use this application. Request a certificate?",
        "An error occurred while communicating with the server. Try again?",
        "This is a non-certified application. Contact your service provider.",
        "The application appears to be corrupted and needs to be reinstalled.",
        "This application requires a more recent version of the Vireo player.",
        "The certificate received is invalid. Try again later or contact technical support if the problem persists.",
        "An error occurred while communicating with the server. Try again later or contact technical support if the problem persists.",
        "There is no Internet Access Point defined on your device. The Vireo player cannot execute."
    };
    public ErrorTable() { loadLanguage(); }
    public final String getString(int index) { return strings[index]; }

    /**
     * Only the first two characters of the locale are used and upper-cased, so a locale of "en-US"
     * selects /res/languages/language_EN.xml. A null locale skips loading. Any resource, parser or
     * security failure is caught and ignored.
     */
    private void loadLanguage() {
        String lang = System.getProperty("microedition.locale");
        if (lang != null) lang = lang.substring(0, 2);
        if (lang != null) {
            String resPath = "/res/languages/language_" + lang.toUpperCase() + ".xml";
            InputStream is = null;
            try {
                is = getClass().getResourceAsStream(resPath);
                // A missing resource becomes an IOException so it takes the same silent path as a
                // read error.
                if (is == null) throw new IOException("parseLanguageFile: null input stream");
                SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
                parser.parse(is, new LanguageHandler(this));
            } catch (SAXException e) {
            } catch (IOException e) {
            } catch (ParserConfigurationException e) {
            } catch (SecurityException e) {
            } finally {
                // Closing in finally releases the stream whether parsing succeeded or threw; an
                // error while closing is ignored.
                if (is != null) { try { is.close(); } catch (IOException ex) {} }
            }
        }
    }

    public final void setString(int index, String value) throws IndexOutOfBoundsException { strings[index] = value; }
}
