package unnamed;

/**
 * The worker thread that QuizEngine polls. tryTransition wakes it with reset() and moves the
 * engine into a job state; the thread then runs that state's job. A job ends with complete()
 * (code 4) or finish(code) (code 5), and QuizEngine picks the code up with consumeState().
 */
final class CancelCheck extends WorkerThread {

	private static CancelCheck instance;
	private final QuizEngine engine;

	private CancelCheck(QuizEngine engine) {
		this.engine = engine;
	}

	/**
	 * Creates the worker for the engine and starts it.
	 */
	static CancelCheck create(QuizEngine engine) {
		instance = new CancelCheck(engine);
		instance.start();
		return instance;
	}

	/**
	 * Runs until the engine state drops to -99 or below. QuizEngine wakes this thread once more
	 * at exit, so the loop sees the final state.
	 */
	public void run() {
		while (QuizEngine.state > -99) {
			try {
				awaitIdle();
			} catch (InterruptedException e) {
				continue;
			}
			// awaitIdle returns at once while a result is still unconsumed, so wait a tick.
			if (!accepts((byte) 1)) {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
				}
				continue;
			}
			// tryTransition calls reset() and sets the job state inside this lock, so reading
			// under it sees the new state.
			short job;
			synchronized (QuizEngine.class) {
				job = QuizEngine.state;
			}
			switch (job) {
			case 52:
				engine.loadGame();
				break;
			case 57:
				engine.prepareSongList();
				break;
			case 59:
				engine.saveSongList();
				break;
			case 104:
				engine.fillSongsFromRoots();
				break;
			case 114:
				engine.fillSongsFromMarkedFolders();
				break;
			case 117:
				engine.saveMarkedFolders();
				break;
			case 121:
				engine.openChosenFolder();
				break;
			case 124:
				engine.loadSavedSongList();
				break;
			case 136:
				engine.loadMarkedFolders();
				break;
			case 138:
				engine.openFolderBrowser();
				break;
			case 401:
				engine.startNewGame();
				break;
			case 406:
			case 532:
				engine.saveGame();
				break;
			case 413:
				QuizEngine.saveSettings();
				break;
			case 441:
				engine.loadHighScores();
				break;
			case 445:
			case 524:
				engine.saveHighScore();
				break;
			case 447:
				engine.showHighScoreEntry();
				break;
			case 459:
				engine.loadTeams();
				break;
			case 486:
				engine.saveTeam();
				break;
			case 494:
				engine.deleteTeam();
				break;
			case 500:
				engine.saveBuddies();
				break;
			default:
				// A state with no job is acknowledged, so the engine does not wait for it.
				complete();
				break;
			}
		}
	}
}
