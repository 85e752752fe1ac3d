package unnamed;

/**
 * Receives the soft-key commands of a Menu.
 */
public interface CommandListener2 {
    void onCommand(TextValue command, Menu source);
}
