/*
 * Provides the common frame for screens: a background, the subclass's content, a title bar, and
 * one PlaylistOverlay shared by all screens. The overlay shows the Menu of whichever screen called
 * show() last. paint() draws it only while the screen is active. Keys go to the overlay first and
 * reach the subclass's handleKey() or handleKeyRepeat() only if the overlay leaves them
 * unconsumed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for screens with a fixed title bar at top.
 */
public abstract class TitledScreen extends AlertListener {
    private String title;
    private Menu currentWidget;
    /**
     * A single static instance, so setting a menu on it replaces the menu of any other screen.
     */
    public static PlaylistOverlay widgetManager;
    public boolean active;

    private static final int titleWidth;
    private static final int titleHeight;
    private static final Image background;
    private static int titleX;
    private static int titleClipX;
    private static final int titleAnchor;

    public void setTitle(String title) {
        if (title != null) {
            // A null title keeps the previous one. Any other title is cut to fit titleWidth in the
            // small font.
            this.title = TextLayout.truncateText(title, titleWidth, Theme.smallFont);
        }
    }

    public final void setWidget(Menu menu) {
        if (menu == null) throw new NullPointerException();
        currentWidget = menu;
        currentWidget.overlay = widgetManager;
        // An inactive screen holds the menu until show() installs it.
        if (active) widgetManager.setMenu(currentWidget);
    }

    public void paint(Graphics g) {
        g.drawImage(background, 0, 0, 20);
        // Content is drawn before the title and the overlay, so both stay on top of it.
        paintContent(g);

        // Draw title bar
        g.setColor(16777215);
        g.setFont(Theme.smallFont);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // The clip keeps the title inside its bar and is restored afterwards.
        g.setClip(titleClipX, 4, titleWidth, titleHeight + 6);
        if (title != null) {
            g.drawString(title, titleX, 4, titleAnchor);
        }
        g.setClip(clipX, clipY, clipW, clipH);

        if (active) widgetManager.paint(g);
    }

    public abstract void paintContent(Graphics g);

    public void show() {
        active = true;
        widgetManager.setMenu(currentWidget);
    }

    public void hide() {
        active = false;
    }

    public final void onKeyPressed(int keyCode) {
        boolean consumed = widgetManager.handleKey(keyCode);
        if (!consumed) {
            handleKey(keyCode);
        }
    }

    public final void onKeyRepeated(int keyCode) {
        boolean consumed = widgetManager.onKeyPressed(keyCode);
        if (!consumed) {
            handleKeyRepeat(keyCode);
        }
    }

    public TitledScreen() {}

    static {
        background = Theme.backgroundImage;
        // The bar leaves 25 px on one side, so the title gets the rest of the screen width.
        titleWidth = MainCanvas.screenWidth - 25;
        titleHeight = Theme.smallFont.getHeight() + 2;
        widgetManager = new PlaylistOverlay();
        byte anchor;
        // Right to left, the title is right-aligned at screenWidth - 25 (anchor 24 = TOP |
        // RIGHT). Otherwise it is left-aligned at x = 25 (anchor 20 = TOP | LEFT).
        if (MainCanvas.isRightToLeft()) {
            titleX = MainCanvas.screenWidth - 25;
            titleClipX = 0;
            anchor = 24;
        } else {
            titleX = 25;
            titleClipX = 25;
            anchor = 20;
        }
        titleAnchor = anchor;
    }
}
