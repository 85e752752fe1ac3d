/*
 * Copies one record of fields to and from Data streams in two byte layouts. writeState and
 * readState carry the core fields and three equal-length byte blocks. writeExtra and readExtra
 * carry those fields plus a point list and four small byte fields, in a different order, so data
 * written by one writer reads back only through its own reader. Both readers swallow IOException,
 * so a stream that ends early leaves in place the fields read until then.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ExtendedState extends Persistable {
	public byte kind;
	public int code;
	public int anchor;
	public int stamp;
	public int position;
	public int blockLength;
	public byte[] firstBlock;
	public byte[] secondBlock;
	public byte[] thirdBlock;
	public int rangeStart;
	public int rangeEnd;
	public int total;
	public byte pointCount;
	public int[] pointXs;
	public int[] pointWeights;
	public int[][] pointCoords;

	public byte extraA;
	public byte extraB;
	public int extraC;
	public int extraD;
	public byte currentPlayer;

	public void writeState(DataOutputStream os) {
		try {
			os.writeByte(kind);
			os.writeInt(code);
			os.writeInt(anchor);
			os.writeInt(stamp);
			os.writeInt(position);
			os.writeInt(blockLength);
			// Each of the three blocks must hold at least blockLength bytes; only that prefix is
			// written, and the readers allocate arrays of exactly that size.
			os.write(firstBlock, 0, blockLength);
			os.write(secondBlock, 0, blockLength);
			os.writeInt(rangeStart);
			os.writeInt(rangeEnd);
			os.writeInt(total);
			// thirdBlock follows the three range ints rather than the other blocks, and readState
			// reads it back at the same point.
			os.write(thirdBlock, 0, blockLength);
			os.flush();
		} catch (IOException e) {
		}
	}

	public void readState(DataInputStream is) {
		try {
			kind = is.readByte();
			code = is.readInt();
			anchor = is.readInt();
			stamp = is.readInt();
			position = is.readInt();
			blockLength = is.readInt();
			firstBlock = new byte[blockLength];
			is.readFully(firstBlock, 0, blockLength);
			secondBlock = new byte[blockLength];
			thirdBlock = new byte[blockLength];
			is.readFully(secondBlock, 0, blockLength);
			rangeStart = is.readInt();
			rangeEnd = is.readInt();
			total = is.readInt();
			is.readFully(thirdBlock, 0, blockLength);
		} catch (IOException e) {
		}
	}

	public void writeExtra(DataOutputStream os) {
		try {
			os.writeInt(stamp);
			os.writeByte(pointCount);
			// Each point takes 20 bytes: x, weight, then three coordinates. With pointCount 2 the
			// list spans 1 + 2 × 20 = 41 bytes after the stamp.
			for (int i = 0; i < pointCount; ++i) {
				os.writeInt(pointXs[i]);
				os.writeInt(pointWeights[i]);
				for (int axis = 0; axis < 3; ++axis) {
					os.writeInt(pointCoords[i][axis]);
				}
			}
			os.writeInt(position);
			os.writeInt(blockLength);
			os.write(firstBlock, 0, blockLength);
			os.write(secondBlock, 0, blockLength);
			os.writeInt(rangeStart);
			os.writeInt(rangeEnd);
			os.writeByte(extraA);
			os.write(thirdBlock, 0, blockLength);
			// write and writeByte keep only the low 8 bits, and readExtra reads these back with
			// readByte, so extraC and extraD come back sign-extended: 200 returns as -56.
			os.write(extraD);
			os.write(currentPlayer);
			os.write(extraB);
			os.writeByte(extraC);
			os.writeInt(code);
			os.writeByte(kind);
			os.flush();
		} catch (IOException e) {
		}
	}

	public void readExtra(DataInputStream is) {
		try {
			stamp = is.readInt();
			pointCount = is.readByte();
			pointXs = new int[pointCount];
			pointWeights = new int[pointCount];
			pointCoords = new int[pointCount][3];
			for (int i = 0; i < pointCount; ++i) {
				pointXs[i] = is.readInt();
				pointWeights[i] = is.readInt();
				for (int axis = 0; axis < 3; ++axis) {
					pointCoords[i][axis] = is.readInt();
				}
			}
			position = is.readInt();
			blockLength = is.readInt();
			firstBlock = new byte[blockLength];
			is.readFully(firstBlock, 0, blockLength);
			secondBlock = new byte[blockLength];
			thirdBlock = new byte[blockLength];
			is.readFully(secondBlock, 0, blockLength);
			rangeStart = is.readInt();
			rangeEnd = is.readInt();
			extraA = is.readByte();
			is.readFully(thirdBlock, 0, blockLength);
			extraD = is.readByte();
			currentPlayer = is.readByte();
			extraB = is.readByte();
			extraC = is.readByte();
			code = is.readInt();
			kind = is.readByte();
		} catch (IOException e) {
		}
	}
}
