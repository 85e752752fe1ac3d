package unnamed;

/**
 * Implemented by ScanController: onStop returns to its screen and onInterrupted handles expiry or
 * interruption.
 */
public interface Callback {
   void onStop();

   void onInterrupted(boolean expired);
}
