package unnamed;

/**
 * Implemented by ScanController: onStop returns to its screen and setActive handles expiry or
 * interruption.
 */
public interface Callback {
   void onStop();

   void setActive(boolean expired);
}
