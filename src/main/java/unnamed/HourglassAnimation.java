/*
 * A spinning hourglass: the constructor loads one image and makes three more frames by rotating it
 * 270, 180 and 90 degrees. Each paint call draws the current frame centred on the screen and then
 * advances frameIndex, wrapping from 3 back to 0. Four repaints make one full turn, so the speed
 * follows the repaint rate.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HourglassAnimation extends TitledScreen implements KeyHandler {

    public HourglassAnimation() {
        frames = new Image[4];
        frameIndex = 0;
        try {
            frames[0] = Image.createImage("/images/hourglass.png");
            final int width = frames[0].getWidth();
            final int height = frames[0].getHeight();
            // For a non-square image, the 90 and 270 degree frames have width and height swapped.
            frames[1] = Image.createImage(frames[0], 0, 0, width, height,
                    Sprite.TRANS_ROT270);
            frames[2] = Image.createImage(frames[0], 0, 0, width, height,
                    Sprite.TRANS_ROT180);
            frames[3] = Image.createImage(frames[0], 0, 0, width, height,
                    Sprite.TRANS_ROT90);
        } catch (final IOException ioe) {}
    }

    public final void paint(final Graphics graphics) {
        graphics.drawImage(frames[frameIndex], MainCanvas.screenWidth / 2,
                MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        frameIndex++;
        if (frameIndex == 4)
            frameIndex = 0;
    }

    public final void paintContent(final Graphics graphics) {
    }

    public Image[] frames;
    public int frameIndex;
}
