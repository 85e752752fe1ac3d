/*
 * Shows a framed, scrollable list of items with icons and turns key presses and soft-key menu
 * commands into controller calls. The controller fills the list through setItems, which pairs it
 * with mainMenu, or through setItemsSelected, which pairs it with markMenu; loadItems copies each
 * item's label, icon and mark into the list. In mode 2 onItemSelected rebuilds mainMenu from the
 * item's type and the playing flag, while mode 1 only switches markMenu's center between mark and
 * unmark. Info, message and empty notices open on separate screens whose menus call back into
 * onCommand.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileBrowserScreen extends BaseScreen implements MenuListener, ItemListener {
	private Controller controller;

	private TextValue quitCommand;

	private TextValue confirmCommand;
	private TextValue openCommand;
	private TextValue infoCommand;
	private TextValue playCommand;
	private TextValue stopCommand;
	private TextValue markCommand;
	private TextValue unmarkCommand;
	private TextValue unmarkAllCommand;
	private TextValue markAllCommand;

	private TextValue backCommand;
	private TextValue homeCommand;
	private TextValue detailsCommand;

	/**
	 * Eight corners of the frame polygon: a rectangle spanning x 22..220 and y 47..276 with each
	 * corner cut by 2 pixels, around the list area set in the constructor.
	 */
	private static final int[] frameXs = { 22, 24, 218, 220, 220, 218, 24, 22 };
	private static final int[] frameYs = { 49, 47, 47, 49, 274, 276, 276, 274 };

	public Menu mainMenu;
	private Menu markMenu;
	private Menu quitMenu;
	private Menu confirmMenu;

	private AlertPanel messageView;

	private ItemList itemList;
	/**
	 * Indexed by Item.type, so loadItems only accepts types 0..6; slots 5 and 6 load the same
	 * image.
	 */
	private Image[] icons = new Image[7];

	private Item[] items;
	/**
	 * Picks stop over play as the center command for types 3..6 in updateMenus.
	 */
	public boolean playing;
	private ScrollingLabel emptyLabel;

	public FileBrowserScreen(Controller controller) {
		this.controller = controller;
		setTitle(Strings.get(148));
		itemList = new ItemList();
		itemList.setBounds(22, 69, 198, 205, 10);
		itemList.setListener(this);
		addWidget(itemList);
		focus(itemList);

		openCommand = new TextValue(Strings.get(93));
		infoCommand = new TextValue(Strings.get(130));
		homeCommand = new TextValue(Strings.get(48));
		playCommand = new TextValue(Strings.get(96));
		stopCommand = new TextValue(Strings.get(131));
		markCommand = new TextValue(Strings.get(66));
		unmarkCommand = new TextValue(Strings.get(152));
		unmarkAllCommand = new TextValue(Strings.get(153));
		markAllCommand = new TextValue(Strings.get(67));
		backCommand = new TextValue(Strings.get(10));
		// Has the same text as backCommand but is a separate object, so onCommand tells the two
		// apart by identity as well as by sender menu.
		quitCommand = new TextValue(Strings.get(10));
		confirmCommand = new TextValue(Strings.get(91));
		detailsCommand = new TextValue(Strings.get(31));

		mainMenu = new Menu();
		mainMenu.addCommand(homeCommand);
		mainMenu.addCommand(infoCommand);
		mainMenu.addCommand(openCommand);
		mainMenu.setCenter(markCommand);
		mainMenu.setRight(backCommand);
		mainMenu.listener = this;
		setWidget(mainMenu);

		markMenu = new Menu();
		markMenu.addCommand(detailsCommand);
		markMenu.addCommand(unmarkAllCommand);
		markMenu.addCommand(markAllCommand);
		markMenu.setCenter(markCommand);
		markMenu.setRight(backCommand);
		markMenu.listener = this;

		quitMenu = new Menu();
		quitMenu.setRight(quitCommand);
		quitMenu.listener = this;

		confirmMenu = new Menu();
		confirmMenu.listener = this;

		messageView = new AlertPanel("");
		messageView.setWidget(confirmMenu);
		messageView.setWidget(confirmMenu);

		// A failed load stops here and leaves this slot and every later one null, so items of
		// those types get a null image.
		try {
			icons[0] = Image.createImage("/images/bundled.png");
			icons[1] = Image.createImage("/images/mmc.png");
			icons[2] = Image.createImage("/images/folder.png");
			icons[3] = Image.createImage("/images/mp3.png");
			icons[4] = Image.createImage("/images/mid.png");
			icons[5] = Image.createImage("/images/aac.png");
			icons[6] = Image.createImage("/images/aac.png");
		} catch (IOException e) {
		}

		emptyLabel = new ScrollingLabel(null, Strings.get(36));
		emptyLabel.setFont(Theme.smallFont);
		emptyLabel.setBounds(42, 79, 178, 195);
	}

	public void paintContent(Graphics g) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawPolygon(frameXs, 0, frameYs, 0, frameXs.length, 0xffffff);
		dg.fillPolygon(frameXs, 0, frameYs, 0, frameXs.length, 0x000000);
		// The frame is painted first so the widgets drawn by super appear on top of it.
		super.paintContent(g);
	}

	/**
	 * Resets markMenu to its constructor layout, so an unmark center set during marking does not
	 * survive into the next use.
	 */
	private void refreshMarkMenu() {
		markMenu.clear();
		markMenu.addCommand(detailsCommand);
		markMenu.addCommand(unmarkAllCommand);
		markMenu.addCommand(markAllCommand);
		markMenu.setCenter(markCommand);
		markMenu.setRight(backCommand);
	}

	/**
	 * Needs items already set; an empty array returns early, so the back-only menu built by
	 * setItems stays.
	 */
	private void updateMenus() {
		if (items.length == 0)
			return;

		mainMenu.clear();
		mainMenu.refresh();
		mainMenu.setRight(backCommand);

		// Types 0..2 get browse commands and a mark or unmark focus. Types 3..6 get only play or
		// stop, chosen by playing. Any other type leaves only back after the reset.
		Item item = items[itemList.getSelectedIndex()];
		switch (item.type) {
		case 0:
		case 1:
		case 2:
			mainMenu.addCommand(homeCommand);
			mainMenu.addCommand(infoCommand);
			mainMenu.addCommand(openCommand);
			if (item.marked) {
				mainMenu.setCenter(unmarkCommand);
			} else {
				mainMenu.setCenter(markCommand);
			}
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			if (playing) {
				mainMenu.setCenter(stopCommand);
			} else {
				mainMenu.setCenter(playCommand);
			}
			break;
		default:
			return;
		}
	}

	public void handleKey(int keys) {
		super.handleKey(keys);
		// super runs first so an open menu gets the key; while the menu is open, the shortcuts
		// below are skipped.
		if (mainMenu.isOpen())
			return;

		// Only in mode 2: key -3 goes back, and key -4 opens the selected entry when its type is
		// 0..2, the same types that get the open command.
		if (controller.mode == 2) {
			if (keys == -3) {
				controller.goBack();
			} else if (keys == -4) {
				if (items != null && items.length > 0) {
					int index = itemList.getSelectedIndex();
					if (items[index].type <= 2) {
						controller.open(index);
					}
				}
			}
		}
	}

	public void onCommand(TextValue command, Menu sender) {
		// Dispatch goes by sender first because backCommand and markCommand sit in both mainMenu
		// and markMenu and trigger different controller calls in each.
		if (sender == mainMenu) {
			if (command == openCommand) {
				if (itemList.itemCount > 0) {
					controller.open(itemList.getSelectedIndex());
				}
			} else if (command == markCommand) {
				int index = itemList.getSelectedIndex();
				// canMark decides; when it refuses, neither the check mark nor the center command
				// changes.
				if (controller.canMark(index)) {
					itemList.setItemChecked(index, true);
					mainMenu.setCenter(unmarkCommand);
				}
			} else if (command == unmarkCommand) {
				int index = itemList.getSelectedIndex();
				itemList.setItemChecked(index, false);
				mainMenu.setCenter(markCommand);
				controller.onUnmarked(itemList.getSelectedIndex());
			} else if (command == backCommand) {
				controller.goBack();
			} else if (command == homeCommand) {
				controller.openFolder(0);
			} else if (command == infoCommand) {
				controller.showInfo();
			} else if (command == playCommand) {
				controller.play(itemList.getSelectedIndex());
			} else if (command == stopCommand) {
				controller.stop();
			}
		} else if (sender == markMenu) {
			if (command == markCommand) {
				int index = itemList.getSelectedIndex();
				controller.mark(index);
				itemList.setItemChecked(index, true);
				markMenu.setCenter(unmarkCommand);
			} else if (command == unmarkCommand) {
				int index = itemList.getSelectedIndex();
				controller.unmark(index);
				itemList.setItemChecked(index, false);
				markMenu.setCenter(markCommand);
			} else if (command == detailsCommand) {
				// Reads items by the list's selected index, so items and the list rows must stay
				// aligned, as loadItems leaves them.
				controller.showMarkedDetails(items[itemList.getSelectedIndex()].path);
			} else if (command == unmarkAllCommand) {
				for (int i = 0; i < itemList.itemCount; ++i) {
					itemList.setItemChecked(i, false);
				}
				controller.clearMarks();
				markMenu.setCenter(markCommand);
			} else if (command == markAllCommand) {
				controller.markAll();
				for (int i = 0; i < itemList.itemCount; ++i) {
					itemList.setItemChecked(i, true);
				}
				markMenu.setCenter(unmarkCommand);
			} else if (command == backCommand) {
				controller.exitMarkMode();
				refreshMarkMenu();
			}
		} else if (sender == quitMenu) {
			if (command == quitCommand) {
				controller.quit();
			}
		} else if (sender == confirmMenu) {
			if (command == confirmCommand) {
				// Only return to this screen from engine states 148 and 150
				switch (QuizEngine.state) {
				case 148:
					// A false result from compareAndSetState leaves the message screen showing.
					if (!QuizEngine.compareAndSetState((short) 102, (short) 148))
						return;
					break;
				case 150:
					if (!QuizEngine.compareAndSetState((short) 102, (short) 150))
						return;
					break;
				default:
					return;
				}
				MainCanvas.setScreen(this);
			}
		}
	}

	/**
	 * Builds a new panel on every call: a title line, a spacer, then details wrapped to 178 pixels
	 * with one label per line. When extra is not null, a second section follows whose text is
	 * extra formatted through string 64. Its quitMenu routes quitCommand to controller.quit.
	 */
	public void showInfo(String title, String details, String extra) {
		ShapedListPanel infoPanel = new ShapedListPanel(Strings.get(31));
		infoPanel.setBounds(22, 69, 180, 205);
		infoPanel.addWidget(new ScrollingLabel(Strings.get(95), ""));
		ScrollingLabel nameLabel = new ScrollingLabel("", "");
		nameLabel.setStyle((byte) 4);
		nameLabel.setValue(title);
		infoPanel.addWidget(nameLabel);
		infoPanel.addWidget(new IndexedItem(10));
		infoPanel.addWidget(new ScrollingLabel(Strings.get(132), ""));
		Vector lines = TextLayout.wrapText(details, 178, Theme.largeFont, true);
		for (int i = 0; i < lines.size(); ++i) {
			infoPanel.addWidget(new ScrollingLabel("", String.valueOf(lines.elementAt(i))));
		}
		if (extra != null) {
			infoPanel.addWidget(new IndexedItem(10));
			extra = Strings.get(64, new String[] { extra });
			infoPanel.addWidget(new ScrollingLabel(Strings.get(127), ""));
			lines = TextLayout.wrapText(extra, 178, Theme.largeFont, true);
			for (int i = 0; i < lines.size(); ++i) {
				infoPanel.addWidget(new ScrollingLabel("", String.valueOf(lines.elementAt(i))));
			}
		}
		infoPanel.setWidget(quitMenu);
		MainCanvas.setScreen(infoPanel);
	}

	public void setItems(Item[] items) {
		// An empty array swaps the list for emptyLabel and leaves mainMenu with only back.
		if (items.length == 0) {
			removeWidget(itemList);
			addWidget(emptyLabel);
			this.items = items;
			mainMenu.clear();
			mainMenu.refresh();
			mainMenu.setRight(backCommand);
		} else {
			// loadItems must run before updateMenus, which reads items at the list's selected
			// index.
			removeWidget(emptyLabel);
			loadItems(items);
			updateMenus();
			addWidget(itemList);
		}
		setWidget(mainMenu);
	}

	/**
	 * Mark-mode counterpart of setItems: index must be a valid row, and an unmarked row leaves
	 * markMenu's center as it was.
	 */
	public void setItemsSelected(Item[] items, int index) {
		if (items.length == 0) {
			removeWidget(itemList);
			addWidget(emptyLabel);
			this.items = items;
			markMenu.clear();
			markMenu.refresh();
		} else {
			removeWidget(emptyLabel);
			loadItems(items);
			addWidget(itemList);
			itemList.select(index);
			if (items[index].marked) {
				markMenu.setCenter(unmarkCommand);
			}
		}
		setWidget(markMenu);
	}

	/**
	 * Splits items into parallel label, icon and mark arrays for the list; a type outside 0..6
	 * throws when indexing icons.
	 */
	private void loadItems(Item[] items) {
		this.items = items;
		String[] strings = new String[items.length];
		Image[] images = new Image[strings.length];
		boolean[] selected = new boolean[strings.length];
		for (int i = 0; i < items.length; ++i) {
			Item item = this.items[i];
			strings[i] = item.label;
			images[i] = icons[item.type];
			selected[i] = item.marked;
		}
		itemList.setItems(strings, images, selected);
	}

	public void updateList(int value) {
		itemList.selectAndScroll(value);
	}

	/**
	 * Mode 2 rebuilds mainMenu for the new row, mode 1 only flips markMenu's center between mark
	 * and unmark, and other modes change nothing.
	 */
	public void onItemSelected(int index) {
		if (controller.mode == 2) {
			updateMenus();
		} else if (controller.mode == 1) {
			if (items == null || items.length == 0)
				return;
			if (items[index].marked) {
				markMenu.setCenter(unmarkCommand);
			} else {
				markMenu.setCenter(markCommand);
			}
		}
	}

	/**
	 * Alert type 2 with confirmCommand alone in confirmMenu; confirming returns to this screen
	 * only through the engine-state check in onCommand.
	 */
	public void showMessage(String message) {
		messageView.setType((byte) 2);
		messageView.setText(message);
		confirmMenu.clear();
		confirmMenu.setCenter(confirmCommand);
		messageView.setWidget(confirmMenu);
		MainCanvas.setScreen(messageView);
	}

	public void showMain() {
		// Clearing playing makes playable items offer play again.
		playing = false;
		updateMenus();
		MainCanvas.setScreen(this);
	}

	public void enterBusy() {
		// While playing, playable items offer stop instead of play.
		playing = true;
		updateMenus();
	}

	/**
	 * Works like showMessage but uses alert type 3, a timeout value of 7 and the fixed text string
	 * 47.
	 */
	public void showEmpty() {
		messageView.setType((byte) 3);
		messageView.setTimeoutMs(7);
		messageView.setText(Strings.get(47));
		confirmMenu.clear();
		confirmMenu.setCenter(confirmCommand);
		messageView.setWidget(confirmMenu);
		MainCanvas.setScreen(messageView);
	}

	public void onHidden() {
		// Hiding the screen and stop both end through controller.finish.
		controller.finish();
	}

	public void stop() {
		controller.finish();
	}
}
