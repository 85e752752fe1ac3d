/*
 * Holds MenuItem rows built from parallel label, icon and checked arrays, and shows a window of
 * pageSize of them. layoutItems recomputes the row positions whenever firstVisible moves.
 * setBounds has to run before setItems, since the number of rows per page comes from the height.
 * handleKey asks nextItem or previousItem for a target, shifts the window so the target is on
 * screen, moves text scrolling from the old selection to the new one, updates the ScrollBar and
 * notifies the listener. setItems, draw and layoutItems are synchronized on the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertical list of MenuItems showing pageSize rows from firstVisible to lastVisible. Up and down
 * navigation wraps around and skips items whose enabled flag is false.
 */
public final class ItemList extends Widget {

    /**
     * Each MenuItem is built with its position as the first constructor argument, and navigation
     * uses target.index as a position in this Vector.
     */
    private Vector items;
    private MenuItem currentItem;
    private ItemListener listener;
    public int itemCount;
    /**
     * Inclusive bounds of the shown rows. layoutItems keeps lastVisible at firstVisible + pageSize
     * - 1, so with no items it is -1 and draw paints nothing.
     */
    private int firstVisible;
    private int lastVisible;
    private boolean wrapAround = true;
    /**
     * Number of rows actually shown: rowsPerPage capped at itemCount.
     */
    private int pageSize;
    private int rowsPerPage;
    private int rowSpacing;
    private ScrollBar scrollIndicator;

    public ItemList() {
        items = new Vector();
        scrollIndicator = new ScrollBar();
    }

    /**
     * icons and checked may be null. When given, they need at least labels.length entries.
     * setBounds must run first, because the page size depends on height.
     */
    public final synchronized void setItems(String[] labels, Image[] icons, boolean[] checked) {
        itemCount = labels.length;
        items.removeAllElements();
        for (int i = 0; i < itemCount; i++) {
            Image icon = null;
            if (icons != null) {
                icon = icons[i];
            }

            boolean itemChecked = false;
            if (checked != null) {
                itemChecked = checked[i];
            }
            items.addElement(new MenuItem(i, labels[i], icon, itemChecked));
        }

        // The window restarts at the top, and layoutItems places rows 0 to pageSize - 1.
        firstVisible = 0;

        // Rows that fit in the height, counting one spacing per row: height 200, row height 30 and
        // spacing 10 give 200 / 40 = 5 rows, and with 3 items pageSize becomes 3.
        rowsPerPage = height / (MenuItem.getRowHeight() + rowSpacing);
        pageSize = itemCount > rowsPerPage ? rowsPerPage : itemCount;
        layoutItems();
        // An empty list leaves currentItem as it was, so an earlier selection is not cleared here.
        if (itemCount > 0) {
            currentItem = (MenuItem) items.elementAt(0);
            currentItem.startScroll();
        }
        // The scroll bar gets the total count and the page size, so its thumb matches the window.
        scrollIndicator.setRange(itemCount, pageSize);
    }

    /**
     * Only stores geometry. Rows are not placed again until setItems or another path calls
     * layoutItems.
     */
    public final void setBounds(int x, int y, int width, int height, int rowSpacing) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rowSpacing = rowSpacing;
    }

    public final synchronized void draw(Graphics g) {
        // The scroll bar paints before the clip is narrowed, so it may lie outside the list
        // bounds.
        scrollIndicator.paint(g);

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // Clipping to the list bounds keeps rows from drawing outside it. The saved clip is
        // restored afterwards, so later painting on the same Graphics is unaffected.
        g.setClip(x, y, width, height);
        for (int i = firstVisible; i <= lastVisible; i++) {
            ((MenuItem) items.elementAt(i)).draw(g);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final boolean handleKey(int keyCode) {
        // Both navigation codes report handled even when no other item is enabled and target stays
        // null. Any other code returns false.
        boolean changed = false;
        MenuItem target = null;

        switch (keyCode) {
            case -2:
                target = nextItem();
                changed = true;
                if (target != null) {
                    int targetIndex = target.index;
                    // A step past the page scrolls so the target is the last row, one row unless
                    // skipped items lie between. A wrap from the last item back to an earlier one
                    // jumps the window so it starts at the target.
                    if (targetIndex >= firstVisible + pageSize) {
                        // With pageSize 5, firstVisible 0 and target 5, firstVisible becomes 5 - 5
                        // + 1 = 1, so rows 1 to 5 show.
                        firstVisible = targetIndex - pageSize + 1;
                    } else if (targetIndex < firstVisible) {
                        firstVisible = targetIndex;
                    }
                    layoutItems();
                }
                break;
            case -1:
                target = previousItem();
                changed = true;
                if (target != null) {
                    int targetIndex = target.index;
                    if (targetIndex < firstVisible) {
                        // A step above the page puts the target on the first row. A wrap from the
                        // top to the end puts the target on the last row. With pageSize 5 and
                        // target 9, firstVisible becomes 9 - 5 + 1 = 5.
                        firstVisible = targetIndex;
                    } else if (targetIndex >= firstVisible + pageSize) {
                        firstVisible = targetIndex - pageSize + 1;
                    }
                    layoutItems();
                }
                break;
        }
        // Selection changes only when a target exists. The old item stops scrolling its text
        // before the new one starts, and then the scroll bar and the listener get the new index.
        if (changed && target != null) {
            int selectedIndex = target.index;
            currentItem.stopScroll();
            currentItem = target;
            currentItem.startScroll();
            scrollIndicator.setIndex(selectedIndex);
            if (listener != null) {
                listener.onItemSelected(currentItem.index);
            }
        }
        return changed;
    }

    public final boolean handleKeyRepeat(int keyCode) {
        // Repeated key events step exactly like single presses.
        return handleKey(keyCode);
    }

    public final void setListener(ItemListener listener) {
        // A null listener is rejected, so a listener once set can only be replaced, not removed.
        if (listener == null) {
            throw new NullPointerException();
        }
        this.listener = listener;
    }

    private synchronized void layoutItems() {
        int itemHeight = MenuItem.getRowHeight();
        // Precondition: firstVisible + pageSize must not exceed itemCount, since every row in the
        // window is read with elementAt.
        lastVisible = firstVisible + pageSize - 1;
        for (int i = firstVisible; i <= lastVisible; i++) {
            // Row k of the window goes at y + rowSpacing + (rowHeight + rowSpacing) * k. With y
            // 10, spacing 4 and row height 20, the third row (k = 2) lands at 10 + 4 + 24 * 2 =
            // 62.
            int itemY = y + rowSpacing + (itemHeight + rowSpacing) * (i - firstVisible);
            ((MenuItem) items.elementAt(i)).setBounds(x, itemY, width, itemHeight);
        }
    }

    public final void setItemChecked(int index, boolean checked) {
        checkIndex(index);
        MenuItem item = (MenuItem) items.elementAt(index);
        // Sets the flag directly; nothing is redrawn or laid out again here.
        item.checked = checked;
    }

    public final void setItemEnabled(int index, boolean enabled) {
        checkIndex(index);
        MenuItem item = (MenuItem) items.elementAt(index);
        item.setEnabled(enabled);
    }

    public final void show() {
        if (currentItem != null) {
            currentItem.startScroll();
        }
        focused = true;
        // The window returns to the top but currentItem is kept, so the selection can lie outside
        // the shown rows until the next move.
        firstVisible = 0;
        layoutItems();
    }

    public final void hide() {
        focused = false;
    }

    /**
     * Moves the selection only. The window, scroll bar and listener are left alone, unlike in
     * selectAndScroll.
     */
    public final void select(int index) {
        checkIndex(index);
        if (currentItem != null) {
            currentItem.stopScroll();
        }
        currentItem = (MenuItem) items.elementAt(index);
        currentItem.startScroll();
    }

    public final void selectAndScroll(int index) {
        // Indices at or beyond the size are ignored silently, while a negative index reaches
        // checkIndex in select and throws.
        if (index >= items.size()) {
            return;
        }
        select(index);
        // Places the selection on the last row. Index 7 with pageSize 5 gives firstVisible 3 and
        // rows 3 to 7, while index 2 gives -2, which is clamped to 0.
        firstVisible = getSelectedIndex() - pageSize + 1;
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        layoutItems();
        currentItem.startScroll();
        scrollIndicator.setIndex(getSelectedIndex());
        if (listener != null) {
            listener.onItemSelected(currentItem.index);
        }
    }

    public final String getSelectedLabel() {
        String label = null;
        if (currentItem != null) {
            label = currentItem.label;
        }
        return label;
    }

    public final int getSelectedIndex() {
        // Returns 0 when nothing is selected, the same value as when the first item is selected.
        int index = 0;
        if (currentItem != null) {
            index = currentItem.index;
        }
        return index;
    }

    public final String getLabel(int index) {
        String label = null;
        // No checkIndex here, so an out-of-range index throws from Vector.elementAt instead.
        MenuItem item = (MenuItem) items.elementAt(index);
        if (item != null) {
            label = item.label;
        }
        return label;
    }

    /**
     * Returns null when the search comes back to the current item, meaning no other item has its
     * enabled flag set.
     */
    private MenuItem nextItem() {
        if (currentItem == null) {
            return null;
        }
        MenuItem result = null;
        int currentIndex = currentItem.index;
        int nextIndex;
        // Scans forward past disabled items. With 4 items, current 2 and item 3 disabled, the scan
        // ends at 4 == itemCount, and the wrap scan below starts at 0 and returns item 0 if it is
        // enabled.
        for (nextIndex = currentIndex + 1; nextIndex < itemCount && !((MenuItem) items.elementAt(nextIndex)).enabled; nextIndex++) {
        }
        if (nextIndex == itemCount && wrapAround) {
            // This scan stops at currentIndex at the latest, and the check below turns that case
            // into null.
            for (nextIndex = 0; nextIndex < currentIndex && !((MenuItem) items.elementAt(nextIndex)).enabled; nextIndex++) {
            }
        }
        if (nextIndex != currentIndex) {
            result = (MenuItem) items.elementAt(nextIndex);
        }
        return result;
    }

    private MenuItem previousItem() {
        if (currentItem == null) {
            return null;
        }
        MenuItem result = null;
        int currentIndex = currentItem.index;
        int prevIndex;
        // Mirror of nextItem: it scans down to -1, then wraps from the last item down to just
        // above the current one.
        for (prevIndex = currentIndex - 1; prevIndex >= 0 && !((MenuItem) items.elementAt(prevIndex)).enabled; prevIndex--) {
        }
        if (prevIndex == -1 && wrapAround) {
            for (prevIndex = itemCount - 1; prevIndex > currentIndex && !((MenuItem) items.elementAt(prevIndex)).enabled; prevIndex--) {
            }
        }
        if (prevIndex != currentIndex) {
            result = (MenuItem) items.elementAt(prevIndex);
        }
        return result;
    }

    private void checkIndex(int index) {
        // An empty list is reported as IllegalStateException before any range check.
        if (itemCount == 0) {
            throw new IllegalStateException();
        }
        if (index < 0 || index >= itemCount) {
            throw new IndexOutOfBoundsException();
        }
    }

    public final void setItemLabel(int index, String label, Image icon) {
        checkIndex(index);
        MenuItem item = (MenuItem) items.elementAt(index);
        if (item != null) {
            item.setLabel(label, icon);
        }
    }

    public final void setItemHighlighted(int index, boolean highlighted) {
        // Also skips checkIndex, so a bad index throws from elementAt.
        MenuItem item = (MenuItem) items.elementAt(index);
        if (item == null) {
            return;
        }
        item.highlighted = highlighted;
    }
}
