/*
 * Stand-in mend for the phone's JSR-75 file system registry as MicroEmulator 2.0.4 gives it: its
 * addFileSystemListener keeps no listener and no root change is ever reported, so the memory card
 * can't be taken out. This delegate keeps the listeners, lists the roots as the file system folder
 * holds them now, and while listeners are registered looks at that folder about once a second:
 * when a root folder goes away or comes back, each listener is told ROOT_REMOVED or ROOT_ADDED
 * with the root's name as listRoots gives it (e.g. "E:/").
 */
package org.microemu.cldc.file;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;

public final class WatchedFileSystemRegistry implements FileSystemRegistryDelegate, Implementation, Runnable {

    private final FileSystemRegistryDelegate roots;
    private final Vector listeners = new Vector();
    private Thread watcher;

    private WatchedFileSystemRegistry(FileSystemRegistryDelegate roots) {
        this.roots = roots;
    }

    /** Puts this registry in front of the one that is registered now. */
    public static void install() {
        ImplFactory.register(FileSystemRegistryDelegate.class, new WatchedFileSystemRegistry(
                (FileSystemRegistryDelegate) ImplFactory.getImplementation(FileSystemRegistry.class, FileSystemRegistryDelegate.class)));
    }

    public Enumeration listRoots() {
        return roots.listRoots();
    }

    public synchronized boolean addFileSystemListener(FileSystemListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
        if (watcher == null) {
            watcher = new Thread(this, "File system roots");
            watcher.setDaemon(true);
            watcher.start();
        }
        return true;
    }

    public synchronized boolean removeFileSystemListener(FileSystemListener listener) {
        return listeners.removeElement(listener);
    }

    /** Compares the roots once a second and tells the listeners what changed; ends when none are left. */
    public void run() {
        Vector before = list();
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            Object[] told;
            synchronized (this) {
                if (listeners.isEmpty()) {
                    watcher = null;
                    return;
                }
                told = new Object[listeners.size()];
                listeners.copyInto(told);
            }
            Vector now = list();
            for (int i = 0; i < told.length; i++) {
                tell((FileSystemListener) told[i], FileSystemListener.ROOT_REMOVED, before, now);
                tell((FileSystemListener) told[i], FileSystemListener.ROOT_ADDED, now, before);
            }
            before = now;
        }
    }

    /** Tells the listener each root that is in from and not in to. */
    private static void tell(FileSystemListener listener, int change, Vector from, Vector to) {
        for (int i = 0; i < from.size(); i++) {
            if (!to.contains(from.elementAt(i))) {
                listener.rootChanged(change, (String) from.elementAt(i));
            }
        }
    }

    private Vector list() {
        Vector list = new Vector();
        for (Enumeration e = roots.listRoots(); e.hasMoreElements();) {
            list.addElement(e.nextElement());
        }
        return list;
    }
}
