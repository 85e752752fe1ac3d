/*
 * Covers the team editor, the buddy names and a team game, with the MIDlet started once for the
 * class. The tests run in name order, and each builds on the teams saved by the one before. The
 * first test saves Reds and Blues. The second deletes Blues and a buddy, and refuses a name that
 * is already used. The third plays Reds through to the end. The last deletes the Team record store
 * so that a save fails. The helpers read rows, alerts and panels by reflection, and choose popup
 * options by counting rows from the top.
 */
package com.velrerix.mguess;

import static com.velrerix.mguess.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Teams: the team editor and buddy names of NameListScreen, GameOptions and
 * GameModeScreen, and a team game. The tests run in name order: each uses the teams the one
 * before it saved.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamsTest extends Phone {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    /** The text of the Alert on show. */
    private static String alertText() {
        return ((Alert) current()).getString();
    }

    /** The text of the AlertPanel that MainCanvas shows. */
    private static String panelText() {
        assertEquals("AlertPanel", screenName());
        return screenText();
    }

    /** The rows of the team editor or of the buddy list. */
    private static String[] rows() {
        // GameOptions keeps its rows in the field list; the other screens this is used on keep
        // them in optionsMenu.
        return labels(get(screen(), "GameOptions".equals(screenName()) ? "list" : "optionsMenu"));
    }

    /** Chooses an option of the left soft key's popup: 0 is its bottom row. */
    private static void option(int index, int count) {
        // The popup opens on its top row, so index counts up from the bottom: option(0, 2) presses
        // DOWN once, option(1, 2) not at all.
        press(SOFT_LEFT);
        press(DOWN, count - 1 - index);
        press(FIRE);
    }

    @Test
    public void a_createTeamsAndFindThemAfterARestart() throws Exception {
        multiplayer();
        awaitState(5000, 463);
        assertArrayEquals(new String[] { text(137).replace("{0}", "1") }, rows());
        press(SOFT_LEFT);
        awaitState(5000, 466);
        // An empty name brings up the text(63) alert; dismissing it returns to the name box.
        enter("");
        awaitState(5000, 481);
        assertEquals(text(63), alertText());
        command(Alert.DISMISS_COMMAND.getLabel());
        awaitState(5000, 466);
        enter("Reds");
        awaitState(5000, 468);
        press(FIRE);
        awaitState(5000, 468);
        // A new team starts with two default players.
        assertArrayEquals(new String[] { "Player 1", "Player 2" }, rows());
        option(0, 2);
        awaitState(5000, 474);
        enter("Ann");
        awaitState(5000, 484);
        press(SOFT_RIGHT);
        awaitState(5000, 487);
        assertEquals("Reds with 2 players saved.", panelText());

        restart();
        multiplayer();
        awaitState(5000, 456);
        assertArrayEquals(new String[] { "Reds" }, rows());
        option(0, 2);
        awaitState(5000, 463);
        press(SOFT_LEFT);
        awaitState(5000, 466);
        // "reds" differs from the saved Reds only in case and still gets the text(141) alert; the
        // text(86) command goes back to the name box.
        enter("reds");
        awaitState(5000, 472);
        assertEquals(text(141), alertText());
        command(text(86));
        awaitState(5000, 466);
        enter("Blues");
        awaitState(5000, 468);
        // The buddy list holds Player 1 and Ann from the Reds save; picking the second row puts
        // Ann in Blues.
        option(1, 2);
        awaitState(5000, 492);
        assertArrayEquals(new String[] { "Player 1", "Ann" }, rows());
        press(DOWN);
        press(FIRE);
        awaitState(5000, 468);
        press(FIRE);
        awaitState(5000, 468);
        option(1, 2);
        awaitState(5000, 492);
        press(FIRE);
        awaitState(5000, 468);
        // Each FIRE on the players goes through state 484 and back, adding one player; the saved
        // team ends as Ann, Player 1, Player 3, Player 4.
        press(FIRE);
        awaitState(5000, 484);
        press(FIRE);
        awaitState(5000, 468);
        press(FIRE);
        awaitState(5000, 484);
        press(FIRE);
        awaitState(5000, 468);
        assertArrayEquals(new String[] { "Ann", "Player 1", "Player 3", "Player 4" }, rows());
        press(FIRE);
        awaitState(5000, 487);
        assertEquals("Blues with 4 players saved.", panelText());

        restart();
        multiplayer();
        awaitState(5000, 456);
        assertArrayEquals(new String[] { "Reds", "Blues" }, rows());
    }

    @Test
    public void b_deleteATeamAndABuddyAndRefuseANameTwice() throws Exception {
        restart();
        multiplayer();
        awaitState(5000, 456);
        press(DOWN);
        // DOWN reaches Blues, and the top popup row asks text(30); after FIRE, the text(138) panel
        // gives way to the team list without a key press.
        option(1, 2);
        awaitState(5000, 505);
        assertEquals(text(30), panelText());
        press(FIRE);
        awaitState(5000, 495);
        assertEquals(text(138), panelText());
        awaitState(5000, 456);
        assertArrayEquals(new String[] { "Reds" }, rows());

        option(0, 2);
        awaitState(5000, 463);
        press(FIRE);
        awaitState(5000, 468);
        press(FIRE);
        awaitState(5000, 468);
        option(1, 2);
        awaitState(5000, 492);
        // The buddies now include the Player 3 and Player 4 names added by the Blues save.
        assertArrayEquals(new String[] { "Player 1", "Ann", "Player 3", "Player 4" }, rows());
        press(FIRE);
        awaitState(5000, 468);
        press(FIRE);
        awaitState(5000, 518);
        assertEquals(text(100), panelText());
        press(FIRE);
        awaitState(5000, 468);
        option(0, 2);
        awaitState(5000, 474);
        // The typed name matches a member's name except for case and is refused with text(103);
        // leaving the box with text(10) keeps the team as it was.
        enter("player 1");
        awaitState(5000, 481);
        assertEquals(text(103), alertText());
        command(Alert.DISMISS_COMMAND.getLabel());
        awaitState(5000, 474);
        command(text(10));
        awaitState(5000, 468);
        assertArrayEquals(new String[] { "Player 1", "Player 1" }, rows());

        option(1, 2);
        awaitState(5000, 492);
        // Three DOWNs reach Player 4, the last buddy, and the left soft key asks to delete it.
        press(DOWN, 3);
        press(SOFT_LEFT);
        awaitState(5000, 511);
        assertEquals("Delete Player 4?", panelText());
        press(FIRE);
        awaitState(5000, 502);
        assertEquals("Player 4 deleted.", panelText());
        press(FIRE);
        awaitState(5000, 492);
        assertArrayEquals(new String[] { "Player 1", "Ann", "Player 3" }, rows());

        // Back, then starting the team again drops the names it added to the buddies.
        press(SOFT_RIGHT);
        awaitState(5000, 468);
        // Zed is added only to be dropped: starting the team again removes it from the buddy
        // names, both in the live NameListScreen and after a restart.
        option(0, 2);
        awaitState(5000, 474);
        enter("Zed");
        awaitState(5000, 484);
        press(FIRE);
        awaitState(5000, 468);
        press(SOFT_RIGHT);
        awaitState(5000, 489);
        press(FIRE);
        awaitState(5000, 463);
        Object teams = call(type("NameListScreen"), "peekInstance");
        assertArrayEquals(new String[] { "Player 1", "Ann", "Player 3" }, (String[]) get(teams, "names"));

        restart();
        multiplayer();
        awaitState(5000, 456);
        assertArrayEquals(new String[] { "Reds" }, rows());
        teams = call(type("NameListScreen"), "peekInstance");
        assertArrayEquals(new String[] { "Player 1", "Ann", "Player 3" }, (String[]) get(teams, "names"));
    }

    /** Picks the right answer of the quiz question on show. */
    private static void answer(Object quizScreen) {
        Object choices = get(quizScreen, "choices");
        int right = ((Integer) get(quizScreen, "correctAnsIndex")).intValue();
        // Stops after five moves at most, so a question whose right answer cannot be reached ends
        // the loop instead of hanging the test.
        for (int i = 0; i < 5 && selected(choices) != right; i++) {
            press(DOWN);
        }
        press(53);
    }

    /** Moves the cursor of the match board to a card and turns it. */
    private static void tap(Object board, int cell) {
        cursorTo(board, cell);
        press(53);
    }

    /** Finds a pair on the match board that is not matched yet and turns both cards. */
    private static void matchPair(Object board) {
        // cards returns the two cells of an unmatched pair, or null when none is left, in which
        // case nothing is turned.
        int[] pair = cards(board, true);
        if (pair != null) {
            tap(board, pair[0]);
            tap(board, pair[1]);
        }
    }

    /** The label and value rows of a screen's ScrollingLabel widgets, as "label=value". */
    private static String rowsOf(Object screen) {
        StringBuffer rows = new StringBuffer();
        for (Object w : scrollingLabels(screen)) {
            // A widget without a label adds "null=", which the team game relies on for its first
            // result row.
            rows.append(get(w, "label")).append('=').append(get(w, "value")).append(';');
        }
        return rows.toString();
    }

    @Test
    public void c_playATeamGame() throws Exception {
        restart();
        multiplayer();
        awaitState(5000, 456);
        press(FIRE);
        awaitState(5000, 102);
        press(DOWN);
        press(FIRE);
        // The second source row fills the playlist for the game; up to 40 s is allowed for the
        // search.
        awaitState(40000, 146);
        press(FIRE);
        // Quiz: right answers. Practice: Continue. Match: Player 1 leaves the last pair to Ann.
        StringBuffer turns = new StringBuffer();
        String shown = null;
        // The loop ends when the TextBox for the team name appears; the two-minute limit fails the
        // test with the turns seen so far.
        long end = System.currentTimeMillis() + 120000;
        while (!(current() instanceof TextBox)) {
            assertTrue("the game did not end: " + turns, System.currentTimeMillis() < end);
            String name = screenName();
            Object screen = screen();
            if ("AlertPanel".equals(name)) {
                String text = panelText();
                // shown keeps one panel from being counted on every pass while it stays up; the 7
                // characters cut are "'s turn".
                if (!text.equals(shown) && text.endsWith("'s turn")) {
                    turns.append(text.substring(0, text.length() - 7)).append(',');
                }
                shown = text;
                // A panel whose current widget has an empty title is closed with the left soft
                // key; any other panel is closed with FIRE.
                press("".equals(call(get(screen, "currentWidget"), "getTitleText")) ? SOFT_LEFT : FIRE);
                continue;
            }
            shown = null;
            if ("QuizScreen".equals(name)) {
                // The test answers only when the quiz's state field is 4; in any other state FIRE
                // moves the quiz on.
                if (((Number) get(get(screen, "quiz"), "state")).intValue() == 4) {
                    answer(screen);
                } else {
                    press(FIRE);
                }
            } else if ("MenuScreen".equals(name)) {
                press(SOFT_LEFT);
            } else if ("GameBoard".equals(name) && ((Number) get(get(screen, "game"), "state")).intValue() == 1
                    && (turns.toString().endsWith("Ann,") || ((Integer) get(get(screen, "game"), "remainingPairs")).intValue() > 1)) {
                matchPair(screen);
            } else {
                sleep(200);
            }
        }
        assertEquals("Player 1,Ann,Player 1,Ann,Player 1,Ann,Player 1,Ann,", turns.toString());
        // The name box is filled with the team's name; entering Greens brings up the results,
        // whose first row has no label, the value "2 players", and then Greens.
        assertEquals("Reds", ((TextBox) current()).getString());
        enter("Greens");
        Object table = awaitScreen("InfoDialog", 5000);
        assertTrue(rowsOf(table), rowsOf(table).startsWith("null=2 players;Greens="));
    }

    /** A team save that fails (the replaced team's record is gone) says so instead of "saved". */
    @Test
    public void d_aTeamSaveThatFailsSaysSo() throws Exception {
        restart();
        multiplayer();
        awaitState(5000, 456);
        option(0, 2);
        awaitState(5000, 463);
        press(SOFT_LEFT);
        awaitState(5000, 466);
        enter("Reds");
        awaitState(5000, 472);
        // The text(155) command replaces the saved Reds. Deleting the Team store after that makes
        // the save end on text(94) instead of the saved message.
        command(text(155));
        awaitState(5000, 468);
        press(FIRE);
        awaitState(5000, 468);
        RecordStore.deleteRecordStore("Team");
        option(0, 2);
        awaitState(5000, 474);
        enter("Bo");
        awaitState(5000, 484);
        press(SOFT_RIGHT);
        awaitState(5000, 507);
        assertEquals(text(94), panelText());
    }
}
