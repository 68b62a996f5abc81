package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The picture a bitmap fill paints with, made by the bitmap character (FrameTag.createTag).
 */
public class Target {
    public Image image;

    public Target(Image image) {
        this.image = image;
    }
}
