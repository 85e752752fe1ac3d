/*
 * Draws a bottom soft-key bar with left, centred title and right texts taken from a bound Menu,
 * plus a pop-up option list drawn above the bar. setMenu binds or clears the menu, and
 * onPlaylistChanged refreshes the texts only while the pop-up is closed. handleKey routes keys
 * either to the menu's actions or, while the pop-up is open, to moving through and choosing its
 * items. Opening the pop-up replaces the bar texts, and closing it reloads them from the menu.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PlaylistOverlay {
    private static final int textBaselineY = MainCanvas.screenHeight - 5;
    private static final int rightEdgeX = MainCanvas.screenWidth - 4;
    private static final int rightColumnX = rightEdgeX - 2 - 72;
    private static final int rightTextAnchorX = rightEdgeX - 2;
    /**
     * For example, a screen 240 px wide gives rightEdgeX 236, centerX 5, titleX 79, rightColumnX
     * 162 and a right anchor at 234.
     */
    private static final int centerX = (rightEdgeX - 226) / 2;
    private static final int titleX = 74 + centerX;
    private static final Font itemFont = MainCanvas.plainMediumFont;
    private static final Font titleFont = MainCanvas.boldMediumFont;
    private Menu playlist;
    private String leftText;
    private String titleText;
    private String rightText;
    private String[] menuItems;
    private boolean playing;
    public boolean menuOpen;
    private int menuIndex;
    private int lineHeight = 0;
    private int barY = 0;

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        // Recomputed on each paint from the title font, with 6 px of padding.
        lineHeight = titleFont.getHeight() + 6;
        barY = MainCanvas.screenHeight - lineHeight;
        g.setFont(titleFont);
        // Each text is clipped to its own cell (78 px for the title, 72 px for the sides), so long
        // strings cannot overlap.
        g.setClip(titleX, barY, 78, lineHeight);
        g.drawString(titleText, titleX + 39, textBaselineY, Graphics.BOTTOM | Graphics.HCENTER);
        g.setFont(itemFont);
        g.setClip(2, barY, 72, lineHeight);
        g.drawString(leftText, 2, textBaselineY, Graphics.BOTTOM | Graphics.LEFT);
        g.setClip(rightColumnX, barY, 72, lineHeight);
        g.drawString(rightText, rightTextAnchorX, textBaselineY, Graphics.BOTTOM | Graphics.RIGHT);
        // Resets the clip to the full screen rather than to the caller's clip.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        if (menuOpen) {
            Font font = itemFont;
            int itemHeight = font.getHeight();
            // For example, 3 items with a 16 px font give a height of 72 and a top edge at 209;
            // the first item's baseline is at 275, and each later item sits 22 px higher.
            int menuHeight = menuItems.length * (6 + itemHeight) + 6;
            int menuTop = 281 - menuHeight;
            int lineY = 275;
            int rowTop = 275 - itemHeight;
            int highlightHeight = itemHeight + 4;
            g.setColor(0x000000);
            g.fillRect(10, menuTop, 220, menuHeight);
            g.setColor(0x3B3B3B);
            g.drawRect(10, menuTop, 220, menuHeight);
            g.drawRect(11, menuTop + 1, 218, menuHeight - 2);
            // items are drawn bottom-up
            for (int i = 0; i < menuItems.length; i++) {
                if (i == menuIndex) {
                    g.setColor(0x9C06B0);
                    // The highlight starts 4 px left of the text and is 4 px taller than one line.
                    g.fillRect(31, rowTop, 200, highlightHeight);
                }
                g.setColor(0xffffff);
                g.drawString(menuItems[i], 35, lineY, Graphics.BOTTOM | Graphics.LEFT);
                lineY -= itemHeight + 6;
                rowTop = lineY - itemHeight;
            }
        }
    }

    public final void setMenu(Menu menu) {
        playlist = menu;
        if (menu == null) {
            clearTexts();
        } else {
            // Whether the menu has an option list decides if key -6 opens the pop-up or activates
            // option 0 directly.
            playing = playlist.hasOptionList();
            menuItems = playlist.getItems();
            loadTexts();
        }
    }

    public final void onPlaylistChanged(Menu changed) {
        // While the pop-up is open, the bar shows pop-up labels, so a reload here would overwrite
        // them.
        if (changed == playlist && !menuOpen) {
            playing = playlist.hasOptionList();
            menuItems = playlist.getItems();
            loadTexts();
        }
    }

    private void loadTexts() {
        leftText = playlist.getLeftText();
        titleText = playlist.getTitleText();
        rightText = playlist.getRightText();
    }

    private void clearTexts() {
        leftText = titleText = rightText = "";
        menuItems = null;
        playing = false;
        menuOpen = false;
        menuIndex = 0;
    }

    public final boolean onKeyPressed(int keyCode) {
        return handleKey(keyCode);
    }

    /**
     * Returns true when the key is used; returns false when no menu is bound or the key has no
     * role in the current mode.
     */
    public final boolean handleKey(int keyCode) {
        if (playlist == null) {
            return false;
        }
        if (menuOpen) {
            switch (keyCode) {
                case -7:
                    // closeMenu restores the bar texts from the menu.
                    closeMenu();
                    return true;
                case -5: {
                    // Close first: activateOption may lead to onPlaylistChanged, which is skipped while
                    // menuOpen is true.
                    closeMenu();
                    playlist.activateOption(menuIndex);
                    return true;
                }
                // A lower index is drawn lower on screen, so this key moves the highlight down,
                // wrapping from the bottom row to the top one.
                case -2: {
                    if (menuIndex > 0) {
                        menuIndex--;
                        return true;
                    }
                    if (menuIndex == 0) {
                        menuIndex = menuItems.length - 1;
                    }
                    return true;
                }
                // Moves the highlight up a row, wrapping from the top row back to index 0.
                case -1: {
                    if (menuIndex < menuItems.length - 1) {
                        menuIndex++;
                        return true;
                    }
                    menuIndex = 0;
                    return true;
                }
                default:
                    return false;
            }
        } else {
            switch (keyCode) {
                case -7: {
                    // An empty text means that action is absent, but the key is still reported as
                    // used.
                    if (rightText.length() > 0) {
                        playlist.activateRight();
                    }
                    return true;
                }
                case -6: {
                    if (playing) {
                        openMenu();
                        return true;
                    }
                    if (leftText.length() > 0) {
                        playlist.activateOption(0);
                    }
                    return true;
                }
                case -5: {
                    if (titleText.length() > 0) {
                        playlist.activateTitle();
                    }
                    return true;
                }
                default:
                    return false;
            }
        }
    }

    private void openMenu() {
        menuOpen = true;
        // Starts on the highest index, which is the top row of the bottom-up list.
        menuIndex = menuItems.length - 1;
        leftText = "";
        titleText = Strings.get(122);
        rightText = Strings.get(17);
    }

    private void closeMenu() {
        menuOpen = false;
        loadTexts();
    }
}
