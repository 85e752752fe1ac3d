package com.velrerix.mguess;

import static com.velrerix.mguess.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/** The settings screen: changes, saving on leaving, and the settings after a restart. */
public class SettingsTest extends Phone {

    /** Each test starts at the main menu with the default settings. */
    @Before
    public void defaults() throws Exception {
        stop();
        boot();
        try {
            RecordStore.deleteRecordStore("Settings");
        } catch (RecordStoreNotFoundException e) {
            // first run
        }
        start();
        awaitState(10000, 11);
    }

    @Test
    public void changesAreAppliedSavedOnLeavingAndKeptAfterRestart() throws Exception {
        openSettings();
        // Once the start's theme has ended, music off and on again plays it afresh.
        while (theme() != null) {
            sleep(100);
        }
        press(FIRE, 2);
        assertEquals(Player.STARTED, theme().getState());
        // Volume Medium -> High reaches the playing theme at once.
        press(DOWN, 2);
        press(FIRE);
        assertEquals(100, ((VolumeControl) theme().getControl("VolumeControl")).getLevel());
        // Difficulty Rookie -> Normal.
        press(DOWN);
        press(FIRE);
        // Music off stops the theme.
        press(UP, 3);
        press(FIRE);
        assertNotEquals(Player.STARTED, theme().getState());
        // File search tab: no subfolders, no MP3.
        press(RIGHT);
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        press(SOFT_RIGHT);
        awaitState(3000, 11);
        assertEquals("MainMenuScreen", screenName());
        assertNull(statics("QuizEngine", "themePlayer"));

        restart();
        awaitState(10000, 11);
        assertNull(statics("QuizEngine", "themePlayer"));
        Object settings = call(type("Settings"), "getInstance");
        assertArrayEquals(new String[] { ".MID", ".AAC" }, (String[]) call(settings, "getFileTypes"));
        assertEquals(Boolean.FALSE, call(settings, "isRecursive"));
        assertEquals(Byte.valueOf((byte) 1), call(settings, "getDifficulty"));
        // The screen shows the values as left: reading them back gives the same settings.
        Object data = call(openSettings(), "getSettings");
        assertEquals(Boolean.FALSE, get(data, "musicOn"));
        assertEquals(Byte.valueOf((byte) 2), get(data, "volume"));
        assertEquals(Byte.valueOf((byte) 1), get(data, "difficulty"));
        assertEquals(Boolean.FALSE, get(data, "shuffle"));
        assertArrayEquals(new boolean[] { true, false, true }, (boolean[]) get(data, "checks"));
    }

    @Test
    public void aFailedSaveStillLeavesToTheMainMenu() throws Exception {
        openSettings();
        RecordStore.deleteRecordStore("Settings");
        press(FIRE);
        press(SOFT_RIGHT);
        awaitState(3000, 11);
        assertEquals("MainMenuScreen", screenName());
        restart();
        awaitState(10000, 11);
        assertEquals(Boolean.TRUE, call(call(type("Settings"), "getInstance"), "isMusicOn"));
    }

    @Test
    public void withNoFileTypeTheSongSearchSaysSo() throws Exception {
        openSettings();
        press(RIGHT);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
            press(FIRE);
        }
        press(SOFT_RIGHT);
        awaitState(3000, 11);
        press(UP, 2);
        singlePlayer();
        press(DOWN);
        press(FIRE);
        awaitState(5000, 109);
        assertEquals(text(88), screenText());
    }

    private static Object openSettings() {
        press(DOWN, 2);
        press(FIRE);
        return awaitScreen("SettingsScreen", 2000);
    }

    private static Player theme() {
        return (Player) statics("QuizEngine", "themePlayer");
    }
}
