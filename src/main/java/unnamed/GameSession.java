package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Only four fields are stored. lockState and pendingLockState are not written here (the record store
 * keeps them in its header record) and start at 1 in every new instance.
 */
public final class GameSession extends Persistable {
    public byte lockState = 1;
    public byte pendingLockState = 1;
    public byte phase;
    public byte pendingPhase;
    public byte slot;
    public byte pendingSlot;

    /**
     * Order must match readState: phase, slot, pendingPhase, pendingSlot.
     */
    public final void writeState(DataOutputStream out) {
        try {
            out.writeByte(this.phase);
            out.writeByte(this.slot);
            out.writeByte(this.pendingPhase);
            out.writeByte(this.pendingSlot);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void readState(DataInputStream dataInputStream) {
        try {
            this.phase = dataInputStream.readByte();
            this.slot = dataInputStream.readByte();
            this.pendingPhase = dataInputStream.readByte();
            this.pendingSlot = dataInputStream.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }
}
