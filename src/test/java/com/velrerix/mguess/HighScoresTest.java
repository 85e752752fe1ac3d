/*
 * Drives end-of-game flows and the high-score tables through the running MIDlet. endGame fakes a
 * finished match by filling in the controller, the match game and the quiz result through
 * reflection; the tests then press keys through the name box, info dialog, results and tables. The
 * methods run in name order on one MIDlet and its record stores, so entries made by one test
 * remain for the next. The UI tests end at the main menu (state 11), where the next test begins.
 * The last two tests call HighScores and RecordStoreManager directly.
 */
package com.velrerix.mguess;

import static com.velrerix.mguess.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Results and high scores. A game is ended through MatchGame.finishGame, the step that
 * ends every match game, on a MatchGame whose time, misses (and team) are prepared, with the
 * engine in its in-game state 404; everything after that runs as the user drives it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoresTest extends Phone {

    @BeforeClass
    public static void startPhone() throws Exception {
        // Waits up to 15 s for state 11, the main menu that the UI tests start from.
        start();
        awaitState(15000, 11);
    }

    /**
     * Ends a game at the given difficulty: the quiz scored quizScore, the match game took
     * seconds with misses. team (a Profile) makes it a multiplayer game.
     */
    private static void endGame(int difficulty, int quizScore, int seconds, int misses, Object team) throws Exception {
        Object mc = call(type("MediaController"), "getInstance");
        call(mc, "createState");
        set(get(mc, "state"), "slot", (byte) difficulty);
        // The request is pending, with the team as currentRecord, only in a multiplayer game; for
        // single player both fields are still written, as false and null.
        Object request = get(mc, "request");
        set(request, "pending", team != null);
        set(request, "currentRecord", team);
        // Time and misses go straight into the game's fields; deck holds the team, or null in
        // single player.
        Object game = type("MatchGame").getConstructor(type("MediaController")).newInstance(mc);
        call(game, "setDifficulty", difficulty);
        set(game, "elapsedSeconds", seconds);
        set(game, "misses", misses);
        set(game, "deck", team);
        set(mc, "session", game);
        // The quiz score travels as the offset of a PlaylistRecord placed in the controller's
        // packet.
        Object quiz = type("PlaylistRecord").newInstance();
        set(quiz, "offset", (short) quizScore);
        set(mc, "packet", quiz);
        call(type("QuizEngine"), "setState", (short) 404);
        call(game, "finishGame");
        // Lets the game's thread act on the ended game before the caller starts waiting for
        // screens.
        sleep(300);
    }

    /**
     * Builds a Profile named name with one Record per player, each given points in its width
     * field.
     */
    private static Object team(String name, String[] players, int points) throws Exception {
        Object team = type("Profile").getConstructor(String.class).newInstance(name);
        // Made with the Record type, because reflection cannot store a plain Object[] in a field
        // typed Record[].
        Object[] entries = (Object[]) java.lang.reflect.Array.newInstance(type("Record"), players.length);
        for (int i = 0; i < players.length; i++) {
            entries[i] = call(type("Record"), "of", players[i]);
            set(entries[i], "width", (short) points);
        }
        set(team, "entries", entries);
        set(team, "count", (byte) players.length);
        return team;
    }

    /**
     * The labels of page tab of a TransferTask, which has one page per difficulty.
     */
    private static List<String> table(Object transferTask, int tab) {
        return Arrays.asList(labels(get(((Object[]) get(transferTask, "pages"))[tab], "list")));
    }

    private static Object openSinglePlayerTables() {
        // From the main menu, the next row down opens the high-score menu (state 439), whose first
        // row opens the single-player tables.
        press(DOWN);
        press(FIRE);
        awaitState(5000, 439);
        press(FIRE);
        return awaitScreen("TransferTask", 5000);
    }

    /** Enters the name in the high-score TextBox and goes on to the table. */
    private static Object enterName(String expectedDefault, int score, String name) {
        // The box title is string 57 with the score filled in, and its text is the default name.
        TextBox box = (TextBox) current();
        assertEquals(format(57, String.valueOf(score)), box.getTitle());
        assertEquals(expectedDefault, box.getString());
        enter(name);
        return awaitScreen("InfoDialog", 5000);
    }

    @Test
    public void a_qualifyingScoreGoesInAtItsRankUnderTheNameAndStays() throws Exception {
        endGame(0, 100, 440, 0, null); // 100 + (500 - 440) = 160
        Object info = enterName(text(97), 160, "Ann");
        // Heading text(117), then five rows: the new one is marked '*' (mode 2), and empty ones
        // read '--- : 0'.
        assertEquals(Arrays.asList(text(117), "*Ann : 160", "--- : 0", "--- : 0", "--- : 0", "--- : 0"), rows(info, true));
        press(FIRE);
        Object results = awaitScreen("ResultsForm", 3000);
        assertTrue(rows(results, true).toString(), rows(results, true).contains(text(85) + " : Ann"));
        press(FIRE);
        awaitState(5000, 11);

        // An empty name is kept as entered; the last name is the next default.
        endGame(0, 100, 445, 1, null); // 100 + 55 - 2 = 153
        info = enterName("Ann", 153, "");
        // An empty name shows only the score, '*153', below Ann's 160.
        assertEquals(Arrays.asList(text(117), "Ann : 160", "*153", "--- : 0", "--- : 0", "--- : 0"), rows(info, true));
        press(FIRE);
        awaitScreen("ResultsForm", 3000);
        press(FIRE);
        awaitState(5000, 11);

        // Reloads the game's classes on the same stores, so the table below is read from storage,
        // where the empty name reads ' : 153'.
        restart();
        awaitState(15000, 11);
        Object tables = openSinglePlayerTables();
        assertEquals(Arrays.asList("Ann : 160", " : 153", "--- : 0", "--- : 0", "--- : 0"), table(tables, 0));
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        awaitState(5000, 11);
    }

    @Test
    public void b_scoreThatDoesNotQualifyShowsTheResultsAndLeavesTheTable() throws Exception {
        Object app = call(type("AppController"), "getInstance");
        call(app, "scanLists");
        // Both snapshots are taken after scanLists, so they compare alike.
        String before = Arrays.toString((String[]) get(get(app, "rookieScores"), "names"));
        // 0 cannot qualify: fifth place is at least 0, and, as test d shows, equalling it is not
        // enough.
        endGame(0, 0, 500, 3, null); // nothing left: 0
        Object results = awaitScreen("ResultsForm", 3000);
        // No name box is shown; the results come at once, with row text(51) highlighted.
        assertTrue(current() != null && !(current() instanceof TextBox));
        assertTrue(rows(results, true).toString(), rows(results, true).contains("*" + text(51)));
        press(FIRE);
        awaitState(5000, 11);
        call(app, "scanLists");
        assertEquals(before, Arrays.toString((String[]) get(get(app, "rookieScores"), "names")));
    }

    @Test
    public void c_highScoresFromTheMainMenuByDifficultyAndTeamSize() throws Exception {
        endGame(2, 50, 200, 0, null); // 50 + (300 - 200) * 4 = 450
        enterName(text(97), 450, "Eve");
        press(FIRE);
        awaitScreen("ResultsForm", 3000);
        press(FIRE);
        awaitState(5000, 11);
        endGame(1, 30, 0, 0, team("Tigers", new String[] { "Al", "Bo", "Cy" }, 40)); // 30 + 120
        // 150 is the quiz's 30 plus three players at 40 each; the team name is offered as the
        // default.
        Object info = enterName("Tigers", 150, "Tigers");
        // The heading names the team size, format(140, "3"), before the new row.
        assertEquals(Arrays.asList(format(140, "3"), "*Tigers : 150"), rows(info, true).subList(0, 2));
        press(FIRE);
        awaitScreen("ResultsForm", 3000);
        press(FIRE);
        awaitState(5000, 11);

        // Single player: one table per difficulty; an entry opens its details; Back returns.
        Object tables = openSinglePlayerTables();
        assertFalse(table(tables, 0).contains("Eve : 450"));
        // Each RIGHT moves one table along, here from tab 0 to tab 2.
        press(RIGHT, 2);
        assertEquals(2, get(tables, "currentIndex"));
        assertEquals("Eve : 450", table(tables, 2).get(0));
        press(FIRE);
        Object details = awaitScreen("ResultsForm", 5000);
        assertTrue(rows(details, true).toString(), rows(details, true).containsAll(Arrays.asList(text(85) + " : Eve", text(118) + " : 450")));
        press(SOFT_RIGHT);
        awaitScreen("TransferTask", 3000);
        press(SOFT_RIGHT);
        awaitState(5000, 439);

        // Multiplayer: the tables of the chosen team size.
        press(DOWN);
        press(FIRE);
        press(DOWN);
        assertEquals(format(140, "3"), call(get(screen(), "selector"), "getSelectedLabel"));
        press(FIRE);
        tables = awaitScreen("TransferTask", 5000);
        press(RIGHT);
        assertEquals("Tigers : 150", table(tables, 1).get(0));
        press(FIRE);
        details = awaitScreen("ResultsForm", 5000);
        // The details list the team row and each player with their points.
        assertTrue(rows(details, true).toString(), rows(details, true).containsAll(Arrays.asList("Tigers : 150", "Al (0/3) : 40")));
        press(SOFT_RIGHT);
        awaitScreen("TransferTask", 3000);
        press(SOFT_RIGHT);
        awaitScreen("HighScoresMenuScreen", 3000);
        // UP leaves the 3-player size; the difficulty-1 table of the size now chosen is empty.
        press(UP);
        press(FIRE);
        tables = awaitScreen("TransferTask", 5000);
        press(RIGHT);
        assertEquals("--- : 0", table(tables, 1).get(0));
        // An empty row has nothing to show (no record id left from the 3-player tables): the load
        // fails and OK returns to the table.
        press(FIRE);
        Object alert = awaitScreen("AlertPanel", 5000);
        assertEquals(text(94), get(alert, "text"));
        press(FIRE);
        awaitScreen("TransferTask", 3000);
        press(SOFT_RIGHT);
        awaitScreen("HighScoresMenuScreen", 3000);
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        awaitState(5000, 11);
    }

    @Test
    public void d_tableRanksTiesNewestFirstAndReturnsTheRecordItPushesOut() throws Exception {
        // Against a new table of empty rows, even 0 does not qualify.
        Object t = type("HighScores").newInstance();
        assertEquals(false, call(t, "qualifies", 0));
        String[] names = { "A", "B", "C", "D", "E" };
        int[] levels = { 7, 9, 3, 7, 1 };
        for (int i = 0; i < 5; i++) {
            assertEquals(0, call(t, "insert", names[i], (short) levels[i], 11 + i)); // a row was still empty
        }
        // By score the order is 9, 7, 7, 3, 1: D was inserted after A with the same 7 and ranks
        // above it, so ties put the newest first.
        assertEquals(Arrays.asList("B", "D", "A", "C", "E"), Arrays.asList((String[]) get(t, "names")));
        assertEquals(false, call(t, "qualifies", 1)); // equal to the fifth place
        assertEquals(true, call(t, "qualifies", 2));
        // The 15 returned is E's record id; F takes row 3.
        assertEquals(15, call(t, "insert", "F", (short) 3, 16)); // above the equal C; E is pushed out
        assertEquals(Arrays.asList("B", "D", "A", "F", "C"), Arrays.asList((String[]) get(t, "names")));
        // Ids move with their rows: B 12, D 14, A 11, F 16, C 13.
        assertEquals("[12, 14, 11, 16, 13]", Arrays.toString((int[]) get(t, "recordIds")));
        assertEquals(3, get(t, "insertIndex"));
    }

    /** A multiplayer result goes into the store of its team size, in the table of its difficulty. */
    @Test
    public void e_multiplayerResultGoesToTheTableOfItsTeamSizeTiesNewestFirst() throws Exception {
        Object rsm = call(type("RecordStoreManager"), "getInstance");
        // An empty table is saved first only when hasMultiplayerHighScores reports none.
        if (!((Boolean) call(rsm, "hasMultiplayerHighScores")).booleanValue()) {
            call(rsm, "saveHighScoreTable", type("HighScores").newInstance(), null, null, true);
        }
        String[] teams = { "Owls", "Bats", "Cats" };
        int[] totals = { 80, 80, 90 };
        for (int i = 0; i < 3; i++) {
            // Each record is a team of four: entryCount 4, four names, and zero-filled per-member
            // arrays of length 4.
            Object rec = type("PlaylistRecord").newInstance();
            set(rec, "name", teams[i]);
            set(rec, "totalLength", (short) totals[i]);
            set(rec, "entryCount", (byte) 4);
            set(rec, "entryNames", new String[] { "p", "q", "r", "s" });
            set(rec, "entryDurations", new short[4]);
            set(rec, "entryRatings", new byte[4]);
            set(rec, "entryLevels", new byte[4]);
            set(rec, "entryOffsets", new short[4]);
            set(rec, "entryParams", new short[4][3]);
            // Each team goes in at difficulty 2, and insertHighScore returns 1.
            assertEquals((byte) 1, call(rsm, "insertHighScore", (byte) 2, rec));
        }
        // For team sizes 2 to 4, loads all three difficulty tables; the teams may appear only in
        // the size-4, difficulty-2 table.
        for (int size = 2; size <= 4; size++) {
            Object[] t = { type("HighScores").newInstance(), type("HighScores").newInstance(), type("HighScores").newInstance() };
            assertEquals((byte) 1, call(rsm, "loadHighScoreTable", t[0], t[1], t[2], true, size));
            List<String> expert = Arrays.asList((String[]) get(t[2], "names"));
            if (size == 4) {
                // Cats' 90 leads; Bats and Owls tie at 80, and the newer Bats comes first.
                assertEquals(Arrays.asList("Cats", "Bats", "Owls", "---", "---"), expert);
                assertEquals("[90, 80, 80, 0, 0]", Arrays.toString((short[]) get(t[2], "scores")));
            } else {
                assertFalse(expert.toString(), expert.contains("Owls"));
            }
            assertFalse(Arrays.asList((String[]) get(t[0], "names")).contains("Owls"));
        }
    }
}
