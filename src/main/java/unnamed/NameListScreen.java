/*
 * Keeps the saved team profiles and a buddy-name list for the quiz, drives the LCDUI text boxes,
 * alerts and menu used to name a team and its players, and persists both through
 * RecordStoreManager. One shared instance holds the state: currentRecord is the profile being
 * built, currentItem the pending player entry, records the saved profiles (isFull reports true at
 * 10) and names the buddy list, which addName refuses to grow past 40. Player input flows through
 * submitName or confirmSelection, which check the name, append it to currentRecord and to names,
 * then request the next QuizEngine state. saveTeam, loadTeams, deleteTeam and saveBuddyNames each
 * call complete on the CancelCheck for code 1 and finish with the code otherwise. replaceIndex,
 * set when an existing team name is confirmed, makes saveTeam overwrite that slot instead of
 * appending.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class NameListScreen implements CommandListener, MenuListener {
   public Profile currentRecord;
   public Record currentItem;
   public Profile[] records;
   private static NameListScreen instance;
   private RecordStoreManager controller;
   public String inputName;
   public GameModeScreen actionScreen;
   public GameOptions editorScreen;
   public TeamHeader engine;
   public TextBox nameBox;
   public TextBox playerNameBox;
   public String newName;
   private Command okCommand;
   private Command backCommand;
   private Command saveCommand;
   private Command discardCommand;
   private Command buddiesCommand;
   private TextValue okItem;
   private TextValue cancelItem;
   public Alert alert;
   public AlertPanel inputForm;
   public Menu formMenu;
   private String alertText;
   public String[] names;
   /**
    * Length of names at the last successful save in saveTeam; trimNames cuts names back to it, and
    * its initial -1 makes trimNames produce an empty list.
    */
   public static int nameLimit = -1;
   public boolean pending = false;


   /**
    * Team code that deleteTeam removes when positive; deleteTeam resets it to -1 after every call.
    */
   public int pendingCode = -1;
   public int editIndex = -1;
   /**
    * Name that saveBuddyNames puts back into names through addName when the buddy save fails.
    */
   public String lastName = null;
   /**
    * Index in records that saveTeam overwrites; -1 means append a new profile. saveTeam resets it
    * to -1 on every path.
    */
   public int replaceIndex = -1;

   /**
    * Builds the commands with MIDP types OK (4), BACK (2) and SCREEN (1), a player-name box
    * limited to 8 characters, and a form whose menu has okItem in the centre and cancelItem on the
    * right; setting formMenu.listener routes menu choices to onCommand.
    */
   private NameListScreen(QuizEngine quizEngine) {
      this.actionScreen = new GameModeScreen(this);
      this.editorScreen = new GameOptions("", this);
      this.records = new Profile[0];
      this.okCommand = new Command(Strings.get(91), 4, 1);
      this.backCommand = new Command(Strings.get(10), 2, 2);
      this.saveCommand = new Command(Strings.get(155), 1, 0);
      this.discardCommand = new Command(Strings.get(86), 2, 1);
      this.buddiesCommand = new Command(Strings.get(11), 1, 1);
      this.playerNameBox = new TextBox(Strings.get(38), (String)null, 8, 0);
      this.inputForm = new AlertPanel("");
      this.inputForm.setType((byte)1);
      this.formMenu = new Menu();
      this.formMenu.listener = this;
      this.inputForm.setWidget(this.formMenu);
      this.okItem = new TextValue(Strings.get(155));
      this.cancelItem = new TextValue(Strings.get(86));
      this.formMenu.setCenter(this.okItem);
      this.formMenu.setRight(this.cancelItem);
   }

   /**
    * Creates the shared instance on first call; later calls return the same object regardless of
    * the argument.
    */
   public static NameListScreen getInstance(QuizEngine quizEngine) {
      if(instance == null) {
         instance = new NameListScreen(quizEngine);
      }

      return instance;
   }

   /**
    * Loads the teams first and the buddies only if that returned 1, so the first failing code is
    * the one passed to finish.
    */
   public final void loadTeams(CancelCheck check) {
      this.controller = RecordStoreManager.getInstance();
      byte result;
      if((result = this.controller.loadTeam(this)) == 1) {
         if((result = RecordStoreManager.loadBuddies(this)) == 1) {
            check.complete();
         } else {
            check.finish((int) result);
         }
      } else {
         check.finish((int) result);
      }
   }

   public final boolean isFull() {
      return this.records.length >= 10;
   }

   /**
    * Stamps the profile with the current time, then asks the store to overwrite when replaceIndex
    * is set and to append otherwise.
    */
   public final void saveTeam(CancelCheck check) {
      this.controller = RecordStoreManager.getInstance();
      this.currentRecord.timestamp = System.currentTimeMillis();
      byte result;
      if(this.replaceIndex < 0) {
         result = this.controller.saveTeam(this.currentRecord, this, false);
      } else {
         result = this.controller.saveTeam(this.currentRecord, this, true);
      }

      // On -4 the last entry is taken back off the profile into currentItem, so the player can be
      // entered again; -4 then reaches finish below.
      if(result == -4) {
         this.currentItem = Record.of(this.currentRecord.entries[this.currentRecord.count - 1].text);
         --this.currentRecord.count;
         GameOptions.selectedIndex = this.records.length - 1;
      } else if(result == 1) {
         int selected;
         if(instance.replaceIndex < 0) {
            this.addRecord(instance.currentRecord);
            selected = instance.records.length - 1;
         } else {
            this.records[instance.replaceIndex] = instance.currentRecord;
            selected = instance.replaceIndex;
         }

         GameOptions.selectedIndex = selected;
         result = RecordStoreManager.saveBuddies(this.names);
      }

      // A failed team or buddies save completes with its code. Only a successful buddies save
      // records the saved list length in nameLimit.
      if(result == 1) {
         nameLimit = this.names.length;
         check.complete();
      } else {
         check.finish((int) result);
      }

      this.replaceIndex = -1;
   }

   /**
    * Returns 0 for no profile or a count outside 0 to 3, 3 for an empty or multi-line name, 4 for
    * a name already in the profile, 5 when names is full, and 1 otherwise. A 1 also means addName
    * has already put the name into names.
    */
   private byte validateInput() {
      if(this.currentRecord == null) {
         return 0;
      } else if(this.currentRecord.count >= 0 && this.currentRecord.count <= 3) {
         if(this.currentRecord.count > 4) {
            return 2;
         } else if(this.inputName != "" && this.inputName.length() != 0 && this.inputName.indexOf("\n") == -1) {
            return (byte)(this.isDuplicate(this.inputName)?4:(instance.addName(instance.inputName) == 5?5:1));
         } else {
            return 3;
         }
      } else {
         return 0;
      }
   }

   /**
    * With reset the action menu is rebuilt with code 0; otherwise with the media controller's
    * current state code.
    */
   public final void showActionMenu(boolean reset) {
      this.actionScreen.rebuildMenu((byte)(reset?0:MediaController.getInstance().getStateCode()));
      MainCanvas.setScreen(this.actionScreen);
   }

   public final void showEditor() {
      this.editorScreen.setTitle(Strings.get(139));
      this.editorScreen.start();
      MainCanvas.setScreen(this.editorScreen);
   }

   public final void showPlayerInTeam() {
      this.actionScreen.showPlayerInTeam();
   }

   private boolean isNameUnused(String name) {
      for(int index = 0; index < this.records.length; ++index) {
         if(name.equalsIgnoreCase(this.records[index].name)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Tries string 137 formatted with 1, 2, 3 and so on, returning the first result no saved
    * profile uses, compared without regard to case.
    */
   public final String nextAvailableName() {
      for(int number = 1; ; ++number) {
         String candidate;
         if(this.isNameUnused(candidate = Strings.get(137, new String[]{String.valueOf(number)}))) {
            return candidate;
         }
      }
   }

   public final void showFormEditor() {
      this.editorScreen.show();
      MainCanvas.setScreen(this.editorScreen);
   }

   /**
    * Prepares a fresh box of up to 10 characters prefilled from the editor's initialText; it does
    * not put the box on screen.
    */
   public final void showNameBox() {
      this.newName = "";
      this.nameBox = new TextBox(Strings.get(75), this.editorScreen.initialText, 10, 0);
      this.nameBox.addCommand(this.okCommand);
      this.nameBox.addCommand(this.backCommand);
      this.nameBox.setCommandListener(this);
   }

   public final void resetEditor() {
      this.editorScreen.showPlayers();
   }

   /**
    * Adding the same Command object again has no effect in MIDP, so repeated calls do not
    * duplicate the commands.
    */
   public final void setupRenameBox() {
      this.playerNameBox.addCommand(this.okCommand);
      this.playerNameBox.addCommand(this.backCommand);
      this.playerNameBox.setCommandListener(this);
   }

   /**
    * Numbers start at the profile's count plus one and rise until string 102 gives a name no
    * current entry uses; for example with count 2 the first try is 3, and if that name is taken,
    * 4.
    */
   public final String generateNewName() {
      int number = this.currentRecord.count + 1;

      String candidate;
      for(boolean taken = this.isDuplicate(candidate = Strings.get(102, new String[]{"" + number})); taken; taken = this.isDuplicate(candidate = Strings.get(102, new String[]{"" + number}))) {
         ++number;
      }

      return candidate;
   }

   public final boolean containsName(String name) {
      for(int index = 0; index < this.records.length; ++index) {
         if(this.records[index].name.equalsIgnoreCase(name)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Rejects the empty string, a zero length and any name containing a newline.
    */
   private static boolean isValidName(String name) {
      return name != "" && name.length() != 0 && name.indexOf("\n") == -1;
   }

   public final void askRestartTeam() {
      this.actionScreen.askRestartTeam();
   }

   private boolean isDuplicate(String name) {
      for(int index = 0; index < this.currentRecord.count; ++index) {
         if(this.currentRecord.entries[index].text.equalsIgnoreCase(name)) {
            return true;
         }
      }

      return false;
   }

   public final void buildErrorAlert() {
      this.alert = null;
      // A timeout of -2 is Alert.FOREVER, so the alert stays until dismissed; the dismiss command
      // arrives in commandAction while the state is 481.
      this.alert = new Alert((String)null, this.alertText, null, AlertType.ERROR);
      this.alert.setTimeout(-2);
      this.alert.setCommandListener(this);
   }

   public final void showReplacePanel() {
      this.inputForm.setText(Strings.get(141));
      MainCanvas.setScreen(this.inputForm);
   }

   /**
    * The save and discard commands on this alert are handled in commandAction under state 472.
    */
   public final void buildReplaceAlert() {
      this.alert = new Alert((String)null);
      this.alert.setString(Strings.get(141));
      this.alert.setTitle(Strings.get(83));
      this.alert.addCommand(this.saveCommand);
      this.alert.addCommand(this.discardCommand);
      this.alert.setCommandListener(this);
   }

   public final void buildNameUsedAlert() {
      this.alert = null;
      this.alert = new Alert((String)null);
      this.alert.setString(Strings.get(103));
      this.alert.setTitle(Strings.get(83));
      this.alert.addCommand(this.saveCommand);
      this.alert.addCommand(this.discardCommand);
      this.alert.setCommandListener(this);
   }

   public final void askAddPlayer() {
      this.actionScreen.askAddPlayer();
   }

   public final void showTeamSaved() {
      this.actionScreen.showTeamSaved();
   }

   /**
    * Returns 1 both when the name is appended and when it is already present (case-insensitive),
    * and 5 once names holds 40 or more. Requires names to be non-null. For 3 names, grown has
    * length 4 and the new name goes to index 3.
    */
   private int addName(String name) {
      int oldLength;
      int newLength;
      // An empty list still needs a one-element array, so both lengths are set to 1 and the name
      // lands at index 0.
      if(this.names.length < 1) {
         oldLength = 1;
         newLength = 1;
      } else {
         for(int index = 0; index < this.names.length; ++index) {
            if(name.equalsIgnoreCase(this.names[index])) {
               return 1;
            }
         }

         oldLength = this.names.length;
         newLength = this.names.length + 1;
      }

      String[] grown = new String[newLength];
      if(this.names.length >= 40) {
         return 5;
      } else {
         if(this.names.length > 0) {
            try {
               System.arraycopy(this.names, 0, grown, 0, oldLength);
               grown[oldLength] = name;
            } catch (Exception e) {
            }
         } else {
            grown[0] = name;
         }

         this.names = grown;
         return 1;
      }
   }

   /**
    * With fewer than two names the list becomes an empty array rather than null. For 4 names and
    * position 2, entries 0 and 1 are copied, then entry 3 moves to index 2.
    */
   public final void removeNameAt(int position) {
      if(this.names != null) {
         String[] result;
         if(this.names.length < 2) {
            this.names = null;
            result = new String[0];
         } else {
            String[] shrunk = new String[this.names.length - 1];
            if(0 == position) {
               System.arraycopy(this.names, 1, shrunk, 0, this.names.length - 1);
            } else if(0 == this.names.length) {
               System.arraycopy(this.names, 0, shrunk, 0, this.names.length - 1);
            } else {
               System.arraycopy(this.names, 0, shrunk, 0, position);
               System.arraycopy(this.names, position + 1, shrunk, position, this.names.length - position - 1);
            }

            result = shrunk;
         }

         this.names = result;
      }
   }

   /**
    * Requires names to be non-null.
    */
   public final boolean isNameListEmpty() {
      return this.names.length < 1;
   }

   public final void showNameList() {
      this.actionScreen.showOptions(this.names);
      MainCanvas.setScreen(this.actionScreen);
   }

   /**
    * Returns the extra value of the first profile whose name matches without regard to case, or -1
    * if none does.
    */
   private int getRecordSlot(String name) {
      int slot = -1;

      for(int index = 0; index < this.records.length; ++index) {
         if(this.records[index].name.equalsIgnoreCase(name)) {
            slot = this.records[index].extra;
            break;
         }
      }

      return slot;
   }

   /**
    * Returns the index of the first profile whose name matches without regard to case, or -1;
    * saveTeam treats -1 as append.
    */
   private int indexOfRecord(String name) {
      int found = -1;

      for(int index = 0; index < this.records.length; ++index) {
         if(this.records[index].name.equalsIgnoreCase(name)) {
            found = index;
            break;
         }
      }

      return found;
   }

   /**
    * Codes 3, 4 and 0 choose an error text, set returnState to 473 so the error alert leads back
    * there, and request state 479; code 5 (buddy list full) requests 496.
    */
   public final void submitName() {
      this.inputName = this.playerNameBox.getString().trim();
      byte status;
      if((status = this.validateInput()) == 3) {
         this.alertText = Strings.get(60);
         QuizEngine.returnState = (short)473;
         QuizEngine.compareAndSetState((short)479, (short)475);
      } else if(status == 4) {
         this.alertText = Strings.get(103);
         QuizEngine.returnState = (short)473;
         QuizEngine.compareAndSetState((short)479, (short)475);
      } else if(status == 0) {
         this.alertText = Strings.get(101);
         QuizEngine.returnState = (short)473;
         QuizEngine.compareAndSetState((short)479, (short)475);
      } else if(status == 5) {
         QuizEngine.compareAndSetState((short)496, (short)475);
      } else {
         // On success the text becomes a profile entry and the editor list is refreshed before
         // choosing the next state.
         instance.currentItem.text = this.inputName;
         instance.currentRecord.addEntry(instance.currentItem.text);
         instance.currentItem = null;
         this.resetEditor();
         MainCanvas.setScreen(this.editorScreen);
         // Four entries lead to 485; fewer than two prepare a fresh suggested player name and
         // request 467. The request for 482 follows in every success case, passing 475 as the
         // expected state.
         if(this.currentRecord.count == 4) {
            QuizEngine.compareAndSetState((short)485, (short)475);
         } else if(this.currentRecord.count < 2) {
            instance.currentItem = Record.of(instance.generateNewName());
            QuizEngine.compareAndSetState((short)467, (short)475);
         }

         QuizEngine.compareAndSetState((short)482, (short)475);
      }
   }

   /**
    * Same checks as submitName but on currentItem's text with 469 as the expected state: a
    * duplicate requests 517 and a full buddy list 496. Unlike submitName, 482 is requested only
    * when the count is 2 or 3.
    */
   public final void confirmSelection() {
      this.inputName = this.currentItem.text;
      if(this.isDuplicate(instance.inputName)) {
         QuizEngine.compareAndSetState((short)517, (short)469);
      } else if(instance.addName(instance.inputName) == 5) {
         QuizEngine.compareAndSetState((short)496, (short)469);
      } else {
         this.currentRecord = instance.currentRecord;
         instance.currentRecord.addEntry(instance.currentItem.text);
         instance.currentItem = null;
         if(this.currentRecord.count == 4) {
            QuizEngine.compareAndSetState((short)485, (short)469);
         } else if(this.currentRecord.count < 2) {
            instance.currentItem = Record.of(instance.generateNewName());
            QuizEngine.compareAndSetState((short)467, (short)469);
         } else {
            QuizEngine.compareAndSetState((short)482, (short)469);
         }
      }

   }

   public final void commandAction(Command command, Displayable displayable) {
      // Alert commands are told apart by the QuizEngine state current when they arrive.
      if(displayable == this.alert) {
         switch(QuizEngine.state) {
         case 472:
            // Saving over an existing team starts a new profile under the same name, keeps the
            // stored slot's extra value and sets replaceIndex so saveTeam overwrites that index.
            if(command == this.saveCommand) {
               QuizEngine.pendingState = (short)468;
               this.replaceIndex = this.indexOfRecord(this.newName);
               this.currentRecord = new Profile(this.newName);
               this.currentRecord.extra = this.getRecordSlot(this.newName);
               instance.currentItem = Record.of(instance.generateNewName());
               QuizEngine.compareAndSetState((short)467, (short)472);
            } else if(command == this.discardCommand) {
               QuizEngine.compareAndSetState((short)465, (short)472);
            }
            break;
         case 481:
            if(command == Alert.DISMISS_COMMAND) {
               QuizEngine.compareAndSetState(QuizEngine.returnState, (short)481);
            }
         }
      } else if(displayable == this.nameBox) {
         if(command == this.okCommand) {
            this.newName = this.nameBox.getString().trim();
            if(isValidName(this.newName)) {
               // A name already used by a saved team requests 470 instead of renaming the profile.
               if(this.containsName(this.newName)) {
                  QuizEngine.compareAndSetState((short)470, (short)466);
               } else {
                  instance.currentRecord.name = this.newName;
                  instance.currentItem = Record.of(instance.generateNewName());
                  QuizEngine.compareAndSetState((short)467, (short)466);
               }
            } else {
               // An invalid name shows error text 63 through state 479 and returns to 465
               // afterwards.
               QuizEngine.returnState = (short)465;
               this.alertText = Strings.get(63);
               QuizEngine.compareAndSetState((short)479, (short)466);
            }
         } else if(command == this.backCommand) {
            this.editorScreen.initialText = instance.editorScreen.initialText;
            QuizEngine.compareAndSetState((short)461, (short)466);
         }
      } else if(displayable == this.playerNameBox) {
         if(command == this.okCommand) {
            // A full profile of four entries goes to 485 instead of the name-entry state 475.
            if(this.currentRecord.count == 4) {
               QuizEngine.compareAndSetState((short)485, (short)474);
            } else {
               QuizEngine.compareAndSetState((short)475, (short)474);
            }
         } else if(command == this.buddiesCommand) {
            GameModeScreen.pageIndex = 0;
            QuizEngine.compareAndSetState((short)490, (short)474);
         } else if(command == this.backCommand) {
            QuizEngine.compareAndSetState((short)467, (short)474);
         }
      }

   }

   /**
    * With no positive pendingCode nothing is deleted and the call completes as a success.
    */
   public final void deleteTeam(CancelCheck check) {
      byte result = 1;
      if(this.pendingCode > 0) {
         result = RecordStoreManager.deleteTeam(this.pendingCode);
      }

      this.pendingCode = -1;
      if(result == 1) {
         check.complete();
      } else {
         check.finish((int) result);
      }

   }

   public final void askDeleteBuddies() {
      this.actionScreen.askBuddyListFull();
   }

   public final void showBuddyDeleted() {
      this.actionScreen.showBuddyDeleted();
   }

   public final void askDeleteBuddy() {
      this.actionScreen.askDeleteBuddy();
   }

   public final void saveBuddyNames(CancelCheck check) {
      byte result;
      // If the save fails, lastName is put back into names; addName leaves it out if it is already
      // present.
      if((result = RecordStoreManager.saveBuddies(this.names)) == 1) {
         check.complete();
      } else {
         instance.addName(instance.lastName);
         check.finish((int) result);
      }

   }

   /**
    * This cuts names back to the first nameLimit entries, the length at the last successful
    * buddies save or load. It needs nameLimit between 0 and names.length. With nameLimit 0 the
    * result is empty.
    */
   public final void trimNames() {
      String[] trimmed;
      if(nameLimit > 0) {
         trimmed = new String[nameLimit];
         System.arraycopy(this.names, 0, trimmed, 0, nameLimit);
      } else {
         trimmed = new String[0];
      }

      this.names = trimmed;
   }

   public static NameListScreen peekInstance() {
      return instance;
   }

   private void addRecord(Profile record) {
      Profile[] grown = new Profile[this.records.length + 1];
      System.arraycopy(this.records, 0, grown, 0, this.records.length);
      grown[grown.length - 1] = record;
      this.records = grown;
   }

   /**
    * position must lie between 0 and records.length - 1; one or zero profiles leave an empty
    * array.
    */
   public final void removeRecord(int position) {
      Profile[] shrunk = null;
      if(this.records.length < 2) {
         shrunk = new Profile[0];
      } else if(this.records.length > 1) {
         shrunk = new Profile[this.records.length - 1];
         System.arraycopy(this.records, 0, shrunk, 0, position);
         System.arraycopy(this.records, position + 1, shrunk, position, this.records.length - position - 1);
      }

      this.records = shrunk;
   }

   public final void askDeleteTeam() {
      this.actionScreen.askDeleteTeam();
   }

   /**
    * Copies entryScores into each entry's height and entryCorrect into its flags, so both arrays
    * need at least count elements.
    */
   public final void restoreState(PlayerState state) {
      for(int index = 0; index < this.currentRecord.count; ++index) {
         Record entry;
         (entry = this.currentRecord.entries[index]).height = state.entryScores[index];
         entry.flags = state.entryCorrect[index];
      }

   }

   public final void showFailure() {
      this.actionScreen.showFailure();
   }

   /**
    * The centre item acts like save on the replace alert, keeping the current profile's name, slot
    * extra value and index; any other item requests 463 and returns to the editor screen.
    */
   public final void onCommand(TextValue item, Menu menu) {
      if(item == this.okItem) {
         QuizEngine.pendingState = (short)468;
         this.replaceIndex = this.indexOfRecord(instance.currentRecord.name);
         this.currentRecord = new Profile(instance.currentRecord.name);
         this.currentRecord.extra = this.getRecordSlot(instance.currentRecord.name);
         instance.currentItem = Record.of(instance.generateNewName());
         QuizEngine.compareAndSetState((short)467, (short)522);
      } else {
         QuizEngine.compareAndSetState((short)463, (short)522);
         MainCanvas.setScreen(this.editorScreen);
      }

   }
}
