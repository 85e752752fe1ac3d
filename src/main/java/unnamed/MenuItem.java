/*
 * Draws one row of a list: an optional 40 px toggle box holding an icon and a tick, a green
 * highlight or dark scrolling background, and a label clipped to a text column, all mirrored for
 * right-to-left layout. setBounds must run after construction and before draw, because it computes
 * every position and decides whether the label needs a ".." abbreviation. startScroll and
 * stopScroll switch between the full and the abbreviated label, and draw advances the scroll on
 * each repaint. The font, row height, ellipsis width and scroll timer are static, so all items
 * share them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem {
	private static Image tickIcon;
	/**
	 * Read once when the class loads, whereas setBounds, truncateText and advanceScroll ask
	 * isRightToLeft on each call.
	 */
	private static boolean mirrored = MainCanvas.isRightToLeft();
	private static Font textFont = Theme.largeFont;
	private int baseX;
	private int rowY;
	private int width;
	private int height;
	private int rightX;
	private int topY;
	private int innerWidth;
	private static int lineHeight;
	public int index;
	public String label;
	private int maxTextWidth;
	private String displayText;
	private String truncatedText;
	private int textX;
	private int textY;
	private int textAlign;
	private int textColor;
	private boolean truncated;
	private Image icon;
	private int iconX;
	private int iconY;
	private int iconAnchor;
	private int toggleX;
	public boolean checked;
	public boolean enabled;
	public boolean highlighted;
	private boolean scrolling;
	public int scrollOffset = 0;
	public static int ellipsisWidth;
	public static long scrollStartTime;

	static {
		try {
			// If the image cannot be loaded, tickIcon stays null.
			tickIcon = Image.createImage("/images/tick.png");
		} catch (IOException e2) {
		}
		// Measured once with the font current at class load.
		ellipsisWidth = textFont.stringWidth("..");
	}

	public MenuItem(int menuIndex, String label, Image icon, boolean checked) {
		this.index = menuIndex;
		enabled = true;
		this.checked = checked;
		textColor = 16777215;
		// textFont is static, so each new item resets the font for every item.
		textFont = Theme.largeFont;
		setLabel(label, icon);
		// Static too: the most recently built item sets the row height for all of them, using the
		// same sum as getRowHeight.
		lineHeight = textFont.getHeight() + 8;
	}

	public static int getRowHeight() {
		return textFont.getHeight() + 8;
	}

	public final void setLabel(String label, Image icon) {
		this.label = label;
		displayText = this.label;
		this.icon = icon;
		// Measured against width, which stays 0 until setBounds runs; setBounds recomputes this
		// flag against maxTextWidth.
		truncated = textFont.stringWidth(this.label) > width;
	}

	public final void setEnabled(boolean value) {
		enabled = value;
		textColor = enabled ? 16777215 : 0x202020;
	}

	public final void setBounds(int x, int y, int w, int h) {
		baseX = x;
		rowY = y;
		width = w;
		height = h;
		// For example, a width of 200 leaves a 140 px text column with an icon and 165 px without
		// one.
		maxTextWidth = icon == null ? width - 35 : width - 60;
		innerWidth = width;
		topY = rowY;
		textY = rowY + 4;
		// Vertical centre of the toggle box, matching the VCENTER anchor used for the icon.
		iconY = topY + lineHeight / 2;
		if (MainCanvas.isRightToLeft()) {
			// For example, with baseX 0 and width 200: textX 150 is the right edge of the
			// RIGHT-anchored text, toggleX 174 and iconX 182; without an icon, the text moves 20
			// px right to 170.
			textX = baseX + width - 50;
			rightX = baseX - 40;
			if (icon == null) {
				textX += 20;
				rightX += 20;
			}
			toggleX = baseX + width - 26;
			iconX = toggleX + 8;
			iconAnchor = Graphics.VCENTER | Graphics.LEFT;
			textAlign = Graphics.TOP | Graphics.RIGHT;
		} else {
			// For example, with baseX 10: textX 60, background at 50, toggleX -4, and iconX 28 as
			// the right edge of the RIGHT-anchored icon; without an icon, the text and background
			// shift 20 px left.
			textX = baseX + 50;
			rightX = baseX + 40;
			if (icon == null) {
				textX -= 20;
				rightX -= 20;
			}
			toggleX = baseX - 14;
			iconX = toggleX + 40 - 8;
			iconAnchor = Graphics.VCENTER | Graphics.RIGHT;
			textAlign = Graphics.TOP | Graphics.LEFT;
		}
		truncated = textFont.stringWidth(label) > maxTextWidth;
		if (truncated) {
			truncateText();
		} else {
			truncated = false;
		}
	}

	public final void draw(Graphics g) {
		if (icon != null) {
			g.setColor(4737096);
			// The box is filled, then outlined twice with a 1 px inset to give a double border.
			g.fillRoundRect(toggleX, topY, 40, lineHeight, 14, 14);
			g.setColor(6842472);
			g.drawRoundRect(toggleX, topY, 40, lineHeight, 14, 14);
			g.drawRoundRect(toggleX, topY + 1, 39, lineHeight - 2, 14, 14);
			g.drawImage(icon, iconX, iconY, iconAnchor);
			if (checked) {
				g.drawImage(tickIcon, iconX, iconY, iconAnchor);
			}
		}
		if (highlighted) {
			g.setColor(65280);
			g.fillRoundRect(rightX, topY, innerWidth, lineHeight, 14, 14);
			g.setColor(6842472);
			g.drawRoundRect(rightX, topY, innerWidth, lineHeight, 14, 14);
		}
		// Drawn after the highlight, so a scrolling row shows the dark background over the green
		// one.
		if (scrolling) {
			g.setColor(4737096);
			g.fillRoundRect(rightX, topY, innerWidth, lineHeight, 14, 14);
			g.setColor(6842472);
			g.drawRoundRect(rightX, topY, innerWidth, lineHeight, 14, 14);
			g.drawRoundRect(rightX + 1, topY + 1, innerWidth - 1, lineHeight - 2, 14, 14);
		}
		// Saves the caller's clip so it can be restored once the label is drawn.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// long labels start scrolling after a two second pause
		if (scrolling && truncated && System.currentTimeMillis() - scrollStartTime >= 2000L) {
			// The scroll moves only while draw is called, by 2 px per repaint.
			advanceScroll();
		}
		if (mirrored) {
			// In mirrored mode textX is the right edge of the text, so the clip column reaches
			// leftwards from it.
			g.setClip(textX - maxTextWidth, textY, maxTextWidth, height);
		} else {
			g.setClip(textX, textY, maxTextWidth, height);
		}
		g.setColor(textColor);
		g.setFont(textFont);
		// scrollOffset is negative in right-to-left mode, so subtracting it moves the text right.
		g.drawString(displayText, textX - scrollOffset, textY, textAlign);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public final void startScroll() {
		scrolling = true;
		scrollStartTime = System.currentTimeMillis();
		scrollOffset = 0;
		displayText = label;
	}

	public final void stopScroll() {
		scrolling = false;
		scrollOffset = 0;
		if (truncated) {
			displayText = truncatedText;
		}
	}

	/**
	 * Adds character widths from the start of the label (or from its end when right-to-left) until
	 * the sum plus ".." reaches maxTextWidth, and keeps the i characters counted before that
	 * point. For example, with maxTextWidth 140, ellipsis 8 and 10 px characters, the check fires
	 * at i 13 (140 + 8), leaving 13 characters and "..", 138 px in all. If the check never fires,
	 * the full label is kept.
	 */
	private void truncateText() {
		truncatedText = label;
		boolean reversed = MainCanvas.isRightToLeft();
		int cumulativeWidth = 0;
		int i = 0;
		int len = label.length();
		while (true) {
			if (i >= len) {
				break;
			}
			if (reversed) {
				cumulativeWidth += textFont.charWidth(label.charAt(len - 1 - i));
			} else {
				cumulativeWidth += textFont.charWidth(label.charAt(i));
			}
			if (cumulativeWidth + ellipsisWidth >= maxTextWidth) {
				if (reversed) {
					truncatedText = truncatedText.substring(len - i, len);
					truncatedText = "" + ".." + truncatedText;
				} else {
					truncatedText = truncatedText.substring(0, i);
					truncatedText = "" + truncatedText + "..";
				}
				break;
			}
			i++;
		}
		displayText = truncatedText;
	}

	/**
	 * Moves 2 px per call until the end of the label reaches the column edge, then returns to 0
	 * and restarts the shared pause timer. For example, with a 200 px label and a 140 px column,
	 * left-to-right scrolling keeps going while the offset is at most 60 and resets at 62.
	 */
	private void advanceScroll() {
		int totalWidth = textFont.stringWidth(label);
		if (MainCanvas.isRightToLeft()) {
			scrollOffset -= 2;
			if (scrollOffset + totalWidth >= maxTextWidth) {
				return;
			}
		} else {
			scrollOffset += 2;
			if (scrollOffset + maxTextWidth <= totalWidth) {
				return;
			}
		}
		scrollOffset = 0;
		scrollStartTime = System.currentTimeMillis();
	}
}
