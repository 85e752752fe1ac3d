/*
 * Holds quiz progress fields and copies them to and from Data streams in two byte layouts.
 * writeState and readState carry the core fields. writeExtra and readExtra add a list of entry
 * scores and correctness bytes plus tag and version, in a different order, so data reads back only
 * through the reader that matches its writer. Any exception is printed and swallowed, which leaves
 * in place the fields read until then.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PlayerState extends Persistable {
	public int quizState;
	public byte mode;
	public byte flags;

	public int offset;
	public int length;
	public int[] slots = new int[5];
	public byte version;
	public byte tag;
	public byte entryCount;
	public short[] entryScores;
	public byte[] entryCorrect;

	public short level;

	public PlayerState() {
		// Every slot starts at 99 until a read replaces it.
		for (int i = 0; i < slots.length; ++i) {
			slots[i] = 99;
		}
	}

	public void writeState(DataOutputStream os) {
		try {
			os.writeInt(quizState);
			os.writeByte(mode);
			os.writeShort(level);
			os.writeByte(flags);
			os.writeInt(length);
			os.writeInt(offset);
			// Exactly five slots are written, 20 bytes, whatever the array length; both readers
			// fill the same five.
			for (int i = 0; i < 5; ++i) {
				os.writeInt(slots[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void readState(DataInputStream is) {
		try {
			quizState = is.readInt();
			mode = is.readByte();
			level = is.readShort();
			flags = is.readByte();
			length = is.readInt();
			offset = is.readInt();
			for (int i = 0; i < 5; ++i) {
				slots[i] = is.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeExtra(DataOutputStream os) {
		try {
			// entryScores and entryCorrect need at least entryCount elements. A negative count read
			// back fails at allocation and is swallowed like any other error.
			os.writeByte(entryCount);
			for (int i = 0; i < entryCount; ++i) {
				os.writeShort(entryScores[i]);
				os.writeByte(entryCorrect[i]);
			}
			// Unlike writeState, level and flags come after the slots here, followed by tag and
			// version.
			os.writeInt(quizState);
			os.writeByte(mode);
			os.writeInt(length);
			os.writeInt(offset);
			for (int i = 0; i < 5; ++i) {
				os.writeInt(slots[i]);
			}
			os.writeShort(level);
			os.writeByte(flags);
			os.writeByte(tag);
			os.writeByte(version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void readExtra(DataInputStream is) {
		try {
			entryCount = is.readByte();
			// Each entry takes 3 bytes; with entryCount 4 the list spans 1 + 4 × 3 = 13 bytes
			// before quizState.
			entryScores = new short[entryCount];
			entryCorrect = new byte[entryCount];
			for (int i = 0; i < entryCount; ++i) {
				entryScores[i] = is.readShort();
				entryCorrect[i] = is.readByte();
			}
			quizState = is.readInt();
			mode = is.readByte();
			length = is.readInt();
			offset = is.readInt();
			for (int i = 0; i < 5; ++i) {
				slots[i] = is.readInt();
			}
			level = is.readShort();
			flags = is.readByte();
			tag = is.readByte();
			version = is.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
