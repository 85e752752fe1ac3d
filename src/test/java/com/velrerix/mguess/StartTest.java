/*
 * Checks one run of the MIDlet from start to exit: the splash screen comes first, then the
 * four-row main menu. After that, pause and resume leave the main menu on show, and the right soft
 * key ends the MIDlet. It also checks that the CancelCheck thread has ended.
 */
package com.velrerix.mguess;

import static com.velrerix.mguess.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start, pause and exit of the MIDlet. */
public class StartTest extends Phone {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Test
    public void splashThenMainMenuThenPauseKeepsItThenExitEndsTheMidlet() throws Exception {
        assertEquals("SplashScreen", screenName());
        awaitState(10000, 11);
        assertEquals("MainMenuScreen", screenName());
        assertArrayEquals(new String[] { text(84), text(55), text(123), text(58) }, menu().toArray());
        pause();
        sleep(300);
        resume();
        sleep(300);
        assertEquals("MainMenuScreen", screenName());
        press(SOFT_RIGHT);
        awaitState(5000, -99);
        // The extra half second gives the MIDlet time to finish after state -99 is reached, before
        // destroyed and the thread are checked.
        sleep(500);
        assertTrue(destroyed);
        assertFalse(((Thread) statics("CancelCheck", "instance")).isAlive());
    }
}
