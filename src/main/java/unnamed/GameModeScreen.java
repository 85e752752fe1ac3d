/*
 * Runs the game-mode dialog and a name list, which share one ItemList, and raises the shared
 * AlertPanel for questions and notices. rebuildMenu fills the list with the two mode labels.
 * showOptions fills it with labels from the caller and adds a load command. Each ask and show
 * method sets the panel's text, type and bottomMenu buttons before making the panel current.
 * onCommand routes presses from mainMenu or bottomMenu by QuizEngine.state and requests the next
 * state with compareAndSetState, passing the state it tested as the second argument. The static
 * selectedIndex and pageIndex keep the highlighted rows across rebuilds.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * Registers itself as listener for both menus and for the list, so every button press and row
 * change comes back to onCommand or onItemSelected.
 */
public final class GameModeScreen extends BaseScreen implements MenuListener, ItemListener
{
    /**
     * The screen's own soft-key menu: yes in the centre and back on the right, plus the load
     * command when showOptions built the menu most recently.
     */
    public Menu mainMenu;
    /**
     * Menu handed to the shared alert panel. Every ask and show method clears it and refills it
     * with either exitButton alone or firstButton and secondButton, so onCommand only sees the
     * buttons of the last dialog shown.
     */
    public Menu bottomMenu;
    
    private ItemList optionsMenu;
    private TextValue yesButton;
    private TextValue backButton;

    private String singlePlayerLabel;
    private String multiplayerLabel;
    public TextValue loadButton;
    public TextValue helpButton;
    public TextValue exitButton;
    public TextValue firstButton;
    public TextValue secondButton;
    public NameListScreen game;
    /**
     * The same AlertPanel instance that SharedStores returns to every caller, so each method here
     * sets its text, type and widget again instead of relying on earlier values.
     */
    private AlertPanel messenger;

    /**
     * Static row of the mode list. onCommand stores it in state 453 and rebuildMenu selects it
     * again, unless the mode forces a row.
     */
    public static int selectedIndex = 0;
    /**
     * Also static. showOptions scrolls the list back to this row, and it is written by the load
     * item, by onItemSelected and in states 497 and 511.
     */
    public static int pageIndex = 0;
    public String playerName;
    // Outline of the dialog frame with chamfered corners
    private static final int[] triangleXs = {22, 24, 218, 220, 220, 218, 24, 22};
    /**
     * Points pair with triangleXs by index. For example, (22,49) to (24,47) is the top-left cut,
     * and the frame spans x 22..220 and y 47..276.
     */
    private static final int[] triangleYs = {49, 47, 47, 49, 274, 276, 276, 274};

    /**
     * Builds every button once, so onCommand can match buttons by reference, and starts the list
     * at the mode-choice bounds.
     */
    public GameModeScreen(NameListScreen game)
    {
        this.game = game;
        this.singlePlayerLabel = Strings.get(126);
        this.multiplayerLabel = Strings.get(79);
        this.mainMenu = new Menu();
        this.yesButton = new TextValue(Strings.get(122));
        this.backButton = new TextValue(Strings.get(10));
        this.firstButton = new TextValue(Strings.get(155));
        this.secondButton = new TextValue(Strings.get(86));
        this.mainMenu.setCenter(this.yesButton);
        this.mainMenu.setRight(this.backButton);
        this.setWidget(this.mainMenu);
        this.mainMenu.listener = this;
        this.loadButton = new TextValue(Strings.get(28));
        this.helpButton = new TextValue(Strings.get(6));
        this.exitButton = new TextValue(Strings.get(91));
        this.messenger = SharedStores.getAlertPanel();
        this.bottomMenu = new Menu();
        this.bottomMenu.listener = this;
        this.optionsMenu = new ItemList();
        this.optionsMenu.setListener(this);
        // One list serves both layouts. Its top is 79 for the mode choice and 49 for the label
        // list in showOptions, so every caller sets the bounds again.
        this.optionsMenu.setBounds(22, 79, 198, 225, 15);
    }

    /**
     * Resets mainMenu to yes and back only, which drops any load command left by showOptions, and
     * refills the list with the two mode labels. Mode 2 forces row 0 and disables row 1, and mode
     * 3 forces row 1 and disables row 0. Any other mode keeps the stored selectedIndex, so after
     * multiplayer was chosen once, a rebuild with mode 0 starts on row 1.
     */
    public final void rebuildMenu(byte mode)
    {
        this.mainMenu.clear();
        this.mainMenu.setCenter(this.yesButton);
        this.mainMenu.setRight(this.backButton);
        this.setWidget(this.mainMenu);
        this.mainMenu.listener = this;
        this.optionsMenu.setBounds(22, 79, 198, 225, 15);
        // Row 0 is single player, row 1 multiplayer. onCommand tells them apart by reference, so
        // the list must hand back these same String instances.
        this.optionsMenu.setItems(new String[]{this.singlePlayerLabel, this.multiplayerLabel}, null, null);
        if(mode == 2)
        {
            selectedIndex = 0;
            this.optionsMenu.setItemEnabled(1, false);
        } else
        {
            if(mode == 3)
            {
                this.optionsMenu.setItemEnabled(0, false);
                selectedIndex = 1;
            }
        }

        this.setTitle(Strings.get(49));
        this.optionsMenu.select(selectedIndex);
        this.clearWidgets();
        this.addWidget(this.optionsMenu);
    }

    /**
     * Single-button notice of type 3 with timeout 7. Every one-button notice here uses this
     * pattern, except showFailure.
     */
    public final void showPlayerInTeam()
    {
        this.messenger.setText(Strings.get(100));
        this.messenger.setType((byte)3);
        this.messenger.setTimeoutMs(7);
        this.bottomMenu.clear();
        this.bottomMenu.setCenter(this.exitButton);
        this.messenger.setWidget(this.bottomMenu);
        MainCanvas.setScreen(this.messenger);
    }

    /**
     * Reuses the list with its top at 49 for the caller's labels and puts the load command ahead
     * of yes and back. The selection returns to pageIndex, so reopening the list lands on the row
     * highlighted last, unless a state handler reset pageIndex to 0.
     */
    public final void showOptions(String[] labels)
    {
        this.clearWidgets();
        this.setTitle(Strings.get(15));
        this.mainMenu.clear();
        this.mainMenu.addCommand(this.loadButton);
        this.mainMenu.setCenter(this.yesButton);
        this.mainMenu.setRight(this.backButton);
        this.optionsMenu.setBounds(22, 49, 198, 225, 15);
        this.optionsMenu.setItems(labels, null, null);
        this.addWidget(this.optionsMenu);
        this.optionsMenu.selectAndScroll(pageIndex);
    }

    /**
     * Called only from the help button branch of onCommand, when game.isFull() is true.
     */
    private void showListFull()
    {
        this.messenger.setText(Strings.get(104));
        this.messenger.setType((byte)3);
        this.messenger.setTimeoutMs(7);
        this.bottomMenu.clear();
        this.bottomMenu.setCenter(this.exitButton);
        this.messenger.setWidget(this.bottomMenu);
        MainCanvas.setScreen(this.messenger);
    }

    /**
     * Sets type 2 and no timeout, unlike the type 3 notices, which all pass 7.
     */
    public final void showFailure()
    {
        this.messenger.setText(Strings.get(94));
        this.messenger.setType((byte)2);
        this.bottomMenu.clear();
        this.bottomMenu.setCenter(this.exitButton);
        this.messenger.setWidget(this.bottomMenu);
        MainCanvas.setScreen(this.messenger);
    }

    /**
     * game.currentRecord must be set before this call, because its name fills the message.
     */
    public final void askAddPlayer()
    {
        this.messenger.setText(Strings.get(99, new String[]{this.game.currentRecord.name}));
        this.messenger.setType((byte)1);
        this.bottomMenu.clear();
        this.bottomMenu.setCenter(this.firstButton);
        this.bottomMenu.setRight(this.secondButton);
        this.messenger.setWidget(this.bottomMenu);
        MainCanvas.setScreen(this.messenger);
    }

    /**
     * The message takes two arguments, the record name and its count as text; a record with 3
     * entries passes "3".
     */
    public final void showTeamSaved()
    {
        this.messenger.setText(Strings.get(135, new String[]{this.game.currentRecord.name, String.valueOf(this.game.currentRecord.count)}));
        this.messenger.setType((byte)3);
        this.messenger.setTimeoutMs(7);
        this.bottomMenu.clear();
        this.bottomMenu.setCenter(this.exitButton);
        this.messenger.setWidget(this.bottomMenu);
        MainCanvas.setScreen(this.messenger);
    }

    /**
     * Also empties this screen's own widgets, as showTeamDeleted, askBuddyListFull and
     * showLastMessage do. rebuildMenu or showOptions must add the list back before this screen is
     * used again.
     */
    public final void askRestartTeam()
    {
        this.clearWidgets();
        this.messenger.setText(Strings.get(101));
        this.messenger.setType((byte)1);
        this.bottomMenu.clear();
        this.bottomMenu.setCenter(this.firstButton);
        this.bottomMenu.setRight(this.secondButton);
        this.messenger.setWidget(this.bottomMenu);
        MainCanvas.setScreen(this.messenger);
    }

    public final void showTeamDeleted()
    {
        this.clearWidgets();
        this.messenger.setText(Strings.get(138));
        this.messenger.setType((byte)3);
        this.messenger.setTimeoutMs(7);
        this.bottomMenu.clear();
        this.bottomMenu.setCenter(this.exitButton);
        this.messenger.setWidget(this.bottomMenu);
        MainCanvas.setScreen(this.messenger);
    }

    public final void askDeleteTeam()
    {
        this.messenger.setText(Strings.get(30));
        this.messenger.setType((byte)1);
        this.bottomMenu.clear();
        this.bottomMenu.setCenter(this.firstButton);
        this.bottomMenu.setRight(this.secondButton);
        this.messenger.setWidget(this.bottomMenu);
        MainCanvas.setScreen(this.messenger);
    }

    public final void askBuddyListFull()
    {
        this.clearWidgets();
        this.messenger.setText(Strings.get(14));
        this.messenger.setType((byte)1);
        this.bottomMenu.clear();
        this.bottomMenu.setCenter(this.firstButton);
        this.bottomMenu.setRight(this.secondButton);
        this.messenger.setWidget(this.bottomMenu);
        MainCanvas.setScreen(this.messenger);
    }

    public final void askDeleteBuddy()
    {
        this.messenger.setText(Strings.get(13, new String[]{this.playerName}));
        this.messenger.setType((byte)1);
        this.bottomMenu.clear();
        this.bottomMenu.setCenter(this.firstButton);
        this.bottomMenu.setRight(this.secondButton);
        this.messenger.setWidget(this.bottomMenu);
        MainCanvas.setScreen(this.messenger);
    }

    public final void showBuddyDeleted()
    {
        this.messenger.setText(Strings.get(12, new String[]{this.playerName}));
        this.messenger.setType((byte)3);
        this.messenger.setTimeoutMs(7);
        this.bottomMenu.clear();
        this.bottomMenu.setCenter(this.exitButton);
        this.messenger.setWidget(this.bottomMenu);
        MainCanvas.setScreen(this.messenger);
    }

    /**
     * Sets no text, so the panel shows the text last set on the shared instance, whether by this
     * screen or by another.
     */
    public final void showLastMessage()
    {
        this.clearWidgets();
        this.messenger.setType((byte)3);
        this.messenger.setTimeoutMs(7);
        this.bottomMenu.clear();
        this.bottomMenu.setCenter(this.exitButton);
        this.messenger.setWidget(this.bottomMenu);
        MainCanvas.setScreen(this.messenger);
    }

    /**
     * Draws the outline and then the fill of the same eight-point polygon, then the base content
     * and the widgets, so the title and the list draw over the frame.
     */
    public final void paintContent(Graphics graphics)
    {
        DirectGraphics directGraphics;
        (directGraphics = DirectUtils.getDirectGraphics(graphics)).drawPolygon(triangleXs, 0, triangleYs, 0, 8, 16777215);
        directGraphics.fillPolygon(triangleXs, 0, triangleYs, 0, 8, 0);
        super.paintContent(graphics);
        widgetManager.paint(graphics);
    }

    /**
     * Buttons are matched by reference against the fields built in the constructor. Each branch
     * moves QuizEngine out of the state it tested; a press in any state not handled here changes
     * nothing.
     */
    public final void onCommand(TextValue item, Menu menu)
    {
        if(menu == this.mainMenu)
        {
            if(item == this.yesButton)
            {
                String label = this.optionsMenu.getSelectedLabel();

                // In 453 the chosen row is stored before the label test so rebuildMenu can
                // reselect it. A label matching neither field returns without a state change.
                if(QuizEngine.state == 453)
                {
                    selectedIndex = this.optionsMenu.getSelectedIndex();
                    if(label == this.multiplayerLabel)
                    {
                        this.game.pending = true;
                        GameOptions.selectedIndex = 0;
                        // The editor is pre-filled with nextAvailableName before the move to 458,
                        // and GameOptions starts at row 0.
                        this.game.editorScreen.initialText = this.game.nextAvailableName();
                        QuizEngine.compareAndSetState((short)458, (short)453);
                        return;
                    }

                    if(label == this.singlePlayerLabel)
                    {
                        this.game.pending = false;
                        QuizEngine.compareAndSetState((short)56, (short)453);
                        return;
                    }
                } else
                {
                    if(QuizEngine.state == 201)
                    {
                        // In 201 both labels lead to 51 and only game.pending differs. Any other
                        // label still moves to 51, with pending unchanged.
                        if(label == this.multiplayerLabel)
                        {
                            this.game.pending = true;
                        } else if(label == this.singlePlayerLabel)
                        {
                            this.game.pending = false;
                        }

                        QuizEngine.compareAndSetState((short)51, (short)201);
                        return;
                    } else
                    {
                        if(QuizEngine.state == 492)
                        {
                            // game.currentItem must already be set, because the trimmed label of
                            // the selected row becomes its text.
                            this.game.currentItem.text = this.optionsMenu.getSelectedLabel().trim();
                            QuizEngine.compareAndSetState((short)467, (short)492);
                            return;
                        }
                    }
                }
            } else if(item == this.helpButton)
            {
                // The help button gives feedback only when the list is full; otherwise the press
                // is ignored.
                if(this.game.isFull())
                {
                    this.showListFull();
                }
            } else if (item == this.backButton)
            {
                // Back leads from 492 to 467, and from both 453 and 201 to 10.
                if(QuizEngine.state == 492)
                {
                    QuizEngine.compareAndSetState((short)467, (short)492);
                    return;
                }

                if(QuizEngine.state == 453)
                {
                    QuizEngine.compareAndSetState((short)10, (short)453);
                    return;
                }

                if(QuizEngine.state == 201)
                {
                    QuizEngine.compareAndSetState((short)10, (short)201);
                }
            } else if(item == this.loadButton)
            {
                if(QuizEngine.state == 492)
                {
                    // Both the row and the label are saved. pageIndex restores the scroll
                    // position, and playerName feeds askDeleteBuddy and showBuddyDeleted.
                    pageIndex = this.optionsMenu.getSelectedIndex();
                    this.playerName = this.optionsMenu.getSelectedLabel();
                    QuizEngine.compareAndSetState((short)510, (short)492);
                    return;
                }
            }
        }
        else if (menu == this.bottomMenu)
        {
            switch(QuizEngine.state)
            {
                case 484:
                    if(item == this.firstButton)
                    {
                        Record record = Record.of(this.game.generateNewName());
                        this.game.currentItem = record;
                        QuizEngine.compareAndSetState((short)467, (short)484);
                    }

                    if(item == this.secondButton)
                    {
                        // A current record with fewer than 2 entries goes to 508; for example,
                        // count 1 goes to 508 while count 2 goes to 485.
                        if(this.game.currentRecord.count < 2)
                        {
                            QuizEngine.compareAndSetState((short)508, (short)484);
                            return;
                        }

                        QuizEngine.compareAndSetState((short)485, (short)484);
                        return;
                    }
                    break;
                // Either button in 487 leads to 56.
                case 487:
                    QuizEngine.compareAndSetState((short)56, (short)487);
                    break;
                case 489:
                    // Yes in 489 empties the current record, resets replaceIndex and trims the
                    // names, then seeds the editor with the record name before moving to 461. Any
                    // other button goes to 467.
                    if(item == this.firstButton)
                    {
                        this.game.currentRecord.clearEntries();
                        this.game.replaceIndex = -1;
                        this.game.trimNames();
                        this.game.editorScreen.initialText = this.game.currentRecord.name;
                        QuizEngine.compareAndSetState((short)461, (short)489);
                        return;
                    }
                    QuizEngine.compareAndSetState((short)467, (short)489);
                    return;
                case 495:
                    // Either button leads on: to 455 when at least one record exists, and to 452
                    // when records is empty.
                    if(this.game.records.length > 0)
                    {
                        QuizEngine.compareAndSetState((short)455, (short)495);
                        return;
                    }
                    QuizEngine.compareAndSetState((short)452, (short)495);
                    break;
                case 497:
                    if(item == this.firstButton)
                    {
                        pageIndex = 0;
                        QuizEngine.compareAndSetState((short)490, (short)497);
                        return;
                    }
                    QuizEngine.compareAndSetState((short)467, (short)497);
                    return;
                case 502:
                    // Whichever button is pressed, a null or empty names array leads to 467 and
                    // anything else to 490.
                    if(this.game.names != null && this.game.names.length != 0)
                    {
                        QuizEngine.compareAndSetState((short)490, (short)502);
                        return;
                    }
                    QuizEngine.compareAndSetState((short)467, (short)502);
                    return;
                case 505:
                    if(item == this.firstButton)
                    {
                        // extra is read before removeRecord drops the entry at editIndex.
                        int code = this.game.records[this.game.editIndex].extra;
                        this.game.pendingCode = code;
                        this.game.removeRecord(this.game.editIndex);
                        // records.length is read after the removal: if removeRecord shortens
                        // records from 5 to 4, the selection becomes 3, the new last row.
                        GameOptions.selectedIndex = this.game.records.length - 1;
                        // pendingState keeps 505 as the origin of the move to 493.
                        QuizEngine.pendingState = 505;
                        QuizEngine.compareAndSetState((short)493, (short)505);
                        return;
                    }
                    QuizEngine.compareAndSetState((short)455, (short)505);
                    break;
                case 507:
                    // 507 and 515 both return to QuizEngine.returnState; 507 also resets
                    // pendingState to -99 afterwards.
                    QuizEngine.compareAndSetState(QuizEngine.returnState, (short)507);
                    QuizEngine.pendingState = -99;
                    return;
                case 509:
                    QuizEngine.compareAndSetState((short)467, (short)509);
                    break;
                case 511:
                    if(item == this.firstButton)
                    {
                        // Yes removes the highlighted name, keeps the highlighted label in
                        // lastName and resets pageIndex so the next showOptions starts at the top,
                        // then moves to 499.
                        this.game.removeNameAt(this.optionsMenu.getSelectedIndex());
                        this.game.lastName = this.optionsMenu.getSelectedLabel();
                        pageIndex = 0;
                        QuizEngine.compareAndSetState((short)499, (short)511);
                        return;
                    }
                    // No puts actionScreen back on MainCanvas before the state returns to 492.
                    MainCanvas.setScreen(this.game.actionScreen);
                    QuizEngine.compareAndSetState((short)492, (short)511);
                    break;
                case 515:
                    QuizEngine.compareAndSetState(QuizEngine.returnState, (short)515);
                    break;
                case 516:
                    QuizEngine.compareAndSetState((short)455, (short)516);
                // From 518 either button leads to 467.
                case 518:
                    QuizEngine.compareAndSetState((short)467, (short)518);
            }

        }
    }

    /**
     * ItemListener callback from optionsMenu. It keeps pageIndex on the highlighted row, so the
     * next showOptions restores it.
     */
    public final void onItemSelected(int index)
    {
        pageIndex = index;
    }
}
