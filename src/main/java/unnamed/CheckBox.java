/*
 * A check box widget that draws a fixed image for the checked state beside a single-line label,
 * with a rounded box behind both while focused. onLayout must run before draw: it places the box,
 * image and label from the widget's bounds and the reading direction, and sets height to the box
 * height. setChecked keeps currentImage in step with checked, and toggle goes through it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBox extends Widget {

    public CheckBox(final String text) {
        if (text == null)
            throw new NullPointerException();
        label = new ScrollingLabel(null, text);
        label.gap = 0;
        label.setFont(CheckBox.labelFont);
        label.color = 16777215;
        setChecked(false);
    }

    public final void onLayout() {
        // boxWidth equals width, so right to left boxX works out to x - 8.
        boxWidth = width;
        if (MainCanvas.isRightToLeft()) {
            boxX = x + width - (8 + boxWidth);
            // Anchor 10 is RIGHT|VCENTER, so in right to left the image's right edge sits 16
            // pixels in from the widget's right edge; 6 is LEFT|VCENTER for the mirrored left to
            // right case.
            imageX = x + width - 16;
            imageAnchor = 10;
        } else {
            boxX = x + 8;
            imageX = x + 16;
            imageAnchor = 6;
        }
        boxY = y;
        // The box is 8 pixels taller than the font: a 12 pixel font gives a 20 high box, the label
        // at boxY + 2 and the image centred at boxY + 10.
        boxHeight = CheckBox.labelFont.getHeight() + 8;
        final int offset = 2;
        // Left to right, the label starts at x + 38, past the image; right to left, at x + 3, with
        // the image on the far side. A width of width - 41 leaves room for the image either way.
        final int labelX = MainCanvas.isRightToLeft() ? x + offset + 1 : x + 36 + offset;
        final int labelY = boxY + offset;
        final int adjustedWidth = width - 38 - 3;
        final int labelHeight = CheckBox.labelFont.getHeight();
        label.setBounds(labelX, labelY, adjustedWidth, labelHeight);
        imageY = boxY + boxHeight / 2;
        height = boxHeight;
    }

    public final void draw(final Graphics g) {
        // Only the box background depends on focused. The image and label are always drawn.
        if (focused) {
            g.setColor(4737096);
            g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 14, 14);
            g.setColor(6842472);
            g.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 14, 14);
            g.drawRoundRect(boxX + 1, boxY + 1, boxWidth - 1, boxHeight - 2, 14, 14);
        }
        g.drawImage(currentImage, imageX, imageY, imageAnchor);
        label.draw(g);
    }

    public final void setChecked(final boolean flag) {
        checked = flag;
        // Writing the public checked field directly leaves currentImage stale; only this method
        // and toggle update it.
        currentImage = checked ? CheckBox.checkedImage : CheckBox.uncheckedImage;
    }

    public final void toggle() {
        checked = !checked;
        setChecked(checked);
    }

    private static final Font labelFont = MainCanvas.boldSmallFont;
    private static Image checkedImage;
    private static Image uncheckedImage;

    static {
        try {
            // Both images load once and are shared by every CheckBox; a failed load is ignored and
            // leaves any image not yet loaded null.
            checkedImage = Image.createImage("/images/checked.png");
            uncheckedImage = Image.createImage("/images/unchecked.png");
        } catch (final IOException e) {
        }
    }

    private Image currentImage;
    private int imageX;
    private int imageY;
    private int imageAnchor;
    public boolean checked;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private ScrollingLabel label;
}
