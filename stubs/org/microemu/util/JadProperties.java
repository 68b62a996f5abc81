package org.microemu.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.Manifest;

/**
 * Stand-in for MicroEmulator 2.0.4's JadProperties, with the same members. MicroEmulator reads a
 * JAD with java.util.jar.Manifest, whose attribute names may not contain '.', so a JAD with the
 * player's properties ("filesystem.root", "keyCode.Left", ...) fails to load and getAppProperty
 * answers null for all of them. This one reads the "Name: value" lines itself (a line starting
 * with a space continues the value before). It must come before the MicroEmulator jar on the
 * classpath.
 */
public class JadProperties extends Manifest {
    static String MIDLET_PREFIX = "MIDlet-";

    Vector midletEntries = null;

    String correctedJarURL = null;

    private final Hashtable properties = new Hashtable();

    public JadProperties() {
    }

    public void read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        String text = new String(buf.toByteArray(), "UTF-8");
        String name = null;
        StringBuffer value = new StringBuffer();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            start = end + 1;
            if (line.startsWith(" ") && name != null) {
                value.append(line.substring(1));
                continue;
            }
            put(name, value.toString());
            name = null;
            int colon = line.indexOf(':');
            if (colon > 0) {
                name = line.substring(0, colon).trim();
                value.setLength(0);
                value.append(line.substring(colon + 1).trim());
            }
        }
        put(name, value.toString());
    }

    private void put(String name, String value) {
        if (name == null) {
            return;
        }
        properties.put(name, value);
        try {
            getMainAttributes().putValue(name, value);
        } catch (IllegalArgumentException e) {
            // not a valid manifest name (e.g. it has a '.'): kept in properties only
        }
    }

    public void clear() {
        super.clear();
        properties.clear();
        midletEntries = null;
        correctedJarURL = null;
    }

    public String getSuiteName() {
        return getProperty("MIDlet-Name");
    }

    public String getVersion() {
        return getProperty("MIDlet-Version");
    }

    public String getVendor() {
        return getProperty("MIDlet-Vendor");
    }

    public String getProfile() {
        return getProperty("MicroEdition-Profile");
    }

    public String getConfiguration() {
        return getProperty("MicroEdition-Configuration");
    }

    public String getJarURL() {
        return correctedJarURL != null ? correctedJarURL : getProperty("MIDlet-Jar-URL");
    }

    public void setCorrectedJarURL(String url) {
        correctedJarURL = url;
    }

    public int getJarSize() {
        return Integer.parseInt(getProperty("MIDlet-Jar-Size"));
    }

    /**
     * The MIDlet-n entries ("name, icon, class").
     */
    public Vector getMidletEntries() {
        if (midletEntries == null) {
            midletEntries = new Vector();
            for (Enumeration e = properties.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                if (!key.startsWith(MIDLET_PREFIX)) {
                    continue;
                }
                try {
                    Integer.parseInt(key.substring(MIDLET_PREFIX.length()));
                } catch (NumberFormatException nfe) {
                    continue;
                }
                String v = getProperty(key);
                int c1 = v.indexOf(',');
                int c2 = c1 < 0 ? -1 : v.indexOf(',', c1 + 1);
                if (c2 < 0) {
                    continue;
                }
                midletEntries.addElement(new JadMidletEntry(v.substring(0, c1).trim(), v.substring(c1 + 1, c2).trim(),
                    v.substring(c2 + 1).trim()));
            }
        }
        return midletEntries;
    }

    public String getProperty(String key, String defaultValue) {
        String v = getProperty(key);
        return v != null ? v : defaultValue;
    }

    public String getProperty(String key) {
        return (String) properties.get(key);
    }
}
