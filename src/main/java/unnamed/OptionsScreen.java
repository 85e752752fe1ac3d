/*
 * Lists five topics in a framed panel and shows the chosen topic's title and text in a shared
 * TextScroller. Select moves QuizEngine from 13 to 14 and only then opens the topic. Home in the
 * scroller moves 14 back to 13 and shows this list again, and home here moves 13 to 16.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends BaseScreen implements MenuListener {
    /**
     * The order fixes the index, 0 to 4, that showOption switches on.
     */
    private String[] menuItems = new String[5];
    private Menu commandBar;
    private TextValue selectButton;
    private TextValue homeButton;
    private Menu footerBar;
    private TextScroller messageScreen;
    private ItemList menuList;
    // Outline of the framed menu panel
    private static int[] xPoints;
    private static int[] yPoints;

    static {
        Theme.largeFont.getHeight();
        xPoints = new int[]{22, 24, 218, 220, 220, 218, 24, 22};
        yPoints = new int[]{49, 47, 47, 49, 274, 276, 276, 274};
    }

    public OptionsScreen() {
        this.setTitle(Strings.get(59));
        this.menuItems[0] = Strings.get(105);
        this.menuItems[1] = Strings.get(113);
        this.menuItems[2] = Strings.get(68);
        this.menuItems[3] = Strings.get(119);
        this.menuItems[4] = Strings.get(79);
        this.menuList = new ItemList();
        this.menuList.setBounds(22, 64, 198, 225, 10);
        this.menuList.setItems(this.menuItems, null, null);
        this.addWidget(this.menuList);
        this.selectButton = new TextValue(Strings.get(122));
        // One home button sits in both menus; onCommand tells the two apart by the menu that sent
        // it.
        this.homeButton = new TextValue(Strings.get(10));
        this.commandBar = new Menu();
        this.commandBar.setCenter(this.selectButton);
        this.commandBar.setRight(this.homeButton);
        this.commandBar.listener = this;
        this.setWidget(this.commandBar);
        this.footerBar = new Menu();
        this.footerBar.setRight(this.homeButton);
        this.footerBar.listener = this;
        // The scroller comes from SharedStores, and its footer is attached here once, at
        // construction.
        this.messageScreen = SharedStores.getTextScroller();
        this.messageScreen.setWidget(this.footerBar);
    }

    public final void paintContent(Graphics g) {
        DirectGraphics graphics = DirectUtils.getDirectGraphics(g);
        graphics.drawPolygon(xPoints, 0, yPoints, 0, 8, 16777215);
        graphics.fillPolygon(xPoints, 0, yPoints, 0, 8, 0);
        super.paintContent(g);
    }

    public final void onCommand(TextValue command, Menu menu) {
        if (menu == this.commandBar) {
            if (command == this.selectButton) {
                // The topic opens only when the change from 13 to 14 succeeds, so a select that
                // finds another state opens nothing.
                if (QuizEngine.compareAndSetState((short) 14, (short) 13)) {
                    this.showOption(this.menuList.getSelectedIndex());
                }
            } else if (command == this.homeButton) {
                QuizEngine.compareAndSetState((short) 16, (short) 13);
            }
        } else if (menu == this.footerBar && command == this.homeButton
                && QuizEngine.compareAndSetState((short) 13, (short) 14)) {
            MainCanvas.setScreen(this);
        }
    }

    /**
     * Fills title and text from string ids, passing numbers as string arguments for some topics;
     * for index 1 these are "5" and "5". An index outside 0..4 leaves both empty.
     */
    private void showOption(int index) {
        String title = "";
        String text = "";
        switch (index) {
            case 0:
                text = Strings.get(2);
                title = Strings.get(106);
                break;
            case 1:
                text = Strings.get(3, new String[]{
                    String.valueOf(5), String.valueOf(5)
                });
                title = Strings.get(114);
                break;
            case 2:
                text = Strings.get(0,
                        new String[]{
                            String.valueOf(6),
                            String.valueOf(4),
                            String.valueOf(2),
                            String.valueOf(8),
                            String.valueOf(5)
                        });
                title = Strings.get(69);
                break;
            case 3:
                text = Strings.get(4);
                title = Strings.get(120);
                break;
            case 4:
                text = Strings.get(1, new String[]{
                    String.valueOf(10), String.valueOf(7)
                });
                title = Strings.get(80);
        }

        // The scroller is reused for every topic, so its title and text are replaced each time.
        this.messageScreen.setTitle(title);
        this.messageScreen.setText(text);
        MainCanvas.setScreen(this.messageScreen);
    }
}
