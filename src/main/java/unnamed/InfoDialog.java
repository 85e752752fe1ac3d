package unnamed;

/**
 * A high-score table after a new entry: the heading, then one row per place with the name and
 * the score. The row of the new entry is drawn in the highlight colour. OK leads on to the result
 * details through AppController.showPlaylist.
 */
public final class InfoDialog extends ShapedListPanel implements MenuListener {
   private AppController owner;
   private Menu menu;
   private TextValue okItem;

   public InfoDialog(AppController owner) {
      super(Strings.get(56));
      this.owner = owner;
      this.okItem = new TextValue(Strings.get(91));
      this.menu = new Menu();
      this.menu.setCenter(this.okItem);
      this.menu.listener = this;
      this.setWidget(this.menu);
   }

   /**
    * A highlightRow of -1 highlights no row.
    */
   public final void setContent(String heading, String[] names, short[] levels, int highlightRow) {
      this.clearWidgets();
      this.addWidget(new ScrollingLabel(null, heading));

      for(int i = 0; i < names.length; ++i) {
         this.addWidget(new IndexedItem(10));
         ScrollingLabel row = new ScrollingLabel(names[i], String.valueOf(levels[i]));
         if (i == highlightRow) {
            row.setStyle((byte)2);
         }
         this.addWidget(row);
      }
   }

   public final void onCommand(TextValue item, Menu menu) {
      if (item == this.okItem) {
         this.owner.showPlaylist();
      }
   }
}
