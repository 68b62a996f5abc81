package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Where a BaseRenderer draws: a MIDP Graphics.
 */
public class RenderOutput {
    public Graphics graphics;

    /**
     * The Graphics is kept as given, not copied.
     */
    public RenderOutput(Graphics graphics) {
        this.graphics = graphics;
    }
}
