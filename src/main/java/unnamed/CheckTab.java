/*
 * Keeps four checkboxes in step with SettingsData: shuffleBox maps to settings.shuffle, and
 * repeatBox, hintBox and timerBox map to settings.checks[0], [1] and [2]. After each key press,
 * handleKey sets the centre command of the owner's mainGroup to saveCommand when the focused box
 * is checked and to cancelCommand otherwise, and those commands call toggleFocused.
 */
package unnamed;

/**
 * Settings tab with four checkboxes.
 * Checkboxes toggle on select; the parent screen swaps between save/cancel
 * buttons based on whether the focused checkbox is checked.
 */
final public class CheckTab extends TabPage {

	private CheckBox shuffleBox;
	private CheckBox repeatBox;
	private CheckBox hintBox;
	private CheckBox timerBox;
	private ScrollingLabel hintLabel;
	private final SettingsScreen owner;

	public CheckTab(SettingsScreen owner) {
		super(Strings.get(44), null);
		this.owner = owner;
		this.tabSpacing = 2;

		addWidget(new IndexedItem(10));
		shuffleBox = new CheckBox(Strings.get(121));
		addWidget(shuffleBox);
		focus(shuffleBox);

		addWidget(new IndexedItem(15));
		hintLabel = new ScrollingLabel(null, Strings.get(133));
		addWidget(hintLabel);
		repeatBox = new CheckBox(Strings.get(74));
		addWidget(repeatBox);
		hintBox = new CheckBox(Strings.get(78));
		addWidget(hintBox);
		timerBox = new CheckBox(Strings.get(5));
		addWidget(timerBox);
	}

	public final void toggleFocused() {
		// The cast means callers rely on the focused widget being one of the checkboxes.
		CheckBox box = (CheckBox) focused;
		box.toggle();
	}

	public final boolean isFocusedChecked() {
		CheckBox box = (CheckBox) focused;
		return box.checked;
	}

	public final void loadFrom(SettingsData settings) {
		shuffleBox.setChecked(settings.shuffle);
		boolean[] checks = settings.checks;
		// The checks array must hold at least three entries.
		repeatBox.setChecked(checks[0]);
		hintBox.setChecked(checks[1]);
		timerBox.setChecked(checks[2]);
	}

	public final void saveTo(SettingsData settings) {
		settings.shuffle = shuffleBox.checked;
		// A new array replaces settings.checks, so no earlier reference to the old array sees
		// these values.
		boolean[] checks = new boolean[3];
		checks[0] = repeatBox.checked;
		checks[1] = hintBox.checked;
		checks[2] = timerBox.checked;
		settings.checks = checks;
	}

	public final void show() {
		focus(shuffleBox);
	}

	// Override key handling to update save/cancel button state for the focused checkbox
	public final void handleKey(int key) {
		// The super call runs first so that any focus change happens before the checked state is
		// read.
		super.handleKey(key);
		Menu group;
		TextValue command;
		if (isFocusedChecked()) {
			group = owner.mainGroup;
			command = owner.saveCommand;
		} else {
			group = owner.mainGroup;
			command = owner.cancelCommand;
		}
		group.setCenter(command);
	}

}
