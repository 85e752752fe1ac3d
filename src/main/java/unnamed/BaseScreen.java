package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A titled screen holding a list of widgets, one of which has the focus. Keys go to the focused
 * widget; every widget is drawn in list order.
 */
public abstract class BaseScreen extends TitledScreen {
    public Vector widgets = new Vector();
    public Widget focused;
    public int contentX;
    public int contentY;
    public int contentWidth;
    public int contentHeight;

    /**
     * Sets the content area. The widgets already added keep their bounds.
     */
    public void setBounds(int x, int y, int width, int height) {
        contentX = x;
        contentY = y;
        contentWidth = width;
        contentHeight = height;
    }

    /**
     * Appends the widget once. The first widget that can take focus gets it.
     */
    public void addWidget(Widget widget) {
        if (widgets.contains(widget)) {
            return;
        }
        widgets.addElement(widget);
        if (focused == null && widget.canFocus()) {
            focus(widget);
        }
    }

    public void removeWidget(Widget widget) {
        widgets.removeElement(widget);
        if (focused == widget) {
            focused = null;
        }
    }

    public void clearWidgets() {
        widgets.removeAllElements();
        focused = null;
    }

    /**
     * The widget losing focus is hidden and the one gaining it is shown.
     */
    public void focus(Widget widget) {
        if (focused != null) {
            focused.hide();
        }
        focused = widget;
        if (focused != null) {
            focused.show();
        }
    }

    /**
     * Returns the first widget after the focused one that can take focus, or null.
     */
    public Widget nextWidget() {
        for (int i = widgets.indexOf(focused) + 1; i < widgets.size(); i++) {
            Widget widget = (Widget) widgets.elementAt(i);
            if (widget.canFocus()) {
                return widget;
            }
        }
        return null;
    }

    /**
     * Returns the last widget before the focused one that can take focus, or null.
     */
    public Widget previousWidget() {
        for (int i = widgets.indexOf(focused) - 1; i >= 0; i--) {
            Widget widget = (Widget) widgets.elementAt(i);
            if (widget.canFocus()) {
                return widget;
            }
        }
        return null;
    }

    public void paintContent(Graphics g) {
        for (int i = 0; i < widgets.size(); i++) {
            ((Widget) widgets.elementAt(i)).draw(g);
        }
    }

    public void handleKey(int keyCode) {
        if (focused != null) {
            focused.handleKey(keyCode);
        }
    }

    public void handleKeyRepeat(int keyCode) {
        if (focused != null) {
            focused.handleKeyRepeat(keyCode);
        }
    }
}
