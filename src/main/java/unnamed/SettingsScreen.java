/*
 * Builds a two-tab settings screen, with SoundTab at index 0 and CheckTab at index 1, both loaded
 * from the SettingsData taken from app. The centre command of mainGroup follows the tab. On tab 0,
 * okCommand advances the focused choice. On tab 1, saveCommand or cancelCommand toggles the
 * focused checkbox and swaps itself for the other. getSettings writes both tabs back into that
 * same object. dialogGroup serves only the alert from showSoundError.
 */
package unnamed;

/**
 * Settings screen with two tabs:
 *   0 = listForm
 *   1 = checkForm
 */
final public class SettingsScreen extends TabView implements MenuListener {

	Settings app;

	Menu mainGroup;
	TextValue cancelCommand;
	private TextValue okCommand;
	TextValue saveCommand;
	private TextValue backCommand;
	private TextValue confirmCommand;
	private Menu dialogGroup;

	private SoundTab listForm;
	private CheckTab checkForm;

	private SettingsData settings;

	public SettingsScreen(Settings app) {
		setTitle(Strings.get(124));
		this.app = app;

		// This one object is both loaded from and written back to by getSettings.
		settings = this.app.getSettings();

		// Tab 0
		listForm = new SoundTab(this);
		listForm.loadFrom(settings);
		addTab(listForm);

		// Tab 1
		checkForm = new CheckTab(this);
		checkForm.loadFrom(settings);
		addTab(checkForm);

		okCommand = new TextValue(Strings.get(122));
		cancelCommand = new TextValue(Strings.get(122));
		saveCommand = new TextValue(Strings.get(33));
		backCommand = new TextValue(Strings.get(10));
		confirmCommand = new TextValue(Strings.get(91));

		// Main menu group, button commands change based on active tab
		mainGroup = new Menu();
		mainGroup.setCenter(okCommand);
		mainGroup.setRight(backCommand);
		mainGroup.listener = this;
		setWidget(mainGroup);

		dialogGroup = new Menu();
		dialogGroup.setCenter(confirmCommand);
		dialogGroup.listener = this;

	}

	public final void showSoundError() {

		AlertPanel alert = SharedStores.getAlertPanel();

		alert.setType((byte) 3);
		alert.setTimeoutMs(7);
		alert.setText(Strings.get(41));

		alert.setWidget(dialogGroup);
		MainCanvas.setScreen(alert);
	}

	public final void onCommand(TextValue command, Menu source) {
		// The source is tested first, so any command from the alert returns to this screen.
		if (source == dialogGroup) {
			// Alert confirmed, show this screen again
			MainCanvas.setScreen(this);
		} else if (command == backCommand) {
			// The theme preview stops before the settings are saved.
			listForm.stopPreview();
			Settings.saveSettings();
		} else if (command == okCommand) {
			listForm.activateFocused();
		} else if (command == cancelCommand) {
			// Toggle the focused checkbox and swap cancel/save
			checkForm.toggleFocused();
			mainGroup.setCenter(saveCommand);
		} else if (command == saveCommand) {
			checkForm.toggleFocused();
			mainGroup.setCenter(cancelCommand);
		}
	}

	public final SettingsData getSettings() {
		listForm.saveTo(settings);
		checkForm.saveTo(settings);
		return settings;
	}

	public final void show() {
		super.show();
		// Each show resets to the first tab and its okCommand.
		selectTab(listForm);
		mainGroup.setCenter(okCommand);
	}

	// Updates menu buttons to match the newly active tab
	public final void onTabChanged(int tab) {
		switch (tab) {
		case 0:
			mainGroup.setCenter(okCommand);
			break;
		case 1:
			// This uses the same rule as CheckTab.handleKey.
			if (checkForm.isFocusedChecked()) {
				mainGroup.setCenter(saveCommand);
			} else {
				mainGroup.setCenter(cancelCommand);
			}
			break;
		}
	}

}
