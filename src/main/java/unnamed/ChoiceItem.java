package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A labelled value that steps through a fixed list of texts. Like CheckBox, the box behind the row
 * is drawn only while the item has focus (focused).
 */
public final class ChoiceItem extends Widget {

    public ChoiceItem(final String text, final String[] values) {
        this.values = values;
        label = new ScrollingLabel(text, values[0]);
        // Style 1 draws a frame around the value.
        label.setStyle((byte) 1);
    }

    public final void onLayout() {
        // The row is the font height plus 8 px, and the label starts 4 px inside it.
        final int labelHeight = Theme.largeFont.getHeight();
        label.setBounds(x, y + 4, width, labelHeight);
        // Laid out again, because the value frame depends on the label position.
        label.setValue(values[index]);
        height = labelHeight + 8;
    }

    public final void draw(final Graphics g) {
        if (focused) {
            g.setColor(4737096);
            g.fillRoundRect(x, y, width, height, 14, 14);
            g.setColor(6842472);
            g.drawRoundRect(x, y, width, height, 14, 14);
            g.drawRoundRect(x + 1, y + 1, width - 2, height - 2, 14, 14);
        }
        label.draw(g);
    }

    public final String getValue() {
        return values[index];
    }

    /**
     * Selects the given text. A text not in the list leaves the value unchanged.
     */
    public final void setValue(final String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                index = i;
                label.setValue(value);
            }
        }
    }

    /**
     * Moves to the next value, wrapping from the last to the first.
     */
    public final void advance() {
        index = (index + 1) % values.length;
        label.setValue(values[index]);
    }

    private final String[] values;
    private int index;
    private final ScrollingLabel label;
}
