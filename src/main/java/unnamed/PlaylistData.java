package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Record 1 of the saved-playlist store. teamSize is the team size of the saved team playlist;
 * rookieSaved, normalSaved and expertSaved mark a saved playlist for difficulty 0, 1 and 2.
 */
public final class PlaylistData extends Persistable {
    public byte teamSize;
    public boolean rookieSaved;
    public boolean normalSaved;
    public boolean expertSaved;

    /**
     * Order must match readState: teamSize, rookieSaved, normalSaved, expertSaved.
     */
    public final void writeState(DataOutputStream out) {
        try {
            out.writeByte(this.teamSize);
            out.writeBoolean(this.rookieSaved);
            out.writeBoolean(this.normalSaved);
            out.writeBoolean(this.expertSaved);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void readState(DataInputStream in) {
        try {
            this.teamSize = in.readByte();
            this.rookieSaved = in.readBoolean();
            this.normalSaved = in.readBoolean();
            this.expertSaved = in.readBoolean();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
