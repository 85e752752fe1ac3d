/*
 * A non-focusable spacer whose layout height is the value given to its constructor.
 */
package unnamed;

public final class IndexedItem extends Widget {

  public IndexedItem(final int value) {
    this.value = value;
  }

  public final void onLayout() {
    height = value;
  }

  public final boolean canFocus() {
    return false;
  }

  private int value;
}
