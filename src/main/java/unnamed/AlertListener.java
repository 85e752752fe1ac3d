package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen MainCanvas can show. MainCanvas paints the current screen and hands it the
 * key presses, key repeats and interruptions.
 */
public abstract class AlertListener {

    public abstract void paint(Graphics g);

    public void show() {
    }

    public void hide() {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyRepeated(int keyCode) {
    }

    /**
     * The screen's own key press handler.
     */
    public void handleKey(int keyCode) {
    }

    /**
     * The screen's own key repeat handler.
     */
    public void handleKeyRepeat(int keyCode) {
    }

    /**
     * Called when the canvas is hidden or the application is paused.
     */
    public void onHidden() {
    }

    /**
     * Called before onHidden when the application is paused.
     */
    public void stop() {
    }
}
