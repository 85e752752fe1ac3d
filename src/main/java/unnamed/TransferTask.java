package unnamed;

/**
 * The three high-score tables, one tab per difficulty (menu modes 0 to 2). Select opens the
 * chosen entry through AppController.setSelection and Back returns through
 * AppController.handleBack. run() reports a failed load or scan; its OK goes on through
 * AppController.goBack.
 */
public final class TransferTask extends TabView implements MenuListener {
   private AppController owner;
   private Table[] pages = new Table[3];
   private Menu menu;
   private TextValue selectItem;
   private TextValue backItem;
   private AlertPanel errorPanel;
   private Menu errorMenu;
   private TextValue okItem;

   public TransferTask(AppController owner) {
      this.owner = owner;
      this.setTitle(Strings.get(56));
      // The same labels AppController.showInfo uses for the three modes.
      int[] labels = new int[]{117, 87, 43};

      for(int i = 0; i < 3; ++i) {
         this.pages[i] = new Table(Strings.get(labels[i]));
         this.addTab(this.pages[i]);
         // Set after adding, because the tab view places the page's widgets with a height of 0.
         // The highlight of a row reaches 20 px past the width, so the rows end at the panel's edge.
         this.pages[i].list.setBounds(18, 90, 183, 185, 5);
      }

      this.selectItem = new TextValue(Strings.get(122));
      this.backItem = new TextValue(Strings.get(10));
      this.menu = new Menu();
      this.menu.setCenter(this.selectItem);
      this.menu.setRight(this.backItem);
      this.menu.listener = this;
      this.setWidget(this.menu);
      this.okItem = new TextValue(Strings.get(91));
      this.errorMenu = new Menu();
      this.errorMenu.setCenter(this.okItem);
      this.errorMenu.listener = this;
      this.errorPanel = new AlertPanel("", "", (byte)2);
      this.errorPanel.setWidget(this.errorMenu);
   }

   /**
    * Fills the three tables and shows the one of the given mode.
    */
   public final void start(HighScores first, HighScores second, HighScores third, byte mode) {
      fill(this.pages[0].list, first);
      fill(this.pages[1].list, second);
      fill(this.pages[2].list, third);
      this.selectTab(this.pages[mode]);
      MainCanvas.setScreen(this);
   }

   private static void fill(ItemList list, HighScores table) {
      String[] rows = new String[table.names.length];

      for(int i = 0; i < rows.length; ++i) {
         rows[i] = table.names[i] + " " + Strings.get(19) + " " + table.scores[i];
      }

      list.setItems(rows, null, null);
   }

   /**
    * Shows the failure of the last load or scan.
    */
   public final void run() {
      this.errorPanel.setText(Strings.get(94));
      MainCanvas.setScreen(this.errorPanel);
   }

   public final void onCommand(TextValue item, Menu menu) {
      if (item == this.okItem) {
         this.owner.goBack();
      } else if (item == this.selectItem) {
         this.owner.setSelection((byte)this.currentIndex, this.pages[this.currentIndex].list.getSelectedIndex());
      } else if (item == this.backItem) {
         this.owner.handleBack();
      }
   }

   /**
    * One table. Showing the tab only gives its list the focus, as the settings tabs do, so the
    * soft keys of the view stay.
    */
   private static final class Table extends TabPage {
      public ItemList list = new ItemList();

      Table(String title) {
         super(title, null);
         this.addWidget(this.list);
      }

      public final void show() {
         this.focus(this.list);
      }
   }
}
