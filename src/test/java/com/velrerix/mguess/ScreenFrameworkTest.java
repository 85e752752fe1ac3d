package com.velrerix.mguess;

import static com.velrerix.mguess.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The screen framework on the running game: ItemList keys, the soft-key Menu popup, and an
 * AlertPanel drawn over the dimmed screen beneath.
 */
public class ScreenFrameworkTest {

    @Before
    public void startPhone() throws Exception {
        start();
        awaitState(10000, 11);
    }

    @After
    public void stopPhone() throws Exception {
        stop();
    }

    /** The soft-key labels the shared bar draws now: left, centre, right. */
    private static String[] softKeys() {
        Object bar = statics("TitledScreen", "widgetManager");
        return new String[] { (String) get(bar, "leftText"), (String) get(bar, "titleText"), (String) get(bar, "rightText") };
    }

    /** New game, Single player: the song-source list, whose Previous row can't be chosen yet. */
    private static Object songSources() {
        press(FIRE);
        awaitState(5000, 453);
        press(FIRE);
        awaitState(5000, 102);
        return awaitScreen("SongSourceScreen", 3000);
    }

    @Test
    public void itemListWrapsBothWaysAndSkipsRowsThatCannotBeSelected() {
        Object list = get(songSources(), "menuList");
        assertArrayEquals(new String[] { text(82), text(9), text(111) }, labels(list));
        assertEquals(0, selected(list));
        assertArrayEquals(new String[] { text(93), text(122), text(10) }, softKeys());
        press(DOWN);
        assertEquals(1, selected(list));
        // The screen's ItemListener drops the Open option on the other rows.
        assertArrayEquals(new String[] { "", text(122), text(10) }, softKeys());
        press(DOWN);
        assertEquals("Previous list is skipped and the list wraps to the top", 0, selected(list));
        assertEquals(text(93), softKeys()[0]);
        press(UP);
        assertEquals("up from the top wraps past Previous list", 1, selected(list));
        press(UP);
        assertEquals(0, selected(list));
    }

    /** Multiplayer, team name form, then the players, where Select adds the first player. */
    private static Object players() {
        multiplayer();
        awaitState(5000, 463);
        press(FIRE);
        awaitState(5000, 468);
        press(FIRE);
        awaitState(5000, 468);
        return awaitScreen("GameOptions", 3000);
    }

    @Test
    public void leftKeyOpensThePopupAndTheChosenOptionReachesTheListener() {
        players();
        // Enter name and Buddies are both on the left key, so it reads Menu.
        assertArrayEquals(new String[] { text(72), text(122), text(10) }, softKeys());
        int[] closed = render();

        press(SOFT_LEFT);
        Object bar = statics("TitledScreen", "widgetManager");
        assertEquals(Boolean.TRUE, get(bar, "menuOpen"));
        assertArrayEquals(new String[] { "", text(122), text(17) }, softKeys());
        assertTrue("the popup and its highlight are drawn", count(render(), 0x9C06B0) > 100);
        // Cancel closes the popup without a command.
        press(SOFT_RIGHT);
        assertEquals(Boolean.FALSE, get(bar, "menuOpen"));
        assertEquals(468, state());
        assertArrayEquals(new String[] { text(72), text(122), text(10) }, softKeys());
        assertEquals(0, count(render(), 0x9C06B0));
        assertEquals(0, differing(closed, render()));

        // The popup opens on its top row (Buddies); down moves to Enter name, which opens the
        // player name box.
        press(SOFT_LEFT);
        press(DOWN);
        press(FIRE);
        awaitState(5000, 474);
        assertTrue(current() instanceof TextBox);
        assertEquals(Boolean.FALSE, get(bar, "menuOpen"));
    }

    @Test
    public void alertPanelIsDrawnOverTheDimmedScreenAndClosesBackToIt() {
        Object team = players();
        int[] plain = render();
        // Back on the players asks whether to start the team again.
        press(SOFT_RIGHT);
        awaitState(5000, 489);
        Object alert = awaitScreen("AlertPanel", 3000);
        int[] over = render();
        // The alert box ends 30 px above the bottom; above it the screen beneath shows at half
        // brightness. The soft-key bar (bottom 25 px) is not dimmed and holds the alert's keys.
        int boxTop = 290 - ((Integer) get(alert, "boxHeight")).intValue();
        int bright = 0;
        for (int i = 0; i < boxTop * 240; i++) {
            int before = plain[i];
            if ((before & 0xFF) > 0x60) {
                bright++;
            }
            for (int shift = 0; shift <= 16; shift += 8) {
                int b = before >> shift & 0xFF;
                int a = over[i] >> shift & 0xFF;
                assertTrue("pixel " + i % 240 + "," + i / 240 + " " + Integer.toHexString(before) + " -> "
                        + Integer.toHexString(over[i]), Math.abs(a - b / 2) <= 2);
            }
        }
        assertTrue("the screen beneath has light pixels to dim", bright > 500);
        int[] box = Arrays.copyOfRange(over, boxTop * 240, 290 * 240);
        assertTrue("the alert box has its grey background", count(box, 0x363636) > box.length / 4);
        assertArrayEquals(new String[] { "", text(155), text(86) }, softKeys());

        // No keeps the team: the players come back.
        press(SOFT_RIGHT);
        awaitState(5000, 468);
        assertSame(team, screen());
        assertArrayEquals(new String[] { text(72), text(122), text(10) }, softKeys());
        assertEquals(0, differing(plain, render()));
    }

    private static int count(int[] pixels, int rgb) {
        int n = 0;
        for (int p : pixels) {
            if (p == rgb) {
                n++;
            }
        }
        return n;
    }

    private static int differing(int[] a, int[] b) {
        int n = 0;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                n++;
            }
        }
        return n;
    }
}
