/*
 * Walks the help list opened from the main menu: each of its five topics is opened in turn, its
 * page is checked against the string table, and Back is taken to the same list and finally to the
 * main menu.
 */
package com.velrerix.mguess;

import static com.velrerix.mguess.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The help pages reached from the main menu. */
public class HelpTest extends Phone {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        awaitState(10000, 11);
    }

    @Test
    public void eachTopicOpensItsPageAndBackLeadsToTheListThenTheMainMenu() throws Exception {
        press(DOWN, 3);
        press(FIRE);
        awaitScreen("OptionsScreen", 2000);
        // Kept so that assertSame can prove Back returns to this same list object.
        Object help = screen();
        assertArrayEquals(new String[] { text(105), text(113), text(68), text(119), text(79) }, menu().toArray());
        // Parallel to the rows: row i opens a page titled text(titles[i]) that shows
        // text(texts[i]).
        int[] titles = { 106, 114, 69, 120, 80 };
        int[] texts = { 2, 3, 0, 4, 1 };
        for (int i = 0; i < 5; i++) {
            press(FIRE);
            Object page = awaitScreen("TextScroller", 2000);
            assertEquals(text(titles[i]), get(page, "title"));
            StringBuffer shown = new StringBuffer();
            for (Object line : (Vector) get(page, "lines")) {
                shown.append(line);
            }
            // The page shows the topic's text with its numbers filled in.
            String want = text(texts[i]).replaceAll("\\s", "");
            String got = shown.toString().replaceAll("\\s", "");
            // Whitespace is stripped because the page splits the text into lines; only the part
            // before the first '{' must match, and no '{' may remain.
            assertTrue(got, got.startsWith(want.substring(0, want.indexOf('{') < 0 ? want.length() : want.indexOf('{'))));
            assertTrue(got, got.indexOf('{') < 0);
            press(SOFT_RIGHT);
            assertSame(help, awaitScreen("OptionsScreen", 2000));
            press(DOWN);
        }
        press(SOFT_RIGHT);
        awaitScreen("MainMenuScreen", 2000);
        awaitState(2000, 11);
    }
}
