package unnamed;

/**
 * Marks an overlay screen. MainCanvas draws it over the dimmed last plain screen.
 */
public interface KeyHandler {
}
