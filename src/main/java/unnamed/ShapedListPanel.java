package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * A {@link BaseScreen} subclass that renders an octagonal panel (via Nokia
 * {@link DirectGraphics}) hosting a vertical list of {@link Widget} items.
 *
 * <h3>Geometry</h3>
 * The panel is an octagon (8-sided polygon) spanning
 * {@code originX} to {@code originX + width} horizontally
 * and {@code originY - 2} to {@code originY + height + 2} vertically.
 * All four corners are cut by 2 px.  Two layouts exist:
 * <ul>
 *   <li><b>Default</b> – inset panel; the first item is pushed down by 2 px.</li>
 *   <li><b>Full-screen (style 1)</b> – larger panel nearly flush with the display;
 *       the first item is not pushed down.</li>
 * </ul>
 *
 * <h3>Item layout</h3>
 * Items are stacked vertically from {@code contentY}; the start X and width are fixed.
 * The first item is displaced downward by {@code borderInset} px.
 */
public class ShapedListPanel extends BaseScreen {
    /** Left edge of the panel. */
    private static int originX = 22;

    /** Top edge of the panel. */
    private static int originY = 49;

    /** Width of the panel. */
    private static int width = 198;

    /** Height of the panel. */
    private static int height = 225;

    /** X vertices of the 8-sided border polygon (rebuilt by {@link #setStyle}). */
    private static int xPoints[] = {
        ShapedListPanel.originX,
        ShapedListPanel.originX + 2,
        ShapedListPanel.originX + ShapedListPanel.width - 2,
        ShapedListPanel.originX + ShapedListPanel.width,
        ShapedListPanel.originX + ShapedListPanel.width,
        ShapedListPanel.originX + ShapedListPanel.width - 2,
        ShapedListPanel.originX + 2,
        ShapedListPanel.originX
    };

    /** Y vertices of the 8-sided border polygon (rebuilt by {@link #setStyle}). */
    private static int yPoints[] = {
        ShapedListPanel.originY,
        ShapedListPanel.originY - 2,
        ShapedListPanel.originY - 2,
        ShapedListPanel.originY,
        ShapedListPanel.originY + ShapedListPanel.height,
        ShapedListPanel.originY + ShapedListPanel.height + 2,
        ShapedListPanel.originY + ShapedListPanel.height + 2,
        ShapedListPanel.originY + ShapedListPanel.height
    };

    /**
     * Pixel depth of the first-item vertical inset from {@code contentY}.
     * Set to 2 in default style, 0 in full-screen style.
     */
    private static int borderInset = 2;

    /** Vertical gap between consecutive items; always 0. */
    private int itemOffset;

    /** Style flag; 1 selects the full-screen variant. */
    private byte style;

    /**
     * Creates a new {@code ShapedListPanel} and applies the default geometry.
     *
     * @param title screen heading
     */
    public ShapedListPanel(String title) {
        this.setTitle(title);
        this.itemOffset = 0;
        // The geometry fields are static and shared by every panel, so a new panel takes whatever
        // style the last setStyle call on any panel left behind.
        this.computeLayout();
    }

    /**
     * Recomputes BaseScreen layout fields from the current panel geometry.
     * Called after construction and after {@linkplain #setStyle style changes}.
     */
    private void computeLayout() {
        // Worked example: default geometry gives contentX 24, contentY 51, contentWidth 194;
        // full-screen gives 9, 37 and 223. The 2 px on each side keeps items inside the cut
        // corners.
        this.contentX = originX + 2;
        this.contentY = originY + 2;
        this.contentWidth = width - 4;
    }

    /**
     * Switches the panel between the default and full-screen geometry variants,
     * rebuilds the corner-cut polygon arrays, and recomputes the layout.
     *
     * <p><b>Default</b> ({@code style != 1}): inset panel, first item pushed down by 2 px.
     * <p><b>Full-screen</b> ({@code style == 1}): larger panel, no first-item inset.
     *
     * @param style 0 for default, 1 for full-screen
     */
    public final void setStyle(byte style) {
        int height;
        this.style = style;

        if (this.style == 1) {
            // Full-screen: larger panel, no first-item inset.
            borderInset = 0;
            originX = 7;
            originY = 35;
            width = 227;
            height = 253;
        } else {
            // Default: standard inset panel.
            borderInset = 2;
            originX = 22;
            originY = 49;
            width = 198;
            height = 225;
        }
        // The local height shadows the static field, so it is copied across here; originX, originY
        // and width above write the static fields directly.
        ShapedListPanel.height = height;

        // Rebuild polygon arrays to match the newly computed geometry.
        ShapedListPanel.xPoints = new int[]{
            originX,
            originX + 2,
            originX + width - 2,
            originX + width,
            originX + width,
            originX + width - 2,
            originX + 2,
            originX
        };
        // The vertical span runs 2 px beyond the panel on each side. Worked example: default 49 -
        // 2 = 47 to 49 + 225 + 2 = 276.
        ShapedListPanel.yPoints = new int[]{
            originY,
            originY - 2,
            originY - 2,
            originY,
            originY + height,
            originY + height + 2,
            originY + height + 2,
            originY + height
        };
        // This must run after the static fields are set, because computeLayout reads them.
        this.computeLayout();
    }

    /**
     * Renders the panel background and border, sets the clip to the panel's
     * bounding rectangle, then delegates to {@link BaseScreen#paintContent} to draw
     * the item list inside those bounds.
     *
     * <p>Render order:
     * <ol>
     *   <li>Stroke the 8-sided border polygon in white via DirectGraphics.</li>
     *   <li>Fill the polygon interior with black.</li>
     *   <li>Draw a grey rectangle around the panel.</li>
     *   <li>Set the clip to the panel bounds so item rendering is clipped.</li>
     *   <li>Delegate to BaseScreen to paint all item widgets.</li>
     * </ol>
     *
     * @param g the current {@link Graphics} context
     */
    public void paintContent(Graphics g) {
        // Nokia DirectGraphics is needed for polygon rendering.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // The static arrays are replaced, not edited, by setStyle, so each paint reads the
        // geometry from the last style change.
        dg.drawPolygon(xPoints, 0, yPoints, 0, 8, 0xFFFFFF); // stroke octagon
        dg.fillPolygon(xPoints, 0, yPoints, 0, 8, 0x000000);  // fill interior black
        g.setColor(0x3B3B3B);
        // The frame sits 1 px outside the panel. Worked example: default gives x 21, y 48, width
        // 200, height 227.
        g.drawRect(originX - 1, originY - 1, width + 2, height + 2); // grey frame
        // setClip replaces any earlier clip, so items painted by super.paintContent are limited to this
        // frame rectangle.
        g.setClip(originX - 1, originY - 1, width + 2, height + 2);  // clip to panel
        super.paintContent(g);
    }

    /**
     * Adds {@code widget} to the list and positions it using fixed horizontal geometry.
     *
     * <p>The left edge of all items is {@code contentX} (= {@code originX + 2}) and
     * the item width is the fixed {@code contentWidth} (= {@code width - 4}).
     *
     * <p>The vertical top of the first item is {@code contentY + borderInset}; each
     * subsequent item starts immediately after the previous one.
     *
     * @param widget the widget to place at its list position
     */
    public final void addWidget(Widget widget) {
        // The base class adds the widget first; its bounds are set below.
        super.addWidget(widget);
        // A widget not in the list keeps its bounds.
        int index = this.widgets.indexOf(widget);
        if (index == -1) {
            return; // not in the list
        }
        int top;
        int topOffset = 0;
        if (index == 0) {
            // First item starts below the top border strip.
            top = this.contentY;
            // This value is added to the vertical top, not the x position. Worked example: default
            // first item top is 51 + 2 = 53.
            topOffset = ShapedListPanel.borderInset;
        } else {
            // Subsequent items follow the previous one.
            Widget previous = (Widget) this.widgets.elementAt(index - 1);
            // This relies on the previous widget already having its final bounds, so items must be
            // laid out in list order.
            top = previous.y + previous.height;
            topOffset = this.itemOffset;
        }
        widget.setBounds(this.contentX, top + topOffset, this.contentWidth, 0);
    }
}
