package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * High-score name entry. A TextBox offers the default name, with the score in its title. OK
 * returns to the canvas and leads on through AppController.checkMemoryCard, which inserts the
 * entry under the name given here and shows the table.
 */
public final class FolderBrowser implements CommandListener {
   /**
    * Cleared by QuizEngine state 525. While it is set, checkMemoryCard shows the table without
    * inserting the entry. Nothing in this program sets it.
    */
   private static boolean active;
   private AppController owner;
   private TextBox nameBox;
   private Command okCommand;

   public FolderBrowser(AppController owner) {
      this.owner = owner;
      this.okCommand = new Command(Strings.get(91), Command.OK, 1);
   }

   /**
    * Input is limited to 10 characters, the length of a team name, which is the default name in a
    * multiplayer game.
    */
   public final void open(String defaultName, short score) {
      this.nameBox = new TextBox(Strings.get(57, new String[]{String.valueOf(score)}), defaultName, 10, TextField.ANY);
      this.nameBox.addCommand(this.okCommand);
      this.nameBox.setCommandListener(this);
      // The game screen takes the canvas being hidden for an interruption and leaves the game, so
      // the busy screen stands in for it while the name is entered and the entry is saved.
      MainCanvas.setScreen(new HourglassAnimation());
      MainCanvas.getDisplay().setCurrent(this.nameBox);
   }

   /**
    * The text as entered; an empty name is kept as it is.
    */
   public final String getName() {
      return this.nameBox.getString();
   }

   public static boolean isAvailable() {
      return active;
   }

   public static void setActive(boolean value) {
      active = value;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.okCommand) {
         MainCanvas.showCanvas();
         this.owner.checkMemoryCard();
      }
   }
}
