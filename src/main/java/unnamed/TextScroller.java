/*
 * Shows a block of text wrapped to 166 pixels inside a fixed box, one window of lines at a time,
 * with a scroll bar only when there are more lines than fit. setText wraps the content through
 * TextLayout, which sets lineCount and visibleCount. scroll moves firstLine by one line per key,
 * and syncThumb derives the thumb position from it. A static block loads the arrow and thumb
 * images and picks positions for right-to-left or left-to-right layout, and every instance shares
 * these.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScroller extends TitledScreen {

    private static final int fontHeight = Theme.largeFont.getHeight();
    /**
     * Lines that fit in the 205-pixel text height at fontHeight + 4 pixels each: a 16-pixel font
     * gives 205 / 20 = 10 lines.
     */
    private static final int maxVisibleLines = 205 / (fontHeight + 4);
    /**
     * Corners of the filled text box, from (22, 49) to (218, 274).
     */
    private static int[] polyX = {22, 218, 218, 22};
    private static int[] polyY = {49, 49, 274, 274};
    private static Image upArrow;
    private static Image downArrow;
    private static Image scrollThumb;
    private Vector lines;
    private int lineCount;
    private int firstLine;
    private int visibleCount;
    private int thumbY;
    /**
     * Pixels the thumb moves for each line scrolled.
     */
    private double thumbStep;
    private static int trackX;
    private static final int thumbWidth;
    private static final int thumbHeight;
    private static int scrollX;
    private static int scrollTop;
    private static int arrowX;
    private static int textX;
    private static int textAnchor;

    static {
        try {
            upArrow = Image.createImage("/images/uparrow.png");
            downArrow = Image.createImage("/images/downarrow.png");
            scrollThumb = Image.createImage("/images/scroll.png");
        } catch (IOException e) {
        }
        thumbWidth = scrollThumb.getWidth();
        thumbHeight = scrollThumb.getHeight();

        // Scroll bar and text alignment depend on the layout direction
        int anchor;
        // Right-to-left puts the scroll bar at the left edge and anchors text at its right end (24
        // is TOP | RIGHT). Left-to-right mirrors this with 20, TOP | LEFT.
        if (MainCanvas.isRightToLeft()) {
            trackX = 3;
            scrollX = trackX + 2;
            scrollTop = 51;
            arrowX = trackX;
            textX = 203;
            anchor = 24;
        } else {
            trackX = 226;
            scrollX = trackX + 2;
            scrollTop = 51;
            arrowX = trackX;
            textX = 37;
            anchor = 20;
        }
        textAnchor = anchor;
    }


    private TextScroller() {
    }

    public TextScroller(String title, String content) {
        setTitle(title);
        setText(content);
    }

    @Override
    public final void paintContent(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.fillPolygon(polyX, 0, polyY, 0, 4, 0);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Text is clipped to the box, and the earlier clip is restored before the scroll bar,
        // which lies outside the box, is drawn.
        g.setClip(22, 49, 197, 225);
        g.setFont(Theme.largeFont);
        g.setColor(16777215);
        int lineY = 59;
        // Rows start at y 59 and advance by fontHeight + 4. With no text set, visibleCount is 0
        // and lines is never read.
        for (int i = firstLine; i < firstLine + visibleCount; i++) {
            g.drawString((String) lines.elementAt(i), textX, lineY, textAnchor);
            lineY += fontHeight + 4;
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // The track, thumb and arrows appear only when the text has more lines than fit.
        if (lineCount > maxVisibleLines) {
            g.setColor(5263440);
            g.fillRect(scrollX + 1, scrollTop, thumbWidth - 3, 222);
            g.drawImage(scrollThumb, scrollX, thumbY, 20);
            g.drawImage(downArrow, arrowX, 276, 20);
            g.drawImage(upArrow, arrowX, 41, 20);
        }
    }

    public final void setText(String content) {
        if (content == null) {
            throw new NullPointerException();
        }
        content = content.trim();
        // Blank content is ignored, and the previous text stays.
        if (content.length() == 0) {
            return;
        }
        resetScroll();
        layoutText(content);
    }

    public final void setTitle(String title) {
        // A null title is shown as empty.
        if (title == null) {
            title = "";
        }
        super.setTitle(title);
    }

    private void layoutText(String raw) {
        raw = raw.trim();
        if (raw.length() == 0) {
            return;
        }
        lines = TextLayout.wrapTextByWidth(raw, 166, Theme.largeFont, true);
        lineCount = lines.size();
        visibleCount = lineCount >= maxVisibleLines ? maxVisibleLines : lineCount;
        updateThumb();
    }

    private void updateThumb() {
        // When all lines fit, the scroll position is reset.
        if (lineCount == 0 || lineCount == visibleCount) {
            resetScroll();
        } else {
            // The 222-pixel track's free travel is split evenly over the lines that can scroll
            // out, with the division done in int before widening to double. A 22-pixel thumb with
            // 10 hidden lines gives 200 / 10 = 20 pixels per line.
            thumbStep = (222 - thumbHeight) / (lineCount - visibleCount);
            thumbY = (int) (firstLine * thumbStep) + scrollTop;
        }
    }

    private void resetScroll() {
        firstLine = 0;
        thumbStep = 0.0d;
        thumbY = scrollTop;
    }

    private void syncThumb() {
        thumbY = (int) (firstLine * thumbStep) + scrollTop;
        // The ends are pinned so the thumb sits exactly at the top or bottom of the track even
        // when the step was rounded down.
        if (firstLine == 0) {
            thumbY = scrollTop;
        } else if (firstLine + visibleCount == lineCount) {
            thumbY = (scrollTop + 222) - thumbHeight;
        }
    }

    public final void scroll(int direction) {
        switch (direction) {
            case -2:
                // Moving down stops once the last line is shown.
                if (lineCount > maxVisibleLines && firstLine + visibleCount < lineCount) {
                    firstLine++;
                    break;
                } else {
                    return;
                }
            case -1:
                // Because visibleCount equals maxVisibleLines whenever the text overflows, this
                // test is firstLine > 0.
                if (lineCount > maxVisibleLines && firstLine + visibleCount > maxVisibleLines) {
                    firstLine--;
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        syncThumb();
    }

    @Override
    public final void handleKey(int keyCode) {
        // Key codes pass straight to scroll, where only -2 and -1 move the text.
        scroll(keyCode);
    }
}
