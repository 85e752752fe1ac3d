package unnamed;

/**
 * The worker thread that QuizEngine polls. tryTransition wakes it with reset() and moves the
 * engine into a job state; the thread then runs that state's job. A job ends with pollState()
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
				engine.openMenu();
				break;
			case 57:
				engine.initQuiz();
				break;
			case 59:
				engine.handleResult();
				break;
			case 104:
				engine.handleQuizHint();
				break;
			case 114:
				engine.handleQuizSkip();
				break;
			case 117:
				engine.handleQuizAnswer();
				break;
			case 121:
				engine.handleQuizEnd();
				break;
			case 124:
				engine.handleRecord();
				break;
			case 136:
				engine.handleQuiz();
				break;
			case 138:
				engine.handleQuizTimeout();
				break;
			case 401:
				engine.pauseMenu();
				break;
			case 406:
			case 532:
				engine.handleMenuAction();
				break;
			case 413:
				QuizEngine.startMusicService();
				break;
			case 441:
				engine.handleTones();
				break;
			case 445:
			case 524:
				engine.handleAlerts();
				break;
			case 447:
				engine.handleAlertsAction();
				break;
			case 459:
				engine.prefsStart();
				break;
			case 486:
				engine.prefsApply();
				break;
			case 494:
				engine.prefsSave();
				break;
			case 500:
				engine.prefsReset();
				break;
			default:
				// A state with no job is acknowledged, so the engine does not wait for it.
				pollState();
				break;
			}
		}
	}
}
