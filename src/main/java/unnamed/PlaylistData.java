package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Record 1 of the saved-playlist store. selectedType is the team size of the saved team playlist;
 * flagA, flagB and flagC mark a saved playlist for difficulty 0, 1 and 2.
 */
public final class PlaylistData extends Persistable {
    public byte selectedType;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;

    /**
     * Order must match readState: selectedType, flagA, flagB, flagC.
     */
    public final void writeState(DataOutputStream out) {
        try {
            out.writeByte(this.selectedType);
            out.writeBoolean(this.flagA);
            out.writeBoolean(this.flagB);
            out.writeBoolean(this.flagC);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void readState(DataInputStream in) {
        try {
            this.selectedType = in.readByte();
            this.flagA = in.readBoolean();
            this.flagB = in.readBoolean();
            this.flagC = in.readBoolean();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
