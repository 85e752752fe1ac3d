package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Only four fields are stored. sfxEnabled and musicEnabled are not written and start at 1 in every
 * new instance.
 */
public final class SettingsRecord extends Persistable {
    public byte sfxEnabled = 1;
    public byte musicEnabled = 1;
    public byte brightness;
    public byte language;
    public byte fontSize;
    public byte theme;

    /**
     * Order must match readState: brightness, fontSize, language, theme.
     */
    public final void writeState(DataOutputStream out) {
        try {
            out.writeByte(this.brightness);
            out.writeByte(this.fontSize);
            out.writeByte(this.language);
            out.writeByte(this.theme);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void readState(DataInputStream dataInputStream) {
        try {
            this.brightness = dataInputStream.readByte();
            this.fontSize = dataInputStream.readByte();
            this.language = dataInputStream.readByte();
            this.theme = dataInputStream.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }
}
