/*
 * Holds one text string; ResultsForm uses instances as menu items and compares them by identity.
 */
package unnamed;

public final class TextValue {
   public String text;

   public TextValue(String text) {
      this.text = text;
   }
}
