package unnamed;

import java.util.Vector;

/**
 * Soft-key commands of a screen: options on the left key, one command on the centre key and one
 * on the right key. With more than one option the left key opens a popup list. The shared
 * PlaylistOverlay draws the menu and hands the chosen command back to the listener.
 */
public final class Menu {
    public MenuListener listener;
    public PlaylistOverlay overlay;
    private Vector options = new Vector();
    private TextValue center;
    private TextValue right;

    public Menu() {
    }

    public void addCommand(TextValue command) {
        options.addElement(command);
        refresh();
    }

    public void setCenter(TextValue command) {
        center = command;
        refresh();
    }

    public void setRight(TextValue command) {
        right = command;
        refresh();
    }

    public void clear() {
        options.removeAllElements();
        center = null;
        right = null;
        refresh();
    }

    /**
     * Pushes the current labels to the overlay. The overlay ignores it unless this menu is shown.
     */
    public void refresh() {
        if (overlay != null) {
            overlay.onPlaylistChanged(this);
        }
    }

    public boolean isOpen() {
        return overlay != null && overlay.menuOpen;
    }

    /**
     * True when the left key opens the popup list.
     */
    public boolean hasOptionList() {
        return options.size() > 1;
    }

    /**
     * Option labels; index 0 is drawn at the bottom of the popup.
     */
    public String[] getItems() {
        String[] items = new String[options.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = ((TextValue) options.elementAt(i)).text;
        }
        return items;
    }

    public String getLeftText() {
        if (options.size() == 0) {
            return "";
        }
        if (options.size() == 1) {
            return ((TextValue) options.elementAt(0)).text;
        }
        return Strings.get(72);
    }

    public String getTitleText() {
        return center == null ? "" : center.text;
    }

    public String getRightText() {
        return right == null ? "" : right.text;
    }

    public void activateOption(int index) {
        listener.onCommand((TextValue) options.elementAt(index), this);
    }

    public void activateTitle() {
        listener.onCommand(center, this);
    }

    public void activateRight() {
        listener.onCommand(right, this);
    }
}
