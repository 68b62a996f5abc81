package com.nokia.mid.ui;

/**
 * Stub of the Nokia UI API's DirectGraphics (not served by any registry; own code): polygon fill
 * and outline on a MIDP Graphics, only the members this project calls. Colours are ARGB; a colour
 * with alpha 0 draws nothing, any other alpha draws opaque (MIDP Graphics has no blending).
 */
public interface DirectGraphics {
    void fillPolygon(int xPoints[], int xOffset, int yPoints[], int yOffset, int nPoints, int argbColor);

    void drawPolygon(int xPoints[], int xOffset, int yPoints[], int yOffset, int nPoints, int argbColor);
}
