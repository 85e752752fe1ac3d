package unnamed;

/**
 * Worker thread driven by a small state machine. It starts in state 6 (idle);
 * reset() moves it to 0, from which it can move to 1 and then 2. From 1 or 2 it
 * ends in 3, 4 or 5, and consumeState() hands that end state back once and
 * returns to 6. See accepts() for the allowed moves.
 */
public abstract class WorkerThread extends Thread {

	public byte state = 6;

	// Set to -1 by reset(), and to the caller's code by finish()
	public static int exitCode;

	/**
	 * exitCode is static and shared by all instances, so the last reset() or finish() on any of
	 * them sets it.
	 */
	public static int getExitCode() {
		return exitCode;
	}

	public final synchronized boolean reset() {
		if (this.state == 6) {
			state = 0;
			exitCode = -1;
			// Wakes a thread blocked in awaitIdle().
			notifyAll();
			return true;
		}
		return false;
	}

	public final synchronized boolean requestCancel() {
		if (this.state == 1) {
			this.state = 2;
			return true;
		}
		return false;
	}

	public final synchronized byte consumeState() {
		byte bln = -1;
		// Only end states are handed back; any other state returns -1 and is left unchanged, so
		// each end state is seen once.
		if ((this.state == 4) || (this.state == 3) || (this.state == 5)) {
			bln = this.state;
			this.state = 6;
		}
		return bln;
	}

	public final synchronized boolean isCancelRequested() {
		if (state == 2) {
			return true;
		}
		return false;
	}

	public final synchronized byte complete() {
		// Move to 4 if possible, else to 3 if possible
		if (!accepts((byte) 4)) {
			accepts((byte) 3);
		}
		return state;
	}

	public final synchronized boolean confirmCancel() {
		return accepts((byte) 3);
	}

	public final synchronized boolean finish(int exitCode) {
		// exitCode is written only when the move to 5 succeeds, which needs state 1 or 2.
		if (accepts((byte) 5)) {
			WorkerThread.exitCode = exitCode;
			return true;
		}
		return false;
	}

	/**
	 * A setter of sorts but using true or false to determine whether it will be allowed
	 * @return True if the changed state was applied
	 */
	public final synchronized boolean accepts(byte state) {
		if (state == 5 && (this.state == 1 || this.state == 2)
				|| state == 4 && this.state == 1
				|| state == 3 && this.state == 2
				|| state == 1 && this.state == 0) {
			this.state = state;
			return true;
		}
		return false;
	}

	/**
	 * Blocks while idle until reset() wakes the thread.
	 */
	public final synchronized void awaitIdle() throws InterruptedException {
		// A single if, not a loop: a spurious wakeup returns while still in 6, so callers recheck
		// the state.
		if (state == 6) {
			wait();
		}
	}

	public abstract void run();

}
