/*
 * A panel that shows a playlist result or its statistics as label rows, with a one-item menu below
 * them. showResult and showDetails put a cancel item in the menu's centre, and showInfo and
 * showStats put an OK item on the right. onCommand tells the two items apart by identity: OK opens
 * the owner's transfer task and cancel resets AppController.
 */
package unnamed;

import java.util.Vector;

public final class ResultsForm extends ShapedListPanel implements MenuListener {
   /**
    * Receives the OK action from onCommand.
    */
   private AppController owner;
   private TextValue cancelItem;
   private TextValue okItem;
   private Menu list;

   public ResultsForm(AppController ctrlr) {
      super(Strings.get(32));
      this.owner = ctrlr;
      this.list = new Menu();
      this.list.listener = this;
      this.setWidget(this.list);
   }

   public final void showResult(String source, PlaylistRecord result, boolean error, String message, String title) {
      this.setTitle(title);
      this.addInfoItems(source, result, error, message);
      // Recreated on every call so onCommand matches only the item currently shown.
      this.cancelItem = new TextValue(Strings.get(91));
      this.list.clear();
      this.list.setCenter(this.cancelItem);
   }

   /**
    * Statistics layout with a title and a cancel item. The label row is skipped when source is
    * null.
    */
   public final void showDetails(PlaylistRecord details, String source, String title) {
      this.setTitle(title);
      this.addStatItems(details, source);
      this.cancelItem = new TextValue(Strings.get(91));
      this.list.clear();
      this.list.setCenter(this.cancelItem);
   }

   /**
    * Passes help as true, so the first row is always the description label and the message text is
    * never used.
    */
   public final void showInfo(String desc, PlaylistRecord info) {
      this.addInfoItems(desc, info, true, (String)null);
      this.okItem = new TextValue(Strings.get(10));
      this.list.clear();
      // Unlike showResult, this refreshes the menu after the item is placed.
      this.list.setRight(this.okItem);
      this.list.refresh();
   }

   public final void showStats(PlaylistRecord stats, String label) {
      this.addStatItems(stats, label);
      this.okItem = new TextValue(Strings.get(10));
      this.list.clear();
      this.list.setRight(this.okItem);
      this.list.refresh();
   }

   /**
    * With help set, title heads the rows. Otherwise text, when given, is wrapped to 188 pixels in
    * the bold small font and added one label per line. The total length, optional quiz section and
    * final section follow in that order.
    */
   private void addInfoItems(String title, PlaylistRecord meta, boolean help, String text) {
      this.setStyle((byte)2);
      this.clearWidgets();
      if (help) {
         this.addWidget(new ScrollingLabel(Strings.get(85), title));
      } else if (text != null) {
         Vector lines = TextLayout.wrapText(text, 188, MainCanvas.boldSmallFont, true);
         int size = lines.size();

         for(int i = 0; i < size; ++i) {
            ScrollingLabel label;
            (label = new ScrollingLabel((String)null, (String)lines.elementAt(i))).setFont(MainCanvas.boldSmallFont);
            label.setStyle((byte)2);
            this.addWidget(label);
         }
      }

      // IndexedItem rows separate the sections.
      this.addWidget(new IndexedItem(10));
      this.addWidget(new ScrollingLabel(Strings.get(118), (new StringBuffer()).append(meta.totalLength).append("").toString()));
      // help is reused here, so from now on it means quiz enabled, not the caller's argument. The
      // final volume row follows that.
      if (help = QuizEngine.isQuizEnabled()) {
         this.addWidget(new IndexedItem(10));
         this.addWidget(new ScrollingLabel((String)null, Strings.get(113)));
         this.addWidget(new ScrollingLabel(Strings.get(25), (new StringBuffer()).append(meta.quizCorrect).append("/").append(meta.flags).toString()));
         this.addWidget(new ScrollingLabel(Strings.get(118), (new StringBuffer()).append(meta.offset).append("").toString()));
      }

      this.addWidget(new IndexedItem(10));
      this.addWidget(new ScrollingLabel((String)null, Strings.get(68)));
      this.addWidget(new ScrollingLabel(Strings.get(144), meta.title));
      this.addWidget(new ScrollingLabel(Strings.get(77), (new StringBuffer()).append(meta.moves).append("").toString()));
      if (help) {
         this.addWidget(new ScrollingLabel(Strings.get(118), (new StringBuffer()).append(meta.volume).append("").toString()));
      }

   }

   /**
    * Spacing shrinks as the number of entries grows. 2 entries use gaps of 4, 25, 18 and 13, 3
    * entries use 3, 18, 10 and 12, and 4 entries use 2, 0, 5 and 7. Any other count leaves every
    * gap at 0.
    */
   private void addStatItems(PlaylistRecord statistics, String label) {
      int itemGap = 0;
      int topGap = 0;
      int statsGap = 0;
      int totalGap = 0;
      int gap;
      if (statistics.entryCount == 2) {
         itemGap = 4;
         topGap = 25;
         statsGap = 18;
         gap = 13;
         totalGap = gap;
      } else if (statistics.entryCount == 3) {
         itemGap = 3;
         topGap = 18;
         statsGap = 10;
         gap = 12;
         totalGap = gap;
      } else if (statistics.entryCount == 4) {
         itemGap = 2;
         topGap = 0;
         statsGap = 5;
         gap = 7;
         totalGap = gap;
      }

      this.setStyle((byte)1);
      this.clearWidgets();
      this.addWidget(new IndexedItem(topGap));
      if (label != null) {
         this.addWidget(new ScrollingLabel(label, (String)null));
      }

      this.addWidget(new ScrollingLabel(statistics.name, String.valueOf(statistics.totalLength)));
      this.addWidget(new IndexedItem(statsGap));
      int i;
      if (QuizEngine.isQuizEnabled()) {
         // The quiz header counts against three per entry, so 3 entries show a score out of 9.
         this.addWidget(new ScrollingLabel((new StringBuffer()).append(Strings.get(113)).append(" (").append(statistics.quizCorrect).append("/").append(statistics.entryCount * 3).append(")").toString(), String.valueOf(statistics.offset)));
         StringBuffer buffer = new StringBuffer();

         // One row per entry, with its rating shown out of 3 and its duration on the right.
         for(i = 0; i < statistics.entryCount; ++i) {
            this.addWidget(new IndexedItem(itemGap));
            buffer.delete(0, buffer.length());
            buffer.append(statistics.entryNames[i]);
            buffer.append(" (");
            buffer.append(statistics.entryRatings[i]);
            buffer.append("/");
            buffer.append(3);
            buffer.append(")");
            this.addWidget(new ScrollingLabel(buffer.toString(), String.valueOf(statistics.entryDurations[i])));
         }
      }

      this.addWidget(new IndexedItem(totalGap));
      this.addWidget(new ScrollingLabel((new StringBuffer()).append(Strings.get(68)).append(" (").append(statistics.totalWeight).append("/").append(statistics.entryCount * 3).append(")").toString(), String.valueOf(statistics.volume)));
      StringBuffer buffer = new StringBuffer();
      // This loop runs over entryParams.length, not entryCount, and reads entryNames and
      // entryOffsets at the same index. Those arrays must therefore be at least as long as
      // entryParams.
      int length = statistics.entryParams.length;

      for(i = 0; i < length; ++i) {
         this.addWidget(new IndexedItem(itemGap));
         buffer.delete(0, buffer.length());
         buffer.append(statistics.entryNames[i]);
         buffer.append(" (");
         int sum = 0;

         // Sums exactly three parameters per entry, so {1, 0, 1} is shown as 2/3.
         for(int j = 0; j < 3; ++j) {
            sum += statistics.entryParams[i][j];
         }

         buffer.append(sum).append("/").append(3).append(")");
         this.addWidget(new ScrollingLabel(buffer.toString(), String.valueOf(statistics.entryOffsets[i])));
      }

   }

   /**
    * An item that is neither the current OK nor the current cancel item is ignored.
    */
   public final void onCommand(TextValue item, Menu menu) {
      if (item == this.okItem) {
         this.owner.showTransferTask();
      } else {
         if (item == this.cancelItem) {
            AppController.resetState();
         }

      }
   }
}
