/*
 * Lays out and draws a grid of Cell objects for a MatchGame and turns key presses and menu
 * commands into calls on that game. initGrid builds the cells and must run before painting or key
 * handling, and paintContent then draws according to game.state, reading card values from
 * game.cardSlots. handleKey moves a wrapping cursor, passes selections to game.onCardTapped and
 * watches for a six-key sequence that turns on drawing of slot values. The game calls back methods
 * such as flipPair, markPair and revealPair to change cell images, and onCommand routes the menus
 * of the board and its alert panels.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard extends TitledScreen
        implements MenuListener {
    /**
     * The eight corners form the board outline, a rectangle from 7,62 to 231,281 with each corner
     * cut by two pixels, and initGrid places the cells inside it.
     */
    private static int[] outlineX = {7, 9, 229, 231, 231, 229, 9, 7};
    private static int[] outlineY = {64, 62, 62, 64, 279, 281, 281, 279};
    public AlertPanel messagePanel;
    public Menu mainMenu;
    public Menu messageMenu;
    private TextValue selectCommand;
    private TextValue resetCommand;
    private TextValue keyCommand;
    private TextValue backCommand;
    private TextValue nextCommand;
    public MatchGame game;
    private Cell[] cells;
    public int cellCount;
    /**
     * These are static, so every GameBoard shares them; markPair sets both and clearSelection
     * restores those cells' icons and resets them to -1.
     */
    public static int firstSelected;
    public static int secondSelected;
    public int cursor;
    private int columns;
    private int rows;
    /**
     * This is the position reached in keySequence, and handleKey stops checking once it reaches 6.
     */
    private short sequenceIndex;
    private Indicator indicator;
    private MediaController context;
    private AlertPanel resultPanel;
    public AlertPanel statusPanel;
    private Menu backMenu;
    private Menu nextMenu;
    /**
     * flipPair records this pair, and state 2 paints only these two cells.
     */
    private int firstIndex;
    private int secondIndex;
    private int[] keySequence;
    private boolean sequenceActive;
    private boolean showNumbers;
    private Image imageOne;
    private Image imageTwo;
    private Image imageThree;
    private static Image progressBar;
    public String title2;

    public GameBoard(MatchGame game) {
        this.game = game;
        this.context = MediaController.getInstance();

        // The message panel and the result panel both carry backCommand, so onCommand tells them
        // apart by the source menu rather than by the command.
        messagePanel = new AlertPanel("");
        messageMenu = new Menu();
        backCommand = new TextValue(Strings.get(91));
        messageMenu.clear();
        messageMenu.addCommand(backCommand);
        messageMenu.listener = this;
        messagePanel.setWidget(messageMenu);
        messagePanel.setTimeoutMs(7);

        selectCommand = new TextValue(Strings.get(129));
        nextCommand = new TextValue(Strings.get(10));
        resetCommand = new TextValue(Strings.get(112));
        keyCommand = new TextValue(Strings.get(122));
        mainMenu = new Menu();

        resultPanel = new AlertPanel("");
        backMenu = new Menu();
        backMenu.listener = this;
        backMenu.clear();
        backMenu.addCommand(backCommand);
        resultPanel.setWidget(backMenu);

        mainMenu.listener = this;
        mainMenu.setRight(nextCommand);
        setWidget(mainMenu);

        statusPanel = new AlertPanel("");
        nextMenu = new Menu();
        nextMenu.listener = this;
        nextMenu.clear();
        nextMenu.setCenter(selectCommand);
        nextMenu.setRight(nextCommand);
        statusPanel.setTimeoutMs(7);
        statusPanel.setType((byte) 7);
        statusPanel.setWidget(nextMenu);

        firstSelected = -1;
        secondSelected = -1;

        title2 = Strings.get(27);

        indicator = new Indicator();

        try {
            imageOne = Image.createImage("/images/one.png");
            imageTwo = Image.createImage("/images/two.png");
            imageThree = Image.createImage("/images/three.png");
            progressBar = Image.createImage("/images/progress_bar.png");
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }

    /**
     * The round light beside the timer is grey after reset, green after revealPair and red after
     * markPair.
     */
    private final class Indicator {
        private Image currentImage;
        private Image greyImage;
        private Image redImage;
        private Image greenImage;
        private Image backgroundImage;

        {
            try {
                redImage = Image.createImage("/images/ind_red.png");
                greenImage = Image.createImage("/images/ind_green.png");
                greyImage = Image.createImage("/images/ind_grey.png");
                backgroundImage = Image.createImage("/images/indi_bg.png");
            } catch (IOException ioException) {
            }

        }

        public final void reset() {
            currentImage = greyImage;
        }

        public final void setActive(boolean active) {
            currentImage = active ? greenImage : redImage;
        }

        public final void paint(Graphics graphics) {
            // Anchor 20 is TOP|LEFT and 3 is HCENTER|VCENTER, so the light is centred at 171,50
            // over the background drawn from 160,39.
            graphics.drawImage(backgroundImage, 160, 39, 20);
            graphics.drawImage(currentImage, 171, 50, 3);
        }
    }

    /**
     * Columns and rows must both be at least 2, because the spare space is divided by columns - 1
     * and rows - 1 and integer division by zero throws ArithmeticException.
     */
    public final void initGrid(int columns, int rows, int margin) {
        int newX;
        int i;
        this.columns = columns;
        this.rows = rows;
        cellCount = this.columns * this.rows;
        showNumbers = false;
        // The sequence is rebuilt and re-armed on every new grid, and showNumbers goes back to
        // false.
        keySequence = new int[6];
        keySequence[0] = 42;
        keySequence[1] = 35;
        keySequence[2] = 50;
        keySequence[3] = 48;
        keySequence[4] = 48;
        keySequence[5] = 53;
        sequenceIndex = 0;
        sequenceActive = true;
        // This is the width left out of the 224 board pixels after the 30-pixel cells, 4 border
        // pixels and the margin on both sides; for 4 columns and margin 10 it is 224 - 120 - 4 -
        // 20 = 80, so gapX is 80 / 3 = 26.
        newX = 224 - (30 * this.columns) - 4 - (2 * margin);
        // The same sum for height, out of 215 pixels; i holds this spare height, not a loop index.
        i = 215 - (30 * this.rows) - 4 - (2 * margin);
        int gapX = newX / (this.columns - 1);
        int gapY = i / (this.rows - 1);
        cells = new Cell[cellCount];
        int row = 0;
        int col = 0;
        cursor = 0;
        for (int idx = 0; idx < cells.length; idx++) {
            // The cell centre adds the left edge 7, the margin, 2 border pixels, the column pitch
            // of 30 + gap and half a cell; with the numbers above, column 0 sits at x 34 and
            // column 3 at 34 + 3 * 56 = 202.
            int offsetX = 7 + margin + 2 + (col * (30 + gapX)) + 15;
            // Rows use the same sum, starting at the outline's y of 64.
            int offsetY = 64 + margin + 2 + (row * (30 + gapY)) + 15;
            // Cells are filled row by row, so index = row * columns + col, which is the layout
            // handleKey's cursor arithmetic relies on.
            cells[idx] = new Cell(this, this, offsetX, offsetY);
            col++;
            if (col == this.columns) {
                col = 0;
                row++;
            }
        }
        indicator.reset();
        mainMenu.clear();
        mainMenu.setCenter(selectCommand);
        mainMenu.setRight(nextCommand);
        game.quit = false;
    }

    public final void paintContent(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // The outline is stroked and then filled with colour 0 on the same eight points.
        dg.drawPolygon(outlineX, 0, outlineY, 0, 8, 0xFFFFFF);
        dg.fillPolygon(outlineX, 0, outlineY, 0, 8, 0);
        // States not listed here draw only the outline, plus the countdown below.
        switch (game.state) {
            case 0:
                for (int j = 0; j < cells.length; j++) {
                    // Slots whose first value equals SLOT_ERASED are not drawn at all in this
                    // state.
                    if (game.cardSlots[j][0] != game.SLOT_ERASED) {
                        cells[j].paint(g);
                    }
                    g.setColor(0, 0, 0);
                    // Slot values are drawn only after the full key sequence has set showNumbers.
                    if (showNumbers && game.cardSlots[j][0] != game.SLOT_ERASED) {
                        g.drawString(Integer.toString(game.cardSlots[j][0]), cells[j].x, cells[j].y, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                indicator.paint(g);
                g.setColor(16777215);
                g.setFont(MainCanvas.boldSmallFont);
                // With no request pending the corner shows the time text; during a request it
                // shows the remaining text and the progress bar.
                if (!context.request.pending) {
                    g.drawString(game.getTimeText(), 225, 39, Graphics.TOP | Graphics.RIGHT);
                } else {
                    g.drawString(game.getRemainingText(), 225, 39, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(progressBar, 0, MainCanvas.screenHeight - 40, Graphics.TOP | Graphics.LEFT);
                    g.setColor(10422022);
                    // The bar fill is getProgressWidth() pixels wide, starting at x 21.
                    g.fillRect(21, MainCanvas.screenHeight - 37, game.getProgressWidth(), 5);
                }
                break;
            case 1:
                for (int ii = 0; ii < cells.length; ii++) {
                    // In state 1, erased slots are concealed but still painted, so only their
                    // selection image can appear.
                    if (game.cardSlots[ii][0] == game.SLOT_ERASED) {
                        cells[ii].conceal();
                    }
                    cells[ii].paint(g);
                    g.setColor(0, 0, 0);
                    if (showNumbers && game.cardSlots[ii][0] != game.SLOT_ERASED) {
                        g.drawString(Integer.toString(game.cardSlots[ii][0]), cells[ii].x, cells[ii].y, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                indicator.paint(g);
                g.setColor(16777215);
                g.setFont(MainCanvas.boldSmallFont);
                if (!context.request.pending) {
                    g.drawString(game.getTimeText(), 225, 39, Graphics.TOP | Graphics.RIGHT);
                } else {
                    g.drawString(game.getRemainingText(), 225, 39, Graphics.TOP | Graphics.RIGHT);
                    g.setFont(Theme.largeFont);
                    // The current label is drawn in the large font one eighth of the screen height
                    // down.
                    g.drawString(game.currentLabel, 2, MainCanvas.screenHeight / 8, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(progressBar, 0, MainCanvas.screenHeight - 40, Graphics.TOP | Graphics.LEFT);
                    g.setColor(10422022);
                    g.fillRect(21, MainCanvas.screenHeight - 37, game.getProgressWidth(), 5);
                }
                break;
            case 5:
                // State 5 paints like state 0 and adds the label, but it has no progress bar.
                for (int kk = 0; kk < cells.length; kk++) {
                    if (game.cardSlots[kk][0] != game.SLOT_ERASED) {
                        cells[kk].paint(g);
                    }
                    g.setColor(0, 0, 0);
                    if (showNumbers && game.cardSlots[kk][0] != game.SLOT_ERASED) {
                        g.drawString(Integer.toString(game.cardSlots[kk][0]), cells[kk].x, cells[kk].y, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                indicator.paint(g);
                g.setColor(16777215);
                g.setFont(MainCanvas.boldSmallFont);
                if (!context.request.pending) {
                    g.drawString(game.getTimeText(), 225, 39, Graphics.TOP | Graphics.RIGHT);
                } else {
                    g.drawString(game.getRemainingText(), 225, 39, Graphics.TOP | Graphics.RIGHT);
                    g.setFont(Theme.largeFont);
                    g.drawString(game.currentLabel, 2, MainCanvas.screenHeight / 8, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 2:
                // State 2 shows only the pair recorded by flipPair.
                cells[firstIndex].paint(g);
                cells[secondIndex].paint(g);
                break;
        }
        // The countdown image overlays the grid only in state 0 while the request runs; count 1 and
        // any other value fall to the default image.
        if (game.state == 0 && !context.request.pending) {
            // This runs only in state 0 with no request pending; the image is centred on the
            // screen and drawn last, so it lies over the grid, and counts 2 and 3 have their own
            // images.
            switch (game.getCountdown()) {
                default:
                    g.drawImage(imageOne, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 2:
                    g.drawImage(imageTwo, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 3:
                    g.drawImage(imageThree, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;
            }
        }
    }

    /**
     * Each index is restored only if it is set, so a second call does nothing.
     */
    public final void clearSelection() {
        if (firstSelected != -1) {
            cells[firstSelected].showIcon();
            firstSelected = -1;
        }
        if (secondSelected != -1) {
            cells[secondSelected].showIcon();
            secondSelected = -1;
        }
    }

    public final void showResult(String result) {
        resultPanel.setMessage(title2, result);
        resultPanel.setType((byte) 4);
        // The result panel's back button leads to onCommand's backMenu branch.
        resultPanel.setTimeoutMs(7);
        MainCanvas.setScreen(resultPanel);
    }

    /**
     * Each movement case pairs a negative and a positive key code; 53 taps the card under the
     * cursor and 55 acts on the clock only while game.session is pending.
     */
    public final void handleKey(int keyCode) {

        // No input is handled in states 2 and 3.
        if (game.state == 2 || game.state == 3) {
            return;
        }
        if (game.state == 0) {
            // In state 0 only key 55 does anything, and only while a session is pending; movement
            // and the key sequence are skipped.
            if (game.session.pending && keyCode == 55) {
                game.setClock(true);
                game.nextRound();
                game.restoreElapsed();
                game.clearElapsed();
                game.clearStart();
            }
            return;
        }
        // Sequence keys are checked here and still fall through to the switch, so 50 also moves
        // the cursor up and 53 also taps a card.
        if (sequenceActive && (keyCode == 42 || keyCode == 35 || keyCode == 50 || keyCode == 48 || keyCode == 53)) {
            if (keySequence[sequenceIndex] == keyCode) {
                sequenceIndex++;
            } else {
                // A wrong key restarts the sequence without counting itself, so after 42 and 35,
                // pressing 42 leaves the index at 0, not 1.
                sequenceIndex = 0;
                showNumbers = false;
            }
            // Once the sequence is complete the check turns off, so keySequence is never indexed
            // past 5, and the numbers stay on until initGrid.
            if (sequenceIndex == 6) {
                sequenceActive = false;
                showNumbers = true;
            }
        }
        boolean changed = false;
        int prev = cursor;
        switch (keyCode) {
            case 53:
                // With game.quit set the tap is dropped, and the return also skips the highlight
                // update.
                if (game.quit) {
                    return;
                }
                game.onCardTapped(cursor);
                break;
            case -3:
            case 52:
                // Moving left from column 0 wraps to the end of the same row: with 4 columns,
                // cursor 4 becomes 7.
                if (cursor % columns > 0) {
                    changed = true;
                    cursor--;
                } else if (cursor % columns == 0) {
                    changed = true;
                    cursor += columns - 1;
                }
                resetIndicator();
                break;
            case -4:
            case 54:
                // Moving right from the last column wraps to the start of the row: cursor 7
                // becomes 7 - 3 = 4.
                if (cursor % columns < columns - 1) {
                    changed = true;
                    cursor++;
                } else {
                    changed = true;
                    cursor -= columns - 1;
                }
                resetIndicator();
                break;
            case -1:
            case 50:
                // Moving up from row 0 wraps to the bottom row: in a 4 by 3 grid, cursor 2 becomes
                // 2 + 4 * 2 = 10, and moving down from 10 returns to 2.
                if (cursor / columns > 0) {
                    changed = true;
                    cursor -= columns;
                } else if (cursor / columns == 0) {
                    changed = true;
                    cursor += columns * (rows - 1);
                }
                resetIndicator();
                break;
            case -2:
            case 56:
                if (cursor / columns < rows - 1) {
                    changed = true;
                    cursor += columns;
                } else if (cursor / columns == rows - 1) {
                    changed = true;
                    cursor -= columns * (rows - 1);
                }
                resetIndicator();
                break;
            case 55:
                if (!game.session.pending) {
                    break;
                }
                // Both branches set the clock flag and call halt; before the last turn the clock
                // is switched off and the elapsed and start values are restored and cleared, while
                // on the last turn the clock is snapshotted instead.
                if (game.isNotLastTurn()) {
                    game.setClockFlag(true);
                    game.setClock(false);
                    game.halt();
                    game.restoreElapsed();
                    game.clearElapsed();
                    game.clearStart();
                } else {
                    game.setClockFlag(true);
                    game.snapshotClock();
                    game.halt();
                }
                break;
        }
        // The highlight moves from the old cell to the new one, so after a move only the cursor
        // cell shows it among these two.
        if (changed) {
            cells[prev].deselect();
            cells[cursor].select();
        }
    }

    /**
     * The main menu switches to keyCommand and resetCommand, which onCommand maps to tapping the
     * cursor cell and to onGameOver.
     */
    public final void showCursor() {
        cells[cursor].select();
        mainMenu.clear();
        mainMenu.addCommand(keyCommand);
        mainMenu.setRight(resetCommand);
        game.quit = false;
    }

    /**
     * This puts back the select and next commands that onCommand handles while game.state is 0.
     */
    public final void restart() {
        cursor = 0;
        setTitle(Strings.get(69));
        mainMenu.clear();
        mainMenu.setCenter(selectCommand);
        mainMenu.setRight(nextCommand);
    }

    public final void hideCell(int index) {
        cells[index].deselect();
    }

    public final void showHint(String hintText) {
        messagePanel.setText(hintText);
        messagePanel.setTimeoutMs(7);
        MainCanvas.setScreen(messagePanel);
    }

    /**
     * The pair is recorded for state 2 painting, both icons are shown without highlight, the
     * screen is hidden and only backCommand is left in the main menu.
     */
    public final void flipPair(int index1, int index2) {
        firstIndex = index1;
        secondIndex = index2;

        cells[firstIndex].showIcon();
        cells[secondIndex].showIcon();
        cells[firstIndex].deselect();
        cells[secondIndex].deselect();

        hide();
        setTitle(Strings.get(70));

        mainMenu.clear();
        mainMenu.addCommand(backCommand);
        mainMenu.refresh();
    }

    public final void showCell(int index) {
        cells[index].showBase();
    }

    /**
     * Both cells go to state 2, which Cell.paint draws as nothing beyond any highlight, and the
     * indicator turns green.
     */
    public final void revealPair(int index1, int index2) {
        indicator.setActive(true);
        cells[index1].markConcealed();
        cells[index2].markConcealed();
    }

    /**
     * The pair is stored in the shared statics so clearSelection can later restore their icons;
     * both cells show the wrong image and the indicator turns red.
     */
    public final void markPair(int index1, int index2) {
        firstSelected = index1;
        secondSelected = index2;
        cells[index1].showWrong();
        cells[index2].showWrong();
        indicator.setActive(false);
    }

    public final void resetCell(int index) {
        cells[index].showIcon();
        indicator.reset();
    }

    public final void resetIndicator() {
        indicator.reset();
    }

    public final void releaseIndicator() {
        if (indicator != null) {
            indicator = null;
        }
    }

    /**
     * After this, paintContent, handleKey and the cell methods need initGrid to rebuild the array
     * first.
     */
    public final void releaseCells() {
        if (cells != null) {
            cells = null;
        }
    }

    public final void showNextPanel() {
        setWidget(nextMenu);
    }

    public final void showMainMenu() {
        setWidget(mainMenu);

    }

    /**
     * Commands from backMenu are handled first and end in onAction unless the game finishes; in
     * state 0, next and select map to onBack and onStart, and the checks after that run for any
     * source.
     */
    public final void onCommand(TextValue command, Menu source) {
        if (source == backMenu) {
            // Outside states 4 and 6, no remaining pairs finishes the game; otherwise play returns
            // to state 1 on this board.
            if (game.state != 4 && game.state != 6) {
                if (game.remainingPairs == 0) {
                    game.finishGame();
                    return;
                }
                game.state = 1;
                MainCanvas.setScreen(this);
            }
            game.onAction();
            return;
        } else if (game.state == 0) {
            if (command == nextCommand) {
                game.onBack();
            } else if (command == selectCommand) {
                game.onStart();
                MainCanvas.setScreen(this);
            }
        }
        if (command == keyCommand) {
            // The tap is ignored while the game is quit or stopped.
            if (!game.quit && !game.stopped) {
                game.onCardTapped(cursor);
            }
        } else if (command == resetCommand) {
            game.onGameOver();
        } else if (command == backCommand) {
            if (game.state != 4 && game.state != 6) {
                if (game.remainingPairs == 0) {
                    game.finishGame();
                    return;
                }
            }
            game.onAction();
        }
    }

    public final void onHidden() {
        game.onMenu();
    }

    public final void updateStatus(String header, String body) {
        statusPanel.setMessage(header, body);
    }
}
