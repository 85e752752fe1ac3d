/*
 * Draws a three-label soft-key bar along the bottom of the screen and, while open, a popup list of
 * the bound menu's options above it. setMenu binds a SoftKeyMenu and copies its labels and
 * options. handleKey sends key codes either to popup navigation or to the menu's callbacks. paint
 * renders the state those calls leave; opening the popup swaps in its own labels, and closing it
 * reloads them from the menu.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar
{
	/**
	 * All three labels are anchored BOTTOM at this baseline, 5 px above the screen's bottom edge.
	 */
	private final static int labelBaseline = AppCanvas.screenHeight - 5;
	private boolean leftOpensMenu;
	public boolean popupOpen;
	private SoftKeyMenu menu;
	private int selectedItem;
	private String[] items;

	private String leftLabel;
	private String centerLabel;
	private String rightLabel;

	private int barHeight = 0;
	private int barY = 0;

	private final static int contentWidth = AppCanvas.screenWidth - 4;

	private final static int popupItemWidth = 220;
	private final static int left_label_width = 72;
	/**
	 * Centres a 226 px box in the content width; with a 240 px screen, contentWidth is 236, popupX
	 * is 5 and the centre slot starts at 79.
	 */
	private final static int popupX = (SoftKeyBar.contentWidth - 226) / 2;
	private final static int right_label_leftX = SoftKeyBar.contentWidth - 2 - left_label_width;
	private final static int right_label_rightX = SoftKeyBar.contentWidth - 2;
	private final static int center_label_leftX = popupX + left_label_width + 2;
	private final static Font titleFont = AppCanvas.titleFont;
	private final static Font menuFont = AppCanvas.menuFont;

	public final void paint( Graphics g )
	{
		g.setColor( Theme.softKeyTextColor );
		// Bar height and top are recomputed on each paint from the title font, so the clip
		// rectangles follow the font size.
		barHeight = titleFont.getHeight() + 6;

		barY = AppCanvas.screenHeight - barHeight;

		g.setFont( titleFont );
		// The centre slot is 78 px wide and the label is centred at its midpoint, 39 px in.
		g.setClip( center_label_leftX, barY, 78, barHeight );
		g.drawString( centerLabel, center_label_leftX + 39, labelBaseline, Graphics.BOTTOM | Graphics.HCENTER );

		g.setFont( menuFont );
		g.setClip( 2, barY, left_label_width, barHeight );
		g.drawString( leftLabel, 2, labelBaseline, Graphics.BOTTOM | Graphics.LEFT );

		g.setClip( right_label_leftX , barY, left_label_width, barHeight );
		g.drawString( rightLabel, right_label_rightX , labelBaseline, Graphics.BOTTOM | Graphics.RIGHT );

		// Resets the clip to the full screen; otherwise the popup would be clipped to the right
		// label's slot.
		g.setClip( 0, 0, AppCanvas.screenWidth, AppCanvas.screenHeight );

		if ( popupOpen )
		{
			int fontHeight    = menuFont.getHeight();
			int space = 6;
			// With a 14 px font and 3 items: (14 + 6) * 3 + 6 = 66.
			int menuHeight = ( fontHeight + space  ) * items.length + space;


			// The popup's bottom edge stays at y 281, so more items push its top upward.
			int y = 281 - menuHeight;

			// entries are stacked upwards from the bottom, item 0 lowest
			int textY = 275;
			// ys is the top of the highlight, one font height above the text baseline textY.
			int ys   = textY - fontHeight;
			int bh   = fontHeight + 4;

			g.setColor( Theme.popupBackgroundColor );
			g.fillRect( 10 , y , popupItemWidth, menuHeight );


			g.setColor( Theme.popupBorderColor );
			g.drawRect( 10 , y , popupItemWidth, menuHeight );
			g.drawRect( 11 , y  + 1 , popupItemWidth - 2, menuHeight - 2);
			

			for ( int i = 0; i < items.length; i++ )
			{
				if ( i == selectedItem )
				{
					g.setColor( Theme.popupBorderColor );
					g.fillRoundRect( 31, ys, popupItemWidth - 20  , bh, 10, 10);
					g.setColor( Theme.popupSelectedTextColor );
				} else {
					g.setColor( Theme.popupTextColor );
				}

				g.drawString( items[i], 35, textY, Graphics.BOTTOM | Graphics.LEFT );
				// Each later item sits fontHeight + space higher than the one before it.
				textY = textY - space - fontHeight;
				ys = textY - fontHeight;
			}
		}
	}

	public final void setMenu( SoftKeyMenu menu )
	{
		this.menu = menu;
		// A null menu blanks all labels and closes any open popup.
		if ( menu == null )
			clearLabels();
		else
		{
			leftOpensMenu = this.menu.hasOptions();
			items  =   this.menu.getOptions();
			loadLabels();
		}
	}

	public final void refreshIfCurrent( SoftKeyMenu menu )
	{
		// While the popup is open, its own labels are shown. closePopup reloads the menu's options
		// and labels instead.
		if ( menu == this.menu && popupOpen == false ) {
			leftOpensMenu = this.menu.hasOptions();
			items  =   this.menu.getOptions();
			loadLabels();
		}
	}

	private void loadLabels()
	{
		leftLabel = menu.getLeftLabel();
		centerLabel = menu.getCenterLabel();
		rightLabel = menu.getRightLabel();
	}

	private void clearLabels()
	{
		rightLabel = centerLabel = leftLabel = "";
		items = null;
		leftOpensMenu = false;
		popupOpen = false;
		selectedItem = 0;
	}

	public final boolean dispatchKey( int n )
	{
		return handleKey( n );
	}


	public final boolean handleKey( int keyCode )
	{
		// Returning false lets the caller handle the key when no menu is bound.
		if ( menu == null )
			return false;

		if ( popupOpen )
		{
			switch ( keyCode )
			{
				case -1: // next item, drawn above the current one
					if ( selectedItem < items.length - 1 ) {
						selectedItem = selectedItem + 1;
					} else { 
						selectedItem = 0;
					}
					return true;
				case -5: /* CENTER SOFT KEY */
					// Closing first reloads labels and options before the menu reacts to the
					// chosen index.
					closePopup();
					menu.selectOption( selectedItem );
					return true;
				case -2: // previous item, wrapping to the top one
					if ( selectedItem > 0 ) {
						selectedItem = selectedItem - 1;
					} else if ( selectedItem == 0 ) {
						selectedItem = items.length - 1;
					}
					return true;
				case -7: /* RIGHT SOFT KEY -7 */
					closePopup();
					return true;
			}
		} else {
			switch ( keyCode )
			{
				case -6: /* LEFT SOFT KEY */
					if ( leftOpensMenu )
					{
						openPopup();
						return true;
					}else 
					{
						// Without a popup, the left key selects option 0 only when a left label is
						// shown, but the key is consumed either way.
						if ( leftLabel.length() > 0 ) {
							menu.selectOption( 0 );
						}
						return true;
					}
				case -5: /* CENTER SOFT KEY */
					if ( centerLabel.length() > 0 ) {
						menu.onCenterKey();
					}
					return true;
				case -7: /* RIGHT SOFT KEY */
					if ( rightLabel.length() > 0 ) {
						menu.onRightKey();
					}
					return true;
			}
		}
		// Unmatched codes fall through to here, including the left key while the popup is open.
		return false;
	}

	private void openPopup()
	{
		popupOpen = true;
		// Selection starts at the last item, which is drawn at the top of the popup.
		selectedItem = items.length - 1;
		leftLabel = "";
		centerLabel = Strings.get(95);
		rightLabel = Strings.get(10);
	}

	private void closePopup()
	{
		popupOpen = false;
		// The options are read again here because refreshIfCurrent skips refreshing while the
		// popup is open.
		leftOpensMenu = this.menu.hasOptions();
		items  =   this.menu.getOptions();
		loadLabels();
	}
}
