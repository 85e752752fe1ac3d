package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The team of a saved team game: teamRecordId is the team's record ID in the Team store, timestamp the
 * team's saved time and count its number of members.
 */
public final class TeamHeader extends Persistable {
    public int teamRecordId;
    public long timestamp;
    public byte count;

    /**
     * Order must match readState: teamRecordId, timestamp, count.
     */
    public final void writeState(DataOutputStream out) {
        try {
            out.writeInt(this.teamRecordId);
            out.writeLong(this.timestamp);
            out.writeByte(this.count);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void readState(DataInputStream in) {
        try {
            this.teamRecordId = in.readInt();
            this.timestamp = in.readLong();
            this.count = in.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
