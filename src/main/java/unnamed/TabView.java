/*
 * A tabbed container drawn in a fixed 203 by 193 frame at (18, 85). addTab sizes each TabPage to
 * that frame, splits the 203 pixel strip above it evenly into header labels, and makes the first
 * tab added current. Keys -3 and -4 move currentIndex back and forward with wrap-around, call
 * onTabChanged and show the new page; other keys go to the current page. paintContent draws the
 * frame, the headers with the current one raised, and the current page clipped to the frame.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TabView extends TitledScreen {

    public TabView() {
        tabs = new Vector();
        tabLabels = new Vector();
    }

    public final void addTab(final TabPage tab) {
        if (tab == null)
            throw new NullPointerException();
        tab.setBounds(18, 85, 203, 193);
        tabs.addElement(tab);
        if (tabCount == 0) {
            currentIndex = 0;
            currentTab = tab;
        }
        tabCount++;
        // Integer division: three tabs give 67 pixels each, so the headers cover 201 of the 203
        // pixels.
        tabWidth = 203 / tabCount;
        ScrollingLabel label;
        (label = new ScrollingLabel(null, tab.title)).gap = 2;
        tabLabels.addElement(label);
        // Every label is laid out again because tabWidth shrinks with each added tab.
        layoutLabels();
        tab.layoutItems();
    }

    private void layoutLabels() {
        for (int i = 0; i < tabCount; i++) {
            ((ScrollingLabel) tabLabels.elementAt(i)).setBounds(18 + i * tabWidth
                    + 2, 66, tabWidth - 4, Theme.largeFont.getHeight());
        }
    }

    public final void selectTab(final TabPage screen) {
        if (screen == null)
            throw new IllegalArgumentException();
        for (int i = 0; i < tabCount; i++) {
            final TabPage currentTab = (TabPage) tabs.elementAt(i);
            if (currentTab == screen) {
                currentIndex = i;
                this.currentTab = currentTab;
                // The page is shown only while this view is active. A screen that is not among the
                // tabs leaves the selection unchanged.
                if (active)
                    this.currentTab.show();
            }
        }
    }

    public void paintContent(final Graphics graphics) {
        int backgroundX = 0;
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // clipRect intersects the caller's clip, which was saved above and is restored on every
        // return path.
        graphics.clipRect(16, 89, 207, 201);
        final DirectGraphics directGraphics;
        (directGraphics = DirectUtils.getDirectGraphics(graphics)).fillPolygon(TabView.backgroundXs,
                0, TabView.backgroundYs, 0, 4, 2130706432);
        graphics.setColor(3881787);
        graphics.drawRoundRect(18, 85, 203, 193, 14, 14);
        graphics.drawRoundRect(17, 84, 205, 195, 14, 14);
        // With no tabs, only the frame is drawn.
        if (tabCount == 0) {
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            return;
        }
        for (int i = 0; i < tabCount; i++) {
            graphics.setColor(3881787);
            backgroundX = i * tabWidth + 18;
            final int[] array = {
                backgroundX, backgroundX + tabWidth, backgroundX + tabWidth, backgroundX
            };
            // The current header is filled from y 60 to 90, reaching into the frame's top edge at
            // 85. Other headers start 3 pixels lower and get lines at y 87 to 89 along their
            // bottom.
            if (i == currentIndex) {
                graphics.setClip(backgroundX - 2, 59, tabWidth + 4, 30);
                directGraphics.fillPolygon(array, 0, TabView.activeTabYs, 0, 4, 2130706432);
                graphics.drawRoundRect(backgroundX - 1, 60, tabWidth, 30, 10, 10);
                graphics.drawRoundRect(backgroundX, 61, tabWidth - 2, 30, 10, 10);
            } else {
                graphics.setClip(backgroundX - 2, 59, tabWidth + 4, 30);
                directGraphics.fillPolygon(array, 0, TabView.inactiveTabYs, 0, 4, 2434341);
                graphics.drawLine(backgroundX - 1, 89, backgroundX + tabWidth + 2, 89);
                graphics.drawLine(backgroundX, 88, backgroundX + tabWidth, 88);
                graphics.drawLine(backgroundX - 1, 87, backgroundX + tabWidth + 1, 87);
            }
            // The clip is restored before the label is drawn, so the 30 pixel header clip does not
            // cut the text.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            ((ScrollingLabel) tabLabels.elementAt(i)).draw(graphics);
        }
        // After the loop, backgroundX is the last header's left edge, and adding tabWidth gives
        // its right edge. The lines from there to 221 cover what the integer division left over:
        // with three tabs, 219 to 221.
        backgroundX += tabWidth;
        graphics.setColor(3881787);
        graphics.drawLine(backgroundX, 88, 221, 88);
        graphics.drawLine(backgroundX, 87, 221, 87);
        graphics.setClip(16, 89, 205, 193);
        if (currentTab != null)
            currentTab.paintContent(graphics);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void handleKey(final int key) {
        boolean consumed = false;
        TabPage tab = null;
        switch (key) {
        case -3:
            // From index 0, -3 wraps to the last tab. Both keys need at least one tab to have been
            // added.
            currentIndex = currentIndex == 0 ? tabCount - 1 : currentIndex - 1;
            tab = currentTab = (TabPage) tabs.elementAt(currentIndex);
            onTabChanged(currentIndex);
            tab.show();
            consumed = true;
            break;
        case -4:
            currentIndex = (currentIndex + 1) % tabCount;
            tab = currentTab = (TabPage) tabs.elementAt(currentIndex);
            onTabChanged(currentIndex);
            tab.show();
            consumed = true;
            break;
        default:
            break;
        }
        // Keys -3 and -4 are never passed to the page, so a TabPage cannot act on them.
        if (!consumed && currentTab != null)
            currentTab.handleKey(key);
    }

    public final void handleKeyRepeat(final int key) {
        handleKey(key);
    }

    /**
     * A hook for subclasses, called after currentTab is updated and before the new page is shown.
     */
    public void onTabChanged(final int index) {
    }

    public void show() {
        super.show();
        // The current page is shown after the view itself.
        if (currentTab != null)
            currentTab.show();
    }

    /**
     * The current header's polygon spans y 60 to 90, and the others span y 63 to 93, 3 pixels
     * lower.
     */
    private static final int activeTabYs[] = {
        60, 60, 90, 90
    };
    private static final int inactiveTabYs[] = {
        63, 63, 93, 93
    };
    private int tabWidth;
    private Vector tabLabels;
    private Vector tabs;
    private int tabCount;
    public TabPage currentTab;
    public int currentIndex;
    private static int backgroundXs[];
    private static int backgroundYs[];

    static {
        // The background polygon fills x 20 to 221 and y 87 to 276, inside the frame outline.
        backgroundXs = new int[4];
        backgroundXs[0] = 20;
        backgroundXs[1] = TabView.backgroundXs[0] + 201;
        backgroundXs[2] = TabView.backgroundXs[1];
        backgroundXs[3] = TabView.backgroundXs[0];
        backgroundYs = new int[4];
        backgroundYs[0] = 87;
        backgroundYs[1] = TabView.backgroundYs[0];
        backgroundYs[2] = 276;
        backgroundYs[3] = TabView.backgroundYs[2];
    }
}
