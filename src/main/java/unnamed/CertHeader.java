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
    public byte[] signature = new byte[SIGNATURE_LENGTH];

    public CertHeader() {
    }

    /**
     * Checks that the header layout constants agree: the fixed part of a header with empty
     * strings is 0x12D bytes, where DrmHandler starts the wrapped movie.
     */
    public static void check() {
        // id, version, signature, key index, editor, service, reserved, 2 string lengths,
        // options byte, min version, URL length, content length
        int fixed = 4 + 4 + SIGNATURE_LENGTH + 4 * 4 + 4 + 4 + 1 + 4 + 4 + 4;
        if (fixed != 0x12D) {
            throw new IllegalStateException("CertHeader layout");
        }
    }
}
