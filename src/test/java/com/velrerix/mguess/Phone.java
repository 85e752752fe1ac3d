package com.velrerix.mguess;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Stream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.velrerix.mguess.launcher.EmulatorLauncher;

/**
 * Runs the MIDlet in MicroEmulator in this JVM, headless, on the 240x320 screen and the settings
 * of the start command, and drives it as a user would. Each start loads the game's classes anew
 * (so a restart begins with fresh static state), while the record stores and the file system stay.
 * A test class that extends it has the MIDlet ended after its tests.
 */
public class Phone {

    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static Emulator emulator;
    private static File fileSystem;
    private static ClassLoader loader;
    private static MIDletContext context;
    public static volatile boolean destroyed;

    /** The emulator as the headless host, with an app descriptor of our own. */
    private static final class Emulator extends Common {
        final Properties descriptor = new Properties();

        Emulator(EmulatorContext context) {
            super(context);
        }

        public String getAppProperty(String key) {
            return descriptor.getProperty(key);
        }

        public void notifyDestroyed(MIDletContext midletContext) {
            destroyed = true;
        }

        public void destroyMIDletContext(MIDletContext midletContext) {
            destroyed = true;
        }
    }

    protected Phone() {
    }

    /** Ends the MIDlet once the tests of the class are done. */
    @AfterClass
    public static void stopPhone() throws Exception {
        stop();
    }

    /** Copies stubs/filesystem to a fresh folder, then starts the MIDlet on it. */
    public static void start() throws Exception {
        start(true);
    }

    public static void start(boolean quizEnabled) throws Exception {
        boot();
        emulator.descriptor.clear();
        try (InputStream in = new FileInputStream("MGuess.jad")) {
            emulator.descriptor.load(in);
        }
        if (!quizEnabled) {
            emulator.descriptor.remove("MusicQuiz-Enabled");
        }
        launch();
    }

    /**
     * Sets up the emulator (device, screen, record stores in memory, file system) without starting
     * the MIDlet, so that a test can use the game's classes directly.
     */
    public static void boot() throws Exception {
        if (emulator == null) {
            final EmulatorContext ctx = new EmulatorContext() {
                private final DisplayComponent displayComponent = new NoUiDisplayComponent();
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return displayComponent; }
                public InputMethod getDeviceInputMethod() { return inputMethod; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fontManager; }
                public InputStream getResourceAsStream(String name) {
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }
                public boolean platformRequest(String url) { return false; }
            };
            emulator = new Emulator(ctx);
            fileSystem = Files.createTempDirectory("mguess-fs").toFile();
            copy(new File("stubs/filesystem").toPath(), fileSystem.toPath());
            EmulatorLauncher.registerFileSystem(fileSystem);
            emulator.initParams(new ArrayList(Arrays.asList(EmulatorLauncher.arguments("memory", new File("MGuess.jad")))),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        }
    }

    /** The folder that holds the roots C: and E: of the JSR-75 file system. */
    public static File fileSystem() {
        return fileSystem;
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Loads the game's classes with a loader of their own and starts the MIDlet. */
    private static void launch() throws Exception {
        destroyed = false;
        URL classes = MIDlet.class.getClassLoader() == null ? null
                : Phone.class.getClassLoader().getResource("com/velrerix/mguess/MGuessMIDlet.class");
        String s = classes.toString();
        URL root = new URL(s.substring(0, s.length() - "com/velrerix/mguess/MGuessMIDlet.class".length()));
        loader = new URLClassLoader(new URL[] { root }, Phone.class.getClassLoader()) {
            protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                Class c = findLoadedClass(name);
                if (c == null && !name.startsWith("com.velrerix.mguess.launcher")) {
                    try {
                        c = findClass(name);
                    } catch (ClassNotFoundException e) {
                        c = null;
                    }
                }
                if (c == null) {
                    c = super.loadClass(name, false);
                }
                if (resolve) {
                    resolveClass(c);
                }
                return c;
            }
        };
        context = new MIDletContext();
        MIDletBridge.setThreadMIDletContext(context);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        try {
            loader.loadClass(EmulatorLauncher.MIDLET).newInstance();
            context.getMIDletAccess().startApp();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
    }

    /** Ends the MIDlet as the phone does (destroyApp) and waits for its threads to stop. */
    public static void stop() throws Exception {
        if (context != null) {
            try {
                context.getMIDletAccess().destroyApp(true);
            } catch (Throwable e) {
                // The MIDlet may have ended already.
            }
            sleep(400);
            MIDletBridge.destroyMIDletContext(context);
            context = null;
        }
    }

    /** Ends the MIDlet and starts it again on the same record stores and files. */
    public static void restart() throws Exception {
        stop();
        launch();
    }

    public static void pause() throws Exception {
        context.getMIDletAccess().pauseApp();
    }

    public static void resume() throws Exception {
        context.getMIDletAccess().startApp();
    }

    public static DisplayAccess display() {
        return context.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, then lets the game's 50 ms loop act on it. */
    public static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        sleep(200);
    }

    public static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** The lcdui screen the display shows (the game's canvas, or a TextBox or Alert). */
    public static Displayable current() {
        return Display.getDisplay(context.getMIDlet()).getCurrent();
    }

    /** Fires a command of the current lcdui screen, as its soft key would. */
    public static void command(String label) {
        Displayable d = current();
        java.util.Vector commands = (java.util.Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                display().commandAction(c, d);
                sleep(200);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /**
     * Empties the TextBox on show, types text into it through the emulator's input method (as the
     * PC keyboard does) and confirms it with OK.
     */
    public static void enter(String text) {
        ((TextBox) current()).setString("");
        ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).clipboardPaste(text);
        command(text(91));
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static Class type(String name) {
        try {
            return loader.loadClass(name.indexOf('.') < 0 ? "unnamed." + name : name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A static field of a game class, e.g. statics("QuizEngine", "state"). */
    public static Object statics(String className, String field) {
        return read(type(className), null, field);
    }

    /** A field of an object, searched up its class chain. */
    public static Object get(Object target, String field) {
        return read(target.getClass(), target, field);
    }

    private static Object read(Class c, Object target, String field) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + field);
    }

    public static void set(Object target, String field, Object value) {
        for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                f.set(target instanceof Class ? null : target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + field);
    }

    /** Calls a method by name (the first with that name and argument count). */
    public static Object call(Object target, String method, Object... args) {
        Class start = target instanceof Class ? (Class) target : target.getClass();
        for (Class c = start; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + method);
    }

    public static short state() {
        return ((Short) statics("QuizEngine", "state")).shortValue();
    }

    /** The screen that MainCanvas shows now. */
    public static Object screen() {
        return statics("MainCanvas", "currentScreen");
    }

    public static String screenName() {
        Object s = screen();
        return s == null ? null : s.getClass().getSimpleName();
    }

    /** Waits until the game's state is one of the given ones; fails after the timeout. */
    public static void awaitState(long timeoutMs, int... states) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            short s = state();
            for (int want : states) {
                if (s == want) {
                    sleep(100);
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + s + ", screen " + screenName() + "; expected " + Arrays.toString(states));
            }
            sleep(20);
        }
    }

    /** Waits until MainCanvas shows a screen of the named class. */
    public static Object awaitScreen(String simpleName, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!simpleName.equals(screenName())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screenName() + " (state " + state() + "), expected " + simpleName);
            }
            sleep(20);
        }
        sleep(100);
        return screen();
    }

    /** The labels of an ItemList, in order. */
    public static String[] labels(Object itemList) {
        int n = ((Integer) get(itemList, "itemCount")).intValue();
        String[] labels = new String[n];
        for (int i = 0; i < n; i++) {
            labels[i] = (String) call(itemList, "getLabel", Integer.valueOf(i));
        }
        return labels;
    }

    /** The selected row of an ItemList. */
    public static int selected(Object itemList) {
        return ((Integer) call(itemList, "getSelectedIndex")).intValue();
    }

    /** The labels of the menu list of the screen on show (the main menu, the help topics). */
    public static List<String> menu() {
        return Arrays.asList(labels(get(screen(), "menuList")));
    }

    /** The ScrollingLabel widgets of a screen, in order. */
    public static List<Object> scrollingLabels(Object screen) {
        List<Object> labels = new ArrayList<Object>();
        for (Object w : (Vector) get(screen, "widgets")) {
            if (w.getClass().getSimpleName().equals("ScrollingLabel")) {
                labels.add(w);
            }
        }
        return labels;
    }

    /** The texts of a screen's labels; if marked, a highlighted one starts with '*'. */
    public static List<String> rows(Object screen, boolean marked) {
        List<String> rows = new ArrayList<String>();
        for (Object w : scrollingLabels(screen)) {
            rows.add((marked && ((Byte) get(w, "mode")).byteValue() == 2 ? "*" : "") + get(w, "displayText"));
        }
        return rows;
    }

    /** The text of the screen on show (an AlertPanel's message). */
    public static String screenText() {
        return (String) get(screen(), "text");
    }

    /** New game (the main menu's selected row), then Single player, to the song-source menu. */
    public static void singlePlayer() {
        press(FIRE);
        awaitState(5000, 453);
        press(FIRE);
        awaitState(8000, 102);
    }

    /** Once the main menu is on show: New game (its selected row), then Multiplayer. */
    public static void multiplayer() {
        awaitState(10000, 11);
        press(FIRE);
        awaitState(5000, 453);
        press(DOWN);
        press(FIRE);
    }

    /** Moves the cursor of a match board (GameBoard) to a card with the arrows, which wrap at the edges. */
    public static void cursorTo(Object board, int cell) {
        int columns = ((Integer) get(board, "columns")).intValue();
        for (int i = 0; i < 8 && ((Integer) get(board, "cursor")).intValue() % columns != cell % columns; i++) {
            press(RIGHT);
        }
        for (int i = 0; i < 8 && ((Integer) get(board, "cursor")).intValue() != cell; i++) {
            press(DOWN);
        }
    }

    /** Two cards of one song (pair) or of two songs, among the cards left on a match board; null if none. */
    public static int[] cards(Object board, boolean pair) {
        int[][] slots = (int[][]) get(get(board, "game"), "cardSlots");
        for (int i = 0; i < slots.length; i++) {
            for (int j = i + 1; j < slots.length; j++) {
                if (slots[i][0] != -1 && slots[j][0] != -1 && (slots[i][0] == slots[j][0]) == pair) {
                    return new int[] { i, j };
                }
            }
        }
        return null;
    }

    /** The string table's entry, as the game reads it. */
    public static String text(int id) {
        return (String) call(type("Strings"), "get", Integer.valueOf(id));
    }

    /** The string table's entry with its {0} filled in, as the game formats it. */
    public static String format(int id, String arg) {
        return (String) call(type("Strings"), "get", id, new String[] { arg });
    }

    /** Draws the canvas as the phone would and returns its pixels (0xRRGGBB, 240 per row). */
    public static int[] render() {
        Object canvas = statics("MainCanvas", "instance");
        Image image = Image.createImage(240, 320);
        call(canvas, "paint", image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xFFFFFF;
        }
        return pixels;
    }
}
