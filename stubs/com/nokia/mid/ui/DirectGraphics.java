/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. Only the members the
 * game calls; DirectUtils hands out the implementation.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
    /** Fills the polygon of n points xs[xOff..], ys[yOff..] in the ARGB colour argb. */
    void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb);

    /** Draws the outline of the polygon of n points xs[xOff..], ys[yOff..] in the ARGB colour argb. */
    void drawPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb);
}
