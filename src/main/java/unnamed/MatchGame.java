/*
 * Runs an audio memory game in which each track is split into two five-second halves on two hidden
 * cells, and two tapped cells match when they hold the same track index. start or restoreState
 * chooses the grid, scoring constants and time budget, then either shuffles new cards or reloads
 * them from an ExtendedState made by captureState; begin then creates the shared PlaybackTimer and
 * shows the board. Taps go through onCardTapped: the first card plays through flipCard and
 * playTrack, and the second is compared in checkMatch, which updates cardSlots, remainingPairs and
 * the score. In a pending session the entries of the session's Profile take turns over three
 * rounds, nextRound moves to the next turn, and fillResult scores each entry; otherwise fillResult
 * adds a time bonus to a single score. onBack, onGameOver, finishGame and the playback error
 * branches call stopAndStore, which closes the Player and stops the clock.
 */
package unnamed;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.StopTimeControl;

public final class MatchGame
{
    /**
     * Template read once when the class loads; formatTime puts minutes in place of mm or MM and
     * seconds in place of ss or SS.
     */
    private static final String TIME_FORMAT = Strings.get(52);
    /**
     * The value written into cardSlots[cell][0] once a cell's pair is found; onCardTapped and
     * nextRound test for the literal -1, not this name.
     */
    public static final int SLOT_ERASED = -1;
    /**
     * Scratch buffer shared by formatMinutes and formatSeconds; each clears it first and returns
     * its own String, so strings returned earlier stay unchanged.
     */
    public StringBuffer textBuffer = new StringBuffer();
    private Settings settings;
    private byte level;
    /**
     * Multiplier for the single-player time bonus in fillResult; only setDifficulty sets it, to 1,
     * 2 or 4.
     */
    private int multiplier;
    /**
     * Cost of one miss, charged in fillResult against score or against each entry's width.
     */
    private int penalty;
    /**
     * Points for each found pair, added in checkMatch to score or to the current entry's width.
     */
    private int matchBonus;
    /**
     * Seconds per turn in a pending session, set by applyLevel; getRemainingText and setClock
     * count from it.
     */
    public int timeLimit;
    /**
     * Phase code: 0 after begin, 1 while tapping, 2 during a preview, 3 once onMenu closes a
     * preview, 5 after a match, and 4 or 6 after playback fails.
     */
    public int state;
    /**
     * Set by halt and cleared by startPlay; while it is set, onCardTapped ignores taps.
     */
    public boolean stopped;
    private MediaController controller;
    public NameListScreen session;
    private GameBoard board;
    /**
     * Total seconds for the game: a fixed value per difficulty in setDifficulty, or timeLimit * 3
     * * entry count in applyLevel.
     */
    public int timeBudget;
    private Player player;
    private boolean vibrateEnabled;
    public String currentLabel;
    public PlaybackTimer clock;
    /**
     * One row per cell: [0] is the track index, or -1 once matched, and [1] is the half, 1 for the
     * first five seconds and 2 for the next five.
     */
    public int[][] cardSlots;
    /**
     * Shuffled permutation of cell indices; positions 2j and 2j+1 name the two cells of pair j,
     * which is how startPreview finds a pair.
     */
    private byte[] cardIds;
    private String[] trackNames;
    private String[] trackLabels;
    /**
     * Start offset of each track in media time, the same unit as the 5000000 half length that
     * flipCard adds.
     */
    private long[] trackStarts;
    /**
     * True between the first and second card of an attempt, so the next tap on another cell is
     * compared rather than flipped.
     */
    private boolean pendingFlip;
    public int remainingPairs;
    /**
     * Counts every comparison; misses counts only failed ones in single-player play.
     */
    private int attempts;
    private int misses;
    public int score;
    /**
     * Copies of the clock's turn position and total time, taken whenever play stops, so later
     * saves and results use the values from that moment.
     */
    public long savedTime;
    private byte columns;
    private byte rows;
    private int tileLimit;
    /**
     * Index of the deck entry whose turn it is.
     */
    private byte current;
    /**
     * Runs from 1 to 3; nextRound finishes the game once it passes 3.
     */
    private int round;
    /**
     * Moves 0, 1, 2 and back to 0 with each round and picks which of an entry's three values
     * counts that round's matches.
     */
    private int variant;
    private int displayTime;
    public boolean quit;
    public int elapsedSeconds;
    /**
     * Cell of the first card in the current attempt; a later tap is compared against it, and
     * nextRound turns it back if it is still unmatched.
     */
    private int firstFlip;
    private Timer timeoutTimer;
    /**
     * Profile whose entries take turns in a pending session, taken from session.currentRecord when
     * first needed.
     */
    private Profile deck;
    
    /**
     * The vibrate setting is read once here, so later changes in Settings don't reach this game.
     */
    public MatchGame(final MediaController controller) {
        this.controller = controller;
        this.settings = Settings.getInstance();
        this.session = this.controller.request;
        this.vibrateEnabled = this.settings.isVibrateEnabled();
        this.board = new GameBoard(this);
    }
    
    public final void start() {
        this.pendingFlip = false;
        final SongList options = this.controller.options;
        this.trackNames = options.getPaths();
        this.trackLabels = options.getTitles();
        this.trackStarts = options.getStartOffsets();
        this.remainingPairs = options.capacity;
        this.level = Settings.getInstance().getDifficulty();
        // A pending session sizes the board from its number of entries; otherwise the difficulty
        // alone sets the grid.
        if (!this.controller.request.pending) {
            this.setDifficulty(this.level);
        }
        else {
            this.applyLevel(this.session.currentRecord.count, this.level, true);
        }
        this.displayTime = this.timeBudget;
        this.attempts = 0;
        this.score = 0;
        this.formatTime(this.displayTime);
        // The grid must exist before shuffleCards, which takes its card count from
        // board.cellCount.
        this.board.initGrid(this.columns, this.rows, this.tileLimit);
        this.shuffleCards(this.board.cellCount);
        this.misses = 0;
    }
    
    /**
     * Sets up a pending session: difficulty gives seconds per turn, bonus and penalty, and an
     * entry count of 2, 3 or 4 gives the grid, with remainingPairs reset to half the cells when
     * resetPairs is true. Any other entry count leaves grid and pairs as they were, and any other
     * difficulty keeps the previous timeLimit.
     */
    private void applyLevel(final byte entryCount, final byte difficulty, final boolean resetPairs) {
        // Every call restarts turns at the first entry of round one with a score of zero.
        this.current = 0;
        this.round = 1;
        this.score = 0;
        switch (difficulty) {
            case 0: {
                this.timeLimit = 25;
                this.matchBonus = 50;
                this.penalty = 5;
                break;
            }
            case 1: {
                this.timeLimit = 20;
                this.matchBonus = 60;
                this.penalty = 8;
                break;
            }
            case 2: {
                this.timeLimit = 15;
                this.matchBonus = 70;
                this.penalty = 10;
                break;
            }
        }
        // 3x4 gives 12 cells, so 6 pairs; 3x6 gives 18 cells and 9 pairs; 4x6 gives 24 cells and
        // 12 pairs.
        switch (entryCount) {
            case 2: {
                this.columns = 3;
                this.rows = 4;
                this.tileLimit = 16;
                if (resetPairs) {
                    this.remainingPairs = 6;
                    break;
                }
                break;
            }
            case 3: {
                this.columns = 3;
                this.rows = 6;
                this.tileLimit = 10;
                if (resetPairs) {
                    this.remainingPairs = 9;
                    break;
                }
                break;
            }
            case 4: {
                this.columns = 4;
                this.rows = 6;
                this.tileLimit = 8;
                if (resetPairs) {
                    this.remainingPairs = 12;
                    break;
                }
                break;
            }
        }
        // Each entry gets one turn of timeLimit seconds in each of three rounds; difficulty 1 with
        // 3 entries gives 20 * 3 * 3 = 180.
        this.timeBudget = this.timeLimit * 3 * entryCount;
        this.formatTime(this.timeLimit);
    }
    
    /**
     * Rebuilds a game from captureState output. setDifficulty runs first so that timeBudget is set
     * before displayTime is derived from it.
     */
    public final void restoreState(final ExtendedState saved) {
        this.level = saved.kind;
        this.setDifficulty(this.level);
        final SongList options = this.controller.options;
        this.trackLabels = options.getTitles();
        this.trackNames = options.getPaths();
        this.trackStarts = options.getStartOffsets();
        this.remainingPairs = saved.rangeEnd;
        this.misses = saved.stamp;
        final int blockLength = saved.blockLength;
        final byte[] firstBlock = saved.firstBlock;
        final byte[] secondBlock = saved.secondBlock;
        // Card ids are copied one by one into a new array, so later changes to cardIds don't reach
        // the saved block.
        this.cardIds = new byte[blockLength];
        for (int i = 0; i < blockLength; ++i) {
            this.cardIds[i] = saved.thirdBlock[i];
        }
        // An existing cardSlots array is kept as it is; only a null one is allocated, with
        // blockLength rows.
        if (this.cardSlots == null) {
            this.cardSlots = new int[blockLength][2];
        }
        this.attempts = saved.anchor;
        // code holds elapsed seconds: with a budget of 400 and code 150, the display starts at
        // 250.
        this.displayTime = this.timeBudget - saved.code;
        this.score = saved.total;
        this.firstFlip = saved.rangeStart;
        this.formatTime(this.displayTime);
        this.formatTime(25);
        this.elapsedSeconds = saved.code;
        if (this.session.pending) {
            this.deck = this.session.currentRecord;
            for (int pointCount = saved.pointCount, j = 0; j < pointCount; ++j) {
                this.deck.entries[j].width = (short)saved.pointXs[j];
                this.deck.entries[j].count = (short)saved.pointWeights[j];
                for (int k = 0; k < 3; ++k) {
                    this.deck.entries[j].values[k] = (short)saved.pointCoords[j][k];
                }
            }
            // Pairs are reset to the grid's count only when remainingPairs still equals the song
            // capacity, meaning no pair was found. applyLevel also zeroes score and restarts
            // current and round, values that restoreSession reads back from the save.
            this.applyLevel(this.deck.count, this.level, this.remainingPairs == options.capacity);
        }
        // The grid is rebuilt before each cell's row is filled with its saved track index and
        // half.
        this.board.initGrid(this.columns, this.rows, this.tileLimit);
        for (int l = 0; l < blockLength; ++l) {
            this.cardSlots[l][0] = firstBlock[l];
            this.cardSlots[l][1] = secondBlock[l];
        }
    }
    
    /**
     * Restores the turn state of a pending session: clock start values, round, current entry, turn
     * length and entry data, then shows the current entry's label. The clock must already exist.
     */
    public final void restoreSession(final ExtendedState saved) {
        this.clock.startPosition = saved.extraC;
        this.clock.startTime = saved.code;
        this.round = saved.extraA;
        this.current = saved.currentPlayer;
        this.timeLimit = saved.extraD;
        this.deck = this.session.currentRecord;
        for (int i = 0; i < this.deck.count; ++i) {
            this.deck.entries[i].width = (short)saved.pointXs[i];
            this.deck.entries[i].count = (short)saved.pointWeights[i];
            for (int j = 0; j < 3; ++j) {
                // Each coordinate goes through a byte cast, so only its low eight bits are kept,
                // with sign extension.
                this.deck.entries[i].values[j] = (short)(byte)saved.pointCoords[i][j];
            }
        }
        this.currentLabel = this.deck.entries[this.current].text;
        this.showLabel(this.currentLabel);
    }
    
    private void showLabel(final String label) {
        this.board.showNextPanel();
        // The round counter reads as round over three, e.g. "2/3", inside the status text.
        this.board.updateStatus(Strings.get(107, new String[] { label }), Strings.get(149, new String[] { String.valueOf(this.round) + "/" + 3 }));
        MainCanvas.setScreen(this.board);
        MainCanvas.setScreen(this.board.statusPanel);
    }
    
    /**
     * Packs the game into an ExtendedState for restoreState and restoreSession. Each cell row is
     * narrowed to two bytes, track index and half.
     */
    public final ExtendedState captureState() {
        final int length = this.cardSlots.length;
        final byte[] slotIds = new byte[length];
        final byte[] slotHalves = new byte[length];
        for (int i = 0; i < length; ++i) {
            slotIds[i] = (byte)this.cardSlots[i][0];
            slotHalves[i] = (byte)this.cardSlots[i][1];
        }
        final ExtendedState extendedState = new ExtendedState();
        extendedState.firstBlock = slotIds;
        extendedState.secondBlock = slotHalves;
        extendedState.blockLength = length;
        extendedState.rangeEnd = this.remainingPairs;
        // thirdBlock points at the live cardIds array, not a copy.
        extendedState.thirdBlock = this.cardIds;
        extendedState.code = this.elapsedSeconds;
        extendedState.kind = this.level;
        // Only one mode's fields are filled: the single-player totals, or the turn state of a
        // pending session. The mode comes from the shared NameListScreen instance, not
        // this.session.
        if (!NameListScreen.peekInstance().pending) {
            extendedState.anchor = this.attempts;
            extendedState.rangeStart = this.firstFlip;
            extendedState.stamp = this.misses;
            extendedState.total = this.score;
        }
        else if (NameListScreen.peekInstance().pending) {
            extendedState.currentPlayer = this.current;
            extendedState.extraA = (byte)this.round;
            extendedState.extraB = (byte)this.variant;
            extendedState.extraD = (byte)this.timeLimit;
            extendedState.currentPlayer = this.current;
            final Profile currentRecord = NameListScreen.peekInstance().currentRecord;
            final byte count = currentRecord.count;
            extendedState.pointCount = count;
            extendedState.pointXs = new int[count];
            extendedState.pointCoords = new int[count][3];
            extendedState.pointWeights = new int[currentRecord.count];
            // The turn position is narrowed to a byte when saved.
            extendedState.extraC = (byte)this.savedTime;
            for (int i = 0; i < count; ++i) {
                extendedState.pointXs[i] = currentRecord.entries[i].width;
                extendedState.pointWeights[i] = currentRecord.entries[i].count;
                for (int j = 0; j < 3; ++j) {
                    extendedState.pointCoords[i][j] = currentRecord.entries[i].values[j];
                }
            }
        }
        return extendedState;
    }
    
    /**
     * The clock is made only on the first call, starting from controller.result's extraC and code
     * when a result exists and from zero otherwise; later calls only restart the board.
     */
    public final void begin() {
        this.state = 0;
        if (this.clock == null) {
            this.clock = new PlaybackTimer(this);
            long start;
            long stop;
            if (this.controller.result != null) {
                start = this.controller.result.extraC;
                stop = this.controller.result.code;
            }
            else {
                start = 0L;
                stop = 0L;
            }
            this.setClockRange(start, stop);
        }
        this.board.restart();
        if (this.session.pending) {
            // A pending session first shows whose turn it is rather than the bare board.
            this.showCurrentLabel();
        }
        else {
            MainCanvas.setScreen(this.board);
        }
    }
    
    private void showCurrentLabel() {
        // deck is filled in here if neither restoreState nor restoreSession has set it.
        if (this.deck == null) {
            this.deck = this.session.currentRecord;
        }
        this.currentLabel = this.deck.entries[this.current].text;
        this.board.showNextPanel();
        this.board.updateStatus(Strings.get(107, new String[] { this.currentLabel }), Strings.get(149, new String[] { String.valueOf(this.round) + "/" + 3 }));
        MainCanvas.setScreen(this.board);
        MainCanvas.setScreen(this.board.statusPanel);
    }
    
    /**
     * With no pairs left this finishes the game but still falls through and sets state 1. In any
     * other case a repeated startPlay is ignored.
     */
    public final synchronized void startPlay() {
        if (this.remainingPairs == 0) {
            this.finishGame();
        }
        else if (this.state == 1) {
            return;
        }
        this.state = 1;
        this.board.showCursor();
        this.stopped = false;
    }
    
    /**
     * Shows pair pairIndex face up in cells cardIds[2p] and cardIds[2p+1], enters state 2 and
     * after 3000 ms asks the controller to pause, unless onMenu has already set state 3. A new
     * Timer is made on each call because a cancelled java.util.Timer can't schedule again.
     */
    public final void startPreview(final int pairIndex) {
        this.board.flipPair(this.cardIds[pairIndex * 2], this.cardIds[pairIndex * 2 + 1]);
        this.state = 2;
        this.timeoutTimer = new Timer();
        new TimerTask() {
            public final void run() {
                if (MatchGame.this.state != 3) {
                    getHost(MatchGame.this).pause();
                }
            }
        };
        this.timeoutTimer.schedule(new TimerTask() {
            public final void run() {
                if (MatchGame.this.state != 3) {
                    getHost(MatchGame.this).pause();
                }
            }
        }, 3000L);
        MainCanvas.setScreen(this.board);
    }
    
    public final int getProgressWidth() {
        if (this.clock == null) {
            return 0;
        }
        // The division happens first in integers. With timeBudget 400, 20000 / 400 = 50, so a
        // position of 100 gives 5000 / 100 = 50. With timeBudget 300 the factor truncates from
        // 66.67 to 66.
        return (int)(20000 / this.timeBudget * this.clock.currentTime) / 100;
    }
    
    /**
     * Countdown for the current turn: with timeLimit 20 and a turn position of 7 it formats 13
     * seconds.
     */
    public final String getRemainingText() {
        if (this.clock == null) {
            return "";
        }
        return this.formatTime((int)(this.timeLimit - this.clock.currentPosition));
    }
    
    public final String getTimeText() {
        if (this.clock == null) {
            return "";
        }
        // A pending session shows the clock's own time; single-player play shows the time left
        // overall, e.g. 400 - 130 = 270 seconds, minutes 04 and seconds 30.
        if (this.session.pending) {
            return this.formatTime((int)this.clock.getTime());
        }
        return this.formatTime((int)(this.timeBudget - this.clock.currentTime));
    }
    
    /**
     * Advances the clock by a whole turn, or only by what is left of this one: limit 20 at
     * position 12 advances 8.
     */
    public final void setClock(final boolean fullTime) {
        if (fullTime) {
            this.clock.advanceTime(this.timeLimit);
        }
        else {
            this.clock.advanceTime((int)(this.timeLimit - this.clock.getPosition()));
        }
    }
    
    public final synchronized void exit() {
        // Nothing shown clears quit again, so after this onCardTapped and flipCard ignore any
        // input.
        this.quit = true;
        this.stopPlayer();
        this.controller.showTimeUp();
    }
    
    /**
     * With perEntry, each entry's match bonuses minus its misses are summed into score and copied
     * into result entry by entry; without it, the single score gets a time bonus and loses the
     * miss penalties. Either way score is floored at zero before it is stored.
     */
    public final void fillResult(final PlaylistRecord result, final boolean perEntry) {
        if (perEntry) {
            this.score = 0;
            for (int i = 0; i < this.deck.count; ++i) {
                final Record[] entries = this.deck.entries;
                final int index = i;
                // width holds an entry's bonuses and count its misses: width 120 with 3 misses at
                // penalty 8 gives 120 - 24 = 96, and any negative result becomes 0.
                entries[index].width -= this.deck.entries[index].count * this.penalty;
                if (this.deck.entries[i].width < 0) {
                    this.deck.entries[i].width = 0;
                }
                this.score += this.deck.entries[i].width;
            }
            result.name = this.deck.name;
            result.entryCount = this.deck.count;
            final byte entryCount = result.entryCount;
            result.entryNames = new String[entryCount];
            result.entryDurations = new short[entryCount];
            result.entryRatings = new byte[entryCount];
            result.entryLevels = new byte[entryCount];
            result.entryOffsets = new short[entryCount];
            result.entryParams = new short[entryCount][3];
            for (int j = 0; j < entryCount; ++j) {
                final Record record = this.deck.entries[j];
                result.entryNames[j] = record.text;
                result.entryDurations[j] = record.height;
                result.entryRatings[j] = record.flags;
                result.entryLevels[j] = record.type;
                result.entryOffsets[j] = record.width;
                for (int k = 0; k < 3; ++k) {
                    result.entryParams[j][k] = record.values[k];
                    // totalWeight is added to whatever the result already held, summing all three
                    // values of every entry.
                    result.totalWeight += record.values[k];
                }
            }
        }
        else {
            // Difficulty 1 with 250 seconds used: (400 - 250) * 2 = 300, then 5 misses * 4 takes
            // 20 off.
            this.score += (this.timeBudget - this.elapsedSeconds) * this.multiplier;
            this.score -= this.misses * this.penalty;
        }
        if (this.score < 0) {
            this.score = 0;
        }
        int shownTime;
        // While pairs remain, the clock's current time is shown; after the last pair the
        // elapsedSeconds snapshot is used.
        if (this.remainingPairs != 0) {
            shownTime = (int)this.clock.currentTime;
        }
        else {
            shownTime = this.elapsedSeconds;
        }
        result.title = this.formatTime(shownTime);
        result.moves = this.attempts;
        // The score is narrowed to a short when stored.
        result.volume = (short)this.score;
    }
    
    /**
     * Synchronized with startPlay and halt, so a tap can't run at the same time as a pause or turn
     * change.
     */
    public final synchronized void onCardTapped(final int cell) {
        if (this.quit || this.stopped) {
            return;
        }
        // A matched cell ignores taps.
        if (this.cardSlots[cell][0] == -1) {
            return;
        }
        this.board.clearSelection();
        if (!this.pendingFlip) {
            this.board.resetIndicator();
            this.flipCard(cell);
        }
        else if (cell != this.firstFlip) {
            this.pendingFlip = false;
            if (this.quit || this.stopped) {
                return;
            }
            // On a match both rows are set to -1, so later taps on them return early and nextRound
            // won't turn them back.
            if (this.checkMatch(cell)) {
                if (this.vibrateEnabled) {
                    QuizEngine.getDisplay().vibrate(500);
                }
                this.cardSlots[cell][0] = -1;
                this.cardSlots[this.firstFlip][0] = -1;
                this.board.revealPair(this.firstFlip, cell);
            }
            else {
                this.board.markPair(this.firstFlip, cell);
            }
        }
    }
    
    public final void onBack() {
        this.savedTime = this.clock.currentPosition;
        this.elapsedSeconds = (int)this.clock.currentTime;
        // Unless the engine is already in state 405, 406 or 16, two compareAndSetState calls are
        // tried and setState(405) runs if both return false.
        if (QuizEngine.state != 405 && QuizEngine.state != 406 && QuizEngine.state != 16) {
            if (!QuizEngine.compareAndSetState((short)405, (short)403) && !QuizEngine.compareAndSetState((short)405, (short)404)) {
                QuizEngine.setState((short)405);
            }
        }
        // The clock snapshot above has to come first, because stopAndStore stops the clock.
        this.stopAndStore();
    }
    
    public final void onStart() {
        // A pending session returns the board to its main menu before the controller retries.
        if (this.session.pending) {
            this.board.showMainMenu();
        }
        this.controller.retry();
    }
    
    public final void onGameOver() {
        // Same engine step as onBack, but tries 404 before 403, and when the engine is already in
        // 405, 406 or 16 nothing here runs, not even the stop.
        if (QuizEngine.state != 405 && QuizEngine.state != 406 && QuizEngine.state != 16) {
            if (!QuizEngine.compareAndSetState((short)405, (short)404) && !QuizEngine.compareAndSetState((short)405, (short)403)) {
                QuizEngine.setState((short)405);
            }
            this.pendingFlip = false;
            this.savedTime = this.clock.currentPosition;
            this.elapsedSeconds = (int)this.clock.currentTime;
            this.stopAndStore();
        }
    }
    
    public final void onAction() {
        switch (this.state) {
            case 1: {
                this.board.resetIndicator();
                return;
            }
            case 2: {
                this.controller.pause();
                return;
            }
            default: {
                // Any other state stops playback and the clock first, skipping that when begin has
                // not made a clock yet, then updates the engine state.
                this.pendingFlip = false;
                if (this.clock != null) {
                    this.savedTime = this.clock.currentPosition;
                    this.elapsedSeconds = (int)this.clock.currentTime;
                    this.stopAndStore();
                }
                if (QuizEngine.state != 405 && QuizEngine.state != 406 && QuizEngine.state != 16) {
                    if (!QuizEngine.compareAndSetState((short)405, (short)404) && !QuizEngine.compareAndSetState((short)405, (short)403)) {
                        QuizEngine.setState((short)405);
                    }
                }
                return;
            }
        }
    }
    
    public final void onMenu() {
        if (this.state == 0) {
            this.onBack();
        }
        else if (this.state == 2) {
            // State 3 makes the preview timer's task skip its pause call.
            this.state = 3;
            this.controller.close();
        }
        else {
            this.onGameOver();
        }
    }
    
    private void stopAndStore() {
        this.stopPlayer();
        // The clock is null until begin has run.
        if (this.clock != null) {
            this.clock.stopTimer();
        }
    }
    
    /**
     * timeBudget is the overall time budget, and remaining time is timeBudget minus the clock
     * position. An unknown difficulty leaves every field unchanged.
     */
    private void setDifficulty(final int difficulty) {
        // The grids 3x4, 4x4 and 4x5 give 12, 16 and 20 cells; timeLimit is not touched here.
        switch (difficulty) {
            case 0: {
                this.columns = 3;
                this.rows = 4;
                this.timeBudget = 500;
                this.tileLimit = 16;
                this.matchBonus = 2;
                this.penalty = 2;
                this.multiplier = 1;
                break;
            }
            case 1: {
                this.columns = 4;
                this.rows = 4;
                this.timeBudget = 400;
                this.tileLimit = 10;
                this.matchBonus = 4;
                this.penalty = 4;
                this.multiplier = 2;
                break;
            }
            case 2: {
                this.columns = 4;
                this.rows = 5;
                this.timeBudget = 300;
                this.tileLimit = 8;
                this.matchBonus = 8;
                this.penalty = 6;
                this.multiplier = 4;
                break;
            }
        }
    }
    
    /**
     * Builds a random layout for count cells: cardIds becomes a permutation of 0..count-1, and
     * cardSlots assigns the two halves of pair j to the cells at positions 2j and 2j+1. count must
     * be positive, and each cell index must fit in a byte.
     */
    private void shuffleCards(final int count) {
        this.cardIds = new byte[count];
        this.cardSlots = new int[count][2];
        // -1 marks an empty position, because 0 is a valid cell index and isUnused would otherwise
        // reject it.
        for (int i = 0; i < count; ++i) {
            this.cardIds[i] = -1;
        }
        int filled = 0;
        final Random random = new Random();
        while (filled < count) {
            // Candidates are drawn and retried until an unused one appears, so later positions
            // take more draws as the array fills.
            final byte candidate = (byte)(Math.abs(random.nextInt()) % count);
            if (this.isUnused(candidate, count)) {
                this.cardIds[filled++] = candidate;
            }
        }
        // consecutive shuffled positions receive the two halves of the same track
        int slot = 0;
        // With count 4 and cardIds [2, 0, 3, 1], cell 2 gets (0, 1), cell 0 gets (0, 2), cell 3
        // gets (1, 1) and cell 1 gets (1, 2); if count is odd, the last cell keeps (0, 0).
        for (int pairs = count / 2, j = 0; j < pairs; ++j) {
            this.cardSlots[this.cardIds[slot]][0] = j;
            this.cardSlots[this.cardIds[slot]][1] = 1;
            ++slot;
            this.cardSlots[this.cardIds[slot]][0] = j;
            this.cardSlots[this.cardIds[slot]][1] = 2;
            ++slot;
        }
    }
    
    /**
     * Scans all count positions; empty ones hold -1, which never equals a candidate in 0..count-1.
     */
    private boolean isUnused(final int cardId, final int count) {
        for (int i = 0; i < count; ++i) {
            if (this.cardIds[i] == cardId) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Plays url from startTime until stopTime, in media time. On failure every branch stops the
     * player, drops the open attempt, snapshots and stops the clock, and shows a hint: a missing
     * player or an unexpected exception gives state 4 with hint 150, a MediaException gives state
     * 6 with hint 41.
     */
    private void playTrack(final String url, final long startTime, final long stopTime) {
        StopTimeControl stopTimeControl = null;
        try {
            this.player = Media.createPlayer(url, true, true);
            if (this.player == null) {
                this.stopPlayer();
                this.state = 4;
                this.pendingFlip = false;
                this.savedTime = this.clock.currentPosition;
                this.elapsedSeconds = (int)this.clock.currentTime;
                this.stopAndStore();
                this.board.showHint(Strings.get(150));
                return;
            }
            // setMediaTime needs at least a realized player, so prefetch comes first.
            this.player.prefetch();
            this.player.setMediaTime(startTime);
            // getControl returns null when the control isn't supported; the NullPointerException
            // that follows is handled by the generic catch.
            stopTimeControl = (StopTimeControl)this.player.getControl("StopTimeControl");
            stopTimeControl.setStopTime(stopTime);
            this.player.start();
        }
        catch (final MediaException ex) {
            this.stopPlayer();
            this.state = 6;
            this.pendingFlip = false;
            this.savedTime = this.clock.currentPosition;
            this.elapsedSeconds = (int)this.clock.currentTime;
            this.stopAndStore();
            this.board.showHint(Strings.get(41));
        }
        catch (final Exception ex2) {
            this.stopPlayer();
            this.state = 4;
            this.pendingFlip = false;
            this.savedTime = this.clock.currentPosition;
            this.elapsedSeconds = (int)this.clock.currentTime;
            this.stopAndStore();
            this.board.showHint(Strings.get(150));
        }
    }
    
    public final void stopPlayer() {
        if (this.player == null) {
            return;
        }
        // 400 is Player.STARTED, so only a running player is stopped; a failed stop is ignored so
        // that deallocate and close still run.
        if (this.player.getState() == 400) {
            try {
                this.player.stop();
            }
            catch (final MediaException ex) {}
        }
        this.player.deallocate();
        this.player.close();
        // Setting player to null makes repeated calls return at once.
        this.player = null;
    }
    
    /**
     * Playback stops before scoring. attempts counts every comparison, matched or not, and is
     * reported as the attempt count in fillResult.
     */
    private boolean checkMatch(final int cell) {
        this.stopPlayer();
        ++this.attempts;
        // Cells match when they hold the same track index, whatever their halves.
        if (this.cardSlots[this.firstFlip][0] == this.cardSlots[cell][0]) {
            --this.remainingPairs;
            if (this.session.pending) {
                // A pending session credits the current entry: values[variant] counts its matches
                // for this round's slot and width collects its bonuses.
                this.deck.entries[this.current].values[this.variant]++;
                final Record[] entries = this.deck.entries;
                final int index = this.current;
                entries[index].width += this.matchBonus;
            }
            else {
                // The elapsed time is noted at each match, so after the last pair fillResult uses
                // the time at which the game was won.
                this.elapsedSeconds = (int)this.clock.currentTime;
                this.score += this.matchBonus;
            }
            this.state = 5;
            this.announceCard(cell);
            return true;
        }
        if (this.session.pending) {
            final Record[] entries2 = this.deck.entries;
            final int index = this.current;
            // In a pending session, count records this entry's misses for fillResult.
            ++entries2[index].count;
        }
        else {
            ++this.misses;
        }
        return false;
    }
    
    private void announceCard(final int cell) {
        this.board.showResult(this.trackLabels[this.cardSlots[cell][0]]);
    }
    
    private void flipCard(final int cell) {
        this.pendingFlip = true;
        long startTime = this.trackStarts[this.cardSlots[cell][0]];
        long stopTime = 0L;
        // the first half of a pair plays the first five seconds, the second half the next five
        switch (this.cardSlots[cell][1]) {
            case 1: {
                // With a track start of 30000000, half 1 plays 30000000 to 35000000 and half 2
                // plays 35000000 to 40000000.
                stopTime = startTime + 5000000L;
                break;
            }
            case 2: {
                startTime += 5000000L;
                stopTime = startTime + 5000000L;
                break;
            }
        }
        if (this.quit) {
            return;
        }
        // firstFlip is set after the playback attempt, whether it started or failed.
        this.playTrack(this.trackNames[this.cardSlots[cell][0]], startTime, stopTime);
        this.firstFlip = cell;
        this.board.showCell(cell);
    }
    
    /**
     * 125 seconds gives minutes "02" and seconds "05"; minutes have no upper limit, so 6000
     * seconds gives "100".
     */
    private String formatTime(final int seconds) {
        String s = MatchGame.TIME_FORMAT;
        final String replace = Strings.replace(s, "mm", this.formatMinutes(seconds));
        s = replace;
        final String replace2 = Strings.replace(replace, "MM", this.formatMinutes(seconds));
        s = replace2;
        final String replace3 = Strings.replace(replace2, "ss", this.formatSeconds(seconds));
        s = replace3;
        return Strings.replace(replace3, "SS", this.formatSeconds(seconds));
    }
    
    private String formatMinutes(final int seconds) {
        this.textBuffer.delete(0, this.textBuffer.length());
        final int minutes = seconds / 60;
        if (minutes < 10) {
            this.textBuffer.append("0");
        }
        this.textBuffer.append(minutes);
        return this.textBuffer.toString();
    }
    
    private String formatSeconds(final int seconds) {
        this.textBuffer.delete(0, this.textBuffer.length());
        final int remainder = seconds % 60;
        if (remainder < 10) {
            this.textBuffer.append("0");
        }
        this.textBuffer.append(remainder);
        return this.textBuffer.toString();
    }
    
    public final int getCountdown() {
        return this.controller.remainingSeconds();
    }
    
    public final void cancelTimeout() {
        // Needs startPreview to have created timeoutTimer first.
        this.timeoutTimer.cancel();
    }
    
    public final void finishGame() {
        this.stopPlayer();
        this.controller.showResults();
        // The stopPlayer inside stopAndStore returns at once, since player was already cleared.
        this.stopAndStore();
    }
    
    /**
     * The stopped flag makes nextRound run once per turn until startPlay clears it.
     */
    public final synchronized void halt() {
        if (this.stopped) {
            return;
        }
        this.stopped = true;
        this.nextRound();
    }
    
    public final void setClockFlag(final boolean flag) {
        this.clock.paused = flag;
    }
    
    public final void snapshotClock() {
        // snapshotClock saves getTime into startTime, and restoreElapsed copies it back into
        // currentTime.
        this.clock.startTime = this.clock.getTime();
    }
    
    public final void clearElapsed() {
        this.clock.currentPosition = 0L;
    }
    
    public final void restoreElapsed() {
        this.clock.currentTime = this.clock.startTime;
    }
    
    public final void clearStart() {
        this.clock.startPosition = 0L;
    }
    
    /**
     * Ends the current turn: stops playback, turns back an unmatched first card, clears the
     * board's selection and moves to the next entry. The game finishes after round 3 or once no
     * pairs remain; otherwise the controller gets state code 2 and moves to its next phase. deck
     * must be set.
     */
    public final void nextRound() {
        this.stopPlayer();
        if (this.cardSlots[this.firstFlip][0] != -1) {
            this.board.resetCell(this.firstFlip);
        }
        this.pendingFlip = false;
        this.board.clearSelection();
        this.board.hideCell(this.board.cursor);
        this.board.resetIndicator();
        // With 3 entries, current 2 becomes 3 and wraps to 0, so round goes from 1 to 2 and
        // variant from 0 to 1.
        ++this.current;
        if (this.current >= this.deck.count) {
            this.current = 0;
            ++this.round;
            ++this.variant;
            if (this.variant > 2) {
                this.variant = 0;
            }
        }
        if (this.round > 3 || this.remainingPairs == 0) {
            this.finishGame();
        }
        else {
            this.controller.setStateCode((byte)2);
            this.controller.nextPhase();
        }
    }
    
    public final boolean isNotLastTurn() {
        // False only for the last entry of round 3: with 3 entries, current 2 in round 3.
        return this.current != this.deck.count - 1 || this.round != 3;
    }
    
    private void setClockRange(final long start, final long stop) {
        this.clock.startFrom(start, stop);
    }
    
    public final void releaseIndicator() {
        if (this.board != null) {
            this.board.releaseIndicator();
        }
    }
    
    public final void releaseCells() {
        if (this.board != null) {
            this.board.releaseCells();
        }
    }
    
    /**
     * After release, releaseIndicator and releaseCells do nothing.
     */
    public final void releaseBoard() {
        if (this.board != null) {
            this.board = null;
        }
    }
    
    /**
     * Static accessor that the TimerTask in startPreview uses to reach the controller.
     */
    public static MediaController getHost(final MatchGame matchGame) {
        return matchGame.controller;
    }
}
