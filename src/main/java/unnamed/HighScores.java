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
    public short[] scores = new short[5];
    public int[]   recordIds = new int[5];
    public int insertIndex;
    public String lastName;
    public short lastScore;
    public String title;
    public HighScores() {
	for (int i = 0; i < 5; i++) names[i] = new String("---");
	title = Strings.get(97);
    }
    public final boolean qualifies(int score) {
	return (score > scores[4]);
    }
    public final int insert(String name, short score, int recordId) {
	insertIndex = 4;
	// go through and find what row to put in the entry
	// (scores in the top 5 can be the same. Newer ones go to the top)
	for (int i = 0; i < scores.length; i++) {
	    // Picks the first row whose score is less than or equal to the new score, so a new entry
	    // goes above existing equal scores. Example: scores {9,7,7,3,0} with a new 7 gives row 1.
	    // If no row matches, row 4 is overwritten.
	    if (scores[i] <= score) {
		insertIndex = i;
		break;
	    }
	}
	// This is read before the shift, so it returns the record ID of the fifth row being pushed out,
	// or 0 while any row is still "---".
	int evictedId = recordIds[4];// record ID of the previous 5th row, or 0 if a slot is still empty
	for (int i = 0; i < 5; i++) {
	    if (names[i].equalsIgnoreCase("---")) {
		evictedId = 0;
		break;
	    }
	}
	int i = scores.length - 1;
	while (i > insertIndex) {// Push scores to the bottom
	    names[i] = names[i - 1];
	    scores[i] = scores[i - 1];
	    recordIds[i] = recordIds[i - 1];
	    i--;
	}
	names[insertIndex] = name;// Insert the new entry
	scores[insertIndex] = score;
	recordIds[insertIndex] = recordId;
	return evictedId;
    }
    public final int getRecordId(int index) {
	return recordIds[index];
    }
    public final void writeState(DataOutputStream output) {
	try {
	    // The write order (name, level, score for each row, then title) must match readState
	    // exactly.
	    for (int i = 0; i < 5; i++) { 
		output.writeUTF(names[i]);
		output.writeShort(scores[i]);
		output.writeInt(recordIds[i]);
	    }
	    output.writeUTF(title);
			} catch (IOException ex) {
			}
	}
    public final void readState(DataInputStream input) {
	try {
			for (int i = 0; i < 5; i++) {
		            names[i] = input.readUTF();
		            scores[i] = input.readShort();
		            recordIds[i] = input.readInt();
			}
			title = input.readUTF();
	    
			} catch (IOException ex) {
		}
	}
    public final void readExtra(DataInputStream input) {
	try {
	    lastName = input.readUTF();
	    lastScore = input.readShort();
	} catch (IOException ex) {
	}
    }
    public final void clear() {
	for (int i = 0; i < 5; i++) {
	    names[i] = new String("---");
	    scores[i] = 0;
	    recordIds[i] = 0;
	}
    }
}
