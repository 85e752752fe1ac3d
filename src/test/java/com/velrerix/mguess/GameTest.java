package com.velrerix.mguess;

import static com.velrerix.mguess.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.List;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game: quiz, practice and match rounds, leaving and continuing it, and the memory card going. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends Phone {

    /** (Re)starts the MIDlet and begins a single-player game on six songs from All folders. */
    private static void newGame() throws Exception {
        newGame(true);
    }

    private static void newGame(boolean quiz) throws Exception {
        stop();
        start(quiz);
        awaitState(15000, 11);
        assertEquals(Byte.valueOf((byte) 0), call(call(type("Settings"), "getInstance"), "getDifficulty"));
        press(DOWN, menu().indexOf(text(84)));
        singlePlayer();
        press(DOWN);
        press(FIRE);
        awaitState(15000, 146);
        press(FIRE);
        awaitState(10000, 403, 404);
    }

    /** Leaves the game with the right soft key (Quit); the game is saved and the main menu offers Continue. */
    private static void leave() {
        press(SOFT_RIGHT);
        awaitState(8000, 11);
        assertEquals(text(23), menu().get(0));
        assertEquals(2, ((Byte) get(get(game(), "state"), "lockState")).intValue());
    }

    /** Continue on the main menu, then the game mode screen's first choice. */
    private static void continueGame() {
        press(FIRE);
        awaitState(5000, 201);
        press(FIRE);
        awaitState(10000, 403, 404, 54);
    }

    private static Object game() {
        return call(type("MediaController"), "getInstance");
    }

    private static Object quiz() {
        return get(game(), "loader");
    }

    private static Object board() {
        return get(get(game(), "session"), "board");
    }

    private static int intOf(Object o, String field) {
        return ((Number) get(o, field)).intValue();
    }

    private static byte phase() {
        return ((Byte) get(get(game(), "state"), "phase")).byteValue();
    }

    /** Waits for a quiz question (the clip plays, the titles are shown) and returns its screen. */
    private static Object awaitQuestion() {
        long end = System.currentTimeMillis() + 10000;
        while (intOf(quiz(), "state") != 4 || !"QuizScreen".equals(screenName())) {
            assertTrue("no question: " + screenName(), System.currentTimeMillis() < end);
            sleep(50);
        }
        sleep(100);
        return screen();
    }

    /** Picks the right title, or a wrong one still shown, and returns the alert's text. */
    private static String answer(boolean right) {
        Object view = awaitQuestion();
        Object list = get(view, "choices");
        int correct = intOf(view, "correctAnsIndex");
        int target = correct;
        for (int i = 0; !right && target == correct; i++) {
            if (i != correct && !"".equals(call(list, "getLabel", i))) {
                target = i;
            }
        }
        press(DOWN, target - selected(list));
        press(FIRE);
        awaitScreen("AlertPanel", 3000);
        sleep(200);
        return screenText();
    }

    /** Moves the board's cursor to a card with the arrows and selects it. */
    private static void tap(int cell) {
        cursorTo(board(), cell);
        press(SOFT_LEFT);
    }

    /** Waits for the match game's turn (the countdown over, the cursor shown). */
    private static void awaitMatch() {
        long end = System.currentTimeMillis() + 10000;
        while (intOf(get(game(), "session"), "state") != 1 || !"GameBoard".equals(screenName())) {
            assertTrue("no match turn: " + screenName(), System.currentTimeMillis() < end);
            sleep(50);
        }
        sleep(100);
    }

    @Test
    public void a_singlePlayerGameQuizPracticeMatchAndResults() throws Exception {
        newGame();
        assertEquals(1, phase());
        // A right answer at once scores 5 titles x 4; a wrong one and a time-out score nothing.
        assertEquals(text(26), answer(true));
        press(FIRE);
        // The right song's two cards are shown on the board, then the next clip plays.
        Object board = awaitScreen("GameBoard", 3000);
        int[][] slots = (int[][]) get(get(game(), "session"), "cardSlots");
        assertEquals(0, slots[intOf(board, "firstIndex")][0]);
        assertEquals(0, slots[intOf(board, "secondIndex")][0]);
        Object view = awaitQuestion();
        String right = (String) call(get(view, "choices"), "getLabel", intOf(view, "correctAnsIndex"));
        assertEquals(format(154, right), answer(false));
        press(FIRE);
        view = awaitQuestion();
        right = (String) call(get(view, "choices"), "getLabel", intOf(view, "correctAnsIndex"));
        awaitScreen("AlertPanel", 12000);
        assertEquals(format(146, right), screenText());
        press(FIRE);
        for (int i = 0; i < 3; i++) {
            answer(false);
            press(FIRE);
        }
        awaitScreen("QuizScreen", 3000);
        assertEquals(20, intOf(quiz(), "score"));
        assertEquals(1, intOf(quiz(), "correctAnswers"));
        press(FIRE);

        // Practice: preview a song, stop it, go on.
        awaitScreen("MenuScreen", 3000);
        assertEquals(2, phase());
        press(FIRE);
        Object panel = awaitScreen("MusicPlayerPanel", 3000);
        assertEquals(Player.STARTED, ((Player) get(panel, "player")).getState());
        press(FIRE);
        awaitScreen("MenuScreen", 3000);
        press(SOFT_LEFT);

        // Match game: a miss, then every pair.
        awaitMatch();
        assertEquals(3, phase());
        int[] miss = cards(board(), false);
        tap(miss[0]);
        tap(miss[1]);
        assertEquals(6, intOf(get(game(), "session"), "remainingPairs"));
        for (int[] pair = cards(board(), true); pair != null; pair = cards(board(), true)) {
            tap(pair[0]);
            tap(pair[1]);
            awaitScreen("AlertPanel", 2000);
            press(SOFT_LEFT);
        }
        Object match = get(game(), "session");
        int seconds = intOf(match, "elapsedSeconds");
        int score = 6 * 2 + (500 - seconds) - 2;
        enter("Ann");
        awaitScreen("InfoDialog", 5000);
        press(FIRE);
        List<String> rows = rows(awaitScreen("ResultsForm", 3000), false);
        assertTrue(rows.toString(), rows.contains(text(118) + " : 20"));
        assertTrue(rows.toString(), rows.contains(text(118) + " : " + score));
        press(FIRE);
        awaitState(5000, 11);
        assertFalse(menu().contains(text(23)));
    }

    @Test
    public void b_leavingInEachPhaseAndContinuingResumesTheGame() throws Exception {
        newGame();
        // Quiz: a right answer once a title has gone scores 4 x 4; leave at the next question.
        Object view = awaitQuestion();
        while (intOf(view, "remaining") == 5) {
            sleep(50);
        }
        assertEquals(text(26), answer(true));
        press(FIRE);
        view = awaitQuestion();
        String[] titles = labels(get(view, "choices"));
        leave();
        continueGame();
        assertEquals(1, phase());
        assertArrayEquals(titles, labels(get(awaitQuestion(), "choices")));
        assertEquals(16, intOf(quiz(), "score"));
        assertEquals(2, intOf(quiz(), "stage"));
        for (int i = 0; i < 5; i++) {
            answer(false);
            press(FIRE);
        }
        awaitScreen("QuizScreen", 3000);
        press(FIRE);
        // Practice.
        awaitScreen("MenuScreen", 3000);
        leave();
        continueGame();
        awaitScreen("MenuScreen", 5000);
        assertEquals(2, phase());
        assertEquals(16, intOf(get(game(), "packet"), "offset"));
        press(SOFT_LEFT);
        // Match game: one pair found, then leave.
        awaitMatch();
        int[] pair = cards(board(), true);
        tap(pair[0]);
        tap(pair[1]);
        awaitScreen("AlertPanel", 2000);
        press(SOFT_LEFT);
        awaitMatch();
        Object match = get(game(), "session");
        int[][] slots = (int[][]) get(match, "cardSlots");
        sleep(1500);
        leave();
        int seconds = intOf(match, "elapsedSeconds");
        assertTrue(seconds > 0);
        continueGame();
        awaitMatch();
        match = get(game(), "session");
        assertEquals(3, phase());
        assertEquals(5, intOf(match, "remainingPairs"));
        assertEquals(2, intOf(match, "score"));
        assertArrayEquals(slots, (int[][]) get(match, "cardSlots"));
        assertTrue(((Long) get(get(match, "clock"), "currentTime")).intValue() >= seconds);
        assertEquals(16, intOf(get(game(), "packet"), "offset"));
    }

    @Test
    public void c_memoryCardRemovedEndsTheGame() throws Exception {
        // With the phone memory's songs away, the game's six songs are the card's six.
        boot();
        File phone = new File(fileSystem(), "C:");
        File phoneAway = new File(fileSystem().getParentFile(), fileSystem().getName() + "-C");
        File card = new File(fileSystem(), "E:");
        File cardAway = new File(fileSystem().getParentFile(), fileSystem().getName() + "-E");
        assertTrue(phone.renameTo(phoneAway));
        try {
            newGame();
            assertTrue(((Boolean) call(get(game(), "options"), "hasMemoryCardSongs")).booleanValue());
            awaitQuestion();
            assertTrue(card.renameTo(cardAway));
            assertEquals(text(73), get(awaitScreen("AlertPanel", 3000), "text"));
            press(SOFT_LEFT);
            awaitState(8000, 11);
            assertEquals("MainMenuScreen", screenName());
        } finally {
            phoneAway.renameTo(phone);
            cardAway.renameTo(card);
        }
    }

    /** Without the quiz the game starts at practice; a match game whose time runs out ends as game over. */
    @Test
    public void matchGameTimeUpEndsTheGameWithoutTheQuiz() throws Exception {
        newGame(false);
        awaitScreen("MenuScreen", 10000);
        assertEquals(2, phase());
        press(SOFT_LEFT);
        awaitMatch();
        Object match = get(game(), "session");
        int[] miss = cards(board(), false);
        tap(miss[0]);
        tap(miss[1]);
        set(match, "timeBudget", ((Long) get(get(match, "clock"), "currentTime")).intValue() + 2);
        List<String> rows = rows(awaitScreen("ResultsForm", 5000), false);
        assertTrue(rows.toString(), rows.contains(text(51) + " " + text(145)));
        assertFalse(rows.toString(), rows.contains(text(113)));
        assertTrue(rows.toString(), rows.contains(text(118) + " : 0"));
        press(FIRE);
        awaitState(5000, 11);
        assertFalse(menu().contains(text(23)));
    }

    /** A save that fails on leaving is reported once, and its OK returns to the main menu. */
    @Test
    public void saveThatFailsOnLeavingSaysSo() throws Exception {
        newGame();
        awaitQuestion();
        RecordStore.deleteRecordStore("GameSession");
        press(SOFT_RIGHT);
        awaitState(5000, 408);
        assertEquals(text(45), screenText());
        press(FIRE);
        awaitState(5000, 11);
    }

    /** A save whose lock byte was left at 1 (cut off mid-way) is refused on Continue, and cleared. */
    @Test
    public void saveLockRefusesABrokenSave() throws Exception {
        newGame();
        awaitQuestion();
        leave();
        stop();
        RecordStore store = RecordStore.openRecordStore("GameSession", false);
        store.setRecord(1, new byte[] { 1, 2 }, 0, 2);
        store.closeRecordStore();
        start();
        awaitState(15000, 11);
        continueGame();
        assertEquals(54, state());
        assertEquals(text(18), screenText());
        press(FIRE);
        awaitState(5000, 11);
        assertFalse(menu().contains(text(23)));
    }
}
