/*
 * Builds and keeps the song list for a quiz round. start sizes an empty SongList and registers for
 * file-system events, and then the list is filled in one of three ways: a scan of every known
 * root, a scan of only the marked folders, or a reload of a previously saved list. Each work
 * method reports through its CancelCheck with complete, with finish and a status code, or with
 * confirmCancel, and showSearchResult and showSummary turn those codes into messages. Screen
 * changes go through QuizEngine.compareAndSetState, usually paired with showing the view or the
 * hourglass. onCommand, onCancel, onYes, onNo and saveState record counts and a saved state, and
 * restoreState or dispatchKey later return the list and the screen to them.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Reached through getInstance. As a FileSystemListener it gets rootChanged calls for as long as
 * start's registration stays in place.
 */
public final class FileManager implements FileSystemListener {
   /**
    * Last code passed to showSearchResult, narrowed to a byte.
    */
   private byte exitCode;
   /**
    * Loaded from RecordStoreManager only on the first start and written back with every saved
    * list. Its teamSize and per-difficulty saved flags decide showHidden.
    */
   private PlaylistData options;
   private static FileManager instance;
   private Settings settings = Settings.getInstance();
   public SongList scanResult;
   private Controller browser;
   private SongSourceScreen view;
   private HourglassAnimation hourglass;
   private PlaylistIcons buffer = new PlaylistIcons();
   /**
    * 0 while on the main view (start, restore) and 1 after enterBrowser. It is copied into
    * savedState and tested by handleKey and rootChanged.
    */
   private short state;
   /**
    * Static, so it is shared by every caller. onCancel sets it; onBack, onCommand, saveState,
    * onYes and onNo clear it.
    */
   public static boolean busy;
   /**
    * List count taken by onCommand before an action starts. onYes and saveState copy it to
    * savedIndex, so a restore drops everything the action found.
    */
   private int savedPosition;
   /**
    * List count taken by onCancel when the discard question appears, and reset to 0 by onCommand.
    * onNo copies it to savedIndex, so a restore keeps what was found up to that point.
    */
   private int markedPosition;
   /**
    * Count that restoreState truncates scanResult back to in saved states 0 and 1. For example,
    * onCommand at 3 songs, then a scan reaching 8: Yes restores 3 and No restores 8.
    */
   private int savedIndex;
   /**
    * Screen that restoreState and dispatchKey return to. 0 is the main view and 1 the browser,
    * both copied from state; 2 is set by onCommand and re-dispatches an engine state.
    */
   private short savedState;
   public boolean showHidden;
   private SoundFileScanner scanTask;
   /**
    * When set, handleKey and restoreState take their alternate branches; onCommand clears it.
    */
   private boolean atTop;
   /**
    * Result of validateAll from the last findResult that found a stored list. A non-zero value
    * made that call return null.
    */
   public byte lastStatus;

   /**
    * The view, the browser Controller and scanResult all share one PlaylistIcons buffer, so counts
    * written into it show up on the screen.
    */
   private FileManager() {
      this.view = new SongSourceScreen(this);
      this.view.addWidget(this.buffer);
      this.hourglass = new HourglassAnimation();
      this.browser = new Controller(this, this.buffer);
   }

   /**
    * Creates the single instance lazily on the first call.
    */
   public static FileManager getInstance() {
      if (instance == null) {
         instance = new FileManager();
      }

      return instance;
   }

   /**
    * Resets to the main view and builds an empty list of the right size, then signals completion
    * through c.
    */
   public final void start(CancelCheck c) {
      this.state = 0;
      if (this.browser == null) {
         this.browser = new Controller(this, this.buffer);
      } else {
         this.browser.reset();
      }

      this.showHidden = false;
      // Later starts reuse the options already in memory instead of reading the record store
      // again.
      if (this.options == null) {
         this.options = new PlaylistData();
         RecordStoreManager.getInstance().loadPlaylist(this.options);
      }

      int count1;
      // For a pending name-list record the capacity is three songs per counted entry, so a count
      // of 4 gives 12. Otherwise the capacity depends on the difficulty.
      if (NameListScreen.peekInstance().pending) {
         byte recordCount;
         // showHidden is set only when the pending record's count equals the stored teamSize.
         if ((recordCount = NameListScreen.peekInstance().currentRecord.count) == this.options.teamSize) {
            this.showHidden = true;
         }

         count1 = recordCount * 3;
      } else {
         byte mode;
         // showHidden follows the saved flag for this difficulty. A difficulty outside 0 to 2
         // leaves it false from above.
         switch(mode = this.settings.getDifficulty()) {
            case 0:
               this.showHidden = this.options.rookieSaved;
               break;
            case 1:
               this.showHidden = this.options.normalSaved;
               break;
            case 2:
               this.showHidden = this.options.expertSaved;
         }

         count1 = (int)Settings.getCapacity(mode);
      }

      int count = count1;
      // Publishes the capacity, with zero songs found, to the shared buffer before the list that
      // uses it is built.
      this.buffer.setCounts(count, 0);
      this.scanResult = new SongList(count, this.buffer);
      this.scanResult.attachSettings(this.buffer);
      // The previous-list option is offered only when a matching saved list is expected.
      this.view.setPreviousEnabled(this.showHidden);
      // Registered on every start and removed only in onConfirm's state 146 branch.
      FileSystemRegistry.addFileSystemListener(this);
      c.complete();
   }

   /**
    * Returns to the main view and keeps the current list and showHidden unchanged.
    */
   public final void restore() {
      this.state = 0;
      this.view.setPreviousEnabled(this.showHidden);
      MainCanvas.setScreen(this.view);
   }

   /**
    * Setting state 1 makes later restores and key handling go back to the browser instead of the
    * main view.
    */
   public final void enterBrowser() {
      this.state = 1;
      this.browser.start();
   }

   /**
    * The hourglass is shown only if the engine accepts the move from state 102 to 135.
    */
   public final void showMenu() {
      if (QuizEngine.compareAndSetState((short)135, (short)102)) {
         MainCanvas.setScreen(this.hourglass);
      }

   }

   private void showSearching() {
      this.view.showSearching();
   }

   public final void showListFull() {
      this.view.showListFull();
   }

   /**
    * Maps a scan outcome code to a message and shows it as a search error.
    */
   public final void showSearchResult(int exitCode) {
      this.exitCode = (byte)exitCode;
      String empty = new String();
      int textId;
      String text;
      String message;
      switch(this.exitCode) {
         case -6:
            textId = 88;
            text = Strings.get(textId);
            break;
         case -5:
            textId = 41;
            text = Strings.get(textId);
            break;
         case -4:
            // -4 reports how many songs are still missing: capacity 12 with 9 found shows 3.
            text = Strings.get(76, new String[]{String.valueOf(this.scanResult.capacity - this.scanResult.count)});
            break;
         case -3:
         case -2:
         // -3, -2 and any code not listed share one generic message.
         default:
            textId = 89;
            text = Strings.get(textId);
            break;
         case -1:
            textId = 147;
            text = Strings.get(textId);
            break;
         case 103:
            textId = 46;
            text = Strings.get(textId);
            break;
         case 104:
            textId = 94;
            text = Strings.get(textId);
      }

      message = text;
      this.view.showSearchError(message);
   }

   /**
    * Loads the stored list for mode and validates every entry. It returns the list only when all
    * entries pass and the list is full. The returned value, null included, becomes scanResult from
    * this point on.
    */
   public final SongList findResult(byte mode) {
      SongList result;
      if ((result = this.lookupResult(mode, NameListScreen.peekInstance().pending)) == null) {
         return result;
      } else {
         this.lastStatus = result.validateAll();
         if (this.lastStatus != 0) {
            return null;
         } else {
            if (result.count < result.capacity) {
               result = null;
            }

            this.scanResult = result;
            return result;
         }
      }
   }

   /**
    * Picks the message from WorkerThread's exit code. -5 and -1 get their own texts, and anything
    * else reports the remaining count, computed as in showSearchResult.
    */
   public final void showSummary() {
      String text = null;
      if (WorkerThread.getExitCode() == -5) {
         text = Strings.get(41);
      } else if (WorkerThread.getExitCode() == -1) {
         text = Strings.get(61);
      } else {
         text = Strings.get(62, new String[]{String.valueOf(this.scanResult.capacity - this.scanResult.count)});
      }

      String message = text;
      this.view.showPreviousListError(message);
   }

   private int getSongCount() {
      return this.scanResult.count;
   }

   /**
    * Rebuilds the saved list into a fresh SongList. Add statuses other than 0 and -5 skip that
    * path quietly. -5 empties the list and aborts, and a final count that differs from the saved
    * one reports -2. A missing or short saved list reports -1.
    */
   public final void loadPreviousPlaylist(CancelCheck cancelCheck) {
      SongList saved;
      // A missing saved list, or one with fewer songs than its capacity, ends with -1 before
      // anything is rebuilt.
      if ((saved = this.lookupResult(this.settings.getDifficulty(), NameListScreen.peekInstance().pending)) == null || saved.count < saved.capacity) {
         cancelCheck.finish(-1);
      } else {
         // The new list takes its capacity from the saved one, so a full rebuild reaches the same
         // count.
         this.buffer.setCounts(saved.capacity, 0);
         this.scanResult = new SongList(saved.capacity, this.buffer);
         String[] paths = saved.getPaths();

         byte status;
         for(int i = 0; i < paths.length; ++i) {
            // Each successful add publishes the running count to the shared buffer, so the screen
            // follows the progress.
            if ((status = this.scanResult.addSong(paths[i])) == 0) {
               this.buffer.activeCount = this.scanResult.count;
            } else if (status == -5) {
               cancelCheck.finish(-5);
               this.scanResult.setCount(0);
               return;
            }
         }

         this.scanResult.attachSettings(this.buffer);
         // For example, 12 saved paths of which only 10 add again ends with -2, and nothing is
         // saved.
         if (saved.count != this.scanResult.count) {
            cancelCheck.finish(-2);
         } else {
            // status is reused as the type argument for saving: the pending record's count, or 0.
            status = 0;
            if (NameListScreen.peekInstance().pending) {
               status = NameListScreen.peekInstance().currentRecord.count;
            }

            RecordStoreManager.getInstance().savePlaylist(this.options, this.scanResult, Settings.getInstance().getDifficulty(), status);
            cancelCheck.complete();
         }
      }
   }

   /**
    * Gathers up to three roots to scan: the E: card root if it exists, the bundled sounds folder
    * when the browser has one with files, and the browser's own root. It then scans them for as
    * many songs as are still missing.
    */
   public final void scanAllFolders(CancelCheck cancelCheck) {
      try {
         if (this.browser == null) {
            this.browser = new Controller(this, this.buffer);
         } else {
            // An existing browser is refreshed so that its root name and file listing are current
            // before the roots are chosen.
            this.browser.refresh();
         }

         // With no file types selected the result is -6 and no scan happens.
         if (this.getFileTypes().length <= 0) {
            cancelCheck.finish(-6);
         } else {
            // Songs still needed: capacity 12 with 5 found asks for 7.
            int remaining = this.scanResult.capacity - this.scanResult.count;
            String root = "file:///E:/";
            Vector roots = new Vector();
            if (FileBrowser.exists(root)) {
               roots.addElement(root);
            }

            if (this.browser.hasSoundsDir() && this.getFiles() != null && this.getFiles().length > 0) {
               roots.addElement("/sounds/");
            }

            root = (new StringBuffer()).append("file:///").append(this.browser.rootDirName).toString();
            if (root != null && FileBrowser.exists(root)) {
               roots.addElement(root);
            }

            String[] files = new String[roots.size()];
            roots.copyInto(files);
            // The scanner adds to scanResult directly and reports through the same cancelCheck.
            this.scanTask = new SoundFileScanner(this, files, remaining, this.scanResult, cancelCheck);
            int found = this.scanTask.playSequence();
            // A cancel request takes priority over every other outcome.
            if (cancelCheck.isCancelRequested()) {
               cancelCheck.confirmCancel();
            } else {
               // A full list completes even if the scanner ended with -5. Only a short list looks
               // at how the scan ended.
               if (this.scanResult.count < this.scanResult.capacity) {
                  if (this.scanTask.lastResult == -5) {
                     cancelCheck.finish(-5);
                  } else {
                     // Order matters: a positive return from the scanner gives -4, then any
                     // attempts without a positive return give -1, and nothing attempted gives -2.
                     if (found > 0) {
                        cancelCheck.finish(-4);
                     } else if (this.scanTask.attemptCount > 0) {
                        cancelCheck.finish(-1);
                     } else {
                        cancelCheck.finish(-2);
                     }

                     return;
                  }
               }

               cancelCheck.complete();
            }
         }
      } catch (Exception e) {
         cancelCheck.finish(104);
      }

   }

   /**
    * Scans only the selected entries, recursively or not depending on settings. Unlike scanAllFolders, a
    * scanner -5 is reported even when the list ended up full.
    */
   public final void scanMarkedFolders(CancelCheck cancelCheck) {
      try {
         if (this.browser == null) {
            this.browser = new Controller(this, this.buffer);
         } else {
            this.browser.refresh();
         }

         if (this.getFileTypes().length <= 0) {
            cancelCheck.finish(-6);
         } else {
            String[] files = this.browser.listSelected();
            // With nothing selected the result is 103 and no scanner is created.
            if (files.length == 0) {
               cancelCheck.finish(103);
            } else {
               int remaining = this.scanResult.capacity - this.scanResult.count;
               boolean recursive = this.settings.isRecursive();
               int index = 0;
               this.scanTask = new SoundFileScanner(this, files, remaining, this.scanResult, cancelCheck);
               int found;
               // Recursive mode uses playSequence, as scanAllFolders does; otherwise scanAndPlay
               // covers only the selected entries themselves.
               if (recursive) {
                  found = this.scanTask.playSequence();
               } else {
                  found = this.scanTask.scanAndPlay();
               }

               if (cancelCheck.isCancelRequested()) {
                  cancelCheck.confirmCancel();
               } else if (this.scanTask.lastResult == -5) {
                  cancelCheck.finish(-5);
               } else {
                  // Same short-list code order as scanAllFolders: -4, then -1, then -2.
                  if (this.scanResult.count < this.scanResult.capacity) {
                     if (found > 0) {
                        cancelCheck.finish(-4);
                     } else if (this.scanTask.attemptCount > 0) {
                        cancelCheck.finish(-1);
                     } else {
                        cancelCheck.finish(-2);
                     }

                     return;
                  }

                  cancelCheck.complete();
               }
            }
         }
      } catch (Exception e) {
         cancelCheck.finish(104);
      }

   }

   /**
    * Builds an empty list of the expected capacity and lets RecordStoreManager fill it. Any load
    * status other than 1 gives null. Capacity follows the pending argument, while the load reads
    * NameListScreen's pending flag itself.
    */
   private SongList lookupResult(byte mode, boolean pending) {
      int capacity = pending ? NameListScreen.peekInstance().currentRecord.count * 3 : Settings.getCapacity(mode);
      SongList list = new SongList(capacity, this.buffer);
      byte status;
      if ((status = RecordStoreManager.getInstance().loadPlaylistEntry(list, mode, NameListScreen.peekInstance().pending)) != 1) {
         list = null;
      }

      return list;
   }

   /**
    * Releases the media player before writing. A pending record stores its count as teamSize and
    * saves with mode 4 and that count as type. Otherwise the current difficulty is marked saved
    * and used as the mode, with type 0.
    */
   public final byte savePlaylist() {
      MediaController media = MediaController.getInstance();
      int index = 0;
      media.release();
      byte type = 0;
      byte mode = 4;
      if (NameListScreen.peekInstance().pending) {
         type = NameListScreen.peekInstance().currentRecord.count;
         this.options.teamSize = type;
      } else {
         switch(mode = Settings.getInstance().getDifficulty()) {
            case 0:
               this.options.rookieSaved = true;
               break;
            case 1:
               this.options.normalSaved = true;
               break;
            case 2:
               this.options.expertSaved = true;
         }
      }

      byte status;
      return status = RecordStoreManager.getInstance().savePlaylist(this.options, this.scanResult, mode, type);
   }

   /**
    * Refreshes the browser listing and reports completion; no failure path is reported here.
    */
   public final void refreshList(CancelCheck cancelCheck) {
      this.browser.refresh();
      cancelCheck.complete();
   }

   public final String[] getFiles() {
      return this.browser.listFiles();
   }

   public final String[] getFileTypes() {
      return this.settings.getFileTypes();
   }

   /**
    * Shows the hourglass first and then asks the engine to move to 137 from 102.
    */
   public final void onOpen() {
      MainCanvas.setScreen(this.hourglass);
      QuizEngine.compareAndSetState((short)137, (short)102);
   }

   /**
    * A write failure reports 0 through finish rather than throwing.
    */
   public final void saveMarkedFolders(CancelCheck cancelCheck) {
      try {
         this.browser.write();
         cancelCheck.complete();
      } catch (IOException e) {
         cancelCheck.finish(0);
      }

   }

   public final void showBrowser() {
      this.browser.start();
   }

   /**
    * Creates the browser if needed and prepares it before writing; a write failure reports 0.
    */
   public final void openBrowser(CancelCheck cancelCheck) {
      if (this.browser == null) {
         this.browser = new Controller(this, this.buffer);
      }

      this.browser.prepare();

      try {
         this.browser.write();
         cancelCheck.complete();
      } catch (IOException e) {
         cancelCheck.finish(0);
      }

   }

   /**
    * On the main view, with songs already found, it asks before leaving. Otherwise it leaves to
    * 455 when a record is pending, or to 452 when not. During a search (104 or 114) it returns to
    * searching, republishes the count and clears busy.
    */
   public final void onBack() {
      switch(QuizEngine.state) {
         case 102:
            if (this.getSongCount() > 0) {
               this.view.askLeave();
            } else if (NameListScreen.peekInstance().pending) {
               QuizEngine.compareAndSetState((short)455, (short)102);
            } else {
               QuizEngine.compareAndSetState((short)452, (short)102);
            }
            break;
         case 104:
         case 114:
            this.showSearching();
            this.buffer.activeCount = this.scanResult.count;
            busy = false;
      }

   }

   /**
    * Any failure while opening the chosen folder is reported as 0.
    */
   public final void openFolder(CancelCheck cancelCheck) {
      try {
         this.browser.openChosen();
         cancelCheck.complete();
      } catch (Exception e) {
         cancelCheck.finish(0);
      }

   }

   /**
    * Acknowledges a message shown in a given engine state, and each branch moves the engine on
    * from that state. Unlisted states are ignored.
    */
   public final void onConfirm() {
      switch(QuizEngine.state) {
         case 109:
            this.handleKey((short)109);
            break;
         case 126:
            if (QuizEngine.compareAndSetState((short)102, (short)126)) {
               MainCanvas.setScreen(this.view);
            }
            break;
         case 128:
            QuizEngine.compareAndSetState((short)137, QuizEngine.state);
            break;
         case 146:
            FileSystemRegistry.removeFileSystemListener(this);
            QuizEngine.compareAndSetState((short)400, (short)146);
            break;
         case 152:
            // Internal state decides the way back: the main view in state 0, otherwise the move to
            // 137.
            if (this.state == 0) {
               if (QuizEngine.compareAndSetState((short)102, (short)152)) {
                  MainCanvas.setScreen(this.view);
               }
            } else {
               QuizEngine.compareAndSetState((short)137, (short)152);
            }
            break;
         case 520:
            QuizEngine.compareAndSetState((short)101, (short)520);
            break;
         default:
            break;
      }

   }

   /**
    * Remembers the count so onNo can later truncate back to it.
    */
   public final void onCancel() {
      this.markedPosition = this.scanResult.count;
      busy = true;
      // Sets busy before asking, so isBusy reports a pending discard question.
      this.view.askDiscardFound();
   }

   /**
    * In 102 it confirms leaving the screen. Elsewhere it stops the scan and sets savedIndex to the
    * count from before the action, so restoreState discards what was found.
    */
   public final void onYes() {
      if (QuizEngine.state == 102) {
         if (NameListScreen.peekInstance().pending) {
            QuizEngine.compareAndSetState((short)455, (short)102);
         } else {
            QuizEngine.compareAndSetState((short)452, (short)102);
         }
      } else {
         this.savedState = this.state;
         this.savedIndex = this.savedPosition;
         if (this.scanTask != null) {
            this.scanTask.cancel();
         }

         busy = false;
      }

   }

   /**
    * In 102 it stays on the main view. Elsewhere it stops the scan and keeps the songs found up to
    * the cancel prompt.
    */
   public final void onNo() {
      if (QuizEngine.state == 102) {
         this.restore();
      } else {
         this.savedState = this.state;
         // Same as onYes, but restores to the position recorded by onCancel instead.
         this.savedIndex = this.markedPosition;
         if (this.scanTask != null) {
            this.scanTask.cancel();
         }

         busy = false;
      }

   }

   /**
    * The hourglass is shown only if the engine accepts the move from 102 to 120;
    * requestCloseBrowser follows the same pattern with 116.
    */
   public final void requestOpenFolder() {
      if (QuizEngine.compareAndSetState((short)120, (short)102)) {
         MainCanvas.setScreen(this.hourglass);
      }

   }

   public final void requestCloseBrowser() {
      if (QuizEngine.compareAndSetState((short)116, (short)102)) {
         MainCanvas.setScreen(this.hourglass);
      }

   }

   public final void closeBrowser() {
      this.browser.shutdown();
   }

   public final void showSoundError() {
      this.view.showSoundError();
   }

   public final void showMessage(String selected) {
      this.view.showMessage(selected);
   }

   /**
    * Same as onYes outside state 102: records a restore to the pre-action count and stops any
    * running scan.
    */
   public final void saveState() {
      this.savedState = this.state;
      this.savedIndex = this.savedPosition;
      if (this.scanTask != null) {
         this.scanTask.cancel();
      }

      busy = false;
   }

   /**
    * In saved states 0 and 1 it truncates the list to savedIndex and returns to the main view or
    * the browser if the engine accepts 102. In state 2 it re-handles the current engine state, or
    * when atTop is clear it refreshes the view and moves to 58.
    */
   public final void restoreState() {
      switch(this.savedState) {
         case 0:
            this.scanResult.setCount(this.savedIndex);
            if (QuizEngine.compareAndSetState((short)102, QuizEngine.state)) {
               MainCanvas.setScreen(this.view);
            }
            break;
         case 1:
            this.scanResult.setCount(this.savedIndex);
            if (QuizEngine.compareAndSetState((short)102, QuizEngine.state)) {
               this.browser.start();
            }
            break;
         case 2:
            if (this.atTop) {
               this.handleKey(QuizEngine.state);
            } else {
               this.view.refreshList();
               QuizEngine.compareAndSetState((short)58, QuizEngine.state);
               this.clearTemp();
            }
      }

      // Runs on every path, so the scanner reference is always dropped after a restore.
      this.clearTemp();
   }

   /**
    * Like restoreState but never truncates the list; in saved state 2 the engine moves to key
    * instead.
    */
   public final void dispatchKey(short key) {
      switch(this.savedState) {
         case 0:
            if (QuizEngine.compareAndSetState((short)102, QuizEngine.state)) {
               MainCanvas.setScreen(this.view);
            }
            break;
         case 1:
            if (QuizEngine.compareAndSetState((short)102, QuizEngine.state)) {
               this.browser.start();
            }
            break;
         case 2:
            QuizEngine.compareAndSetState(key, QuizEngine.state);
      }

      this.clearTemp();
   }

   /**
    * Drops the finished scanner so it can be collected, then requests a collection.
    */
   private void clearTemp() {
      this.scanTask = null;
      System.gc();
   }

   public final byte getStatus() {
      return this.browser.status;
   }

   public final void rootChanged(int state, String rootName) {
      // Only the removal of the E: root, matched without regard to case, while the engine is on
      // 102 and this manager is on the main view, moves the engine to 151.
      if (state == FileSystemListener.ROOT_REMOVED && rootName.equalsIgnoreCase("E:/") && QuizEngine.state == 102 && this.state == 0) {
         QuizEngine.compareAndSetState((short)151, (short)102);
      }

   }

   /**
    * Starts a new action. It records the current count as the restore point, clears the marks and
    * busy, and sets savedState to 2. Then 0 selects, 1 searches and 2 loads the previous list,
    * each only if the engine leaves 102.
    */
   public final void onCommand(int cmdType) {
      this.savedState = 2;
      this.savedPosition = this.scanResult.count;
      this.markedPosition = 0;
      this.savedIndex = 0;
      busy = false;
      this.atTop = false;
      switch(cmdType) {
         case 0:
            this.handleSelect();
            break;
         case 1:
            if (QuizEngine.compareAndSetState((short)103, (short)102)) {
               this.showSearching();
            }
            break;
         case 2:
            if (QuizEngine.compareAndSetState((short)123, (short)102)) {
               this.view.showLoadingPrevious();
            }
            break;
         default:
            break;
      }

   }

   private void handleSelect() {
      if (QuizEngine.compareAndSetState((short)113, (short)102)) {
         this.showSearching();
      }

   }

   /**
    * In internal state 0 it shows the hourglass unless atTop is set with a key other than 109, or the
    * last status was -5; those cases return to the main view instead.
    */
   private void handleKey(short key) {
      if (this.state == 0) {
         if ((!this.atTop || key == 109) && WorkerThread.getExitCode() != -5) {
            MainCanvas.setScreen(this.hourglass);
            QuizEngine.compareAndSetState((short)137, key);
         } else if (QuizEngine.compareAndSetState((short)102, key)) {
            MainCanvas.setScreen(this.view);
         }
      } else if (QuizEngine.compareAndSetState((short)102, key)) {
         this.browser.start();
      }

   }

   /**
    * Reads the static flag, so it reflects the last instance that set or cleared it.
    */
   public static boolean isBusy() {
      return busy;
   }

}
