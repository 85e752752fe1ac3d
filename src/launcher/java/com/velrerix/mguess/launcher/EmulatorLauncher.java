package com.velrerix.mguess.launcher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.microemu.app.Main;
import org.microemu.cldc.file.FileSystem;
import org.microemu.cldc.file.NavigableFileConnections;
import org.microemu.cldc.file.WatchedFileSystemRegistry;

/**
 * Starts the game in MicroEmulator's window: a 240x320 screen, the app descriptor MGuess.jad and
 * the JSR-75 file system on stubs/filesystem, whose folders C: and E: (the memory card) are the
 * roots. The tests start the MIDlet through the same settings.
 */
public final class EmulatorLauncher {

    public static final String MIDLET = "com.velrerix.mguess.MGuessMIDlet";

    private EmulatorLauncher() {
    }

    /**
     * Puts the JSR-75 file system on the given folder; its sub-folders are the roots, and a root
     * folder moved away or back is reported to the file system listeners as the root removed or added.
     */
    public static void registerFileSystem(File root) {
        Map parameters = new HashMap();
        parameters.put(FileSystem.fsRootConfigProperty, root.getAbsolutePath());
        new FileSystem().registerImplementation(parameters);
        NavigableFileConnections.install();
        WatchedFileSystemRegistry.install();
    }

    /** The emulator's arguments: screen size, record stores ("file" or "memory") and descriptor. */
    public static String[] arguments(String recordStores, File descriptor) {
        return new String[] { "--resizableDevice", "240", "320", "--rms", recordStores,
                "--appclassloader", "system", "--propertiesjad", descriptor.getAbsolutePath(), MIDLET };
    }

    public static void main(String[] args) {
        registerFileSystem(new File("stubs/filesystem"));
        Main.main(arguments("file", new File("MGuess.jad")));
    }
}
