/*
 * A two-stage choice screen that reuses one ItemList. Stage 0 lists a continue entry and a
 * new-game entry; stage 1 lists three entries built from string 140 with 2, 3 and 4.
 * rebuildMainItems and rebuildLevelItems replace the list, preselect from the shared AppController
 * and set stage. onCommand reads stage to decide what the center item (backItem) and the right
 * item (backItem2) do. Choices write multiplayer, playerCount and isReady on the AppController and
 * call QuizEngine.compareAndSetState. paintContent draws an octagonal panel behind the widgets.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class HighScoresMenuScreen extends BaseScreen implements MenuListener {

    public HighScoresMenuScreen(final AppController gameController) {
        game = gameController;
        setTitle(Strings.get(56));
        continueLabel = Strings.get(126);
        newGameLabel = Strings.get(79);
        // The three stage 1 entries are string 140 formatted with 2, 3 and 4, and onCommand maps
        // them back to those playerCount values.
        level2Label = Strings.get(140, new String[] {
            String.valueOf(2)
        });
        level3Label = Strings.get(140, new String[] {
            String.valueOf(3)
        });
        level4Label = Strings.get(140, new String[] {
            String.valueOf(4)
        });
        selector = new ItemList();
        rebuildMainItems();
        addWidget(selector);
        backItem = new TextValue(Strings.get(122));
        backItem2 = new TextValue(Strings.get(10));
        menu = new Menu();
        menu.setCenter(backItem);
        menu.setRight(backItem2);
        // Selections of either menu item are routed to onCommand through this listener.
        menu.listener = this;
        setWidget(menu);
    }

    /**
     * Both show methods rebuild the list before showing, so the preselection always reflects the
     * AppController's current multiplayer or playerCount.
     */
    public final void showModeChoice() {
        rebuildMainItems();
        MainCanvas.setScreen(this);
    }

    public final void showPlayerCounts() {
        rebuildLevelItems();
        MainCanvas.setScreen(this);
    }

    public final void paintContent(final Graphics graphics) {
        final DirectGraphics directGraphics;
        (directGraphics = DirectUtils.getDirectGraphics(graphics)).drawPolygon(
                HighScoresMenuScreen.menuXs, 0, HighScoresMenuScreen.menuYs, 0, 8, 16777215);
        directGraphics.fillPolygon(HighScoresMenuScreen.menuXs, 0, HighScoresMenuScreen.menuYs, 0, 8, 0);
        super.paintContent(graphics);
    }

    private void rebuildMainItems() {
        final String[] items = {
                continueLabel, newGameLabel
        };
        selector.setBounds(22, 79, 198, 225, 10);
        selector.setItems(items, null, null);
        // If multiplayer is set, the new-game entry is preselected.
        selector.select(game.multiplayer ? 1 : 0);
        // stage must change together with the items, since onCommand chooses its branch by stage.
        stage = 0;
    }

    private void rebuildLevelItems() {
        final String[] items = {
                level2Label, level3Label, level4Label
        };
        selector.setBounds(22, 79, 198, 225, 10);
        selector.setItems(items, null, null);
        // A playerCount outside 2 to 4 leaves the selection as setItems left it.
        switch (game.playerCount) {
        case 2:
            selector.select(0);
            break;
        case 3:
            selector.select(1);
            break;
        case 4:
            selector.select(2);
            break;
        }
        stage = 1;
    }

    public final void onHidden() {
    }

    public final void onCommand(final TextValue textitem, final Menu menu) {
        if (stage == 0) {
            if (textitem == backItem) {
                String label;
                // Continue keeps multiplayer off and moves the state on. New game sets playerCount
                // to 2 before rebuildLevelItems, so that method preselects the first entry.
                if ((label = selector.getSelectedLabel()).equals(continueLabel)) {
                    game.multiplayer = false;
                    QuizEngine.compareAndSetState((short) 440, (short) 439);
                } else if (label.equals(newGameLabel)) {
                    game.multiplayer = true;
                    game.playerCount = 2;
                    rebuildLevelItems();
                }
                // isReady is cleared after either entry, and also when the selected label matches
                // neither.
                game.isReady = false;
            } else if (textitem == backItem2) {
                // backItem2 on the main stage clears multiplayer and sets isReady before
                // calling compareAndSetState with 10 and 439.
                game.multiplayer = false;
                game.isReady = true;
                QuizEngine.compareAndSetState((short) 10, (short) 439);
            }
        } else if (textitem == backItem) {
            String label;
            if ((label = selector.getSelectedLabel()).equals(level2Label)) {
                game.playerCount = 2;
                QuizEngine.compareAndSetState((short) 440, (short) 439);
            } else if (label.equals(level3Label)) {
                game.playerCount = 3;
                QuizEngine.compareAndSetState((short) 440, (short) 439);
            } else if (label.equals(level4Label)) {
                game.playerCount = 4;
                QuizEngine.compareAndSetState((short) 440, (short) 439);
            }
        } else if (textitem == backItem2) {
            // backItem2 on the level stage returns to the main list and resets playerCount to 2.
            game.playerCount = 2;
            // multiplayer is still true from choosing new game, so rebuildMainItems preselects the
            // new-game entry, index 1.
            rebuildMainItems();
        }
    }

    private static final int menuXs[] = {
        22, 24, 218, 220, 220, 218, 24, 22
    };
    private static final int menuYs[] = {
        49, 47, 47, 49, 274, 276, 276, 274
    };
    private String continueLabel;
    private String newGameLabel;
    private String level2Label;
    private String level3Label;
    private String level4Label;
    private Menu menu;
    private TextValue backItem;
    private TextValue backItem2;
    /**
     * Only 0 (main entries) and 1 (player-count entries) are set here.
     */
    public byte stage;
    private ItemList selector;
    private AppController game;

}
