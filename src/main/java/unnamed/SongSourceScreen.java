/*
 * Runs the song-source screen: a framed list of three entries (own music, all folders, previous
 * list) with soft keys, plus one shared alert panel for messages and questions. Every soft-key
 * command from either of its two menus is matched by reference and forwarded to the FileManager
 * controller. Each alert method clears the shared actionBar, adds only the commands it needs,
 * attaches the bar to the panel and makes the panel the current screen. When the screen is hidden,
 * the controller saves its state unless FileManager reports it is busy.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SongSourceScreen extends BaseScreen implements MenuListener, ItemListener {
  private String musicLabel;
  private String folderLabel;
  private String previousLabel;
  private FileManager controller;
  private AlertPanel requestSender;
  private ItemList menuList;
  private Menu topBar;
  private Menu actionBar;
  private TextValue backButton;
  private TextValue selectButton;
  private TextValue homeButton;
  private TextValue renameButton;
  private TextValue deleteButton;
  private TextValue confirmButton;
  private TextValue helpButton;
  private boolean shuffleEnabled;
  private String openLabel;
  // Outline of the framed menu panel
  private static int[] xPoints;
  private static int[] yPoints;

  static {
    Theme.largeFont.getHeight();
    // Eight points trace a rectangle from (22,47) to (220,276) with each corner cut off by 2 px.
    xPoints = new int[]{22, 24, 218, 220, 220, 218, 24, 22};
    yPoints = new int[]{49, 47, 47, 49, 274, 276, 276, 274};
  }

  public SongSourceScreen(FileManager controller) {
    this.controller = controller;
    setTitle(Strings.get(148));
    musicLabel = Strings.get(82);
    folderLabel = Strings.get(9);
    previousLabel = Strings.get(111);
    openLabel = Strings.get(20);
    topBar = new Menu();
    backButton = new TextValue(Strings.get(93));
    selectButton = new TextValue(Strings.get(122));
    homeButton = new TextValue(Strings.get(10));
    topBar.addCommand(backButton);
    topBar.setCenter(selectButton);
    topBar.setRight(homeButton);
    setWidget(topBar);
    topBar.listener = this;
    actionBar = new Menu();
    renameButton = new TextValue(Strings.get(155));
    deleteButton = new TextValue(Strings.get(86));
    confirmButton = new TextValue(Strings.get(91));
    helpButton = new TextValue(Strings.get(17));
    // Shared with other screens, so each method below sets the text and type again before showing
    // it. Only showListFull, showSearching and showLoadingPrevious set the timeout; the others
    // keep the last value set.
    requestSender = SharedStores.getAlertPanel();
    actionBar.listener = this;
    Image musicIcon = null;
    Image foldersIcon = null;
    Image previousIcon = null;

    try {
      musicIcon = Image.createImage("/images/mymusic.png");
      foldersIcon = Image.createImage("/images/allfolders.png");
      previousIcon = Image.createImage("/images/previous.png");
    } catch (IOException e) {
    }

    Image[] icons = new Image[3];
    icons[0] = musicIcon;
    icons[1] = foldersIcon;
    icons[2] = previousIcon;
    menuList = new ItemList();
    menuList.setListener(this);
    // 22 + 198 = 220, so the list ends at the frame's right edge.
    menuList.setBounds(22, 79, 198, 225, 20);
    menuList.setItems(new String[]{musicLabel, folderLabel, previousLabel}, icons, null);
    // shuffleEnabled is still false here, so the previous-list entry starts disabled until
    // setPreviousEnabled(true) is called.
    menuList.setItemEnabled(2, shuffleEnabled);
    addWidget(menuList);
  }

  public final void paintContent(Graphics graphics) {
    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
    directGraphics.drawPolygon(xPoints, 0, yPoints, 0, 8, 16777215);
    directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 8, 0);
    // The widgets are painted after the fill, so they sit on top of the black panel.
    super.paintContent(graphics);
  }

  /**
   * Selection goes back to the first entry, whose top bar has the open option.
   */
  public final void setPreviousEnabled(boolean enabled) {
    menuList.select(0);
    // clear also drops the centre and right commands, so all three are set again; this matches
    // what onItemSelected(0) builds.
    topBar.clear();
    topBar.addCommand(backButton);
    topBar.setCenter(selectButton);
    topBar.setRight(homeButton);
    shuffleEnabled = enabled;
    menuList.setItemEnabled(2, shuffleEnabled);
  }

  public final void showListFull() {
    requestSender.setText(Strings.get(104));
    requestSender.setType((byte) 3);
    requestSender.setTimeoutMs(7);
    // Clearing first keeps commands from the previous alert off this one.
    actionBar.clear();
    actionBar.setCenter(confirmButton);
    requestSender.setWidget(actionBar);
    MainCanvas.setScreen(requestSender);
  }

  public final void showSearchError(String text) {
    requestSender.setText(text);
    requestSender.setType((byte) 2);
    actionBar.clear();
    actionBar.setCenter(confirmButton);
    requestSender.setWidget(actionBar);
    MainCanvas.setScreen(requestSender);
  }

  public final void askDiscardFound() {
    requestSender.setText(openLabel);
    requestSender.setType((byte) 1);
    actionBar.clear();
    // With a single option, the left key shows deleteButton's own label rather than the options
    // label. Left calls onNo, centre calls onYes and right calls onBack.
    actionBar.addCommand(deleteButton);
    actionBar.setRight(homeButton);
    actionBar.setCenter(renameButton);
    requestSender.setWidget(actionBar);
    MainCanvas.setScreen(requestSender);
  }

  public final void askLeave() {
    requestSender.setText(Strings.get(21));
    requestSender.setType((byte) 1);
    actionBar.clear();
    // There are no options, so the left key is blank. Right calls onNo and centre calls onYes.
    actionBar.setRight(deleteButton);
    actionBar.setCenter(renameButton);
    requestSender.setWidget(actionBar);
    MainCanvas.setScreen(requestSender);
  }

  public final void showSearching() {
    requestSender.setText(Strings.get(7));
    requestSender.setType((byte) 5);
    requestSender.setTimeoutMs(7);
    actionBar.clear();
    // The only command is on the right key, and it calls controller.onCancel.
    actionBar.setRight(helpButton);
    requestSender.setWidget(actionBar);
    MainCanvas.setScreen(requestSender);
  }

  public final void showLoadingPrevious() {
    requestSender.setText(Strings.get(109));
    requestSender.setType((byte) 3);
    requestSender.setTimeoutMs(7);
    // The bar is left empty, so this alert has no soft-key commands.
    actionBar.clear();
    requestSender.setWidget(actionBar);
    MainCanvas.setScreen(requestSender);
  }

  public final void showMessage(String text) {
    requestSender.setType((byte) 2);
    requestSender.setText(text);
    actionBar.clear();
    actionBar.setCenter(confirmButton);
    requestSender.setWidget(actionBar);
    MainCanvas.setScreen(requestSender);
  }

  public final void showSoundError() {
    requestSender.setType((byte) 2);
    requestSender.setText(Strings.get(41));
    actionBar.clear();
    actionBar.setCenter(confirmButton);
    requestSender.setWidget(actionBar);
    MainCanvas.setScreen(requestSender);
  }

  public final void showPreviousListError(String text) {
    requestSender.setText(text);
    requestSender.setType((byte) 2);
    actionBar.clear();
    actionBar.setCenter(confirmButton);
    requestSender.setWidget(actionBar);
    MainCanvas.setScreen(requestSender);
  }

  public final void refreshList() {
    // Only pushes actionBar's labels to the overlay, which ignores them unless that bar is the one
    // shown.
    actionBar.refresh();
  }

  public final void onHidden() {
    if (!FileManager.isBusy()) {
      controller.saveState();
    }

  }

  /**
   * Commands are matched by reference and the menu is ignored. homeButton sits in both topBar and
   * actionBar, so it calls onBack from either.
   */
  public final void onCommand(TextValue command, Menu menu) {
    if (command == backButton) {
      controller.onOpen();
    } else if (command == selectButton) {
      // The index is 0 to 2, in the order of the entries given to setItems.
      controller.onCommand(menuList.getSelectedIndex());
    } else if (command == homeButton) {
      controller.onBack();
    } else if (command == confirmButton) {
      controller.onConfirm();
    } else if (command == helpButton) {
      controller.onCancel();
    } else if (command == renameButton) {
      controller.onYes();
    } else if (command == deleteButton) {
      controller.onNo();
    }

  }

  /**
   * Index 0 offers the open option and 1 and 2 drop it; select and back stay on the bar.
   */
  public final void onItemSelected(int index) {
    switch (index) {
      case 0:
        // clear removes the centre and right commands as well, which is why both are set again
        // after the switch.
        topBar.clear();
        topBar.addCommand(backButton);
        break;
      case 1:
      case 2:
        // Entries 1 and 2 get no left-key option. Any other index keeps the current options and
        // only resets centre and right.
        topBar.clear();
    }
    topBar.setCenter(selectButton);
    topBar.setRight(homeButton);

  }
}
