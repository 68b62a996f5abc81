/*
 * Full-screen GameCanvas that hosts video. It forwards keys and pointer actions to its
 * InputController with an action code, and reports hide and show to the event sink as suspend and
 * resume events. It owns a VideoRenderer that draws into its off-screen graphics. The renderer's
 * dirty rectangle marks the video area: flush pushes the whole buffer, or, while the renderer's
 * bit 1 is set, only the bands around that rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class VideoCanvas extends GameCanvas {
    public final InputController controller;
    private final Display display;
    public int canvasWidth;
    public int canvasHeight;
    public VideoRenderer renderer;
    public volatile EventSink eventSink;
    private boolean shown;

    public VideoCanvas(Display display, InputController controller) {
        // GameCanvas(false) keeps key events flowing to keyPressed and the other key callbacks.
        // The buffer is cleared to black before the renderer is created on its graphics.
        super(false);
        this.display = display;
        this.controller = controller;
        setFullScreenMode(true);
        this.canvasWidth = getWidth();
        this.canvasHeight = getHeight();
        Graphics g = getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        createRenderer();
    }

    @Override // javax.microedition.lcdui.Canvas
    public void hideNotify() {
        this.controller.onHide();
        if (this.eventSink != null) {
            this.eventSink.fireEvent("onAppletSuspend", null);
        }
    }

    @Override // javax.microedition.lcdui.Canvas
    public void showNotify() {
        if (this.eventSink != null) {
            this.eventSink.fireEvent("onAppletResume", null);
        }
        this.shown = true;
    }

    @Override // javax.microedition.lcdui.Canvas
    public void keyPressed(int keyCode) {
        // Press and repeat send action 0; release sends 65536, which is 1 << 16.
        this.controller.onKey(keyCode, 0);
    }

    @Override // javax.microedition.lcdui.Canvas
    public void keyRepeated(int keyCode) {
        this.controller.onKey(keyCode, 0);
    }

    @Override // javax.microedition.lcdui.Canvas
    public void keyReleased(int keyCode) {
        this.controller.onKey(keyCode, 65536);
    }

    @Override // javax.microedition.lcdui.Canvas
    public void pointerDragged(int x, int y) {
        // Press and drag send 131072, which is 2 << 16; release sends 196608, which is 3 << 16.
        this.controller.onPointer(x, y, 131072);
    }

    @Override // javax.microedition.lcdui.Canvas
    public void pointerPressed(int x, int y) {
        this.controller.onPointer(x, y, 131072);
    }

    @Override // javax.microedition.lcdui.Canvas
    public void pointerReleased(int x, int y) {
        this.controller.onPointer(x, y, 196608);
    }

    public final void makeCurrent() {
        this.display.setCurrent(this);
    }

    public final boolean checkDirty() {
        return this.renderer.hasPendingChanges();
    }

    public void flush(boolean forceRepaint) {
        // Take a 240 by 320 canvas with the video at x 20, y 40, 200 by 150. It flushes 0,0,240,40
        // above, 0,40,20,150 to the left, 220,40,20,150 to the right and 0,190,240,130 below.
        Rect rect = this.renderer.dirtyRect;
        int x = rect.x;
        int y = rect.y;
        int width = rect.getWidth();
        int height = rect.getHeight();
        if (this.renderer.isDirty()) {
            int videoRight = x + width;
            int videoBottom = y + height;
            // A forced repaint runs paint synchronously through serviceRepaints before the bands
            // are flushed.
            if (forceRepaint) {
                repaint();
                serviceRepaints();
            }
            this.renderer.clearDirty();
            // flush only the bands around the video area
            if (y > 0) {
                flushGraphics(0, 0, this.canvasWidth, y);
            }
            if (x > 0 && height > 0) {
                flushGraphics(0, y, x, height);
            }
            if (this.canvasWidth > videoRight && height > 0) {
                flushGraphics(videoRight, y, this.canvasWidth - videoRight, height);
            }
            if (this.canvasHeight > videoBottom) {
                flushGraphics(0, videoBottom, this.canvasWidth, this.canvasHeight - videoBottom);
                return;
            }
            return;
        }
        // With bit 1 clear the whole buffer is flushed, and a forced call also clears the
        // renderer's change bit.
        flushGraphics();
        if (forceRepaint) {
            this.renderer.clearDirty();
        }
    }

    public void paint(Graphics g) {
        // Hosts whose flushGraphics goes through paint (MicroEmulator) need the buffer drawn here.
        super.paint(g);
        // showNotify sets shown, so only the first paint after the canvas is shown triggers an
        // unforced flush.
        if (this.shown) {
            this.shown = false;
            flush(false);
        }
    }

    public RenderTarget getRenderTarget(int width, int height) {
        // Pixel sizes are converted with Units.fromPixels, and the viewport starts at the origin.
        int w = Units.fromPixels(width);
        int h = Units.fromPixels(height);
        this.renderer.setViewport(new Rect(0, 0, w, h));
        return this.renderer;
    }

    public final void setClip(int x, int y, int w, int h) {
        // Width and height become right and bottom edges, so 10, 20, 100, 50 gives 10, 20, 110,
        // 70.
        this.renderer.setDirtyRect(x, y, x + w, y + h);
    }

    public final void applyRenderFlag(boolean visible) {
        // Repaints and flushes only when the renderer's bit 1 actually changes.
        if (this.renderer.updateFlag(visible)) {
            flush(true);
        }
    }

    @Override // javax.microedition.lcdui.game.GameCanvas, javax.microedition.lcdui.Canvas
    public void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        int newWidth = getWidth();
        int newHeight = getHeight();
        Graphics g = getGraphics();
        g.setColor(0);
        // Only newly exposed strips are painted black: the right strip over the old height, then
        // the bottom strip over the full new width. A dimension that shrinks gets no strip.
        if (newWidth > this.canvasWidth) {
            g.fillRect(this.canvasWidth, 0, newWidth - this.canvasWidth, this.canvasHeight);
        }
        if (newHeight > this.canvasHeight) {
            g.fillRect(0, this.canvasHeight, newWidth, newHeight - this.canvasHeight);
        }
        this.canvasWidth = newWidth;
        this.canvasHeight = newHeight;
        StageHost.getInstance().setScreenSize(newWidth, newHeight);
    }

    public void createRenderer() {
        this.renderer = new VideoRenderer(getGraphics());
    }
}
