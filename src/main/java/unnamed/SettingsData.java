package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The user's settings. A new instance holds the defaults that a first run stores. The three checks
 * are the file types MIDI, MP3 and AAC, in the order CheckTab shows them.
 */
public final class SettingsData extends Persistable {
    public boolean musicOn = true;
    public boolean effectsOn = true;
    public boolean shuffle = true;
    public byte volume = 1;
    public byte difficulty;
    public boolean[] checks = { true, true, true };

    /**
     * Order must match readState: musicOn, effectsOn, volume, difficulty, shuffle, then the three checks.
     */
    public final void writeState(DataOutputStream out) {
        try {
            out.writeBoolean(this.musicOn);
            out.writeBoolean(this.effectsOn);
            out.writeByte(this.volume);
            out.writeByte(this.difficulty);
            out.writeBoolean(this.shuffle);
            for (int i = 0; i < 3; i++) {
                out.writeBoolean(this.checks[i]);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void readState(DataInputStream in) {
        try {
            this.musicOn = in.readBoolean();
            this.effectsOn = in.readBoolean();
            this.volume = in.readByte();
            this.difficulty = in.readByte();
            this.shuffle = in.readBoolean();
            this.checks = new boolean[3];
            for (int i = 0; i < 3; i++) {
                this.checks[i] = in.readBoolean();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
