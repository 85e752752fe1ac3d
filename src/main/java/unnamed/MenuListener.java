package unnamed;

/**
 * Receives the soft-key commands of a Menu.
 */
public interface MenuListener {
    void onCommand(TextValue command, Menu source);
}
