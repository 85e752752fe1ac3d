package unnamed;

/**
 * Told by ItemList when its selection moves.
 */
public interface ItemListener {
    void onItemSelected(int index);
}
