package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The picture a bitmap fill paints with, made by the bitmap character (FrameTag.createTag).
 */
public class Target extends Drawable {
    public Image image;

    public Target(Image image) {
        this.image = image;
    }

    /** Draws the image inside clip, its top left corner where transform puts the origin. */
    public void draw(Graphics g, Rect clip, Transform transform, ColorTable colors) {
        // The clip is set first so the image is cut to clip.
        g.setClip(clip.x, clip.y, clip.getWidth(), clip.getHeight());
        g.drawImage(image, MathUtil.toFixed(transform.transformX(0, 0)), MathUtil.toFixed(transform.transformY(0, 0)),
            Graphics.TOP | Graphics.LEFT);
    }

    /** False when the image did not decode. */
    public boolean isVisible(Transform transform) {
        // The transform is not looked at.
        return image != null;
    }
}
