/*
 * Holds a named profile with up to four text entries and a timestamp. writeState writes the
 * version byte, the name, the timestamp, the entry count and then each used entry's text, and
 * readState reads back in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Profile extends Persistable {
   public String name;
   /**
    * Number of leading entries in use, from 0 to 4.
    */
   public byte count = 0;
   public int extra;
   public Record[] entries;
   public long timestamp;
   public byte version;

   public Profile(String title) {
      this.name = title;
      this.count = 0;
      this.version = 1;
      // All four records exist in advance, so addEntry and readState only set their text.
      this.entries = new Record[4];

      for(int i = 0; i < 4; ++i) {
         this.entries[i] = new Record();
      }

   }

   public Profile() {
      this.entries = new Record[4];

      for(int i = 0; i < 4; ++i) {
         this.entries[i] = new Record();
      }

   }

   /**
    * A fifth and any later entry are dropped silently.
    */
   public final void addEntry(String entry) {
      if (this.count < 4) {
         this.entries[this.count].text = entry;
         ++this.count;
      }

   }

   /**
    * Entry texts stay in place but are no longer counted or written.
    */
   public final void clearEntries() {
      this.count = 0;
   }

   public final void writeState(DataOutputStream out) {
      try {
         out.writeByte((int)this.version);
         out.writeUTF(this.name);
         out.writeLong(this.timestamp);
         out.writeByte((int)this.count);

         for(int i = 0; i < this.count; ++i) {
            out.writeUTF(this.entries[i].text);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void readState(DataInputStream in) {
      try {
         this.version = in.readByte();
         // A stored version of 2 reads as empty: nothing after that byte is consumed and count
         // becomes 0.
         if (this.version == 2) {
            this.count = 0;
            return;
         }

         this.name = in.readUTF();
         this.timestamp = in.readLong();
         byte stored = in.readByte();
         // The count starts again from 0 and rises only for each entry actually read.
         this.count = 0;

         for(int i = 0; i < stored; ++i) {
            if (this.entries[i] != null) {
               this.entries[i].text = in.readUTF();
               ++this.count;
            }
         }
      } catch (Exception e) {
         return;
      }

   }
}
