package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Five-row table. The string "---" marks an empty row.
 */
public final class HighScores extends Persistable {
    //hold the scores for 5 players.
    public String[] names = new String[5];
    public short[] levels = new short[5];
    public int[]   scores = new int[5];
    public int insertIndex;
    public String lastName;
    public short lastLevel;
    public String title;
    public HighScores() {
	for (int i = 0; i < 5; i++) names[i] = new String("---");
	title = Strings.get(97);
    }
    public final boolean qualifies(int score) {
	return (score > levels[4]);
    }
    public final int insert(String name, short score, int recordId) {
	insertIndex = 4;
	// go through and find what row to put in the entry
	// (levels in the top 5 can be the same. Newer ones go to the top)
	for (int i = 0; i < levels.length; i++) {
	    // Picks the first row whose level is less than or equal to the new level, so a new entry
	    // goes above existing equal levels. Example: levels {9,7,7,3,0} with a new 7 gives row 1.
	    // If no row matches, row 4 is overwritten.
	    if (levels[i] <= score) {
		insertIndex = i;
		break;
	    }
	}
	// This is read before the shift, so it returns the record ID of the fifth row being pushed out,
	// or 0 while any row is still "---".
	int evictedId = scores[4];// record ID of the previous 5th row, or 0 if a slot is still empty
	for (int i = 0; i < 5; i++) {
	    if (names[i].equalsIgnoreCase("---")) {
		evictedId = 0;
		break;
	    }
	}
	int i = levels.length - 1;
	while (i > insertIndex) {// Push scores to the bottom
	    names[i] = names[i - 1];
	    levels[i] = levels[i - 1];
	    scores[i] = scores[i - 1];
	    i--;
	}
	names[insertIndex] = name;// Insert the new entry
	levels[insertIndex] = score;
	scores[insertIndex] = recordId;
	return evictedId;
    }
    public final int getScore(int index) {
	return scores[index];
    }
    public final void writeState(DataOutputStream output) {
	try {
	    // The write order (name, level, score for each row, then title) must match readState
	    // exactly.
	    for (int i = 0; i < 5; i++) { 
		output.writeUTF(names[i]);
		output.writeShort(levels[i]);
		output.writeInt(scores[i]);
	    }
	    output.writeUTF(title);
			} catch (IOException ex) {
			}
	}
    public final void readState(DataInputStream input) {
	try {
			for (int i = 0; i < 5; i++) {
		            names[i] = input.readUTF();
		            levels[i] = input.readShort();
		            scores[i] = input.readInt();
			}
			title = input.readUTF();
	    
			} catch (IOException ex) {
		}
	}
    public final void readExtra(DataInputStream input) {
	try {
	    lastName = input.readUTF();
	    lastLevel = input.readShort();
	} catch (IOException ex) {
	}
    }
    public final void clear() {
	for (int i = 0; i < 5; i++) {
	    names[i] = new String("---");
	    levels[i] = 0;
	    scores[i] = 0;
	}
    }
}
