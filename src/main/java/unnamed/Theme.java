/*
 * Loads shared fonts and the background image once, when the class is first used, and mirrors the
 * image for right-to-left layouts.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Theme {
   public static Font smallFont;
   public static Font largeFont;
   public static Image backgroundImage;

   static {
      // smallFont is MainCanvas's bold medium font and largeFont is its bold small font.
      smallFont = MainCanvas.boldMediumFont;
      largeFont = MainCanvas.boldSmallFont;

      try {
         backgroundImage = Image.createImage("/images/background.png");
         if (MainCanvas.isRightToLeft()) {
            // Right to left, the image is shown flipped
            // horizontally.
            backgroundImage = Image.createImage(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), Sprite.TRANS_MIRROR);
         }
      } catch (IOException e) {
      }
   }
}
