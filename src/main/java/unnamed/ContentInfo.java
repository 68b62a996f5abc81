package unnamed;

/**
 * Facts of a movie read from its header. EngineFacade.readInfo leaves a field alone when it is preset to
 * Integer.MIN_VALUE; width and height are in pixels.
 */
public class ContentInfo {
    /**
     * A field preset to Integer.MIN_VALUE may still hold it after readInfo, so check before use.
     */
    public int version;
    public int width;
    public int height;
    public int frameCount;
    /**
     * Frames per second (whole part of the header's 8.8 rate); 0 when not known.
     */
    public int frameRate;
}
