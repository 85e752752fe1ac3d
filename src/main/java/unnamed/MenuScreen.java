/*
 * Shows a song list inside a drawn frame and turns menu commands into calls on the ScanController:
 * the center command toggles between previewing the selected song and stopping the preview, while
 * the other commands exit, time out or confirm an alert. showSongs fills and adds the list, and
 * showMessage reuses the shared alert panel with an OK command routed back through onCommand.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseScreen implements MenuListener
{

    private TextValue quitButton;
    private TextValue playButton;
    private TextValue stopButton;
    private TextValue exitButton;
    private TextValue okButton;
    private ItemList levelScreen;
    public Menu menu;
    private ScanController midlet;

    private String[] options;

    public MenuScreen(ScanController midlet)
    {
        this.midlet = midlet;

        setTitle(Strings.get(108));

        playButton = new TextValue(Strings.get(110));
        stopButton = new TextValue(Strings.get(131));

        exitButton = new TextValue(Strings.get(24));

        quitButton = new TextValue(Strings.get(112));
        okButton = new TextValue(Strings.get(91));

        menu = new Menu();
        menu.setCenter(playButton);
       

        menu.addCommand(exitButton);

        menu.setRight(quitButton);

        menu.listener = this;

        setWidget(menu);

        levelScreen = new ItemList();
    }
    /**
     * Corner points of the frame, x 22 to 220 by y 47 to 276, with each corner cut by two pixels.
     */
    private static int[] pointsX = new int[]
    {
        22, 24, 218, 220, 220, 218, 24, 22
    };
    private static int[] pointsY = new int[]
    {
        49, 47, 47, 49, 274, 276, 276, 274
    };

    public final void paintContent(Graphics g)
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // Outline and fill are drawn before super.paintContent, so the widgets paint over the
        // frame.
        dg.drawPolygon(pointsX, 0, pointsY, 0, pointsX.length, 0x00ffffff);
        dg.fillPolygon(pointsX, 0, pointsY, 0, pointsX.length, 0x00000000);

        super.paintContent(g);
    }

    public final void showSongs(String[] items)
    {
        this.options = items;
        // Places the list just below the frame's top edge and inside its x range.
        levelScreen.setBounds(22, 54, 198, 225, 14);
        levelScreen.setItems(options, null, null);

        addWidget(levelScreen);
        menu.setCenter(playButton);
    }

    public final void onShow()
    {
        menu.setCenter(playButton);
    }

    public final void onHidden()
    {
        // Hiding the screen reports an interruption to the controller with false.
        midlet.onInterrupted(false);
    }

    public final void onCommand(TextValue item, Menu sender)
    {
        // Play and stop share the center slot and each swaps in the other, so the center always
        // offers the opposite of the current preview state.
        if (item == playButton)
        {           
            midlet.preview(levelScreen.getSelectedIndex());
            menu.setCenter(stopButton);
            return;
        }

        if ((item == stopButton))
        {            
            midlet.stopPreview();            
            menu.setCenter(playButton);           
            return;
        }

        if ((item == exitButton))
        {
            midlet.finish();
            return;
        }

        if ((item == quitButton))
        {            
            midlet.onTimeout();
            return;
        }

        if ((item == okButton))
        {
            // okButton is set only on the alert menu built in showMessage.
            ScanController.checkKey();
            return;
        }
    }

    public final void showMessage(String message)
    {
        AlertPanel ap = SharedStores.getAlertPanel();
        // The shared panel keeps the type its last user set; type 1 would make setTimeoutMs throw.
        ap.setType((byte) 2);
        ap.setText(message);
        // A fresh menu for the alert, owned by this screen like the main menu, with the OK
        // button selected.
        Menu menu = new Menu();
        menu.setCenter(okButton);
        menu.listener = this;
        ap.setWidget(menu);
        ap.setTimeoutMs(7);
        MainCanvas.setScreen(ap);
    }
}
