package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shown from the start until the main menu: the application name in the middle of the screen.
 * It takes no input.
 */
public final class SplashScreen extends TitledScreen {

	public final void paintContent(Graphics g) {
		g.setColor(16777215);
		g.setFont(MainCanvas.boldMediumFont);
		g.drawString(Strings.get(81), MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2,
				Graphics.BASELINE | Graphics.HCENTER);
	}
}
