/*
 * Finds playable files under a set of root paths and offers random ones to a SongList until
 * maxCount are accepted, a cancel is requested, or addSong returns -5. scanAndPlay lists only the
 * top level of each root and then draws from the result without replacement. playSequence first
 * takes a random walk through roots, parents, subdirectories and remembered directories for up to
 * 20 seconds. Only if that time runs out does it draw from the remembered directories and then
 * list every root recursively. The "/sounds/" root is never opened; its entries come from
 * FileManager.getFiles. The helpers share pendingPaths, currentPath and currentConnection.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;

public final class SoundFileScanner implements FileSystemListener {
  private SongList resultHandler;
  private CancelCheck cancelCheck;
  private String[] rootPaths;
  private String[] extensions;
  private Random random;
  /**
   * Roots still in play. setPaths rebuilds this list on each public call, and the walk removes
   * roots found empty or missing.
   */
  private Vector pendingPaths;
  /**
   * Pool for the draw-without-replacement loops. Each method that fills it clears it first, so it
   * holds files from one phase only.
   */
  private Vector candidateFiles;
  /**
   * URLs of directories where the walk saw more than one supported file. The list is never cleared
   * here, so it persists across calls; move 3, playFromVisited and collectFiles read it.
   */
  private Vector visitedDirs;
  private String currentPath;
  private String currentUrl;
  private FileConnection currentConnection;
  private int maxCount;
  private int playCount;
  /**
   * Counts results 0 and -1 from addSong. Unlike playCount it is never reset here, so it totals
   * across calls.
   */
  public int attemptCount;
  private long startTime;
  private FileManager soundSource;
  /**
   * Result of the most recent addSong; every loop here stops when it is -5.
   */
  public byte lastResult;

  /**
   * The extension list is read from the source once, so hasSupportedExtension keeps using the list
   * as it was at construction.
   */
  public SoundFileScanner(FileManager source, String[] paths, int max, SongList list, CancelCheck cancel) {
    this.soundSource = source;
    this.rootPaths = paths;
    this.maxCount = max;
    this.resultHandler = list;
    this.cancelCheck = cancel;
    this.maxCount = max;
    this.extensions = this.soundSource.getFileTypes();
    this.visitedDirs = new Vector();
    this.random = new Random();
  }

  /**
   * Returns the number of files accepted. Roots are not checked for nesting and are listed one
   * level deep. An open or listing failure on a root is ignored and the next root is tried.
   */
  public final int scanAndPlay() {
    this.setPaths(this.rootPaths, false);

    if(this.pendingPaths == null) {
      return 0;
    } else {
      this.playCount = 0;
      if(this.candidateFiles == null) {
        this.candidateFiles = new Vector();
      } else {
        this.candidateFiles.removeAllElements();
      }

      int index;
      // The "/sounds/" entry is served from getFiles and removed, so the loop below never tries to
      // open it as a URL.
      if(this.pendingPaths.indexOf("/sounds/") > -1) {
        String[] soundFiles = this.soundSource.getFiles();

        for(index = 0; index < soundFiles.length; ++index) {
          this.candidateFiles.addElement(soundFiles[index]);
        }

        this.pendingPaths.removeElement("/sounds/");
      }

      FileConnection connection = null;

      for(index = 0; index < this.pendingPaths.size(); ++index) {
        try {
          // Mode 1 is Connector.READ.
          connection = (FileConnection)Connector.open("" + this.pendingPaths.elementAt(index), 1);
          if(connection.exists()) {
            Enumeration entries = connection.list();

            while(entries.hasMoreElements()) {
              String name = (String)entries.nextElement();
              if(this.hasSupportedExtension(name)) {
                this.candidateFiles.addElement(connection.getURL() + name);
              }

              if(this.cancelCheck.isCancelRequested()) {
                return this.playCount;
              }
            }
          }
        } catch (IOException e) {
          ;
        } finally {
          try {
            if(connection != null) {
              connection.close();
              connection = null;
            }
          } catch (IOException e) {
            ;
          }

        }
      }

      // Draws a random pool entry, offers it and removes it, until maxCount files are accepted or
      // the pool runs out. When playCount reaches maxCount, keepGoing turns false and the next
      // pass returns. Example: with maxCount 2, a pool of 5 and a second offer that returns 1,
      // three offers are made and 2 is returned.
      boolean keepGoing = true;

      do {
        do {
          if(!keepGoing || this.candidateFiles.size() <= 0) {
            return this.playCount;
          }

          index = this.random.nextInt(this.candidateFiles.size());
          this.offerFile("" + this.candidateFiles.elementAt(index));
          this.candidateFiles.removeElementAt(index);
          if(this.cancelCheck.isCancelRequested() || this.lastResult == -5) {
            return this.playCount;
          }
        } while(this.playCount < this.maxCount);

        keepGoing = false;
      } while(this.candidateFiles.size() > 0);

      return this.playCount;
    }
  }

  /**
   * The visited-directory draw, and then the recursive scan if still short of maxCount, run only
   * when the walk ends at the 20 000 ms limit with keepGoing still true. A walk that runs out of
   * roots or reaches maxCount returns at once. Open failures propagate to the caller.
   */
  public final int playSequence() throws Exception {
    // With dropNested true, setPaths prunes roots that are nested with the first one before the
    // walk begins.
    this.setPaths(this.rootPaths, true);
    this.pickRandomPath();
    this.playCount = 0;
    boolean keepGoing = true;
    this.resetTimer();

    // The time is checked once per step, so a slow step can run past 20 seconds.
    while(keepGoing && this.elapsedMillis() < 20000L) {
      if(this.currentPath == null) {
        keepGoing = false;
      } else if(this.cancelCheck.isCancelRequested()) {
        this.closeConnection();
        return this.playCount;
      } else {
        if(this.playCount >= this.maxCount) {
          keepGoing = false;
        } else {
          this.playNextEntry();
          if(this.lastResult == -5) {
            return this.playCount;
          }
        }
      }
    }

    this.closeConnection();
    if(keepGoing) {
      this.playFromVisited();
      this.closeConnection();
      if(this.cancelCheck.isCancelRequested() || this.lastResult == -5) {
        return this.playCount;
      }

      if(this.playCount >= this.maxCount) {
        keepGoing = false;
      }
    }

    if(keepGoing) {
      this.scanDirectories();
    }

    return this.playCount;
  }

  /**
   * Copies paths into a new pendingPaths. With dropNested it runs paths.length passes. Each pass
   * compares the current first entry with the rest and removes at most one entry: the first itself
   * if it lies under a later one, otherwise the first later entry under it, and equal duplicates
   * drop the later copy. For ["/a/b/", "/a/"], pass one removes index 0 and leaves ["/a/"]; pass
   * two has nothing to compare.
   */
  private void setPaths(String[] paths, boolean dropNested) {
    int pathIndex;
    // A null array gives an empty list, whatever the value of dropNested.
    if(paths == null) {
      this.pendingPaths = new Vector();
      return;
    } else {
      this.pendingPaths = new Vector(paths.length);

      for(pathIndex = 0; pathIndex < paths.length; ++pathIndex) {
        this.pendingPaths.addElement(paths[pathIndex]);
      }
    }

    if(dropNested) {
      for(pathIndex = 0; pathIndex < paths.length; ++pathIndex) {
        String first = (String)this.pendingPaths.elementAt(0);
        boolean overlaps = false;
        int removeIndex = 0;
        int size = this.pendingPaths.size();

        for(int other = 1; other < size; ++other) {
          String otherPath = (String)this.pendingPaths.elementAt(other);
          if(first.length() > otherPath.length()) {
            if(first.startsWith(otherPath)) {
              overlaps = true;
              removeIndex = 0;
              break;
            }
          } else if(otherPath.startsWith(first)) {
            overlaps = true;
            removeIndex = other;
            break;
          }
        }

        if(overlaps) {
          this.pendingPaths.removeElementAt(removeIndex);
        }
      }

    }
  }

  /**
   * Takes one step of the walk from currentPath. For "/sounds/" it offers a random getFiles entry,
   * or drops that root if there is none, and then picks a new root. Otherwise it lists the open
   * directory, builds the allowed moves and takes one at random. An IOException closes the
   * connection and is rethrown.
   */
  private void playNextEntry() throws Exception {
    try {
      if(this.currentPath.startsWith("/sounds/")) {
        String[] soundFiles;
        if((soundFiles = this.soundSource.getFiles()) != null && soundFiles.length > 0) {
          this.offerFile(soundFiles[this.random.nextInt(soundFiles.length)]);
        } else {
          this.pendingPaths.removeElement(this.currentPath);
        }

        this.pickRandomPath();
      } else {
        Vector dirs = new Vector();
        Vector files = new Vector();
        // Possible next steps: 0 other root, 1 parent, 2 subdirectory, 3 visited directory, 4 play a file
        Vector choices = new Vector();
        this.currentUrl = this.currentConnection.getURL();
        Enumeration entries = this.currentConnection.list();

        while(entries.hasMoreElements()) {
          String name = (String)entries.nextElement();
          if(name.endsWith(FileBrowser.separator)) {
            dirs.addElement(name);
          } else if(this.hasSupportedExtension(name)) {
            files.addElement(name);
          }

          if(this.cancelCheck.isCancelRequested() || this.lastResult == -5) {
            return;
          }
        }

        int fileCount = files.size();
        int dirCount = dirs.size();
        // In a root, an empty directory is dropped and another root is picked. The parent move is
        // never offered at a root, so the walk does not climb above the roots.
        if(this.pendingPaths.indexOf(this.currentUrl) > -1) {
          if(dirCount == 0 && fileCount == 0) {
            this.pendingPaths.removeElement(this.currentPath);
            this.pickRandomPath();
            return;
          }
        } else {
          choices.addElement("1");
        }

        if(dirCount > 0) {
          choices.addElement("2");
        }

        // A file is played only when the directory holds at least two, and such a directory is
        // remembered as visited. For example, a root with 3 supported files and 1 subdirectory
        // gives moves 2, 4, 0 and 3, each with chance 1/4.
        if(fileCount > 1) {
          choices.addElement("4");
          if(this.visitedDirs.indexOf(this.currentConnection.getURL()) == -1) {
            this.visitedDirs.addElement(this.currentConnection.getURL());
          }
        }

        if(this.pendingPaths.size() > 0) {
          choices.addElement("0");
        }

        if(this.visitedDirs.size() > 0) {
          choices.addElement("3");
        }

        int choiceCount = choices.size();
        int choice = this.random.nextInt(choiceCount);
        // The move list holds strings, so the drawn entry is parsed back to the move number.
        choice = Integer.parseInt("" + choices.elementAt(choice));
        String picked;
        switch(choice) {
          case 0:
            this.pickRandomPath();
            break;
          case 1:
            this.currentConnection.setFileConnection("..");
            // currentPath follows the connection; the root test above looks the URL up in the roots.
            this.currentPath = this.currentConnection.getURL();
            break;
          case 2:
            picked = (String)dirs.elementAt(this.random.nextInt(dirs.size()));
            // setFileConnection moves the same connection into the chosen subdirectory instead of
            // opening a new one.
            this.currentConnection.setFileConnection(picked);
            this.currentPath = this.currentConnection.getURL();
            break;
          case 3:
            this.pickVisitedDir();
            break;
          case 4:
            picked = (String)files.elementAt(this.random.nextInt(files.size()));
            this.offerFile(this.currentUrl + picked);
            if(this.cancelCheck.isCancelRequested() || this.lastResult == -5) {
              return;
            }
            break;
        }

        dirs.removeAllElements();
        files.removeAllElements();
        choices.removeAllElements();
      }
    } catch (IOException e) {
      this.closeConnection();
      throw e;
    }
  }

  /**
   * Gathers supported files from every visited directory, one level deep, plus the getFiles
   * entries if "/sounds/" is still a root, then draws from them as scanAndPlay does. Each
   * directory reopens currentConnection, which is left open for the caller to close; an
   * IOException closes it and is rethrown.
   */
  private void playFromVisited() throws IOException {
    if(this.candidateFiles == null) {
      this.candidateFiles = new Vector();
    } else {
      this.candidateFiles.removeAllElements();
    }

    int index;
    for(int dirIndex = 0; dirIndex < this.visitedDirs.size(); ++dirIndex) {
      try {
        if(this.currentConnection != null) {
          this.currentConnection.close();
          this.currentConnection = null;
        }

        this.currentConnection = (FileConnection)Connector.open("" + this.visitedDirs.elementAt(dirIndex), 1);

        Enumeration entries = this.currentConnection.list();
        while(entries.hasMoreElements()) {
          if(this.cancelCheck.isCancelRequested()) {
            return;
          }

          String name = (String)entries.nextElement();
          if(this.hasSupportedExtension(name)) {
            this.candidateFiles.addElement(this.currentConnection.getURL() + name);
          }
        }
      } catch (IOException e) {
        this.closeConnection();
        throw e;
      }

      if(this.cancelCheck.isCancelRequested()) {
        return;
      }
    }

    if(this.pendingPaths.indexOf("/sounds/") > -1) {
      String[] soundFiles = this.soundSource.getFiles();

      for(index = 0; index < soundFiles.length; ++index) {
        if(this.cancelCheck.isCancelRequested()) {
          return;
        }

        String soundFile = soundFiles[index];
        this.candidateFiles.addElement(soundFile);
      }
    }

    boolean keepGoing = true;

    do {
      do {
        if(!keepGoing || this.candidateFiles.size() <= 0) {
          return;
        }

        index = this.random.nextInt(this.candidateFiles.size());
        this.offerFile("" + this.candidateFiles.elementAt(index));
        this.candidateFiles.removeElementAt(index);
        if(this.cancelCheck.isCancelRequested() || this.lastResult == -5) {
          return;
        }
      } while(this.playCount < this.maxCount);

      keepGoing = false;
    } while(this.candidateFiles.size() > 0);

  }

  /**
   * Rebuilds the pool from every root except "/sounds/" through collectFiles, then draws as
   * scanAndPlay does. getFiles entries are not added in this phase.
   */
  private void scanDirectories() throws Exception {
    if(this.pendingPaths.size() != 0 && this.pendingPaths != null) {
      if(this.candidateFiles == null) {
        this.candidateFiles = new Vector();
      } else {
        this.candidateFiles.removeAllElements();
      }

      for(int pathIndex = 0; pathIndex < this.pendingPaths.size(); ++pathIndex) {
        String path = (String)this.pendingPaths.elementAt(pathIndex);
        if(!((String)this.pendingPaths.elementAt(pathIndex)).startsWith("/sounds/")) {
          this.collectFiles(path);
        }
      }

      boolean keepGoing = true;

      do {
        do {
          if(!keepGoing || this.candidateFiles.size() <= 0) {
            return;
          }

          int index = this.random.nextInt(this.candidateFiles.size());
          this.offerFile("" + this.candidateFiles.elementAt(index));
          this.candidateFiles.removeElementAt(index);
          if(this.cancelCheck.isCancelRequested() || this.lastResult == -5) {
            return;
          }
        } while(this.playCount < this.maxCount);

        keepGoing = false;
      } while(this.candidateFiles.size() > 0);

    }
  }

  /**
   * Recurses into every entry ending with FileBrowser.separator, with no depth limit. Names are
   * read into a list first so the connection is closed before recursing. Files in visited
   * directories are left out because playFromVisited has already offered them.
   */
  private void collectFiles(String path) throws Exception {
    if (!this.cancelCheck.isCancelRequested()) {
      Vector names = new Vector();
      FileConnection connection = null;

      try {
        Enumeration entries = (connection = (FileConnection)Connector.open(path, 1)).list();
        while(entries.hasMoreElements()) {
          names.addElement(entries.nextElement().toString());
        }
      } catch (Exception e) {
        throw e;
      } finally {
        try {
          connection.close();
        } catch (Exception e) {
          ;
        }
      }

      int count = names.size();
      // Visited status is decided once for the whole directory, by exact string match against
      // visitedDirs.
      boolean notVisited = this.visitedDirs.indexOf(path) < 0;

      for(int nameIndex = 0; nameIndex < count; ++nameIndex) {
        if(this.cancelCheck.isCancelRequested()) {
          return;
        }

        String name = (String)names.elementAt(nameIndex);
        if(name.endsWith(FileBrowser.separator)) {
          this.collectFiles(path + name);
        } else if(this.hasSupportedExtension(name) && notVisited) {
          this.candidateFiles.addElement(path + name);
        }
      }

    }
  }

  /**
   * Only the name is upper-cased, so a match needs an extension stored in upper case: "a.mp3"
   * becomes "A.MP3", which ends with "MP3" but not with "mp3". An empty extension list matches
   * nothing.
   */
  private boolean hasSupportedExtension(String name) {
    for(int index = 0; index < this.extensions.length; ++index) {
      if(name.toUpperCase().endsWith(this.extensions[index])) {
        return true;
      }
    }

    return false;
  }

  /**
   * Passes the path to addSong and records the result. A result of 0 raises playCount and
   * attemptCount and returns true, and -1 raises only attemptCount. -5, 1 and any other value
   * change no counter. A null path returns false without calling addSong and leaves lastResult
   * unchanged.
   */
  private boolean offerFile(String path) {
    boolean played = false;
    if(path == null) {
      return false;
    } else {
      this.lastResult = this.resultHandler.addSong(path);
      switch(this.lastResult) {
        case -5:
          played = false;
          break;
        case 0:
          ++this.playCount;
          ++this.attemptCount;
          played = true;
          break;
        case 1:
          played = false;
          break;
        default:
          played = false;
          break;
        case -1:
          ++this.attemptCount;
          played = false;
      }

      return played;
    }
  }

  /**
   * Chooses a random root as currentPath. "/sounds/" returns with no connection open. A root that
   * FileBrowser.exists rejects is removed and the pick repeats, ending with currentPath null once
   * no roots are left. Otherwise the root is opened for reading, and an IOException is thrown if
   * it does not exist.
   */
  private void pickRandomPath() throws Exception {
    this.closeConnection();
    this.currentPath = null;
    if(this.pendingPaths.size() != 0 && this.pendingPaths != null) {
      int index = this.random.nextInt(this.pendingPaths.size());
      this.currentPath = (String)this.pendingPaths.elementAt(index);
      if(this.currentPath.startsWith("/sounds/")) {
        return;
      } else {
        if(!FileBrowser.exists(this.currentPath)) {
          this.pendingPaths.removeElement(this.currentPath);
          if(this.pendingPaths.size() > 0) {
            this.pickRandomPath();
            return;
          } else {
            this.currentPath = null;
            return;
          }
        }

        this.closeConnection();

        try {
          this.currentConnection = (FileConnection)Connector.open(this.currentPath, 1);
          if(!this.currentConnection.exists()) {
            throw new IOException();
          }
        } catch (IOException e) {
          this.closeConnection();
          throw e;
        }

      }
    }
  }

  /**
   * Errors from close are ignored.
   */
  private void closeConnection() {
    if(this.currentConnection != null) {
      try {
        this.currentConnection.close();
        this.currentConnection = null;
      } catch (IOException e) {
        ;
      }

    }
  }

  /**
   * Moves the walk to a random visited directory by reopening currentConnection there; close and
   * open errors propagate. With no visited directories, currentPath becomes null and the walk ends
   * at its next check.
   */
  private void pickVisitedDir() throws IOException {
    this.currentPath = null;
    if(this.visitedDirs.size() != 0 && this.visitedDirs != null) {
      int index = this.random.nextInt(this.visitedDirs.size());
      this.currentPath = (String)this.visitedDirs.elementAt(index);
      if(this.currentConnection != null) {
        try {
          this.currentConnection.close();
        } catch (IOException e) {
          throw e;
        }
      }

      try {
        this.currentConnection = (FileConnection)Connector.open(this.currentPath, 1);
      } catch (IOException e) {
        throw e;
      }
    }
  }

  /**
   * Sets the flag that the loops here poll through cancelCheck, so a running scan stops at its
   * next check and returns the count so far.
   */
  public final void cancel() {
    this.cancelCheck.requestCancel();
  }

  private void resetTimer() {
    this.startTime = System.currentTimeMillis();
  }

  private long elapsedMillis() {
    return System.currentTimeMillis() - this.startTime;
  }

  /**
   * FileSystemListener callback; root changes are ignored.
   */
  public final void rootChanged(int state, String rootName) {
  }
}
