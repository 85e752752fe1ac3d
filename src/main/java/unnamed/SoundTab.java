package unnamed;

/**
 * Settings tab with four choice items: music, effects, volume and tone.
 */
final public class SoundTab extends TabPage {

	private ChoiceItem musicItem;
	private ChoiceItem effectsItem;
	private ChoiceItem volumeItem;
	private ChoiceItem toneItem;
	private final SettingsScreen owner;

	public SoundTab(SettingsScreen owner) {
		super(Strings.get(53), null);
		this.owner = owner;
		this.tabSpacing = 2;

		String[] onOff = new String[] { Strings.get(90), Strings.get(92) };

		musicItem = new ChoiceItem(Strings.get(143), onOff);
		addWidget(musicItem);
		focus(musicItem);

		effectsItem = new ChoiceItem(Strings.get(125), onOff);
		addWidget(effectsItem);

		String[] volumes = new String[] { Strings.get(65), Strings.get(71), Strings.get(54) };
		volumeItem = new ChoiceItem(Strings.get(128), volumes);
		addWidget(volumeItem);

		String[] tones = new String[] { Strings.get(117), Strings.get(87), Strings.get(43) };
		toneItem = new ChoiceItem(Strings.get(34), tones);
		addWidget(toneItem);
	}

	/**
	 * Called when the user presses select on the focused item; advances its value.
	 * For music: turning it off stops playback; turning it on tries to resume the theme,
	 *   and if that fails the user is asked to confirm instead.
	 * For volume: the new level is applied to QuizEngine at once.
	 */
	public final void activateFocused() {
		ChoiceItem item = (ChoiceItem) focused;
		if (item == musicItem) {
			// The value is tested before advance(), so the branch chosen depends on the state
			// being left.
			if (musicItem.getValue().equalsIgnoreCase(Strings.get(92))) {
				// Turning music off: stop playback
				QuizEngine.stopIfPlaying();
			} else {
				// Turning music on: try to resume immediately
				boolean isPlaying = false;
				if (QuizEngine.isThemePlaying()) {
					isPlaying = QuizEngine.resumeTheme();
				} else {
					// With no theme to resume, the theme is started afresh.
					isPlaying = owner.app.owner.startTheme();
				}
				if (!isPlaying) {
					// Resume/start failed, show the confirmation alert
					owner.showSoundError();
					// Returning here skips advance(), so the item keeps its value while the alert
					// is shown.
					return;
				}
			}
		} else if (item == volumeItem) {
			// Apply the new volume at once
			item.advance();
			// advance() runs first so getVolumeIndex reads the new level; the return stops the
			// shared advance() below from moving it a second time.
			QuizEngine.setVolume(getVolumeIndex());
			return;
		}
		item.advance();
	}

	public final void stopPreview() {
		// Strings.get(90) is the music value loadFrom uses when music is not on.
		if (musicItem.getValue().equalsIgnoreCase(Strings.get(90))) {
			QuizEngine.stopTheme();
		}
	}

	public final void loadFrom(SettingsData settings) {
		// A failed theme shows music with the same value as disabled, so saveTo then stores
		// musicOn as false.
		if (settings.musicOn && QuizEngine.isThemeFailed() == false) {
			musicItem.setValue(Strings.get(92));
		} else {
			musicItem.setValue(Strings.get(90));
		}
		if (settings.effectsOn) {
			effectsItem.setValue(Strings.get(92));
		} else {
			effectsItem.setValue(Strings.get(90));
		}
		// A volume outside 0 to 2 leaves the item's previous value unchanged; tone below follows
		// the same rule.
		if (settings.volume == 0) {
			volumeItem.setValue(Strings.get(65));
		} else if (settings.volume == 1) {
			volumeItem.setValue(Strings.get(71));
		} else if (settings.volume == 2) {
			volumeItem.setValue(Strings.get(54));
		}
		if (settings.difficulty == 0) {
			toneItem.setValue(Strings.get(117));
		} else if (settings.difficulty == 1) {
			toneItem.setValue(Strings.get(87));
		} else if (settings.difficulty == 2) {
			toneItem.setValue(Strings.get(43));
		}
	}

	public final void saveTo(SettingsData settings) {
		// A value matching neither string leaves the stored field as it was; the same applies to
		// every field below.
		if (musicItem.getValue().equals(Strings.get(92))) {
			settings.musicOn = true;
		} else if (musicItem.getValue().equals(Strings.get(90))) {
			settings.musicOn = false;
		}
		if (effectsItem.getValue().equals(Strings.get(92))) {
			settings.effectsOn = true;
		} else if (effectsItem.getValue().equals(Strings.get(90))) {
			settings.effectsOn = false;
		}
		if (volumeItem.getValue().equals(Strings.get(65))) {
			settings.volume = 0;
		} else if (volumeItem.getValue().equals(Strings.get(71))) {
			settings.volume = 1;
		} else if (volumeItem.getValue().equals(Strings.get(54))) {
			settings.volume = 2;
		}
		if (toneItem.getValue().equals(Strings.get(117))) {
			settings.difficulty = 0;
		} else if (toneItem.getValue().equals(Strings.get(87))) {
			settings.difficulty = 1;
		} else if (toneItem.getValue().equals(Strings.get(43))) {
			settings.difficulty = 2;
		}
	}

	// Maps the volume ChoiceItem text back to the byte value stored in settings
	private byte getVolumeIndex() {
		// Any value other than the first two maps to 2.
		if (volumeItem.getValue().equals(Strings.get(65))) {
			return 0;
		}
		if (volumeItem.getValue().equals(Strings.get(71))) {
			return 1;
		}
		return 2;
	}

	public final void show() {
		focus(musicItem);
	}

}
