/*
 * Shows the main menu inside a framed panel and turns its commands into QuizEngine state changes.
 * The list holds a resume entry only while MediaController reports a state code above 0, and
 * rebuildMenuItems redoes the list whenever the screen is shown again. The center command reads
 * the selected label and asks QuizEngine to move from state 11 to a target state, and the right
 * command quits. One AlertPanel, helpForm, shows the error texts, and its back command returns
 * here depending on QuizEngine.state.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen implements MenuListener {
   /**
    * Corners of an eight-sided panel spanning 22..220 by 47..276, with each corner cut by 2
    * pixels.
    */
   private static final int[] polygonX = new int[]{22, 24, 218, 220, 220, 218, 24, 22};
   private static final int[] polygonY = new int[]{49, 47, 47, 49, 274, 276, 276, 274};
   private String newGameLabel;
   private String resumeLabel;
   private String settingsLabel;
   private String highScoresLabel;
   private String helpLabel;
   private Menu mainMenu;
   private TextValue playItem;
   private TextValue quitItem;
   private TextValue backItem;
   private AlertPanel helpForm;
   private Menu helpMenu;
   private ItemList menuList;

   public MainMenuScreen() {
      this.setTitle(Strings.get(81));
      this.resumeLabel = Strings.get(23);
      this.newGameLabel = Strings.get(84);
      this.highScoresLabel = Strings.get(55);
      this.settingsLabel = Strings.get(123);
      this.helpLabel = Strings.get(58);
      this.menuList = new ItemList();
      this.rebuildMenuItems();
      this.addWidget(this.menuList);
      this.playItem = new TextValue(Strings.get(122));
      this.quitItem = new TextValue(Strings.get(42));
      this.backItem = new TextValue(Strings.get(91));
      this.mainMenu = new Menu();
      this.mainMenu.setCenter(this.playItem);
      this.mainMenu.setRight(this.quitItem);
      this.mainMenu.listener = this;
      this.setWidget(this.mainMenu);
      // One panel is reused for every error message, and each show method replaces its text and
      // widget.
      this.helpForm = new AlertPanel("", "", (byte)2);
      this.helpMenu = new Menu();
      this.helpMenu.setCenter(this.backItem);
      this.helpMenu.listener = this;
      this.helpForm.setWidget(this.helpMenu);
   }

   public final void paintContent(Graphics graphics) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      // The outline is drawn before the fill. super.paintContent then draws the widgets over the panel.
      directGraphics.drawPolygon(polygonX, 0, polygonY, 0, 8, 16777215);
      directGraphics.fillPolygon(polygonX, 0, polygonY, 0, 8, 0);
      super.paintContent(graphics);
   }

   public final void rebuildMenuItems() {
      if(MediaController.getInstance().getStateCode() > 0) {
         // With five entries the list starts at y 69; with four it starts at y 79, 10 pixels
         // lower.
         this.menuList.setBounds(22, 69, 198, 225, 10);
         this.menuList.setItems(new String[]{this.resumeLabel, this.newGameLabel, this.highScoresLabel, this.settingsLabel, this.helpLabel}, (Image[])null, (boolean[])null);
      } else {
         this.menuList.setBounds(22, 79, 198, 225, 10);
         this.menuList.setItems(new String[]{this.newGameLabel, this.highScoresLabel, this.settingsLabel, this.helpLabel}, (Image[])null, (boolean[])null);
      }
   }

   public final void stop() {
      QuizEngine.stopTheme();
   }

   public final void showContinueError() {
      byte promptState = -5;
      byte textId = 18;
      // Text 41 is used only when WorkerThread's exit code is -5; any other code gives text 18.
      if(WorkerThread.getExitCode() == promptState) {
         textId = 41;
      }

      this.helpForm.setText(Strings.get(textId));
      this.helpForm.setWidget(this.helpMenu);
      MainCanvas.setScreen(this.helpForm);
   }

   public final void showMemoryError() {
      this.helpForm.setText(Strings.get(45));
      this.helpForm.setWidget(this.helpMenu);
      MainCanvas.setScreen(this.helpForm);
   }

   public final void showFailure() {
      // Exit code -3 selects text 94, and any other code selects text 45, the same text
      // showMemoryError uses.
      this.helpForm.setText(Strings.get(WorkerThread.getExitCode() == -3?94:45));
      this.helpForm.setWidget(this.helpMenu);
      MainCanvas.setScreen(this.helpForm);
   }

   public final void onBack() {
   }

   public final void onCommand(TextValue item, Menu menu) {
      if(menu == this.mainMenu) {
         if(item == this.playItem) {
            String label;
            // The choice is made by label text, checked in the order new game, resume, settings,
            // help, high scores; each transition is requested with 11 as the expected state.
            if((label = this.menuList.getSelectedLabel()).equals(this.newGameLabel)) {
               QuizEngine.stopTheme();
               // New game shows an hourglass and resets both selection indexes to 0 before the
               // state change, while resume resets only the mode index.
               MainCanvas.setScreen(new HourglassAnimation());
               GameOptions.selectedIndex = 0;
               GameModeScreen.selectedIndex = 0;
               QuizEngine.compareAndSetState((short)452, (short)11);
            } else if(label.equals(this.resumeLabel)) {
               QuizEngine.stopTheme();
               GameModeScreen.selectedIndex = 0;
               QuizEngine.compareAndSetState((short)200, (short)11);
            } else if(label.equals(this.settingsLabel)) {
               QuizEngine.compareAndSetState((short)410, (short)11);
            } else if(label.equals(this.helpLabel)) {
               QuizEngine.compareAndSetState((short)12, (short)11);
            } else if(label.equals(this.highScoresLabel)) {
               QuizEngine.compareAndSetState((short)438, (short)11);
            }
         } else if(item == this.quitItem) {
            QuizEngine.stopTheme();
            QuizEngine.quit();
         }
      } else if(menu == this.helpMenu && item == this.backItem) {
         // Back returns to the main menu only from 54, 513 or 530. From 408 it moves to 16 without
         // redrawing, and any other state is ignored.
         switch(QuizEngine.state) {
         case 54:
            if(!QuizEngine.compareAndSetState((short)11, (short)54)) {
               return;
            }
            break;
         case 408:
            QuizEngine.compareAndSetState((short)16, (short)408);
            return;
         case 513:
         case 530:
            // Both 513 and 530 share this case, so 513 is tried first and 530 only if that fails;
            // the menu is rebuilt and shown even if both fail.
            if(!QuizEngine.compareAndSetState((short)11, (short)513)) {
               QuizEngine.compareAndSetState((short)11, (short)530);
            }
            break;
         default:
            return;
         }

         // Rebuilt first so the resume entry matches the current MediaController state.
         this.rebuildMenuItems();
         MainCanvas.setScreen(this);
      }

   }
}
