package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stub of the Nokia UI API's DirectUtils (not served by any registry; own code): gives a
 * DirectGraphics that fills polygons by even-odd scanlines (sampled at pixel centres) and outlines
 * them with drawLine on the given MIDP Graphics.
 */
public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new PolygonGraphics(g);
    }

    private static final class PolygonGraphics implements DirectGraphics {
        private final Graphics g;

        PolygonGraphics(Graphics g) {
            this.g = g;
        }

        public void fillPolygon(int xs[], int xOff, int ys[], int yOff, int n, int argb) {
            if (n < 3 || (argb >>> 24) == 0) {
                return;
            }
            int saved = g.getColor();
            g.setColor(argb & 0xffffff);
            int minY = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;
            for (int i = 0; i < n; i++) {
                minY = Math.min(minY, ys[yOff + i]);
                maxY = Math.max(maxY, ys[yOff + i]);
            }
            int cross[] = new int[n];
            for (int y = minY; y < maxY; y++) {
                // Twice the pixel centre, so the test stays in integers.
                int cy2 = 2 * y + 1;
                int count = 0;
                for (int i = 0; i < n; i++) {
                    int j = (i + 1) % n;
                    int x0 = xs[xOff + i], y0 = ys[yOff + i];
                    int x1 = xs[xOff + j], y1 = ys[yOff + j];
                    if ((2 * y0 <= cy2) != (2 * y1 <= cy2)) {
                        // x where the edge crosses the centre line, rounded to the nearest pixel edge.
                        long num = (long) (x1 - x0) * (cy2 - 2 * y0);
                        long den = 2L * (y1 - y0);
                        cross[count++] = x0 + (int) Math.floor((double) num / den + 0.5);
                    }
                }
                sort(cross, count);
                for (int k = 0; k + 1 < count; k += 2) {
                    if (cross[k + 1] > cross[k]) {
                        g.fillRect(cross[k], y, cross[k + 1] - cross[k], 1);
                    }
                }
            }
            g.setColor(saved);
        }

        public void drawPolygon(int xs[], int xOff, int ys[], int yOff, int n, int argb) {
            if (n < 1 || (argb >>> 24) == 0) {
                return;
            }
            int saved = g.getColor();
            g.setColor(argb & 0xffffff);
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                g.drawLine(xs[xOff + i], ys[yOff + i], xs[xOff + j], ys[yOff + j]);
            }
            g.setColor(saved);
        }

        private static void sort(int a[], int count) {
            for (int i = 1; i < count; i++) {
                int v = a[i];
                int k = i - 1;
                while (k >= 0 && a[k] > v) {
                    a[k + 1] = a[k];
                    k--;
                }
                a[k + 1] = v;
            }
        }
    }
}
