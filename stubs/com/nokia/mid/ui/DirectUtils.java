/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. The DirectGraphics it
 * returns draws for real on the MIDP Graphics: on MicroEmulator's J2SE display graphics (which
 * wraps a java.awt.Graphics2D, reached through its public getGraphics()) with AWT alpha blending;
 * on any other Graphics with fillTriangle/drawLine in the plain RGB colour.
 */
package com.nokia.mid.ui;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    private static final class Direct implements DirectGraphics {
        private final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
            paint(xs, xOff, ys, yOff, n, argb, true);
        }

        public void drawPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
            paint(xs, xOff, ys, yOff, n, argb, false);
        }

        private void paint(int[] xs, int xOff, int[] ys, int yOff, int n, int argb, boolean fill) {
            int alpha = argb >>> 24;
            // The game passes plain 0xRRGGBB for solid shapes (0xFFFFFF outlines, 0 fills) and
            // 0x7F000000 to dim, so an alpha byte of 0 is read as "no alpha given": opaque.
            if (alpha == 0) {
                alpha = 255;
            }
            java.awt.Graphics2D awt = awtGraphics(g);
            if (awt != null) {
                int[] px = new int[n];
                int[] py = new int[n];
                for (int i = 0; i < n; i++) {
                    px[i] = xs[xOff + i];
                    py[i] = ys[yOff + i];
                }
                java.awt.Color old = awt.getColor();
                awt.setColor(new java.awt.Color((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, alpha));
                if (fill) {
                    awt.fillPolygon(px, py, n);
                } else {
                    awt.drawPolygon(px, py, n);
                }
                awt.setColor(old);
                return;
            }
            int old = g.getColor();
            g.setColor(argb & 0xFFFFFF);
            for (int i = 1; i < n; i++) {
                if (fill && i < n - 1) {
                    g.fillTriangle(xs[xOff], ys[yOff], xs[xOff + i], ys[yOff + i], xs[xOff + i + 1], ys[yOff + i + 1]);
                } else if (!fill) {
                    g.drawLine(xs[xOff + i - 1], ys[yOff + i - 1], xs[xOff + i], ys[yOff + i]);
                }
            }
            if (!fill && n > 1) {
                g.drawLine(xs[xOff + n - 1], ys[yOff + n - 1], xs[xOff], ys[yOff]);
            }
            g.setColor(old);
        }

        /** The AWT graphics behind MicroEmulator's J2SEDisplayGraphics, or null. */
        private static java.awt.Graphics2D awtGraphics(Graphics g) {
            try {
                Method m = g.getClass().getMethod("getGraphics");
                Object awt = m.invoke(g);
                return awt instanceof java.awt.Graphics2D ? (java.awt.Graphics2D) awt : null;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
