/*
 * Draws a column of playlist icons at the left edge, or against the right edge in right-to-left
 * layout. It draws one pair image for every two tracks, one single image for an odd track left
 * over, and then one "on" marker for each active track. setCounts supplies both counts before
 * draw, and show and hide do nothing.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlaylistIcons extends Widget {
	private static final int offsetX;
	private static byte sign;
	private int trackCount;
	public int activeCount;
	private Image pairIcon;
	private Image singleIcon;
	private Image onIcon;

	static {
		// When isRightToLeft(), sign -1 shifts icons left of the right edge by one icon width;
		// otherwise they sit at x 1.
		if (MainCanvas.isRightToLeft()) {
			sign = -1;
			offsetX = MainCanvas.screenWidth - 1;
		} else {
			sign = 0;
			offsetX = 1;
		}
	}

	private int iconOffset = 0;

	public PlaylistIcons() {
		try {
			pairIcon = Image.createImage("/images/playlistPairIcon.png");
			singleIcon = Image.createImage("/images/playlistSingleIcon.png");
			onIcon = Image.createImage("/images/playlistOn.png");
			// With sign 0 this offset is 0; with sign -1 it is minus the pair icon's width, so the
			// LEFT-anchored images end at offsetX. If loading fails, it stays 0.
			iconOffset = pairIcon.getWidth() * sign;
		} catch (IOException e) {
		}
	}
	
	public final void setCounts(int total, int loaded) {
		trackCount = total;
		this.activeCount = loaded;
	}

	public final void draw(Graphics g) {
		int rowIndex = 0;
		// For example, 5 tracks draw pairs at y 31 and 71, leave rowIndex at 2, and draw the
		// single image at y 111.
		for (rowIndex = 0; rowIndex < trackCount / 2; rowIndex++) {
			g.drawImage(pairIcon, offsetX + iconOffset, 31 + rowIndex * 40, Graphics.TOP | Graphics.LEFT);
		}
		if (trackCount % 2 == 1) {
			g.drawImage(singleIcon, offsetX + iconOffset, 31 + rowIndex * 40, Graphics.TOP | Graphics.LEFT);
		}
		for (int activeIndex = 0; activeIndex < activeCount; activeIndex++) {
			// Markers are spaced 20 px apart, starting at y 38.
			g.drawImage(onIcon, offsetX + iconOffset, 34 + activeIndex * 20 + 4, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void show() {
	}

	public final void hide() {
	}
}
