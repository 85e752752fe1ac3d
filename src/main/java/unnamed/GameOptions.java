package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * Team editor screen of NameListScreen. It shows the saved teams (start, QuizEngine waits in 456),
 * the team name form (shown in state 461, waits in 463) or the players of the team being built
 * with the suggested next player as the last row (showPlayers, waits in 468). Its commands move
 * QuizEngine on from the state they are pressed in, like the other screens of the team flow.
 */
public final class GameOptions extends BaseScreen implements MenuListener, ItemListener {
   /**
    * The selected row of the team list. It can be -1 when the last team was deleted.
    */
   public static int selectedIndex = 0;
   /**
    * The team name offered by the team name form and as the default text of the team name box.
    */
   public String initialText;
   private NameListScreen game;
   private ItemList list;
   private Menu menu;
   private TextValue selectItem;
   private TextValue addItem;
   private TextValue deleteItem;
   private TextValue editItem;
   private TextValue buddiesItem;
   private TextValue backItem;
   private static final int[] polygonX = new int[]{22, 24, 218, 220, 220, 218, 24, 22};
   private static final int[] polygonY = new int[]{49, 47, 47, 49, 274, 276, 276, 274};

   public GameOptions(String initialText, NameListScreen game) {
      this.initialText = initialText;
      this.game = game;
      this.list = new ItemList();
      this.list.setListener(this);
      this.list.setBounds(22, 49, 198, 225, 15);
      this.selectItem = new TextValue(Strings.get(122));
      this.addItem = new TextValue(Strings.get(6));
      this.deleteItem = new TextValue(Strings.get(28));
      this.editItem = new TextValue(Strings.get(38));
      this.buddiesItem = new TextValue(Strings.get(11));
      this.backItem = new TextValue(Strings.get(10));
      this.menu = new Menu();
      this.menu.listener = this;
      this.setWidget(this.menu);
   }

   /**
    * Lists the saved teams and selects the row of selectedIndex. Add is left out when 10 teams
    * exist.
    */
   public final void start() {
      String[] rows = new String[this.game.records.length];
      for(int index = 0; index < rows.length; ++index) {
         rows[index] = this.game.records[index].name;
      }

      this.clearWidgets();
      this.list.setItems(rows, null, null);
      this.addWidget(this.list);
      if(selectedIndex < 0) {
         selectedIndex = 0;
      }

      this.list.selectAndScroll(selectedIndex);
      this.menu.clear();
      if(!this.game.isFull()) {
         this.menu.addCommand(this.addItem);
      }

      this.menu.addCommand(this.deleteItem);
      this.menu.setCenter(this.selectItem);
      this.menu.setRight(this.backItem);
   }

   /**
    * In state 461 (NameListScreen.showFormEditor) the screen becomes the team name form, with
    * initialText as its only row. Shown in any other state it keeps its rows.
    */
   public final void show() {
      if(QuizEngine.state == 461) {
         this.setTitle(Strings.get(75));
         this.clearWidgets();
         this.list.setItems(new String[]{this.initialText}, null, null);
         this.addWidget(this.list);
         this.menu.clear();
         this.menu.addCommand(this.editItem);
         this.menu.setCenter(this.selectItem);
         this.menu.setRight(this.backItem);
      }

      super.show();
   }

   /**
    * Shows the players of currentRecord, greyed, and the suggested next player (currentItem) as
    * the selected last row. NameListScreen.submitName calls this with currentItem null, and then
    * only the players are listed. Buddies is offered only when the name list holds names.
    */
   public final void showPlayers() {
      Profile team = this.game.currentRecord;
      Record next = this.game.currentItem;
      String[] rows = new String[next == null ? team.count : team.count + 1];
      for(int index = 0; index < team.count; ++index) {
         rows[index] = team.entries[index].text;
      }

      this.setTitle(team.name);
      this.clearWidgets();
      if(next != null) {
         rows[team.count] = next.text;
      }

      this.list.setItems(rows, null, null);
      this.addWidget(this.list);
      for(int index = 0; index < team.count; ++index) {
         this.list.setItemEnabled(index, false);
      }

      if(next != null) {
         this.list.selectAndScroll(team.count);
      }

      this.menu.clear();
      this.menu.addCommand(this.editItem);
      if(!this.game.isNameListEmpty()) {
         this.menu.addCommand(this.buddiesItem);
      }

      this.menu.setCenter(this.selectItem);
      this.menu.setRight(this.backItem);
   }

   /**
    * Called in state 506, when a team save or load ran out of record store space. The failure
    * note of the action screen is shown; its OK leads to QuizEngine.returnState (state 507).
    */
   public final void showSaveFailure() {
      this.game.showFailure();
   }

   public final void paintContent(Graphics graphics) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      directGraphics.drawPolygon(polygonX, 0, polygonY, 0, 8, 16777215);
      directGraphics.fillPolygon(polygonX, 0, polygonY, 0, 8, 0);
      super.paintContent(graphics);
   }

   public final void onItemSelected(int index) {
      if(QuizEngine.state == 456) {
         selectedIndex = index;
      }

   }

   /**
    * 456 (team list): Select plays the team (56), Add names a new team (461), Delete asks first
    * (503), Back returns to the game mode choice (452). 463 (team name form): Select takes the
    * name, asking first if a team has it (521), otherwise players come next (467); the name box
    * edits it (464); Back returns to the team list (455), or to 452 when there is none. 468
    * (players): Select adds the suggested player (469), the player name box takes a typed name
    * (473), Buddies opens the buddy list (490), Back asks whether to start the team again (488).
    */
   public final void onCommand(TextValue item, Menu source) {
      switch(QuizEngine.state) {
      case 456:
         if(item == this.selectItem) {
            this.game.currentRecord = this.game.records[this.list.getSelectedIndex()];
            QuizEngine.compareAndSetState((short)56, (short)456);
         } else if(item == this.addItem) {
            this.initialText = this.game.nextAvailableName();
            this.game.currentRecord = new Profile(this.initialText);
            QuizEngine.compareAndSetState((short)461, (short)456);
         } else if(item == this.deleteItem) {
            this.game.editIndex = this.list.getSelectedIndex();
            QuizEngine.compareAndSetState((short)503, (short)456);
         } else if(item == this.backItem) {
            QuizEngine.compareAndSetState((short)452, (short)456);
         }
         break;
      case 463:
         if(item == this.selectItem) {
            this.game.currentRecord.name = this.initialText;
            if(this.game.containsName(this.initialText)) {
               QuizEngine.compareAndSetState((short)521, (short)463);
            } else {
               this.game.currentItem = Record.of(this.game.generateNewName());
               QuizEngine.compareAndSetState((short)467, (short)463);
            }
         } else if(item == this.editItem) {
            QuizEngine.compareAndSetState((short)464, (short)463);
         } else if(item == this.backItem) {
            QuizEngine.compareAndSetState((short)(this.game.records.length > 0 ? 455 : 452), (short)463);
         }
         break;
      case 468:
         if(item == this.selectItem) {
            QuizEngine.compareAndSetState((short)469, (short)468);
         } else if(item == this.editItem) {
            QuizEngine.compareAndSetState((short)473, (short)468);
         } else if(item == this.buddiesItem) {
            GameModeScreen.pageIndex = 0;
            QuizEngine.compareAndSetState((short)490, (short)468);
         } else if(item == this.backItem) {
            QuizEngine.compareAndSetState((short)488, (short)468);
         }
      }

   }
}
