package unnamed;

/**
 * A movie file as read by Session.readInfo: its URL, its bytes and the header facts. The content
 * check unwraps a container in place in the array getHeader() hands over, so the session then
 * plays the movie's own bytes.
 */
public final class MovieInfo extends ContentInfo {
    public final String url;
    private final byte[] data;
    private boolean valid;

    public MovieInfo(String url, byte[] data) {
        this.url = url;
        this.data = data;
    }

    /**
     * True when the file was read and is a SWF or a content container.
     */
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getLength() {
        // data may be null, for example for a file that could not be read, and then the length is
        // 0.
        return data == null ? 0 : data.length;
    }

    /**
     * The movie's bytes themselves (not a copy).
     */
    public byte[] getHeader() {
        // Writes through this array change what getLength and the session see.
        return data;
    }
}
