/*
 * Outside API no registry serves: JSR-135 (MMAPI) VideoControl, which the MicroEmulator jars lack.
 * Only the members this project calls. Own code; the video device stand-in
 * (javax.microedition.media.Manager) implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Extends Control; MMAPI's VideoControl extends GUIControl instead.
 */
public interface VideoControl extends Control {
    /**
     * Sets how the video is shown; mode 1 (USE_DIRECT_VIDEO) draws it on the canvas given as
     * arg. Returns null in that mode.
     */
    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);

    int getDisplayX();

    int getDisplayY();

    int getDisplayWidth();

    int getDisplayHeight();
}
