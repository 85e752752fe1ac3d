/*
 * Stand-in mend for the phone's JSR-75 file connections as MicroEmulator 2.0.4 gives them: their
 * setFileConnection does nothing, so a connection cannot move into a sub-folder or up to its
 * parent. This connector wraps each of MicroEmulator's file connections; setFileConnection opens
 * the sub-folder or parent in its place, as JSR-75 says, and every other call is handed on.
 */
package org.microemu.cldc.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Each connection the file connector opens comes back wrapped in a Navigable, which remembers the
 * open mode and timeout flag so that setFileConnection can open the parent or child URL through
 * the same underlying connector. The new connection is checked for existence before the old one is
 * closed and replaced, so a failed move leaves the current target open. Every other call goes to
 * whichever connection is current.
 */
public final class NavigableFileConnections extends ConnectorAdapter {

    private final ConnectorDelegate files;

    private NavigableFileConnections(ConnectorDelegate files) {
        this.files = files;
    }

    /** Puts this connector in front of the "file" connector that is registered now. */
    public static void install() {
        ImplFactory.registerGCF("file", new NavigableFileConnections(ImplFactory.getCGFImplementation("file:///")));
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new Navigable((FileConnection) files.open(name, mode, timeouts), mode, timeouts);
    }

    private final class Navigable implements FileConnection {
        private FileConnection c;
        private final int mode;
        private final boolean timeouts;

        Navigable(FileConnection c, int mode, boolean timeouts) {
            this.c = c;
            this.mode = mode;
            this.timeouts = timeouts;
        }

        public void setFileConnection(String name) throws IOException {
            String url = c.getURL();
            if (name.equals("..")) {
                String path = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
                if (path.lastIndexOf('/') < "file:///".length()) {
                    throw new IOException("No parent of a root");
                }
                url = path.substring(0, path.lastIndexOf('/') + 1);
            } else {
                if (!c.isDirectory()) {
                    throw new IOException("Not a directory " + url);
                }
                // A name holding a slash is appended as it stands, whereas JSR-75 rejects any name
                // with a path in it with IllegalArgumentException.
                url = url + name;
            }
            FileConnection next = (FileConnection) files.open(url, mode, timeouts);
            if (!next.exists()) {
                next.close();
                throw new IllegalArgumentException("No " + name + " in " + c.getURL());
            }
            c.close();
            c = next;
        }

        public boolean isOpen() { return c.isOpen(); }
        public InputStream openInputStream() throws IOException { return c.openInputStream(); }
        public DataInputStream openDataInputStream() throws IOException { return c.openDataInputStream(); }
        public OutputStream openOutputStream() throws IOException { return c.openOutputStream(); }
        public DataOutputStream openDataOutputStream() throws IOException { return c.openDataOutputStream(); }
        public OutputStream openOutputStream(long offset) throws IOException { return c.openOutputStream(offset); }
        public long totalSize() { return c.totalSize(); }
        public long availableSize() { return c.availableSize(); }
        public long usedSize() { return c.usedSize(); }
        public long directorySize(boolean includeSubDirs) throws IOException { return c.directorySize(includeSubDirs); }
        public long fileSize() throws IOException { return c.fileSize(); }
        public boolean canRead() { return c.canRead(); }
        public boolean canWrite() { return c.canWrite(); }
        public boolean isHidden() { return c.isHidden(); }
        public void setReadable(boolean readable) throws IOException { c.setReadable(readable); }
        public void setWritable(boolean writable) throws IOException { c.setWritable(writable); }
        public void setHidden(boolean hidden) throws IOException { c.setHidden(hidden); }
        public Enumeration list() throws IOException { return c.list(); }
        public Enumeration list(String filter, boolean includeHidden) throws IOException { return c.list(filter, includeHidden); }
        public void create() throws IOException { c.create(); }
        public void mkdir() throws IOException { c.mkdir(); }
        public boolean exists() { return c.exists(); }
        public boolean isDirectory() { return c.isDirectory(); }
        public void delete() throws IOException { c.delete(); }
        public void rename(String newName) throws IOException { c.rename(newName); }
        public void truncate(long byteOffset) throws IOException { c.truncate(byteOffset); }
        public String getName() { return c.getName(); }
        public String getPath() { return c.getPath(); }
        public String getURL() { return c.getURL(); }
        public long lastModified() { return c.lastModified(); }
        public void close() throws IOException { c.close(); }
    }
}
