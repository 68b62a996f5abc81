package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen shown while a movie loads: the image named by the splashFile property (a resource
 * path such as "/splash.png" or a URL), centred on black; just black without one.
 */
public final class SplashScreen extends Canvas {
    private final Display display;
    private Image image;

    public SplashScreen(Display display, String file) {
        this.display = display;
        // Set before any paint, so getWidth and getHeight in paint cover the whole display.
        setFullScreenMode(true);
        if (file != null && file.length() > 0) {
            try {
                image = load(file);
            } catch (Throwable t) {
                DebugLog.log("SplashScreen: cannot load " + file + ": " + t);
            }
        }
    }

    public void show() {
        // no serviceRepaints: a script launch calls this holding the engine lock, which the
        // event thread may need to hide the player canvas
        display.setCurrent(this);
        // repaint only queues a paint and returns without waiting for it.
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (image != null) {
            // Anchored at the centre; an image larger than the screen is cut off evenly on both
            // sides.
            g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private static Image load(String file) throws Exception {
        if (file.startsWith("/")) {
            // A '/' path is read as a resource of the MIDlet's jar.
            return Image.createImage(file);
        }
        InputConnection conn = (InputConnection) Connector.open(file, Connector.READ);
        try {
            InputStream in = conn.openInputStream();
            try {
                return Image.createImage(in);
            } finally {
                in.close();
            }
        } finally {
            conn.close();
        }
    }
}
