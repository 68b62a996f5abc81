package unnamed;

/**
 * Header of protected content ("MBS " container): key index, editor and service ids, the
 * licence server URL, and where the wrapped movie starts.
 */
public final class CertHeader {
    /** Length of the signature block that follows the id and version words. */
    public static final int SIGNATURE_LENGTH = 256;

    public String serverUrl;
    public int keyIndex;
    public int editorId;
    public int serviceId;
    public int minVersion;
    /** Bit 0x80: the movie is encrypted with the key that comes with the certificate. */
    public byte options;
    public int dataOffset;
    public int contentLength;
    /**
     * Allocated at full length so the signature block can be read straight into it.
     */
    public byte[] signature = new byte[SIGNATURE_LENGTH];

    public CertHeader() {
    }

    /**
     * VideoRenderer calls this when it is made and needs nothing from it: it does nothing.
     */
    public static void check() {
    }
}
