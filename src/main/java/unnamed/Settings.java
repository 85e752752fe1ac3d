package unnamed;

import java.util.Vector;

/**
 * The user's settings: loaded at start, edited on the SettingsScreen and saved when that screen
 * is left. The values are read through the getters below.
 */
public final class Settings {

	private static Settings instance;

	// Volume levels for the volume steps Low, Medium and High
	private static final int[] volumeLevels = { 33, 66, 100 };

	public QuizEngine owner;
	private SettingsData data;
	private SettingsScreen screen;

	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	/**
	 * Reads the stored settings. On the first run the defaults are stored instead.
	 */
	public final void load() {
		data = new SettingsData();
		RecordStoreManager.getInstance().loadSettings(data);
	}

	public final SettingsData getSettings() {
		return data;
	}

	/**
	 * Stores the settings, taking the screen's values first when called from the screen. Runs as
	 * the worker job of state 413, and ends it with the store's result.
	 */
	public final void apply(WorkerThread worker, boolean fromScreen) {
		if (fromScreen) {
			data = screen.getSettings();
		}
		byte rc = RecordStoreManager.getInstance().saveSettings(data);
		if (rc == 1) {
			worker.complete();
		} else {
			worker.finish(rc);
		}
	}

	/**
	 * The difficulty, 0 to 2.
	 */
	public final byte getDifficulty() {
		return data.difficulty;
	}

	/**
	 * Songs per game for a difficulty: 6, 8 or 10.
	 */
	public static byte getCapacity(byte difficulty) {
		return (byte) (6 + difficulty * 2);
	}

	/**
	 * Songs per game for a team of n players.
	 */
	public static byte getTeamCapacity(byte players) {
		return (byte) (players * 3);
	}

	/**
	 * The upper-case file name endings of the file types chosen on the settings screen.
	 */
	public final String[] getFileTypes() {
		Vector types = new Vector();
		if (data.checks[0]) {
			types.addElement(".MID");
		}
		if (data.checks[1]) {
			types.addElement(".MP3");
		}
		if (data.checks[2]) {
			types.addElement(".AAC");
		}
		String[] result = new String[types.size()];
		types.copyInto(result);
		return result;
	}

	/**
	 * Whether the song search also looks into subfolders.
	 */
	public final boolean isRecursive() {
		return data.shuffle;
	}

	public final boolean isVibrateEnabled() {
		return data.effectsOn;
	}

	public final boolean isMusicOn() {
		return data.musicOn;
	}

	public final int volumeFor(byte volume) {
		return volumeLevels[volume];
	}

	/**
	 * Opens the settings screen. Called on every tick in state 410, so only the move to 411 acts.
	 */
	public final void openScreen() {
		if (QuizEngine.compareAndSetState((short) 411, (short) 410)) {
			screen = new SettingsScreen(this);
			MainCanvas.setScreen(screen);
		}
	}

	/**
	 * Leaves the settings screen; the worker then stores the settings (state 412 to 413).
	 */
	public static void saveSettings() {
		QuizEngine.compareAndSetState((short) 412, (short) 411);
	}

	/**
	 * Drops the screen once the main menu is shown again.
	 */
	public final void release() {
		screen = null;
	}
}
