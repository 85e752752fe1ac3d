/*
 * Base for drawable UI elements, holding bounds and a focus flag. setBounds stores the rectangle
 * and then calls the onLayout hook. The key handlers return false by default, meaning the key was
 * not used, and show and hide set and clear focused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
   public int x;
   public int y;
   public int width;
   public int height;
   public boolean focused;

   public final void setBounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.onLayout();
   }

   public void onLayout() {
   }

   public boolean canFocus() {
      return true;
   }

   public boolean handleKey(int key) {
      return false;
   }

   public boolean handleKeyRepeat(int key) {
      return false;
   }

   public void draw(Graphics graphics) {
   }

   public void show() {
      this.focused = true;
   }

   public void hide() {
      this.focused = false;
   }
}
