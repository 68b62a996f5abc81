package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A picture a GraphicsFactory made, ready to be drawn.
 */
public class GraphicsSource {
    /**
     * Public and not final, so the picture can be replaced in place.
     */
    public Image image;

    public GraphicsSource(Image image) {
        this.image = image;
    }
}
