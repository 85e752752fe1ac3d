/*
 * Vertical scroll bar for lists, drawn only when there are more items than fit. setRange must come
 * before setIndex, since it stores the counts and the per-item step that setIndex uses to place
 * the thumb. The images and x positions are static and set once when the class loads.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar {
    private static Image upArrowImage;
    private static Image downArrowImage;
    private static Image scrollImage;
    private static final int trackX;
    private static int thumbX;
    private static int trackTop = 51;
    private static int arrowX;
    private static final int trackWidth;
    private static final int trackHeight;
    private int itemCount;
    private int visibleCount;
    private int index;
    private double step;
    private int thumbY;

    static {
        try {
            upArrowImage = Image.createImage("/images/uparrow.png");
            downArrowImage = Image.createImage("/images/downarrow.png");
            scrollImage = Image.createImage("/images/scroll.png");
        } catch (IOException ioException) {
        }
        // Right to left, the bar sits at the left edge; otherwise at x 226.
        trackX = MainCanvas.isRightToLeft() ? 3 : 226;
        thumbX = trackX + 2;
        arrowX = trackX;
        trackWidth = scrollImage.getWidth();
        trackHeight = scrollImage.getHeight();
    }

    public final void setRange(int itemCount,
                               int visibleCount) {
        this.itemCount = itemCount;
        this.visibleCount = visibleCount;
        // When everything fits, step and thumbY keep their old values and paint draws nothing.
        if (itemCount <= this.visibleCount) {
            return;
        }
        // The spare track length is shared over the gaps between items using integer division
        // before the result becomes a double: with an image 30 high and 10 items, 192 / 9 gives
        // 21.0.
        step = (222 - trackHeight) / (this.itemCount - 1);
        thumbY = trackTop;
    }

    public final void setIndex(int index) {
        this.index = index;
        thumbY = (int) (this.index * step) + trackTop;
        // The last item pins the thumb to the bottom so rounding leaves no gap: index 9 above
        // gives 189 + 51 = 240, which is pinned to 192 + 51 = 243.
        if (this.index == itemCount - 1) {
            thumbY = 222 - trackHeight + trackTop;
        }
    }

    public final void paint(Graphics graphics) {
        if (itemCount > visibleCount) {
            graphics.setColor(5263440);
            // The track is 222 pixels tall from y 51, with the arrows at 41 above it and 276 below
            // it.
            graphics.fillRect(thumbX + 1, trackTop, trackWidth - 3, 222);
            graphics.drawImage(scrollImage, thumbX, thumbY,
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(downArrowImage, arrowX, 276,
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(upArrowImage, arrowX, 41,
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
