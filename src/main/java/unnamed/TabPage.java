package unnamed;

import javax.microedition.lcdui.Image;

public class TabPage extends BaseScreen {

  public TabPage(final String title, final Image image) {
    this.title = title;
  }

  /**
   * Key -2 moves focus to the next widget and -1 to the previous one. Focus changes only when the
   * result differs from the focused widget.
   */
  public void handleKey(final int key) {
    super.handleKey(key);
    Widget newSelection = null;
    switch (key) {
    case -2:
      newSelection = nextWidget();
      break;
    case -1:
      newSelection = previousWidget();
      break;
    }
    if (newSelection != null && newSelection != focused) {
      focus(newSelection);
    }
  }

  public final void handleKeyRepeat(final int key) {
    handleKey(key);
  }

  public final void addWidget(final Widget widget) {
    super.addWidget(widget);
    // Items are placed on add only once tabs is set. Until then layoutItems places them all.
    if (tabs != null)
      positionItem(widget);
  }

  // Places the item directly below the one added before it.
  private void positionItem(final Widget widget) {
    final int index = widgets.indexOf(widget);
    if (index == -1)
      return;
    int y = 0;
    int gap = 0;
    // The first item sits at contentY plus 5. Later ones go below the previous item's bottom plus
    // tabSpacing: y 100, height 20 and spacing 4 give 124.
    if (index == 0) {
      y = contentY;
      gap = 5;
    } else {
      y = ((Widget) widgets.elementAt(index - 1)).y
          + ((Widget) widgets.elementAt(index - 1)).height;
      gap = tabSpacing;
    }
    widget.setBounds(contentX, y + gap, contentWidth, 0);
  }

  public final void layoutItems() {
    // Items are placed in index order, because each position reads the one before it.
    for (int i = 0; i < widgets.size(); i++)
      positionItem((Widget) widgets.elementAt(i));
  }

  private TabView tabs;
  public String title;
  public int tabSpacing;
}
