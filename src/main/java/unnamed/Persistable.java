/*
 * Base for objects saved and loaded through data streams; the extra hooks do nothing unless
 * overridden.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class Persistable {
    public abstract void writeState(DataOutputStream dataOutputStream);

    public abstract void readState(DataInputStream dataInputStream);

    public void writeExtra(DataOutputStream dataOutputStream) {
    }

    public void readExtra(DataInputStream dataInputStream) {
    }
}
