/*
 * Holds a playlist record in two stored forms. writeState and readState carry a short form
 * (quizCorrect, offset, title, moves, volume) and derive totalLength from it. writeExtra and
 * readExtra carry the name, the totals and one group of fields per entry. readExtra does not read
 * quizCorrect or totalWeight; it adds the entry values onto them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlaylistRecord extends Persistable {
   public short totalLength;
   public byte quizCorrect;
   public byte totalWeight;
   public byte flags;
   public short offset;
   public String title = new String();
   public int moves;
   public short volume;
   public String name;
   public byte entryCount;
   public String[] entryNames;
   public short[] entryDurations;
   public byte[] entryRatings;
   public byte[] entryLevels;
   public short[] entryOffsets;
   public short[][] entryParams;

   /**
    * An IOException stops writing silently and leaves a partial record in the stream.
    */
   public final void writeState(DataOutputStream stream) {
      try {
         stream.writeByte(this.quizCorrect);
         stream.writeShort(this.offset);
         stream.writeUTF(this.title);
         stream.writeInt(this.moves);
         stream.writeShort(this.volume);
      } catch (IOException e) {
      }
   }

   public final void readState(DataInputStream stream) {
      try {
         this.quizCorrect = stream.readByte();
         this.offset = stream.readShort();
         this.title = stream.readUTF();
         this.moves = stream.readInt();
         this.volume = stream.readShort();
      } catch (IOException e) {
      }

      // Derived from what was read: offset 30 and volume 12 give 42. The sum is cast to short and
      // wraps past 32767.
      this.totalLength = (short)(this.offset + this.volume);
   }

   /**
    * entryCount must not exceed the length of any entry array, and each entryParams row needs
    * three values; these are written as single bytes, so only their low 8 bits survive.
    */
   public final void writeExtra(DataOutputStream stream) {
      try {
         stream.writeUTF(this.name);
         stream.writeShort(this.totalLength);
         stream.writeShort(this.offset);
         stream.writeShort(this.volume);
         stream.writeByte(this.entryCount);

         for(int i = 0; i < this.entryCount; ++i) {
            stream.writeUTF(this.entryNames[i]);
            stream.writeShort(this.entryDurations[i]);
            stream.writeByte(this.entryRatings[i]);
            stream.writeByte(this.entryLevels[i]);
            stream.writeShort(this.entryOffsets[i]);

            for(int j = 0; j < 3; ++j) {
               stream.writeByte(this.entryParams[i][j]);
            }
         }
      } catch (IOException e) {
      }

   }

   public final void readExtra(DataInputStream stream) {
      try {
         this.name = stream.readUTF();
         this.totalLength = stream.readShort();
         this.offset = stream.readShort();
         this.volume = stream.readShort();
         // The count is a signed byte, so there are at most 127 entries; a negative count makes
         // the array allocation throw, which the IOException handler does not catch.
         this.entryCount = stream.readByte();
         this.entryNames = new String[this.entryCount];
         this.entryDurations = new short[this.entryCount];
         this.entryRatings = new byte[this.entryCount];
         this.entryLevels = new byte[this.entryCount];
         this.entryOffsets = new short[this.entryCount];
         this.entryParams = new short[this.entryCount][3];

         for(int i = 0; i < this.entryCount; ++i) {
            this.entryNames[i] = stream.readUTF();
            this.entryDurations[i] = stream.readShort();
            this.entryRatings[i] = stream.readByte();
            this.entryLevels[i] = stream.readByte();
            this.entryOffsets[i] = stream.readShort();
            // Ratings are added onto the current quizCorrect, not onto 0: with 3 already held,
            // ratings 2 and 4 leave 9.
            this.quizCorrect += this.entryRatings[i];

            for(int j = 0; j < 3; ++j) {
               this.entryParams[i][j] = (short)stream.readByte();
               this.totalWeight = (byte)(this.totalWeight + this.entryParams[i][j]);
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }
}
