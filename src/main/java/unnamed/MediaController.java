/*
 * Drives one game through numbered phases kept in state.phase: phase 1 runs GameController, phase
 * 2 ScanController and phase 3 MatchGame. Most entry points switch on that phase to reach the
 * active controller. getInstance returns the one shared object, and createState must load the
 * GameSession before other methods read it. request.pending chooses throughout between the normal
 * fields (phase, slot, lockState) and the pending ones (pendingPhase, pendingSlot,
 * pendingLockState). markTime and tick form a 3000 ms window after which retry re-enters the
 * current phase, and rootChanged can interrupt any phase through a dialog whose command ends it.
 */
package unnamed;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

public final class MediaController implements FileSystemListener, MenuListener {

    /**
     * loader, poller and session serve phases 1, 2 and 3. session is created in start for every
     * game, the other two when their phase starts or is restored, and reset drops all of them.
     */
    private GameController loader;
    private MatchGame session;
    private ScanController poller;
    private AppController connector;
    public SongList options;
    private static MediaController instance;
    private GameSession state;
    /**
     * Set by markTime. tick and remainingSeconds measure from it.
     */
    private long startTime;
    public MainMenuScreen mainMenu;
    /**
     * Result record filled across phases and sent by showResults or showTimeUp.
     */
    private PlaylistRecord packet;
    private AlertPanel dialog;
    private TextValue dialogTitle;
    private Menu dialogCommands;
    public NameListScreen request;
    /**
     * response holds the quiz state read by loadGame, and result holds the match state later
     * passed to MatchGame.restoreSession.
     */
    private PlayerState response = null;
    public ExtendedState result = null;


    private MediaController() {
    }

    public static MediaController getInstance() {
        if (instance == null) {
            instance = new MediaController();
        }

        return instance;
    }

    /**
     * Requires createState to have run and request to be set, since both are dereferenced here.
     * With the quiz enabled the game starts in phase 1, otherwise it skips straight to phase 2.
     */
    public final void start() {
        options = FileManager.getInstance().scanResult;
        FileSystemRegistry.addFileSystemListener(this);

        state.slot = Settings.getInstance().getDifficulty();
        session = new MatchGame(this);
        session.start();

        if (QuizEngine.isQuizEnabled()) {
            state.phase = 1;
            loader = new GameController(this);
            loader.start();
            // With a pending request the team record is handed over and questions begin at once.
            // Otherwise loading is shown and the 3000 ms window opens for tick.
            if (request.pending) {
                loader.team = request.currentRecord;
                loader.nextQuestion();
            } else {
                loader.team = null;
                loader.showLoading();
                markTime();
            }
        } else {
            state.phase = 2;
            poller = new ScanController(this);
            poller.start();
        }
    }

    public final void tick() {
        // Phases 1 and 3 never time out while a request is pending. In every other case retry
        // fires once more than 3000 ms have passed since markTime.
        if ((state.phase == 1 || state.phase == 3) && request.pending) {
        } else if (elapsedMillis() > 3000) {
            retry();
        }
    }

    public final int remainingSeconds() {
        // Counts down whole seconds of the 3000 ms window, rounding up. 1200 ms elapsed gives 1800
        // / 1000 + 1 = 2, and 3500 ms gives -500 / 1000 + 1 = 1, because long division truncates
        // toward zero; 0 is reached only after 4000 ms.
        return (int) (((3000 - elapsedMillis()) / 1000) + 1);
    }

    public final void continueLoadedGame() {
        // Acts only when QuizEngine.state is 202 and the compareAndSetState call returns true;
        // otherwise nothing happens.
        if (QuizEngine.state == 202 && QuizEngine.compareAndSetState((short) 404, (short) 202)) {
            switch (state.phase) {
                case 1:
                    // In phase 1, loader modes 7 and 4 show the question again and mode 2 ends the
                    // game. Any other mode ends the game once stage has reached options.capacity,
                    // and otherwise advances one step.
                    if (loader.mode == 7 || loader.mode == 4) {
                        loader.showQuestion();
                        return;
                    }
                    if (loader.mode == 2) {
                        loader.finishGame();
                        return;
                    } else {
                        if (loader.stage >= options.capacity) {
                            loader.finishGame();
                            return;
                        } else {
                            loader.nextStep();
                            return;
                        }
                    }
                case 2:
                    poller.showList();
                    return;
                case 3:
                    // Phase 3 ends when no pairs remain. Otherwise play begins again and the saved
                    // match state in result is applied.
                    if (session.remainingPairs == 0) {
                        session.finishGame();
                        return;
                    } else {
                        session.begin();
                        session.restoreSession(result);
                        return;
                    }
                default:
                    return;
            }
        }
    }

    public final void retry() {
        // A 403 state goes through compareAndSetState with 404 and 403 before the current phase is
        // re-entered.
        if (QuizEngine.state == 403) {
            QuizEngine.compareAndSetState((short) 404, (short) 403);
        }
        switch (state.phase) {
            case 1:
                loader.startQuestion();
                return;
            case 2:
                poller.showList();
                return;
            case 3:
                session.startPlay();
                return;
            default:
                return;
        }
    }

    /**
     * Must run before start, loadGame or release, all of which read fields of state.
     */
    public final void createState() {
        // Builds a fresh GameSession and fills it from storage; the load status is not checked.
        state = new GameSession();
        RecordStoreManager.getInstance().loadGameSession(state);
    }

    /**
     * Advances phase 1 to 2 and phase 2 to 3. The stats packet is filled before leaving phase 1
     * because showResults sends it later when the quiz is enabled.
     */
    public final void nextPhase() {
        MainCanvas.setKeyDelay(0L);
        switch (state.phase) {
            case 1:
                packet = new PlaylistRecord();
                loader.fillStats(packet);
                state.phase = 2;
                poller = new ScanController(this);
                poller.start();
                // Phase 2 shows its list at once, unlike the path through start, which only starts
                // the poller.
                poller.showList();
                return;
            case 2:
                // Entering phase 3 drops the list controller, begins the match and opens the 3000
                // ms window that tick watches.
                poller = null;
                state.phase = 3;
                session.begin();
                markTime();
                if (QuizEngine.state == 404) {
                    QuizEngine.compareAndSetState((short) 403, (short) 404);
                }
                return;
            default:
                return;
        }
    }

    /**
     * release runs first so the stored phase is cleared before the result is sent. Without the quiz,
     * no packet exists from phase 1, so a fresh one is made here.
     */
    public final void showResults() {
        release();
        if (!QuizEngine.isQuizEnabled()) {
            packet = new PlaylistRecord();
        }
        session.fillResult(packet, request.pending);
        connector = AppController.getInstance();
        // totalLength is offset plus volume, narrowed to short.
        packet.totalLength = (short) (packet.offset + packet.volume);
        byte scanCode = connector.scanLists();
        // A scanCode of 0 or less ends here with no selection opened. compareAndSetState is tried
        // with 529 and 404, and then with 529 and 403 when the first call returns false.
        if (scanCode <= 0) {
            if (!QuizEngine.compareAndSetState((short) 529, (short) 404)) {
                QuizEngine.compareAndSetState((short) 529, (short) 403);
                return;
            }
            return;
        }
        if (!request.pending) {
            // selectItem picks the variant: the true branch passes true and string 32, the false
            // branch passes false with strings 51 and 81.
            if (connector.selectItem(packet.totalLength, state.slot)) {
                connector.openSelection(packet, state.slot, true, null, Strings.get(32));
                return;
            } else {
                connector.openSelection(packet, state.slot, false, Strings.get(51), Strings.get(81));
                return;
            }
        }
        // For a pending request the player count comes from the team record, and pendingSlot takes
        // the place of slot.
        connector.playerCount = request.currentRecord.count;
        if (connector.selectItem(packet.totalLength, state.pendingSlot)) {
            connector.openSelectionWithMode(packet, true, true, null, Strings.get(32), state.pendingSlot);
        } else {
            connector.openSelectionWithMode(packet, true, false, Strings.get(51), Strings.get(81), state.pendingSlot);
        }
    }

    public final void showTimeUp() {
        release();
        // Unlike showResults, the packet and connector are created only if missing, and fillResult
        // always gets false. The message joins strings 51 and 145 with a space.
        if (packet == null) {
            packet = new PlaylistRecord();
        }
        if (connector == null) {
            connector = AppController.getInstance();
        }
        session.fillResult(packet, false);
        packet.totalLength = (short) (packet.offset + packet.volume);
        connector.openSelection(packet, state.slot, false, new StringBuffer().append(Strings.get(51)).append(" ").append(Strings.get(145)).toString(), Strings.get(81));
    }

    public final void reset() {
        // The clock timer is stopped before the clock is dropped. MatchGame then releases its
        // indicator, cells and board before every controller reference is cleared.
        if (session != null && session.clock != null) {
            session.clock.stopTimer();
            session.clock = null;
        }
        if (session != null) {
            session.releaseIndicator();
            session.releaseCells();
            session.releaseBoard();
        }
        session = null;
        loader = null;
        poller = null;
        connector = null;
        if (result != null) {
            result = null;
        }
    }

    public final void pause() {
        // Requires both session and loader to exist.
        session.cancelTimeout();
        loader.skipQuestion();
    }

    public final void onEvent(int i) {
        session.startPreview(i);
    }

    public final void rootChanged(int changeType, String rootName) {
        // Reacts only when the E:/ root is removed (changeType 1 is
        // FileSystemListener.ROOT_REMOVED), compared ignoring case, while a phase is active and
        // QuizEngine.state is 404 or 403.
        if ((QuizEngine.state == 404 || QuizEngine.state == 403) && state.phase != 0 && rootName.equalsIgnoreCase("E:/") && changeType == 1) {
            showRootDialog();
        }
    }

    private void showRootDialog() {
        dialogTitle = new TextValue(Strings.get(91));
        dialogCommands = new Menu();
        // The menu's single command is dialogTitle, which onCommand recognises by identity.
        dialogCommands.addCommand(dialogTitle);
        dialogCommands.listener = this;
        dialog = new AlertPanel("", Strings.get(73), (byte) 2);
        dialog.setWidget(dialogCommands);
        MainCanvas.setScreen(dialog);
    }

    public final void onCommand(TextValue tv, Menu menu) {
        if (tv == dialogTitle) {
            // The listener is removed first, so later root changes raise no second dialog. Then
            // the current phase's controller is told to end.
            FileSystemRegistry.removeFileSystemListener(this);
            switch (state.phase) {
                case 1:
                    loader.showResult();
                    return;
                case 2:
                    poller.onTimeout();
                    return;
                case 3:
                    session.onGameOver();
                    return;
                default:
                    return;
            }
        }
    }

    public final void close() {
        loader.showResult();
    }

    public final void stopPlayer() {
        if (session != null) {
            session.stopPlayer();
        }
    }

    public final void loadGame(CancelCheck callback) {
        byte status = 1;
        if (request.pending) {
            // A lock state of 1 marks a save that never completed, so loading stops with -3 after
            // release.
            if (state.pendingLockState == 1) {
                release();
                callback.finish(-3);
                return;
            }
            if (request.engine == null) {
                request.engine = new TeamHeader();
            }
            // Status 1 means success for each RecordStoreManager call here. The team header is
            // read before the team profile, and a failed profile read is reported as 3.
            status = RecordStoreManager.getInstance().loadTeamHeader(request.engine);
            if (status == 1) {
                request.currentRecord = new Profile("");
                status = RecordStoreManager.getInstance().loadSessionTeam(request.currentRecord, request.engine);
                if (status != 1) {
                    release();
                    callback.finish(3);
                    return;
                }
            }
        } else if (state.lockState == 1) {
            release();
            callback.finish(-3);
            return;
        }
        // The result list is looked up by the normal slot, before slot is overwritten from
        // pendingSlot below. A -5 status is passed on without release, and any other failure
        // releases and reports 2.
        options = FileManager.getInstance().findResult(state.slot);
        if (options == null) {
            int errorCode;
            if (FileManager.getInstance().lastStatus != -5) {
                release();
                errorCode = 2;
            } else {
                errorCode = -5;
            }
            callback.finish(errorCode);
            return;
        }
        // Only games that use memory-card songs listen for root changes.
        if (options.hasMemoryCardSongs()) {
            FileSystemRegistry.addFileSystemListener(this);
        }
        if (request.pending) {
            state.phase = state.pendingPhase;
            state.slot = state.pendingSlot;
        }
        if (status == 1 && QuizEngine.isQuizEnabled()) {
            // The quiz state rebuilds the packet: quizCorrect comes from flags, offset from level,
            // and flags from getSongCount.
            response = new PlayerState();
            status = RecordStoreManager.getInstance().loadQuizState(response, request.pending);
            packet = new PlaylistRecord();
            packet.quizCorrect = response.flags;
            packet.offset = response.level;
            packet.flags = getSongCount();
            // Requires response.entryScores and response.entryCorrect to hold at least member.count
            // entries. They are copied into both the packet and the team entries.
            if (request.pending) {
                Profile member = request.currentRecord;
                byte count = member.count;
                byte i = 0;
                packet.entryDurations = new short[count];
                packet.entryRatings = new byte[count];
                while (i < count) {
                    packet.entryDurations[i] = response.entryScores[i];
                    packet.entryRatings[i] = response.entryCorrect[i];
                    member.entries[i].height = response.entryScores[i];
                    member.entries[i].flags = response.entryCorrect[i];
                    i++;
                }
            }
        }
        // A ScanController is created whatever the saved phase.
        poller = new ScanController(this);
        poller.start();
        if (status == 1) {
            result = new ExtendedState();
            status = RecordStoreManager.getInstance().loadMatchState(result, request.pending);
        }
        // After every load succeeds, each controller is rebuilt from saved state. loader exists
        // only when the quiz is enabled, and it gets the saved round and index only for a pending
        // request.
        if (status == 1) {
            Profile team = request.currentRecord;
            if (QuizEngine.isQuizEnabled()) {
                loader = new GameController(this);
                loader.team = team;
                loader.setTimeLimit(state.slot, request.pending);
                if (request.pending) {
                    loader.round = response.tag;
                    loader.currentIndex = response.version;
                }
                loader.restore(response);
            }
            session = new MatchGame(this);
            if (request.pending && QuizEngine.isQuizEnabled()) {
                request.restoreState(response);
            }
            switch (state.phase) {
                case 1:
                    session.restoreState(result);
                    // Loading and the 3000 ms window start only for a normal game whose saved
                    // quizState is not 2.
                    if (!request.pending && response.quizState != 2) {
                        loader.showLoading();
                        markTime();
                    }
                    break;
                case 2:
                    session.restoreState(result);
                    poller = new ScanController(this);
                    poller.start();
                    break;
                case 3:
                    session.restoreState(result);
                    // Phase 3 restarts play for a normal game only if the saved rangeEnd is above
                    // 0.
                    if (!request.pending && result.rangeEnd > 0) {
                        session.begin();
                        markTime();
                    }
                    break;
                default:
                    break;
            }
        }
        if (status == 1) {
            callback.complete();
            return;
        }
        // Any failed status releases the stored phase and is passed to finish unchanged.
        release();
        callback.finish(status);
    }

    /**
     * Two-step commit. The lock state is set to 1 and saved before the data, and set to 2 only
     * after everything is written and reloaded. An interrupted save therefore leaves 1 behind,
     * which loadGame rejects.
     */
    public final void saveGame(CancelCheck callback) {
        RecordStoreManager rsm = RecordStoreManager.getInstance();
        if (request.pending) {
            state.pendingLockState = 1;
        } else {
            state.lockState = 1;
        }
        byte status = RecordStoreManager.saveSessionHeader(state);
        if (status == 1 && request.pending) {
            if (request.engine == null) {
                request.engine = new TeamHeader();
            }
            // The team header is refreshed from the current team record before it is written.
            request.engine.teamRecordId = request.currentRecord.extra;
            request.engine.timestamp = request.currentRecord.timestamp;
            request.engine.count = request.currentRecord.count;
            status = rsm.saveTeamHeader(request.engine);
            if (status != 1) {
                callback.finish(status);
                return;
            }
        }
        if (status == 1 && QuizEngine.isQuizEnabled()) {
            // Quiz state and match state are saved in that order, each only if every step before
            // it succeeded.
            status = rsm.saveQuizState(loader.saveState(), request.pending);
        }
        if (status == 1) {
            status = rsm.saveMatchState(session.captureState(), request.pending);
        }
        if (status == 1) {
            // Phase and slot are kept aside because loadGameSession overwrites state. They are
            // written back into the fields of the active kind, so the saved session state takes
            // its other fields from what was read back.
            byte phase = state.phase;
            byte slot = state.slot;
            status = RecordStoreManager.getInstance().loadGameSession(state);
            if (status == 1) {
                if (request.pending) {
                    state.pendingPhase = phase;
                    state.pendingSlot = slot;
                } else {
                    state.phase = phase;
                    state.slot = slot;
                }
                status = rsm.saveSessionState(state);
            }
        }
        if (status == 1) {
            if (request.pending) {
                state.pendingLockState = 2;
            } else {
                state.lockState = 2;
            }
            status = RecordStoreManager.saveSessionHeader(state);
        }
        if (status == 1) {
            callback.complete();
        } else {
            release();
            callback.finish(status);
        }
        // The main menu is rebuilt whether or not the save succeeded.
        mainMenu.rebuildMenuItems();
    }

    public final void setStateCode(byte code) {
        state.phase = code;
    }

    public final byte getSongCount() {
        // Normal games take their size from the slot's capacity, pending ones from the team's
        // member count.
        if (!request.pending) {
            Settings.getInstance();
            return Settings.getCapacity(state.slot);
        }
        Settings.getInstance();
        return Settings.getTeamCapacity(request.currentRecord.count);
    }

    private void markTime() {
        startTime = System.currentTimeMillis();
    }

    private long elapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }

    public final byte getStateCode() {
        byte state = 0;
        // Combines both kinds: 1 when the normal and pending phases are both above 0, 2 when only
        // the normal one is, 3 when only the pending one is, and 0 otherwise. For example, phase 2
        // with pendingPhase 0 gives 2.
        if (this.state.phase > 0 && this.state.pendingPhase > 0) {
            state = 1;
        }
        if (this.state.phase > 0 && this.state.pendingPhase == 0) {
            state = 2;
        }
        if (this.state.phase == 0 && this.state.pendingPhase > 0) {
            state = 3;
        }
        return state;
    }

    /**
     * Reloads the stored session and clears the phase of the active kind (pending or normal),
     * keeping the slot read before the reload. It returns the first status <= 0, or the status of
     * the final session-state save.
     */
    public final byte release() {
        // The slot is read before the reload so it survives it, and only the active kind's phase
        // is zeroed.
        byte savedSlot = state.slot;
        byte rc = RecordStoreManager.getInstance().loadGameSession(state);
        if (rc <= 0) {
            return rc;
        }
        if (request.pending) {
            state.pendingPhase = 0;
            state.pendingSlot = savedSlot;
        } else {
            state.phase = 0;
            state.slot = savedSlot;
        }
        RecordStoreManager.getInstance();
        // The header and the session state are saved in that order, and the menu is rebuilt only
        // if both saves succeed.
        rc = RecordStoreManager.saveSessionHeader(state);
        if (rc <= 0) {
            return rc;
        }
        rc = RecordStoreManager.getInstance().saveSessionState(state);
        if (rc <= 0) {
            return rc;
        }
        mainMenu.rebuildMenuItems();
        return rc;
    }
}
