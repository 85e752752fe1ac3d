/*
 * Draws one line of text, built from a label and a value joined by a separator, in a style chosen
 * by a mode byte. layoutText() builds the text and the value's outline box from textX. onLayout()
 * must run once the widget's x and width are known, because it sets textX and rebuilds the layout.
 * draw() reads that state on each paint and, in mode 4, advances the offset through scroll() after
 * a 2-second pause.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Label widget with optional scrolling, highlight, and style modes.
 * MODES: 0=normal, 1=highlight, 2=colored text, 3=selected, 4=scrolling
 */
public final class ScrollingLabel extends Widget {
    private String label;
    public String value;
    private String displayText;
    private Font font;
    public int color;
    public int gap;
    private byte mode;
    private int textX;
    private int highlightX;
    private int highlightWidth;
    public int scrollOffset;
    /**
     * Static, so all labels share one pause timer: a first paint or a scroll restart on any label
     * delays scrolling on every label.
     */
    public static long scrollStartTime;
    private boolean firstPaint;
    private boolean focusable;

    private static final String separator;
    private static final int textAnchor;

    /**
     * textX is still 0 until onLayout(), so the box computed here moves once layout runs.
     */
    public ScrollingLabel(String label, String value) {
        this.firstPaint = true;
        this.focusable = false;
        this.scrollOffset = 0;
        this.font = Theme.largeFont;
        this.color = 16777215;
        this.gap = 8;
        this.label = label;
        this.value = value;
        layoutText(label, value);
    }

    /**
     * Empty texts and no gap. Nothing is laid out until onLayout() runs.
     */
    public ScrollingLabel() {
        this.firstPaint = true;
        this.focusable = false;
        this.scrollOffset = 0;
        this.font = Theme.largeFont;
        this.color = 16777215;
        this.gap = 0;
        this.displayText = "";
        this.label = "";
        this.value = "";
        this.mode = 0;
    }

    /**
     * Builds "label sep value", or "value sep label" in the mirrored right-to-left layout. The highlight
     * box covers only the value, plus 1 px on each side. With textX 8, fullWidth 100 and
     * valueWidth 30, the box starts at x = 77 and is 32 px wide.
     */
    private void layoutText(String label, String value) {
        height = font.getHeight();
        StringBuffer sb = new StringBuffer();
        if (MainCanvas.isRightToLeft()) {
            // Right to left, a blank value is left out, and the separator is added only with a
            // non-blank label.
            if (value != null && value.trim().length() > 0) sb.append(value);
            if (label != null && label.trim().length() > 0) sb.append(separator).append(label);
        } else {
            // Left to right, a blank label drops the separator as well, while an empty but
            // non-null value is still appended.
            if (label != null && label.trim().length() > 0) sb.append(label).append(separator);
            if (value != null) sb.append(value);
        }
        displayText = sb.toString();
        int valueWidth = 0;
        if (value != null) valueWidth = font.stringWidth(value);
        int fullWidth = font.stringWidth(displayText);
        if (MainCanvas.isRightToLeft()) {
            // Right to left, the text ends at textX and the value comes first, so the box starts
            // at the text's left end. With textX 200, fullWidth 100 and valueWidth 30, it starts
            // at x = 99.
            highlightX = textX - fullWidth - 1;
        } else {
            highlightX = textX + fullWidth - valueWidth - 1;
        }
        highlightWidth = valueWidth + 2;
    }

    public final void onLayout() {
        height = font.getHeight();
        if (MainCanvas.isRightToLeft()) {
            // Right to left, the text is anchored by its right edge, gap px in from the widget's
            // right side.
            textX = x + width - gap;
        } else {
            textX = x + gap;
        }
        // The highlight box follows textX.
        layoutText(label, value);
    }

    public final void setValue(String value) {
        this.value = value;
        layoutText(label, value);
        // Recomputes textX and the box from the current x and width.
        onLayout();
    }

    public final void setFont(Font font) {
        if (font == null) throw new NullPointerException();
        this.font = font;
        // A new font changes the height and every text width, so the layout is redone.
        onLayout();
    }

    public final void setStyle(byte style) {
        switch (style) {
            case 2:
                this.mode = style;
                // Style 2 also sets the text colour. Other styles keep the current colour,
                // including this one after leaving style 2.
                color = 10225328;
                return;
            default:
                this.mode = style;
                return;
        }
    }

    public final void draw(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Drawing is clipped to the widget plus 1 px, and the caller's clip is restored at the
        // end.
        g.setClip(x, y, width + 1, height + 1);

        if (mode == 3 && focused) {
            g.setColor(4737096);
            // The focus fill extends 2 px above and below the text.
            g.fillRect(x, y - 2, width, height + 4);
        }

        g.setFont(font);
        g.setColor(color);

        if (firstPaint) {
            firstPaint = false;
            scrollStartTime = System.currentTimeMillis();
        }

        // Scrolling waits 2000 ms after the last start or restart and then moves 2 px on every
        // paint.
        if (mode == 4 && (System.currentTimeMillis() - scrollStartTime) >= 2000) {
            scroll();
        }

        if (mode == 4) {
            if (MainCanvas.isRightToLeft()) {
                g.setClip(textX - width + gap, y, width + 1, height + 1);
            } else {
                g.setClip(textX, y, width + 1, height + 1);
            }
            // The offset is subtracted. In the right-to-left layout it becomes negative, so the text moves
            // right.
            g.drawString(displayText, textX - scrollOffset, y, textAnchor);
            g.setClip(x, y, width + 1, height + 1);
        } else {
            g.drawString(displayText, textX, y, textAnchor);
        }

        if (mode == 1 || mode == 3) {
            g.setColor(3881787);
            // Modes 1 and 3 outline only the value, using the box from layoutText().
            g.drawRect(highlightX, y, highlightWidth, height);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final boolean canFocus() {
        // Both constructors set this to false, and nothing here changes it.
        return focusable;
    }

    /** Moves the text by 2px; restarts once its end has scrolled into view. */
    private void scroll() {
        int fullWidth = font.stringWidth(displayText);
        if (MainCanvas.isRightToLeft()) {
            scrollOffset -= 2;
            // Right to left, the offset runs negative and resets by the mirrored test.
            if (scrollOffset + fullWidth < width) {
                scrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
            }
        } else {
            scrollOffset += 2;
            // Left to right, the text restarts once its end passes the right edge. With width 100
            // and fullWidth 150, the offset reaches 52 and returns to 0. Text narrower than the
            // widget resets on the first step and never visibly moves.
            if (scrollOffset + width > fullWidth) {
                scrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
            }
        }
    }

    static {
        // The separator is padded with one space on each side.
        separator = " " + Strings.get(19) + " ";
        // Right-anchored (24) in the right-to-left layout, left-anchored (20) otherwise; both are
        // top-aligned.
        textAnchor = MainCanvas.isRightToLeft() ? 24 : 20;
    }
}
