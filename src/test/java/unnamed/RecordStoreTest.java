/*
 * Tests, against MicroEmulator's in-memory record stores, that a saved game, the high-score tables
 * and the teams read back as written through RecordStoreManager and the save jobs of AppController
 * and NameListScreen. bootPhone runs once and installs a memory store manager whose free space is
 * quota minus the store's size, so a test can lower quota to make a store full and must put it
 * back. The stores are not cleared between tests, so each test writes on top of what earlier ones
 * left; that is why they search for their own records and compare counts rather than assume an
 * empty store.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;

import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

import com.velrerix.mguess.Phone;

/**
 * The record stores behind a saved game, the high-score tables and the teams, in the emulator's
 * stores in memory, through the calls MediaController, AppController and NameListScreen make.
 */
public class RecordStoreTest {

    /**
     * Bytes a store may hold. The emulator's memory stores report the JVM's free memory as their
     * free space, so a test lowers this to make a store full, as a phone's quota would.
     */
    private static int quota = Integer.MAX_VALUE;

    private final RecordStoreManager rsm = RecordStoreManager.getInstance();

    @BeforeClass
    public static void bootPhone() throws Exception {
        Phone.boot();
        // A MIDlet of this thread, so that the screens the game classes build find their images.
        new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        };
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new MemoryRecordStoreManager() {
            // Free space is what is left of quota after the store's current size: with quota at
            // Integer.MAX_VALUE it is nearly unlimited, and with quota = size + 100 exactly 100
            // bytes are free, however large the store already is.
            public int getSizeAvailable(RecordStoreImpl store) {
                try {
                    return quota - store.getSize();
                } catch (RecordStoreNotOpenException e) {
                    // getSize throws only for a store that is not open; rethrowing unchecked fails
                    // the calling test without changing the overridden method's signature.
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** A worker job as QuizEngine hands it over (state 1), without the thread. */
    private static CancelCheck job() throws Exception {
        // The constructor is not public, hence getDeclaredConstructor and setAccessible; the null
        // QuizEngine means nothing drives the job but the test thread, which calls the save or
        // load method on it directly.
        Constructor c = CancelCheck.class.getDeclaredConstructor(QuizEngine.class);
        c.setAccessible(true);
        CancelCheck job = (CancelCheck) c.newInstance(new Object[] { null });
        // reset then accepts((byte) 1) puts the job in state 1; the tests later read its end state
        // with consumeState, which is 4 for every save and load they expect to succeed and 5 for
        // the failing saves.
        job.reset();
        job.accepts((byte) 1);
        return job;
    }

    /** Saves a game the way MediaController.saveGame does: lock, parts, phase and slot, unlock. */
    private void saveGame(GameSession state, boolean team, int phase, int slot, PlayerState a, ExtendedState b) {
        // A team game uses the pending fields and a single game the plain ones, so both can be
        // saved into one GameSession; the lock is written as 1 in the header before the parts and
        // as 2 in the header written last.
        if (team) {
            state.pendingLockState = 1;
        } else {
            state.lockState = 1;
        }
        assertEquals(1, RecordStoreManager.saveSessionHeader(state));
        assertEquals(1, rsm.saveQuizState(a, team));
        assertEquals(1, rsm.saveMatchState(b, team));
        assertEquals(1, rsm.loadGameSession(state));
        if (team) {
            state.pendingPhase = (byte) phase;
            state.pendingSlot = (byte) slot;
            state.pendingLockState = 2;
        } else {
            state.phase = (byte) phase;
            state.slot = (byte) slot;
            state.lockState = 2;
        }
        assertEquals(1, rsm.saveSessionState(state));
        assertEquals(1, RecordStoreManager.saveSessionHeader(state));
    }

    /**
     * Each field gets a different number derived from code, so a field read back into the wrong
     * place shows up: board(40, ...) must read back as "40 41 42", and extraA as (byte) 40; all
     * three blocks share one array.
     */
    private static ExtendedState board(int code, byte[] blocks) {
        ExtendedState b = new ExtendedState();
        b.code = code;
        b.stamp = code + 1;
        b.rangeEnd = code + 2;
        b.extraA = (byte) code;
        b.blockLength = blocks.length;
        b.firstBlock = b.secondBlock = b.thirdBlock = blocks;
        return b;
    }

    @Test
    public void savedGameReadsBackWithItsPhaseSlotAndState() {
        GameSession state = new GameSession();
        rsm.loadGameSession(state);
        PlayerState a = new PlayerState();
        a.quizState = 7;
        a.level = 300;
        a.slots = new int[] { 1, 2, 3, 4, 5 };
        saveGame(state, false, 3, 2, a, board(40, new byte[] { 1, 2 }));
        PlayerState t = new PlayerState();
        t.entryCount = 2;
        t.entryScores = new short[] { 120, 80 };
        t.entryCorrect = new byte[] { 1, 2 };
        t.tag = 3;
        // The team save reuses state, so its header also carries the single game's phase 3, slot 2
        // and lock 2 from the first save; the read below expects both sets.
        saveGame(state, true, 1, 2, t, board(60, new byte[] { 9 }));

        GameSession read = new GameSession();
        assertEquals(1, rsm.loadGameSession(read));
        assertEquals("phase, slot, team phase, team slot, locks", "3 2 1 2 2 2", read.phase + " " + read.slot + " "
                + read.pendingPhase + " " + read.pendingSlot + " " + read.lockState + " " + read.pendingLockState);
        PlayerState ra = new PlayerState();
        assertEquals(1, rsm.loadQuizState(ra, false));
        assertEquals(7, ra.quizState);
        assertEquals(300, ra.level);
        assertEquals(5, ra.slots[4]);
        PlayerState rt = new PlayerState();
        assertEquals(1, rsm.loadQuizState(rt, true));
        assertArrayEquals(new short[] { 120, 80 }, rt.entryScores);
        assertArrayEquals(new byte[] { 1, 2 }, rt.entryCorrect);
        assertEquals(3, rt.tag);
        ExtendedState rb = new ExtendedState();
        assertEquals(1, rsm.loadMatchState(rb, false));
        assertEquals("40 41 42", rb.code + " " + rb.stamp + " " + rb.rangeEnd);
        assertArrayEquals(new byte[] { 1, 2 }, rb.thirdBlock);
        ExtendedState rtb = new ExtendedState();
        assertEquals(1, rsm.loadMatchState(rtb, true));
        assertEquals("60 61 62 60", rtb.code + " " + rtb.stamp + " " + rtb.rangeEnd + " " + rtb.extraA);
        assertArrayEquals(new byte[] { 9 }, rtb.thirdBlock);
    }

    /** Imports a score of a team of two as the name entry and job 445 do; returns the job's end state. */
    private static int importScore(AppController app, String name, int score) throws Exception {
        app.selectItem(score, 0);
        PlaylistRecord r = new PlaylistRecord();
        r.name = name;
        // totalLength and offset both hold the score; the test below reads the score back from
        // totalLength (35 for the third row).
        r.totalLength = r.offset = (short) score;
        r.entryCount = 2;
        r.entryNames = new String[] { "Ann", "Bob" };
        r.entryDurations = new short[2];
        r.entryRatings = r.entryLevels = new byte[2];
        r.entryOffsets = new short[2];
        r.entryParams = new short[2][3];
        Phone.set(app, "selection", r);
        Phone.set(app, "menuMode", Byte.valueOf((byte) 0));
        app.folderBrowser = new FolderBrowser(app);
        // The TextBox holds the entered name, at most 10 characters, with constraints 0
        // (TextField.ANY).
        Phone.set(app.folderBrowser, "nameBox", new TextBox("", name, 10, 0));
        CancelCheck job = job();
        // saveNewScore runs the whole job on this thread, so its end state is ready as soon as it
        // returns.
        app.saveNewScore(job);
        return job.consumeState();
    }

    @Test
    public void scoreInsertedIntoFullTableTakesItsRankDropsTheLastAndSurvivesReload() throws Exception {
        AppController app = AppController.getInstance();
        NameListScreen team = NameListScreen.getInstance(null);
        team.currentRecord = new Profile("Owls");
        team.currentRecord.count = 2;
        MediaController.getInstance().request = team;
        team.pending = false;
        assertTrue(app.scanLists() > 0);
        // The first five fill the table in falling order; 35 comes sixth, ranks third and pushes
        // 10 out, giving 50 40 35 30 20.
        int[] scores = { 50, 40, 30, 20, 10, 35 };
        int evicted = 0;
        // The second pass repeats all six imports with team.pending set and must end with the same
        // five rows.
        for (int multi = 0; multi < 2; multi++) {
            team.pending = multi == 1;
            for (int i = 0; i < scores.length; i++) {
                // the record of the last row, which the sixth score pushes out
                evicted = app.rookieScores.recordIds[4];
                // Every import must end in state 4, including the sixth, which drops a row rather
                // than failing.
                assertEquals(4, importScore(app, "n" + scores[i], scores[i]));
            }
            // scanLists reads the tables again from the store, so the rows checked next are those
            // that were stored, not only those held in memory.
            assertEquals(1, app.scanLists());
            assertArrayEquals(new String[] { "n50", "n40", "n35", "n30", "n20" }, app.rookieScores.names);
            assertArrayEquals(new short[] { 50, 40, 35, 30, 20 }, app.rookieScores.scores);
            if (multi == 0) {
                // Only after the first pass: the record of the row the sixth score pushed out can
                // no longer be loaded and gives -3, while the third row's record still holds 35.
                assertEquals(-3, rsm.loadHighScore(new PlaylistRecord(), evicted, false, (byte) 0));
                PlaylistRecord third = new PlaylistRecord();
                assertEquals(1, rsm.loadHighScore(third, app.rookieScores.getRecordId(2), false, (byte) 0));
                assertEquals(35, third.totalLength);
            }
        }
    }

    /** Saves the team in NameListScreen's current record as job 486 does; returns the job's end state. */
    private static int saveTeam(NameListScreen team, int replace) throws Exception {
        // -1 saves a new team; an index into records makes the save replace that team.
        team.replaceIndex = replace;
        CancelCheck job = job();
        team.saveTeam(job);
        return job.consumeState();
    }

    private static NameListScreen newTeam(String name) {
        NameListScreen team = NameListScreen.getInstance(null);
        team.pending = false;
        team.names = new String[] { "Ann", "Bob", "Cy" };
        team.currentRecord = new Profile(name);
        for (int i = 0; i < 3; i++) {
            team.currentRecord.addEntry(team.names[i]);
        }
        return team;
    }

    @Test
    public void teamSavedAndLoadedKeepsNameAndPlayersAndItsSavedGameChecksTheSavedTime() throws Exception {
        NameListScreen team = newTeam("Owls");
        assertEquals(4, saveTeam(team, -1));
        CancelCheck load = job();
        team.loadTeams(load);
        assertEquals(4, load.consumeState());
        // Teams from earlier tests are in records too, so the search goes backward to the record
        // whose extra matches the one just saved; the loop assumes it is there.
        int index = team.records.length - 1;
        while (team.records[index].extra != team.currentRecord.extra) {
            index--;
        }
        Profile saved = team.records[index];
        assertEquals("Owls", saved.name);
        assertEquals(3, saved.count);
        assertEquals("Cy", saved.entries[2].text);

        // A team game saved and resumed (MediaController.saveGame, loadGame) finds the same team.
        rsm.loadGameSession(new GameSession());
        TeamHeader header = new TeamHeader();
        // The header ties the saved game to the team by record id, saved time and player count;
        // loadSessionTeam checks it against the stored team.
        header.teamRecordId = saved.extra;
        header.timestamp = saved.timestamp;
        header.count = saved.count;
        assertEquals(1, rsm.saveTeamHeader(header));
        TeamHeader read = new TeamHeader();
        assertEquals(1, rsm.loadTeamHeader(read));
        Profile playing = new Profile("");
        assertEquals(1, rsm.loadSessionTeam(playing, read));
        assertEquals("Owls", playing.name);
        assertEquals("Bob", playing.entries[1].text);
        assertEquals(saved.extra, playing.extra);

        // Once the team is saved again, the saved game no longer belongs to it.
        Thread.sleep(5);
        team.currentRecord = saved;
        // Saving at index replaces the same record, so the record id in the header still exists
        // but its time no longer matches, giving -5.
        assertEquals(4, saveTeam(team, index));
        assertEquals(-5, rsm.loadSessionTeam(new Profile(""), read));
    }

    @Test
    public void saveOverFullStoreReportsMinusFour() throws Exception {
        NameListScreen team = newTeam("Owls");
        // Both saves create their stores first, since openRecordStore with createIfNecessary false
        // throws RecordStoreNotFoundException for a store that does not exist.
        assertEquals(4, saveTeam(team, -1));
        AppController app = AppController.getInstance();
        rsm.saveHighScoreTable(app.rookieScores, app.normalScores, app.expertScores, false);
        RecordStore store = RecordStore.openRecordStore("Team", false);
        // The team count is kept so the end of the test can show that the failed save left no
        // extra record behind.
        int teams = store.getNumRecords();
        try {
            // For example a store of 900 bytes gets quota 1000, so 100 bytes are free no matter
            // how much memory the JVM has.
            quota = store.getSize() + 100;
            store.closeRecordStore();
            // A second team, with less than the 120 bytes free that a team save needs: NameListScreen
            // takes the last player back out and job 486 ends with -4.
            team = newTeam("Bats");
            assertEquals(5, saveTeam(team, -1));
            assertEquals(-4, WorkerThread.exitCode);
            assertEquals(2, team.currentRecord.count);
            assertEquals("Cy", team.currentItem.text);

            // AppController appends the score's record, which fits, then saves the table, which does not.
            store = RecordStore.openRecordStore("HighScores", false);
            // Only 30 bytes are left, so the score's record is written but the table save after it
            // fails.
            quota = store.getSize() + 30;
            store.closeRecordStore();
            assertEquals(5, importScore(app, "Full", 99));
            assertEquals(-4, WorkerThread.exitCode);
        } finally {
            // The store manager is shared by every test in the class, so quota must be restored
            // even when an assertion fails, or later saves would find the stores full.
            quota = Integer.MAX_VALUE;
        }
        store = RecordStore.openRecordStore("Team", false);
        assertEquals(teams, store.getNumRecords());
        store.closeRecordStore();
    }
}
