/*
 * Keeps up to 25 paths in the order they were added, with no two equal when case is ignored.
 * Removing a path shifts the later ones down. removeMissingFiles drops file URLs that do not exist
 * or cannot be opened, and the list is stored as a count followed by each path.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class RecentFileList extends Persistable {
   private String[] paths = new String[25];
   public int count = 0;

   /**
    * Returns false and adds nothing when the list is full or already holds an equal path, ignoring
    * case.
    */
   public final boolean addPath(String path) {
      if(this.count == 25) {
         return false;
      } else if(this.containsPath(path)) {
         return false;
      } else {
         this.paths[this.count] = path;
         ++this.count;
         return true;
      }
   }

   public final void removePath(String path) {
      // Only the first match is removed: with four paths and a match at 1, entries 2 and 3 move to
      // 1 and 2, and count drops to 3.
      for(int index = 0; index < this.count; ++index) {
         if(this.paths[index].equalsIgnoreCase(path)) {
            int remaining = this.count - index - 1;

            for(int moved = 0; moved < remaining; ++moved) {
               this.paths[index] = this.paths[index + 1];
               ++index;
            }

            --this.count;
            break;
         }
      }

   }

   public final boolean containsPath(String path) {
      boolean found = false;

      for(int i = 0; i < this.count; ++i) {
         if(this.paths[i].equalsIgnoreCase(path)) {
            found = true;
            break;
         }
      }

      return found;
   }

   public final void removeMissingFiles() {
      FileConnection connection = null;

      for(int index = 0; index < this.count; ++index) {
         String path = this.paths[index];
         if(path.startsWith("file:///")) {
            try {
               // Any exception while opening also drops the path.
               connection = (FileConnection)Connector.open(path, Connector.READ);
               if(!connection.exists()) {
                  this.removePath(path);
                  // The index steps back so that the path shifted into this slot is checked next.
                  --index;
               }
            } catch (Exception e) {
               this.removePath(path);
               --index;
            } finally {
               try {
                  if(connection != null) {
                     connection.close();
                  }
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         }
      }

   }

   public final String[] toArray() {
      // Copies only the first count slots, so the result is exactly as long as the list.
      String[] result = new String[this.count];
      System.arraycopy(this.paths, 0, result, 0, this.count);
      return result;
   }

   public final void writeState(DataOutputStream stream) {
      try {
         stream.writeInt(this.count);

         for(int i = 0; i < this.count; ++i) {
            stream.writeUTF(this.paths[i]);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * The count grows with each path read, so a short record keeps only the paths it holds.
    * writeState never stores more than 25, because addPath stops at 25.
    */
   public final void readState(DataInputStream stream) {
      try {
         int stored = stream.readInt();
         // Count is reset before reading, so the stored list replaces the current one.
         this.count = 0;

         for(int i = 0; i < stored; ++i) {
            this.paths[i] = stream.readUTF();
            ++this.count;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }
}
