/*
 * Runs the whole interface on one full-screen canvas, keeping the active screen and the screen
 * beneath it in static fields. setScreen swaps screens and remembers the last screen that is not a
 * KeyHandler. When the new screen is a KeyHandler, paint draws that remembered screen, dims it,
 * and then draws the overlay on top. Key presses, repeats and hide events go to the current
 * screen, and presses are throttled by keyPressInterval. The constructor must run before any
 * static method, since it sets the display, the instance and the screen size.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {
    private static final boolean rightToLeft;
    public static final Font boldMediumFont;
    public static final Font boldSmallFont;
    public static final Font plainMediumFont;
    /**
     * Cleared when a repaint is requested and set again at the end of paint, so repaintIfNeeded
     * never queues a second repaint while one is pending.
     */
    public boolean paintDone = true;
    public static int screenWidth;
    public static int screenHeight;
    private static AlertListener currentScreen;
    private static AlertListener previousScreen;
    /**
     * True while the current screen is a KeyHandler, which makes paint draw the previous screen
     * and the backdrop beneath it.
     */
    private static boolean overlayActive;
    private static Display display;
    private static MainCanvas instance;
    public long lastKeyTime;
    public static long keyPressInterval;

    static {
        int i;
        try {
            i = Integer.parseInt(Strings.get(157));
        } catch (NumberFormatException e) {
            i = 0;
        }

        // Only a string that parses to exactly 1 turns right-to-left on. A non-numeric string leaves it
        // off.
        rightToLeft = i == 1;
        Font.getFont(0, 1, 16);
        boldMediumFont = Font.getFont(0, 1, 0);
        boldSmallFont = Font.getFont(0, 1, 8);
        Font.getFont(0, 0, 16);
        plainMediumFont = Font.getFont(0, 0, 0);
        Font.getFont(0, 0, 8);
    }

    public MainCanvas(Display display) throws Exception {
        MainCanvas.display = display;
        // Full-screen mode is set first so the width and height read next cover the whole display.
        super.setFullScreenMode(true);
        screenWidth = super.getWidth();
        screenHeight = super.getHeight();
        instance = this;
    }

    public static Display getDisplay() {
        return display;
    }

    public static void showCanvas() {
        display.setCurrent(instance);
    }

    public static void setScreen(AlertListener screen) {
        // The outgoing screen is kept as previous only if it is not an overlay, so stacked
        // overlays all sit over one base: base A, then overlay B, then overlay C leaves
        // previousScreen as A.
        if (!(currentScreen instanceof KeyHandler)) {
            previousScreen = currentScreen;
        }

        if (screen instanceof KeyHandler) {
            overlayActive = true;
            if (screen instanceof AlertPanel) {
                ((AlertPanel) screen).setListener(previousScreen);
            }
        } else {
            overlayActive = false;
        }

        currentScreen = screen;
        // The remembered screen is hidden before the new one is shown, so going back from an
        // overlay to its base gives that base hide and then show; screen must not be null.
        if (previousScreen != null) {
            previousScreen.hide();
        }

        currentScreen.show();
    }

    public final void repaintIfNeeded() {
        if (this.paintDone) {
            this.paintDone = false;
            this.repaint();
            serviceRepaints();
        }

    }

    public final void paint(Graphics graphics) {
        try {
            if (super.isShown()) {
                if (overlayActive) {
                    if (previousScreen != null) {
                        previousScreen.paint(graphics);
                    }

                    drawBackdrop(graphics);
                }

                if (currentScreen != null) {
                    currentScreen.paint(graphics);
                }
            }
        } finally {
            // Reset in finally so an exception in a screen's paint does not block every later
            // repaint.
            this.paintDone = true;
        }

    }

    public final void keyPressed(int keyCode) {
        // Presses within keyPressInterval ms of the last handled press are dropped, and only handled
        // presses reset the clock. Repeats are not throttled.
        if (System.currentTimeMillis() - this.lastKeyTime < keyPressInterval) {
            return;
        }

        // With the default interval of 0 no press is dropped; with 300 ms, a press 200 ms after
        // the last handled one is ignored and one 300 ms after it is passed on.
        currentScreen.onKeyPressed(keyCode);
        this.lastKeyTime = System.currentTimeMillis();
    }

    public static void setKeyDelay(long delay) {
        keyPressInterval = delay;
    }

    public final void keyRepeated(int keyCode) {
        currentScreen.onKeyRepeated(keyCode);
    }

    public final void keyReleased(int keyCode) {
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        currentScreen.onHidden();
    }

    public static void pauseScreen() {
        currentScreen.stop();
        currentScreen.onHidden();
    }

    // Dims the area above the soft-key bar with a half-transparent black fill
    private static void drawBackdrop(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The clip is saved, limited to all but the bottom 25 pixels, and restored afterwards, so
        // the caller's clip is unchanged; on a 240 by 320 screen the fill covers 0..240 by 0..295.
        graphics.setClip(0, 0, screenWidth, screenHeight - 25);
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        int[] xs;
        (xs = new int[4])[0] = 0;
        xs[1] = xs[0] + screenWidth;
        xs[2] = xs[1];
        xs[3] = xs[0];
        int[] ys;
        (ys = new int[4])[0] = 0;
        ys[1] = ys[0];
        ys[2] = screenHeight - 25;
        ys[3] = ys[2];
        directGraphics.fillPolygon(xs, 0, ys, 0, 4, 2130706432);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static boolean isRightToLeft() {
        return rightToLeft;
    }
}
