package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Folder browser behind "My music", shown by FileBrowserScreen. It lists the roots and folders
 * through FileBrowser, plays a song, and marks the folders the search uses; the marks are kept in
 * the FolderList record store. mode is 2 while browsing and 1 while the marked folders are
 * reviewed. Opening a folder runs as FileManager job 121 (requestOpenFolder, openChosen), leaving the browser
 * as job 117 (requestCloseBrowser, write, then shutdown), and opening it as job 138 (prepare, write).
 */
public final class Controller {
   public byte mode = 2;
   /**
    * 101 when the last openChosen failed because the memory card is gone.
    */
   public byte status;
   /**
    * The first root that is not the memory card, for example "C:/".
    */
   public String rootDirName;
   private FileManager manager;
   private FileBrowserScreen screen;
   private FileBrowser browser = new FileBrowser();
   private RecentFileList marked = new RecentFileList();
   private Item[] items = new Item[0];
   private Player player;
   /**
    * True from prepare to shutdown, while start shows the browser.
    */
   private boolean open;
   /**
    * True while the list shows the roots instead of a folder.
    */
   private boolean atRoots = true;
   /**
    * The entry that openChosen opens.
    */
   private int pending;

   public Controller(FileManager manager, PlaylistIcons icons) {
      this.manager = manager;
      this.screen = new FileBrowserScreen(this);
      this.screen.addWidget(icons);
      this.refresh();
   }

   /**
    * A new song selection begins with the browser closed, at the roots.
    */
   public final void reset() {
      this.finish();
      this.open = false;
      this.mode = 2;
      this.atRoots = true;
   }

   /**
    * Shows the browser while it is open, otherwise FileManager's main view.
    */
   public final void start() {
      if (this.open) {
         this.screen.showMain();
      } else {
         this.manager.restore();
      }
   }

   /**
    * Reads the marked folders back from the record store and finds the phone's own root.
    */
   public final void refresh() {
      this.marked = new RecentFileList();
      if (RecordStoreManager.getInstance().hasFolderList()) {
         RecordStoreManager.getInstance().loadFolderList(this.marked);
      }

      this.rootDirName = null;
      Enumeration roots = FileSystemRegistry.listRoots();
      while (roots.hasMoreElements()) {
         String root = (String)roots.nextElement();
         if (this.rootDirName == null && !root.equalsIgnoreCase("E:/")) {
            this.rootDirName = root;
         }
      }
   }

   /**
    * Opens the browser. Marked folders that are gone are dropped; the rest are shown for review,
    * or the roots when none is marked.
    */
   public final void prepare() {
      this.refresh();
      this.marked.removeMissingFiles();
      this.finish();
      this.open = true;
      this.atRoots = true;
      if (this.marked.count > 0) {
         this.mode = 1;
         String[] paths = this.marked.toArray();
         this.items = new Item[paths.length];
         for (int i = 0; i < paths.length; ++i) {
            this.items[i] = new Item(folderType(paths[i]), paths[i].substring(8), paths[i], true);
         }

         this.screen.setItemsSelected(this.items, 0);
      } else {
         this.mode = 2;
         this.showRoots();
      }
   }

   /**
    * Saves the marked folders; throws when the record store does not take them.
    */
   public final void write() throws IOException {
      RecordStoreManager.initFolderList();
      if (RecordStoreManager.getInstance().saveFolderList(this.marked) != 1) {
         throw new IOException();
      }
   }

   /**
    * Opens the entry chosen with open and lists it.
    */
   public final void openChosen() throws IOException {
      this.status = 0;
      try {
         if (this.atRoots) {
            this.browser.open(this.items[this.pending].path);
            this.atRoots = false;
         } else {
            this.browser.enterDirectory(this.pending);
         }

         this.showFolder();
      } catch (IOException e) {
         if (this.items[this.pending].path.startsWith("file:///E:/") && !FileBrowser.exists("file:///E:/")) {
            this.status = 101;
         }

         throw e;
      }
   }

   /**
    * Closes the browser and returns to FileManager's main view (job 117 ends in state 119).
    */
   public final void shutdown() {
      this.open = false;
      if (QuizEngine.compareAndSetState((short)102, (short)119)) {
         this.manager.restore();
      }
   }

   public final String[] listSelected() {
      return this.marked.toArray();
   }

   /**
    * Songs bundled in the JAR's /sounds/ folder. None are: it holds only the theme.
    */
   public final String[] listFiles() {
      return new String[0];
   }

   public final boolean hasSoundsDir() {
      return this.listFiles().length > 0;
   }

   public final void open(int index) {
      this.finish();
      this.pending = index;
      this.manager.requestOpenFolder();
   }

   /**
    * Goes up one folder, from the top of a root to the roots, and from the roots out of the
    * browser. The cursor lands on the folder just left.
    */
   public final void goBack() {
      this.finish();
      if (this.atRoots) {
         this.manager.requestCloseBrowser();
         return;
      }

      try {
         String left = this.browser.getUrl();
         if (this.browser.depth > 0) {
            this.browser.goUp();
            this.showFolder();
         } else {
            this.atRoots = true;
            this.showRoots();
         }

         for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i].path.equals(left)) {
               this.screen.updateList(i);
            }
         }
      } catch (IOException e) {
         this.showError(94);
      }
   }

   /**
    * Shows the roots with the cursor on the given one.
    */
   public final void openFolder(int index) {
      this.finish();
      this.atRoots = true;
      this.showRoots();
      this.screen.updateList(index);
   }

   /**
    * A folder without songs of the chosen file types cannot be marked.
    */
   public final boolean canMark(int index) {
      Item item = this.items[index];
      this.browser.filters = Settings.getInstance().getFileTypes();
      this.browser.matchCount = 0;
      this.browser.countFiles(item.path);
      if (this.browser.matchCount == 0) {
         if (QuizEngine.compareAndSetState((short)148, (short)102)) {
            this.screen.showEmpty();
         }

         return false;
      } else if (!this.marked.addPath(item.path)) {
         return false;
      } else {
         item.marked = true;
         return true;
      }
   }

   public final void onUnmarked(int index) {
      this.unmark(index);
   }

   public final void mark(int index) {
      this.marked.addPath(this.items[index].path);
      this.items[index].marked = true;
   }

   public final void unmark(int index) {
      this.marked.removePath(this.items[index].path);
      this.items[index].marked = false;
   }

   public final void markAll() {
      for (int i = 0; i < this.items.length; ++i) {
         this.mark(i);
      }
   }

   public final void clearMarks() {
      for (int i = 0; i < this.items.length; ++i) {
         this.unmark(i);
      }
   }

   /**
    * Leaves the review of the marked folders for the roots.
    */
   public final void exitMarkMode() {
      this.mode = 2;
      this.openFolder(0);
   }

   /**
    * Details of a marked folder.
    */
   public final void showMarkedDetails(String path) {
      this.showDetails(path.substring(7), new String[]{path});
   }

   /**
    * Details of the folder shown, or of all roots together.
    */
   public final void showInfo() {
      if (this.atRoots) {
         String[] paths = new String[this.items.length];
         for (int i = 0; i < paths.length; ++i) {
            paths[i] = this.items[i].path;
         }

         this.showDetails(FileBrowser.separator, paths);
      } else {
         this.showDetails(this.browser.getUrl().substring(7), new String[]{this.browser.getUrl()});
      }
   }

   /**
    * Back from the info panel.
    */
   public final void quit() {
      MainCanvas.setScreen(this.screen);
   }

   public final void play(int index) {
      this.finish();
      this.player = Media.createPlayer(this.items[index].path, true, true);
      if (this.player == null) {
         this.showError(41);
         return;
      }

      try {
         this.player.start();
         this.screen.enterBusy();
      } catch (MediaException e) {
         this.finish();
         this.showError(41);
      }
   }

   public final void stop() {
      this.finish();
      this.screen.showMain();
   }

   /**
    * Stops the song without touching the screen.
    */
   public final void finish() {
      if (this.player != null) {
         this.player.close();
         this.player = null;
      }

      this.screen.playing = false;
   }

   /**
    * The path, the number of songs (subfolders included) and the size in kB.
    */
   private void showDetails(String path, String[] urls) {
      this.browser.filters = Settings.getInstance().getFileTypes();
      this.browser.matchCount = 0;
      long size = 0L;
      for (int i = 0; i < urls.length; ++i) {
         this.browser.countFiles(urls[i]);
         try {
            size += FileBrowser.getDirectorySize(urls[i]);
         } catch (Exception e) {
         }
      }

      this.screen.showInfo(path, String.valueOf(this.browser.matchCount), String.valueOf(size / 1024L));
   }

   /**
    * A message over the browser; its OK returns from state 150.
    */
   private void showError(int textId) {
      if (QuizEngine.compareAndSetState((short)150, (short)102)) {
         this.screen.showMessage(Strings.get(textId));
      }
   }

   private void showRoots() {
      Vector list = new Vector();
      Enumeration roots = FileSystemRegistry.listRoots();
      while (roots.hasMoreElements()) {
         String url = "file:///" + roots.nextElement();
         list.addElement(new Item(folderType(url), url.substring(8), url, this.marked.containsPath(url)));
      }

      this.items = new Item[list.size()];
      list.copyInto(this.items);
      this.screen.setItems(this.items);
   }

   /**
    * Lists the folder the browser is in: subfolders first, then the songs of the chosen types.
    */
   private void showFolder() throws IOException {
      this.browser.filters = Settings.getInstance().getFileTypes();
      String[] names = this.browser.listEntries();
      this.items = new Item[names.length];
      for (int i = 0; i < names.length; ++i) {
         String url = this.browser.getEntryUrl(i);
         String name = names[i].toUpperCase();
         int type = 5;
         if (name.endsWith(FileBrowser.separator)) {
            type = 2;
         } else if (name.endsWith(".MP3")) {
            type = 3;
         } else if (name.endsWith(".MID")) {
            type = 4;
         }

         this.items[i] = new Item(type, names[i], url, this.marked.containsPath(url));
      }

      this.screen.setItems(this.items);
   }

   /**
    * The memory card root gets its own icon.
    */
   private static int folderType(String url) {
      return url.equalsIgnoreCase("file:///E:/") ? 1 : 2;
   }
}
