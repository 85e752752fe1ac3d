/*
 * Drives the MIDlet through song selection and checks the playlist that the FileManager instance
 * keeps in its scanResult field. The tests run in name order and pass state forward:
 * songSourceMenu starts the MIDlet for the first test and restarts it for each later one; the My
 * music test marks C:/Music and saves its playlist in saved; the Previous list test compares
 * against saved and deletes the first saved file; the cancel test counts on the five songs that
 * remain; the last test renames both marked folders away and back. Reflection helpers read the
 * playlist, the settings and the browser rows.
 */
package com.velrerix.mguess;

import static com.velrerix.mguess.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Song selection: the playlist from All folders, My music and the Previous list; cancel and the
 * failure messages. The tests run in name order on the same record stores and files.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SongSelectionTest extends Phone {

    /**
     * Set by the first songSourceMenu call, so only that call uses start() and every later test
     * restarts the MIDlet that is already running.
     */
    private static boolean started;
    /** The playlist that b_myMusicSearchesOnlyTheMarkedFolders leaves saved. */
    private static String[] saved;

    /** (Re)starts the MIDlet and goes New game, Single player, to the song-source menu. */
    private static void songSourceMenu() throws Exception {
        if (started) {
            restart();
        } else {
            start();
            started = true;
        }
        awaitState(10000, 11);
        singlePlayer();
        assertEquals("SongSourceScreen", screenName());
    }

    /**
     * Reads the scanResult field of the FileManager instance on each call, so every check sees the
     * latest scan rather than a copy held by the test.
     */
    private static Object playlist() {
        return get(statics("FileManager", "instance"), "scanResult");
    }

    private static int count() {
        return ((Integer) get(playlist(), "count")).intValue();
    }

    private static Object settings() {
        return call(call(type("Settings"), "getInstance"), "getSettings");
    }

    /**
     * The rows of the itemList on the current screen, which is the file browser when this is
     * called.
     */
    private static String[] browserLabels() {
        return labels(get(screen(), "itemList"));
    }

    @Test
    public void a_allFoldersFillsThePlaylistAndTheGameStarts() throws Exception {
        songSourceMenu();
        press(DOWN);
        press(FIRE);
        awaitState(15000, 146);
        assertEquals(text(104), screenText());
        // The All folders search fills the playlist to six songs, the number the cancel test calls
        // wanted.
        assertEquals(6, count());
        press(FIRE);
        awaitState(10000, 403, 404);
        awaitScreen("QuizScreen", 5000);
    }

    @Test
    public void b_myMusicSearchesOnlyTheMarkedFolders() throws Exception {
        // mkdir returns false if the folder already exists, so a C:/Empty left by an earlier run
        // fails the test here.
        assertTrue(new File(fileSystem(), "C:/Empty").mkdir());
        songSourceMenu();
        press(SOFT_LEFT);
        awaitScreen("FileBrowserScreen", 5000);
        assertArrayEquals(new String[] { "C:/", "E:/" }, browserLabels());
        press(RIGHT);
        // A folder without songs cannot be marked.
        int empty = Arrays.asList(browserLabels()).indexOf("Empty/");
        // The index comes from the row labels, so reaching Empty/ does not depend on the order in
        // which the folders are listed.
        press(DOWN, empty);
        press(FIRE);
        assertEquals(text(47), screenText());
        press(FIRE);
        awaitScreen("FileBrowserScreen", 3000);
        // Steps to a row next to Empty/: down when it is the first row, up otherwise, so the
        // cursor never wraps.
        press(empty == 0 ? DOWN : UP);
        press(RIGHT);
        assertEquals("Rock/", browserLabels()[0]);
        assertEquals(5, browserLabels().length);
        press(LEFT);
        // FIRE on the C: folder marks it; the cursor then returns to the roots and moves into
        // E:/Music, whose first row is Jazz/.
        press(FIRE);
        press(LEFT);
        press(DOWN);
        press(RIGHT);
        press(RIGHT);
        assertEquals("Jazz/", browserLabels()[0]);
        press(FIRE);
        // Two presses on the same row leave the marked set as it was, so listSelected holds
        // C:/Music alone.
        press(FIRE);
        Object controller = get(screen(), "controller");
        assertArrayEquals(new String[] { "file:///C:/Music/" }, (String[]) call(controller, "listSelected"));
        press(SOFT_LEFT);
        press(DOWN);
        press(FIRE);
        // The details of E:/Music: six songs, counted with the Jazz subfolder.
        List<Object> values = new ArrayList<Object>();
        // Only the values are collected, and contains() is used, so the order of the detail rows
        // does not matter.
        for (Object w : scrollingLabels(awaitScreen("ShapedListPanel", 3000))) {
            values.add(get(w, "value"));
        }
        assertTrue(values.toString(), values.contains("/E:/Music/") && values.contains("6"));
        press(SOFT_RIGHT);
        awaitScreen("FileBrowserScreen", 3000);
        press(DOWN);
        press(FIRE);
        // The browser's controller holds a Player for the highlighted song while it plays; the
        // next FIRE stops it and the field is cleared.
        assertEquals(Player.STARTED, ((Player) get(controller, "player")).getState());
        press(FIRE);
        assertNull(get(controller, "player"));
        press(LEFT);
        press(LEFT);
        press(LEFT);
        awaitScreen("SongSourceScreen", 5000);
        set(settings(), "shuffle", Boolean.FALSE);
        press(FIRE);
        awaitState(15000, 109);
        assertEquals(text(76).replace("{0}", "2"), screenText());
        press(FIRE);
        awaitScreen("FileBrowserScreen", 5000);
        assertArrayEquals(new String[] { "C:/Music/" }, browserLabels());
        press(SOFT_RIGHT);
        press(LEFT);
        awaitScreen("SongSourceScreen", 5000);
        set(settings(), "shuffle", Boolean.TRUE);
        press(FIRE);
        awaitState(15000, 146);
        saved = (String[]) call(playlist(), "getPaths");
        for (String p : saved) {
            assertTrue(p, p.startsWith("file:///C:/Music/"));
        }
    }

    @Test
    public void c_previousListIsRebuiltOrSaysWhyNot() throws Exception {
        songSourceMenu();
        set(settings(), "difficulty", Byte.valueOf((byte) 1));
        press(DOWN, 2);
        press(FIRE);
        awaitState(5000, 126);
        assertEquals(text(61), screenText());
        press(FIRE);
        awaitState(5000, 102);
        set(settings(), "difficulty", Byte.valueOf((byte) 0));
        press(FIRE);
        awaitState(10000, 403, 404);
        assertArrayEquals(saved, (String[]) call(playlist(), "getPaths"));
        assertTrue(new File(fileSystem(), saved[0].substring(8)).delete());
        songSourceMenu();
        press(DOWN, 2);
        press(FIRE);
        awaitState(5000, 126);
        assertEquals(text(62).replace("{0}", "1"), screenText());
    }

    @Test
    public void d_cancelKeepsOrDropsTheSongsFoundAndNoFileTypeSaysSo() throws Exception {
        songSourceMenu();
        // The checks array is cleared in place on the live settings, so this session has no file
        // type for the search.
        boolean[] checks = (boolean[]) get(settings(), "checks");
        Arrays.fill(checks, false);
        press(DOWN);
        press(FIRE);
        awaitState(5000, 109);
        assertEquals(text(88), screenText());
        // Six songs wanted, five left in C:/Music (marked by the My music test, one deleted by the
        // Previous list test): the search walks for 20 s, so a cancel comes while it runs.
        songSourceMenu();
        // keep 0 answers the cancel prompt with FIRE and expects 0 songs left; keep 1 uses the
        // left soft key and expects 0 + 1 * 5 = 5.
        for (int keep = 0; keep < 2; keep++) {
            press(FIRE);
            awaitState(5000, 114);
            // Waits until all five reachable songs are found, so the cancel lands while the walk
            // still looks for a sixth.
            while (count() < 5) {
                sleep(20);
            }
            press(SOFT_RIGHT);
            assertEquals(text(20), screenText());
            press(keep == 0 ? FIRE : SOFT_LEFT);
            awaitState(5000, 102);
            awaitScreen("SongSourceScreen", 5000);
            assertEquals(keep * 5, count());
        }
        // Searching on finds no new song: after the walk, the full scan of the folders says so.
        press(FIRE);
        // The 40 s wait covers the 20 s walk and the full scan that follows; the five kept songs
        // stay in the playlist.
        awaitState(40000, 109);
        assertEquals(text(147), screenText());
        assertEquals(5, count());
    }

    @Test
    public void e_myMusicWithEveryMarkedFolderGoneFindsNoSongs() throws Exception {
        songSourceMenu();
        press(SOFT_LEFT);
        awaitScreen("FileBrowserScreen", 5000);
        // Back from the marked C:/Music/ to the roots, then E:/Music/ is marked too.
        assertArrayEquals(new String[] { "C:/Music/" }, browserLabels());
        press(SOFT_RIGHT);
        press(DOWN);
        press(RIGHT);
        assertArrayEquals(new String[] { "Music/" }, browserLabels());
        press(FIRE);
        press(LEFT);
        press(LEFT);
        awaitScreen("SongSourceScreen", 5000);
        // Both marked folders are renamed away for the search; the finally block renames them
        // back, so later runs find the songs even when an assertion fails.
        File[] marked = { new File(fileSystem(), "C:/Music"), new File(fileSystem(), "E:/Music") };
        File[] away = { new File(fileSystem(), "C:/Away"), new File(fileSystem(), "E:/Away") };
        try {
            for (int i = 0; i < 2; i++) {
                assertTrue(marked[i].renameTo(away[i]));
            }
            set(settings(), "shuffle", Boolean.TRUE);
            press(FIRE);
            awaitState(15000, 109);
            assertEquals(text(89), screenText());
        } finally {
            for (int i = 0; i < 2; i++) {
                away[i].renameTo(marked[i]);
            }
        }
    }
}
