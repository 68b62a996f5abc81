package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Gives the Graphics that a GraphicsFactory's pictures are drawn on.
 */
public interface GraphicsProvider {
    /**
     * Which surface is returned, and for how long, is left to the implementation.
     */
    Graphics getGraphics();
}
