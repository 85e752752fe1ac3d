package unnamed;

/**
 * Application-level controller (singleton) that ties together the high-score
 * store ({@link RecordStoreManager}), the result screen ({@link ResultsForm}),
 * the navigator ({@link HighScoresMenuScreen}), the folder browser and the
 * {@link TransferTask}.
 *
 * <p>Three high-score lists are maintained simultaneously:
 * <ul>
 *   <li>{@link #rookieScores} – list for menu mode 0
 *   <li>{@link #normalScores} – list for menu mode 1
 *   <li>{@link #expertScores} – list for menu mode 2
 * </ul>
 */
public final class AppController {
    /** Lazily created singleton instance. */
    private static AppController instance = null;

    private RecordStoreManager sessionManager;
    private Settings resources;
    private TransferTask transferTask;
    private ResultsForm songPicker;
    public FolderBrowser folderBrowser;
    private HighScoresMenuScreen navigator;

    /** High-score table for menu mode 0. */
    public HighScores rookieScores;
    /** High-score table for menu mode 1. */
    public HighScores normalScores;
    /** High-score table for menu mode 2. */
    public HighScores expertScores;

    /**
     * The table last selected by {@link #selectItem}; used by the import,
     * info and playlist screens.
     */
    private HighScores scratchList;

    /** Playlist record handed in by {@link #openSelection} / {@link #openSelectionWithMode}. */
    private PlaylistRecord selection;

    /** Zero-based index of the row the user selected; set by {@link #setSelection}. */
    private int selectedIndex;

    /**
     * Active menu mode (0, 1 or 2).
     * Updated by {@link #setSelection}, {@link #openSelection}, and
     * {@link #openSelectionWithMode}.
     */
    private byte menuMode;

    /** Mode flag used in place of the {@link MediaController} request when {@link #isReady} is {@code false}. */
    public boolean multiplayer;

    /**
     * When {@code true}, {@link #showInfo()} uses {@link #playerCount} in its heading;
     * when {@code false} it uses the static description for the current menu mode.
     */
    private boolean showSongCount = false;

    /** Count paired with {@link #multiplayer} when {@link #isReady} is {@code false}. */
    public int playerCount;

    /**
     * When {@code true}, the mode is taken from the {@link MediaController} request;
     * otherwise from {@link #multiplayer} and {@link #playerCount}.
     */
    public boolean isReady;

    /**
     * Private constructor; called once by {@link #getInstance()}.
     * Initialises all sub-controllers and high-score containers.
     */
    private AppController() {
        // folderBrowser, transferTask, scratchList and selection stay null until the methods that
        // set them run.
        this.resources = Settings.getInstance();
        this.songPicker = new ResultsForm(this);
        this.navigator = new HighScoresMenuScreen(this);
        this.rookieScores = new HighScores();
        this.normalScores = new HighScores();
        this.expertScores = new HighScores();
        this.sessionManager = RecordStoreManager.getInstance();
        this.isReady = true;
    }

    /**
     * Returns the singleton instance, creating it on the first call.
     *
     * @return the single {@code AppController} instance
     */
    public static AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    /**
     * Populates {@link #rookieScores}, {@link #normalScores}, and {@link #expertScores} from the
     * high-score store.
     *
     * <p>If the store for the current mode does not exist yet, it is created via
     * {@link RecordStoreManager#saveHighScoreTable}.
     *
     * @return the result code of the store operation
     */
    public final byte scanLists() {
        int count = 0;
        if (this.rookieScores == null) {
            this.rookieScores = new HighScores();
            this.normalScores = new HighScores();
            this.expertScores = new HighScores();
        } else {
            // The existing objects are cleared and reused, so any holder of these references sees
            // the reloaded contents.
            this.rookieScores.clear();
            this.normalScores.clear();
            this.expertScores.clear();
        }
        byte result;
        if (AppController.instance.isReady) {
            // A pending request selects the multiplayer store and passes the current record's
            // count; otherwise 0 is passed.
            if (MediaController.getInstance().request.pending) {
                // Create the store if it does not exist yet; otherwise load from it.
                result = !this.sessionManager.hasMultiplayerHighScores() ? this.sessionManager.saveHighScoreTable(this.rookieScores, this.normalScores, this.expertScores, true) : this.sessionManager.loadHighScoreTable(this.rookieScores, this.normalScores, this.expertScores, MediaController.getInstance().request.pending, MediaController.getInstance().request.currentRecord.count);
            } else {
                result = !this.sessionManager.hasHighScores() ? this.sessionManager.saveHighScoreTable(this.rookieScores, this.normalScores, this.expertScores, false) : this.sessionManager.loadHighScoreTable(this.rookieScores, this.normalScores, this.expertScores, MediaController.getInstance().request.pending, 0);
            }
        } else if (this.multiplayer) {
            result = !this.sessionManager.hasMultiplayerHighScores() ? this.sessionManager.saveHighScoreTable(this.rookieScores, this.normalScores, this.expertScores, true) : this.sessionManager.loadHighScoreTable(this.rookieScores, this.normalScores, this.expertScores, this.multiplayer, this.playerCount);
        } else {
            result = !this.sessionManager.hasHighScores() ? this.sessionManager.saveHighScoreTable(this.rookieScores, this.normalScores, this.expertScores, false) : this.sessionManager.loadHighScoreTable(this.rookieScores, this.normalScores, this.expertScores, this.multiplayer, 0);
        }
        return result;
    }

    /**
     * Returns whether the current {@link MediaController} request is pending.
     *
     * @return the request's {@code pending} flag
     */
    public static boolean isMemoryCardPresent() {
        return MediaController.getInstance().request.pending;
    }

    /**
     * Checks whether a new high score qualifies for the list at the given index.
     *
     * <p>Delegates to {@link HighScores#qualifies(int)}; also stores the resolved
     * list in {@link #scratchList} for subsequent calls.
     *
     * @param score raw end-of-round score to test
     * @param menuMode list index ({@code 0}, {@code 1} or {@code 2})
     * @return {@code true} when {@code score} qualifies for insertion into the list
     */
    public final boolean selectItem(int score, int menuMode) {
        // scratchList is set even when the score does not qualify. A mode outside 0–2 gives null
        // here and a NullPointerException below.
        this.scratchList = listFor(menuMode);
        return this.scratchList.qualifies(score);
    }

    /**
     * Imports the {@link #selection} record into the high-score store.
     *
     * <p>Flow for the non-pending path:
     * <ol>
     *   <li>Calls {@link RecordStoreManager#addHighScore} to determine the record id.
     *   <li>Inserts the entry via {@link HighScores#insert}, and
     *       deletes the evicted record from the store if one was returned.
     *   <li>Calls {@link RecordStoreManager#saveHighScore} to persist the updated list.
     * </ol>
     *
     * <p>For a pending import the
     * {@link RecordStoreManager#insertHighScore} path is used instead, followed by a
     * {@link #scanLists()} to reload the updated tables.
     *
     * <p>On failure the result code is passed to {@code check.finish}; on success
     * {@code complete()} is called.
     *
     * @param check feedback object supplied by the UI layer
     */
    public final void saveNewScore(CancelCheck check) {
        byte result;
        NameListScreen destination;
        int recordId;
        String name;
        int evicted;
        destination = NameListScreen.getInstance(null);
        // Ensure the appropriate high-score store exists before attempting import.
        if (!(destination.pending ? !this.sessionManager.hasMultiplayerHighScores() : !this.sessionManager.hasHighScores())) {
            result = 1;
        } else {
            result = this.sessionManager.saveHighScoreTable(this.rookieScores, this.normalScores, this.expertScores, destination.pending);
        }
        // Zero or negative codes stop the import; any positive code continues.
        if (result <= 0) {
            check.finish(result);
            return;
        }
        if (!destination.pending) {
            // Standard import into the selected table.
            recordId = this.sessionManager.addHighScore(this.selection);
            // -1 and -3 are both reported as -3, -4 is passed through, and any other value is used
            // as the new record id.
            if (recordId != -1 && recordId != -3) {
                if (recordId == -4) {
                    check.finish(-4);
                    return;
                }
                // folderBrowser must already exist; it is created only by the open methods with
                // browse set.
                name = folderBrowser.getName();
                // Insert the new entry and clean up any evicted record from the store.
                evicted = this.scratchList.insert(name, this.selection.totalLength, recordId);
                // insert returns 0 when no record was pushed out.
                if (evicted != 0) {
                    RecordStoreManager.deleteHighScore(evicted);
                }
                this.scratchList.title = name;
                // The list comes from the last selectItem call, while the save key is
                // this.menuMode.
                result = this.sessionManager.saveHighScore(this.scratchList, this.menuMode);
                if (result == 1) {
                    check.complete();
                } else {
                    check.finish(result);
                }
            } else {
                check.finish(-3);
            }
        } else {
            // Pending import – insert into the store under the name entered, then reload all lists.
            this.selection.name = folderBrowser.getName();
            result = this.sessionManager.insertHighScore(this.menuMode, this.selection);
            if (result == 1) {
                // The in-memory tables are not updated by insertHighScore, so all three are
                // reloaded.
                result = this.scanLists();
                if (result == 1) {
                    check.complete();
                } else {
                    check.finish(result);
                }
            } else {
                check.finish(result);
            }
        }
    }

    /**
     * Starts the {@link #transferTask} if the engine moves from state 443 to state 442.
     *
     * <p>Passes the mode read from {@link #resources} to {@link TransferTask#start}.
     */
    public final void showHighScores() {
        // Only a successful state change starts the task, so repeated calls while in another state
        // do nothing.
        if (QuizEngine.compareAndSetState((short)443, (short)442)) {
            if (this.transferTask == null) {
                // One TransferTask is created lazily and reused by showTablesFailure.
                this.transferTask = new TransferTask(this);
            }
            byte speed = this.resources.getDifficulty();
            this.transferTask.start(this.rookieScores, this.normalScores, this.expertScores, speed);
        }
    }

    /**
     * Loads the record for the current {@link #selectedIndex} and shows it in the
     * song picker.
     *
     * <p>Flow:
     * <ol>
     *   <li>Resolves the list for {@link #menuMode} and reads the record id at
     *       {@link #selectedIndex}.
     *   <li>Calls {@link RecordStoreManager#loadHighScore} to populate a new record.
     *   <li>Displays the result via {@link ResultsForm#showInfo} or
     *       {@link ResultsForm#showStats}.
     * </ol>
     *
     * @param check feedback object supplied by the UI layer
     */
    public final void showSelectedScore(CancelCheck check) {
        HighScores list = listFor(this.menuMode);
        // selectedIndex comes from the last successful setSelection.
        int recordId = list.getRecordId(this.selectedIndex);
        String title = list.names[this.selectedIndex];
        PlaylistRecord record = new PlaylistRecord();
        record.flags = Settings.getCapacity(this.menuMode);
        byte result;
        if (AppController.instance.isReady) {
            // The record count is cast to byte, so values above 127 wrap.
            result = this.sessionManager.loadHighScore(record, recordId, MediaController.getInstance().request.pending, (byte)MediaController.getInstance().request.currentRecord.count);
            if (result == 1) {
                if (MediaController.getInstance().request.pending) {
                    songPicker.showStats(record, null);
                } else {
                    songPicker.showInfo(title, record);
                }
                check.complete();
            } else {
                check.finish(result);
            }
        } else {
            result = this.sessionManager.loadHighScore(record, recordId, this.multiplayer, (byte)this.playerCount);
            if (result == 1) {
                if (multiplayer) {
                    songPicker.showStats(record, null);
                } else {
                    songPicker.showInfo(title, record);
                }
                check.complete();
            } else {
                check.finish(result);
            }
        }
    }

    /**
     * Shows the song-picker screen if the engine moves from state 443 to state 449.
     */
    public final void showResultsForm() {
        if (QuizEngine.compareAndSetState((short)443, (short)449)) {
            MainCanvas.setScreen(this.songPicker);
        }
    }

    /**
     * Runs the transfer task if the engine moves from state 443 to state 448.
     */
    public final void showLoadFailure() {
        if (QuizEngine.compareAndSetState((short)443, (short)448)) {
            // transferTask must already exist, because this path does not create it.
            this.transferTask.run();
        }
    }

    /**
     * Runs the transfer task, creating it first if it has not been initialised yet.
     */
    public final void showTablesFailure() {
        if (this.transferTask == null) {
            this.transferTask = new TransferTask(this);
        }
        this.transferTask.run();
    }

    /**
     * Stores {@code selection} and either opens a {@link FolderBrowser} or shows
     * the {@link ResultsForm}.
     *
     * @param selection record to work with
     * @param showSongCount when {@code true} the info dialog shows {@link #playerCount}
     *                      in its heading
     * @param browse when {@code true} opens a folder browser; when {@code false}
     *               opens the song picker directly
     * @param path text passed to the song picker
     * @param duration text passed to the song picker
     * @param menuMode active menu mode ({@code 0}, {@code 1}, or {@code 2})
     */
    public final void openSelectionWithMode(PlaylistRecord selection, boolean showSongCount, boolean browse, String path, String duration, byte menuMode) {
        this.menuMode = menuMode;
        this.selection = selection;
        this.showSongCount = showSongCount;
        if (browse) {
            this.folderBrowser = new FolderBrowser(this);
            // This browser opens at the selection's source path; openSelection opens at
            // scratchList.title instead.
            this.folderBrowser.open(this.selection.name, this.selection.totalLength);
        } else {
            this.songPicker.showDetails(this.selection, path, duration);
            MainCanvas.setScreen(this.songPicker);
        }
    }

    /**
     * Stores {@code selection} and either opens a {@link FolderBrowser} on the
     * title of {@link #scratchList} or shows the {@link ResultsForm}.
     *
     * @param selection record to work with
     * @param menuMode active menu mode ({@code 0}, {@code 1}, or {@code 2})
     * @param browse when {@code true} opens a folder browser; when {@code false}
     *               opens the song picker directly
     * @param path text passed to the song picker
     * @param duration text passed to the song picker
     */
    public final void openSelection(PlaylistRecord selection, byte menuMode, boolean browse, String path, String duration) {
        this.menuMode = menuMode;
        this.selection = selection;
        this.showSongCount = false;
        if (browse) {
            this.folderBrowser = new FolderBrowser(this);
            // scratchList must have been set by selectItem before this call.
            this.folderBrowser.open(this.scratchList.title, this.selection.totalLength);
        } else {
            this.songPicker.showResult("", this.selection, false, path, duration);
            MainCanvas.setScreen(this.songPicker);
        }
    }

    /**
     * Handles a back-navigation action from the UI.
     *
     * <p>State-dispatch table:
     * <ul>
     *   <li>State 528 + {@link #multiplayer}: state change 439/528, then the navigator's {@code showPlayerCounts()}.
     *   <li>State 528 otherwise: the navigator's {@code showModeChoice()}, then state change 439/528.
     *   <li>Any other state: shows the {@link #transferTask} screen.
     * </ul>
     */
    public final void goBack() {
        if (QuizEngine.state != 528) {
            MainCanvas.setScreen(this.transferTask);
        } else if (this.multiplayer) {
            // State was just checked as 528, which is the second argument here. This branch
            // changes state before the navigator call, and the other branch changes it after.
            QuizEngine.compareAndSetState((short)439, (short)528);
            this.navigator.showPlayerCounts();
        } else {
            this.showNavigator();
            QuizEngine.compareAndSetState((short)439, (short)528);
        }
    }

    /**
     * Handles a back-press in the navigator context (state 439).
     *
     * <p>If the engine moves from state 439 to 443, calls {@link HighScoresMenuScreen#showPlayerCounts()}
     * when {@link #multiplayer} is {@code true}, otherwise {@link HighScoresMenuScreen#showModeChoice()}.
     */
    public final void handleBack() {
        if (this.multiplayer) {
            // Both branches attempt the same change; only the navigator call differs, and it runs
            // only if the change succeeds.
            if (QuizEngine.compareAndSetState((short)439, (short)443)) {
                this.navigator.showPlayerCounts();
            }
        } else if (QuizEngine.compareAndSetState((short)439, (short)443)) {
            this.navigator.showModeChoice();
        }
    }

    /**
     * Records the user's selected row index and updates {@link #menuMode} when
     * the engine moves from state 446 to state 443.
     *
     * @param menuMode new active menu mode
     * @param selectedIndex zero-based row index in the current high-score list
     */
    public final void setSelection(byte menuMode, int selectedIndex) {
        // If the change fails, both selectedIndex and menuMode keep their old values.
        if (QuizEngine.compareAndSetState((short)446, (short)443)) {
            this.selectedIndex = selectedIndex;
            this.menuMode = menuMode;
        }
    }

    /**
     * Opens the {@link InfoDialog} showing high-score information for the current
     * list.
     */
    public final void showInfo() {
        InfoDialog dialog = new InfoDialog(this);
        String infoText = null;
        int stringId;
        if (this.showSongCount) {
            // Heading with playerCount; highlighted row derived from RecordStoreManager.insertIndex.
            infoText = Strings.get(140, new String[]{String.valueOf(this.playerCount)});
            // Worked example: insertIndex 7 gives row 1 and 5 gives row 4. 0 gives -1, because
            // Java's remainder keeps the sign.
            this.scratchList.insertIndex = (RecordStoreManager.insertIndex - 1) % 5;
        } else {
            // A mode outside 0–2 leaves infoText null.
            switch (this.menuMode) {
                case 0: {
                    stringId = 117;
                    infoText = Strings.get(stringId);
                    break;
                }
                case 1: {
                    stringId = 87;
                    infoText = Strings.get(stringId);
                    break;
                }
                case 2: {
                    stringId = 43;
                    infoText = Strings.get(stringId);
                    break;
                }
            }
        }
        // scratchList must be set; without showSongCount its existing insertIndex is used.
        dialog.setContent(infoText, this.scratchList.names, this.scratchList.scores, this.scratchList.insertIndex);
        MainCanvas.setScreen(dialog);
    }

    /** Shows the transfer-task screen. */
    public final void showTransferTask() {
        MainCanvas.setScreen(this.transferTask);
    }

    /**
     * Calls {@link QuizEngine#compareAndSetState} with state 16 and the current state.
     */
    public static void resetState() {
        QuizEngine.compareAndSetState((short)16, QuizEngine.state);
    }

    /**
     * Shows the song-picker screen populated with the current {@link #selection}.
     *
     * <p>The displayed layout depends on {@link #isReady} and either the
     * {@link MediaController} request's {@code pending} flag or {@link #multiplayer}.
     *
     * <p>The method creates the {@link #songPicker} if it has not yet been
     * initialised.
     */
    public final void showPlaylist() {
        if (this.songPicker == null) {
            this.songPicker = new ResultsForm(this);
        }
        String playlistName;
        if (AppController.instance.isReady) {
            if (MediaController.getInstance().request.pending) {
                // Ready + pending: show details only.
                this.songPicker.showDetails(this.selection, null, null);
            } else {
                // Ready + not pending: show the list title and the selection.
                playlistName = this.scratchList.title;
                this.songPicker.showResult(playlistName, this.selection, true, null, Strings.get(31));
            }
        } else if (this.multiplayer) {
            // Not ready + card flag: show details only.
            this.songPicker.showDetails(this.selection, null, null);
        } else {
            // Not ready + no card flag: display first high-score entry as the title.
            playlistName = this.scratchList.names[0];
            this.songPicker.showResult(playlistName, this.selection, true, null, Strings.get(31));
        }
        MainCanvas.setScreen(this.songPicker);
    }

    /**
     * Checks {@link FolderBrowser#isAvailable()} and attempts the matching state change.
     *
     * <p>State transitions attempted (in order):
     * <ul>
     *   <li>Not available: State 444 to 404; fallback 444 to 403.
     *   <li>Available: State 450 to 404; fallback 450 to 403.
     * </ul>
     */
    public final void checkMemoryCard() {
        if (!FolderBrowser.isAvailable()) {
            // The fallback runs only if the first change fails, so at most one of the two changes
            // succeeds.
            if (!QuizEngine.compareAndSetState((short)444, (short)404)) {
                QuizEngine.compareAndSetState((short)444, (short)403);
            }
        } else if (!QuizEngine.compareAndSetState((short)450, (short)404)) {
            QuizEngine.compareAndSetState((short)450, (short)403);
        }
    }

    /**
     * Delegates to the navigator's {@link HighScoresMenuScreen#showModeChoice()}.
     */
    public final void showNavigator() {
        this.navigator.showModeChoice();
    }

    /**
     * Maps a menu-mode byte to the corresponding {@link HighScores} field.
     *
     * @param menuMode {@code 0} = {@link #rookieScores}, {@code 1} = {@link #normalScores},
     *                 {@code 2} = {@link #expertScores}; any other value returns {@code null}
     * @return the matching {@link HighScores} instance, or {@code null}
     */
    private HighScores listFor(int menuMode) {
        // Modes other than 0–2 return null, and callers dereference the result without a check.
        HighScores result = null;
        switch (menuMode) {
            case 0: {
                result = this.rookieScores;
                break;
            }
            case 1: {
                result = this.normalScores;
                break;
            }
            case 2: {
                result = this.expertScores;
                break;
            }
        }
        return result;
    }
}
