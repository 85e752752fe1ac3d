/*
 * Draws a bordered message box whose bottom edge sits near the foot of the screen, with
 * word-wrapped text, an optional icon for its type and an attached widget such as a menu. setType
 * picks the icon, resets the colors and sets a default timeout. setText and setMessage then wrap
 * the text to a width that shrinks when an icon is present, so the type has to be set before the
 * text. Each paint checks whether more than timeoutMs has passed since show and, if so, hands the
 * screen to the listener; a timeout of 7 turns this off. Key presses on splash panels and the hide
 * event go to the listener.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final public class AlertPanel extends TitledScreen implements KeyHandler{

	private static Image errorIcon;
	private static Image infoIcon;
	private static Image confirmIcon;
	private static Image correctIcon;
	private static Image wrongIcon;//uyarı iconları
	/**
	 * Four hourglass frames are built in the static block from one resource: frames 1 to 3 are
	 * rotations of frame 0.
	 */
	private static Image[] hourglassFrames = new Image[4];

	/**
	 * top is the y of the panel's bottom edge, and the box is drawn upward from it by boxHeight.
	 */
	private int left;
	private int top;

	private static final int panelWidth;//tanımladığımız 4 değişken yeniden atama olmaksızın işimize yarıyacak
	private static final int panelHeight;//static tanımlar ui çiziminden önce hesaplıyoruz
	private static final int lineHeight;
	private static final int iconWidth;
	/**
	 * The anchor is chosen once, at class load, from the reading direction, and every non-splash
	 * line uses it.
	 */
	private static int textStyle;

	private int textX;
	private int iconX; // metin ve iconun x konumları

	private long startTime;
	private String text;
	private Image icon;
	/**
	 * Milliseconds after show before paint dismisses the panel; the value 7 is treated as no
	 * timeout.
	 */
	private int timeoutMs;
	private int lineCount;
	private byte type;
	private AlertListener alertListener;
	private Vector lines;
	
	/**
	 * Starts at panelHeight for each layout and is grown to fit the wrapped lines, up to 150.
	 */
	private int boxHeight;
	public int backgroundColor;
	private int frameIndex;//iconlar animlasyon için
	private int textColor;

	static {

		try {

			infoIcon = Image.createImage("/images/alertInfo.png");
			errorIcon = Image.createImage("/images/alertError.png");
			confirmIcon = Image.createImage("/images/alertConfirm.png");
			correctIcon = Image.createImage("/images/alertCorrect.png");
			wrongIcon = Image.createImage("/images/alertWrong.png");

			hourglassFrames[0] = Image.createImage("/images/hourglass.png");

			int x = hourglassFrames[0].getWidth();
			int y = hourglassFrames[0].getHeight();

			// Rotating the base image gives the other animation frames without loading more
			// resources.
			hourglassFrames[1] = Image.createImage(hourglassFrames[0], 0, 0, x, y, Sprite.TRANS_ROT270);
			hourglassFrames[2] = Image.createImage(hourglassFrames[0], 0, 0, x, y, Sprite.TRANS_ROT180);
			hourglassFrames[3] = Image.createImage(hourglassFrames[0], 0, 0, x, y, Sprite.TRANS_ROT90);

		} catch(IOException ex) {
			;
		}

		panelWidth = MainCanvas.screenWidth - 8;//px cinsinden genişlik
		// Tall enough for the info icon plus 8 px of padding, 2 px of border and 20 px more;
		// layout grows it when the text needs more room.
		panelHeight = infoIcon.getHeight() + 8 + 2 + 20;//px cinsinden yükseklik
		lineHeight = Theme.largeFont.getHeight();
		iconWidth = correctIcon.getWidth();
		textStyle = MainCanvas.isRightToLeft() ? Graphics.RIGHT | Graphics.TOP : Graphics.LEFT | Graphics.TOP;//isRightToLeft ise metin sağa yaslı olur.
	}

	public AlertPanel(String s) {
		this(null, s, TYPE_INFO);
	}

	public AlertPanel(String s, String s2, byte b) {
		this.left = 4;//sol kenar boşluğu
		this.top = MainCanvas.screenHeight - 30;// panelin alt kenarının y konumu

		
		type = b;

		if(type == AlertPanel.TYPE_SPLASH) {
			// Splash panels put their bottom edge 100 px above the screen bottom instead of 30.
			top = MainCanvas.screenHeight - 100;
		}

		// The icon is chosen before layoutText because the wrap width depends on whether an icon
		// is shown.
		selectIcon();

		// Null text counts as empty, which leaves lineCount at 0, so no lines are drawn.
		if(s2 == null) {
			s2 = "";
		}

		layoutText(s2);
		applyDefaultTimeout();//bekleme süresi default olarak veriliyor.
		backgroundColor = 3552822;//koyu gri
		textColor = 16777215;// beyaz.
	}

	/**
	 * Wraps the text at once using the current icon, so if the type is changing, call setType
	 * first.
	 */
	public final void setText(String s) {
		if(s == null) {
			throw new NullPointerException();
		}

		layoutText(s);
	}

	public final void setMessage(String s, String s2) {
		if(s == null || s2 == null) {
			throw new NullPointerException();
		}

		layoutTextPair(s, s2);
	}

	/**
	 * Colors are reset so that a color set for an earlier message does not carry over. Callers
	 * that want another background, or their own timeout, must set it after this call, because
	 * applyDefaultTimeout overwrites timeoutMs.
	 */
	public final void setType(byte b) {
		if(b != AlertPanel.TYPE_INFO && b != AlertPanel.TYPE_ERROR && b != AlertPanel.TYPE_UNCANCELABLE && b != AlertPanel.TYPE_CONFIRMATION && b != AlertPanel.TYPE_BUSY && b != AlertPanel.TYPE_TOP_SCORE_UNCANCELABLE && b != AlertPanel.TYPE_SPLASH) {
			throw new IllegalArgumentException();
		}

		textColor = 16777215;
		backgroundColor = 3552822;
		type = b;

		if(type == AlertPanel.TYPE_SPLASH) {
			top = MainCanvas.screenHeight - 100;
		}

		selectIcon();
		applyDefaultTimeout();
	}

	/**
	 * Rejected for TYPE_UNCANCELABLE; for every other type the value is stored as given, and 7
	 * means no automatic dismissal.
	 */
	public final void setTimeoutMs(int i) {
		if(type == AlertPanel.TYPE_UNCANCELABLE) {
			throw new IllegalStateException();
		} else {
			timeoutMs = i;
		}
	}

	public final void setListener(AlertListener lsnr) {//dinleyici (observer) atanır
		// A null argument keeps the current listener.
		if(lsnr != null) {
			alertListener = lsnr;
		}
	}

	//Türe göre varsayılan bekleme süresini atar
	private void applyDefaultTimeout () {

		// INFO and BUSY get 2000 ms; the other listed types get 7, which dismissIfTimedOut treats
		// as never closing on its own.
		switch(type) {

		case TYPE_ERROR:
		case TYPE_UNCANCELABLE:
		case TYPE_CONFIRMATION:
		case TYPE_TOP_SCORE_UNCANCELABLE:
		case TYPE_SPLASH:
			timeoutMs = 7;
			break;

		case TYPE_INFO:
		case TYPE_BUSY:
			timeoutMs = 2000; 

		default:
			return;
		}
	}

	private synchronized void layoutText (String s) {	//metni satırlara böler ve konumları hesaplar
		boxHeight = panelHeight;
		text = s;

		if(text.trim().length() == 0) {// eğer s parametresi uzunluğu 0sa
			lineCount = 0;
			return;
		}

		// The usable width is the panel minus 2 px of border and 8 px of padding. On a 240 px
		// screen panelWidth is 232, giving 222, or 222 − (iconWidth + 10) when there is an icon.
		int maxLineWidth = panelWidth - 2 - 8;

		if(icon != null) {
			maxLineWidth -= iconWidth + 10;// iconlu ise icon ve boşluk maxLineWidthden çıkar.
		}

		lines = TextLayout.wrapText(text, maxLineWidth, Theme.largeFont, false);//maxline widthe uygun olacak şekilde satırlarını oluşturuyor.
		lineCount = lines.size(); // satır sayısı kaç adet olacağı belli oluyor.


		if(MainCanvas.isRightToLeft()) {
			// metin sağa, icon sola hizalanır

			if(type == AlertPanel.TYPE_SPLASH) {
				// Splash lines are drawn with an HCENTER anchor, so textX is the middle of the
				// panel.
				textX = left + (panelWidth - 5) / 2;
			} else {
				textX = left + panelWidth - 1 - 4;
			} 
				iconX = left + 1 + 5;
		} else {
			if(type == AlertPanel.TYPE_SPLASH) {
				textX = left + (panelWidth - 5) / 2;
			} else {
				textX = left + 1 + 4;
			}

			iconX = left + panelWidth - 1 - 5 - iconWidth;
		}

		// Example: with lineHeight 20 and 6 lines, totalHeight is 120; if that is more than
		// boxHeight − 10, the box becomes 130 px. For text taller than 140 px the box stays at 150
		// and paint's clip hides the rest.
		int totalHeight = lineCount * lineHeight;//yazıların kaplayacağı toplam yükseklik

		if(totalHeight > boxHeight - 8 - 2) {
			boxHeight = totalHeight > 140 ? 150 : totalHeight + 8 + 2;
		}

	}
 
	/**
	 * Lays out like layoutText but wraps two strings together with TextLayout.wrapTwoTexts. Only
	 * the first string is kept in text, and the layout is skipped only when both strings are
	 * blank.
	 */
	private synchronized void layoutTextPair(String s, String s2) {
		//iki yazı sığmıyorsa boxHeight yazıya göre büyütülür (en fazla 150)
		boxHeight = panelHeight;
		text = s;

		if(s.trim().length() == 0 && s2.trim().length() == 0) {//parametre olarak gelen iki değer de boş ise döneriz.
			lineCount = 0;
			return;
		}

		int maxLineWidth = panelWidth - 2 - 8;

		if(icon != null) {
			maxLineWidth -= iconWidth + 10;
		}

		lines = TextLayout.wrapTwoTexts(s, s2, maxLineWidth, Theme.largeFont);
		lineCount = lines.size();

		if(MainCanvas.isRightToLeft()) {
			// metin sağa, icon sola hizalanır

			if(type == AlertPanel.TYPE_SPLASH) {
				textX = left + (panelWidth - 5) / 2;
			} else {
				textX = left + panelWidth - 1 - 4;
			}

			iconX = left + 1 + 5;
		} else {
			if(type == AlertPanel.TYPE_SPLASH) {
				textX = left + (panelWidth - 5) / 2;
			} else {
				textX = left + 1 + 4;
			}

			iconX = left + panelWidth - 1 - 5 - iconWidth;
		}

		//eğer yazı panele sığmıyorsa boxHeight 150 ya da yazının yüksekliğine göre ayarlanır
		int totalHeight = lineCount * lineHeight;

		if(totalHeight > boxHeight - 8 - 2) {
			boxHeight = totalHeight > 140 ? 150 : totalHeight + 8 + 2;
		}
 
	}

	/**
	 * Each type maps to one image. TYPE_TOP_SCORE_UNCANCELABLE starts on hourglass frame 0 and
	 * paint cycles it. TYPE_SPLASH falls to the default, has no icon and so gets the wider text
	 * area.
	 */
	private synchronized void selectIcon() {
		//türe göre gösterilecek icon seçilir
		 
		switch(type) {

		case TYPE_CONFIRMATION:
			icon = wrongIcon;
			break;

		case TYPE_ERROR:
			icon = errorIcon;
			break;

		case TYPE_INFO:
			icon = infoIcon;
			break;

		case TYPE_BUSY:
			icon = correctIcon;
			break;

		case TYPE_TOP_SCORE_UNCANCELABLE:
			icon = hourglassFrames[0];
			break;

		case TYPE_UNCANCELABLE:
			icon = confirmIcon;
			break;

		default:
			icon = null;

		}

	}

	public final synchronized void paint(Graphics g) {
		
		// The timeout is checked only while painting, so the panel closes on the first repaint
		// after timeoutMs has passed.
		dismissIfTimedOut();
		
		// The caller's clip is saved so it can be restored before the widget is painted.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		// önce çerçeve
		g.setClip(left, top - boxHeight, panelWidth, boxHeight);
		// A 1 px frame comes from filling the whole box in the frame color and then filling the
		// area 1 px inside it with the background.
		g.setColor(3881787);
		g.fillRect(left, top - boxHeight, panelWidth, boxHeight);

		// sonra arka plan
		g.setColor(backgroundColor);
		g.fillRect(left + 1, top - boxHeight + 1, panelWidth - 2, boxHeight - 2);
		// Text is clipped to the box minus 5 px at top and bottom, so lines past the 150 px cap
		// are cut off instead of covering the border.
		g.setClip(left, top - boxHeight + 4 + 1, panelWidth, boxHeight - 8 - 2);

		g.setColor(textColor);
		g.setFont(Theme.largeFont);

		int textShiftY = 0;

		for(int i = 0; i < lineCount; ++i) {
			String line = (String)lines.elementAt(i);
 
			if(type == AlertPanel.TYPE_SPLASH) {
				g.drawString(line, textX, top - boxHeight + 4 + 1 + textShiftY, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(line, textX, top - boxHeight + 4 + 1 + textShiftY, textStyle);
			}

			// y konumundaki yazıları alt alta yaz.
			textShiftY += lineHeight;
		}

		if(icon != null) {

			if(type == AlertPanel.TYPE_TOP_SCORE_UNCANCELABLE) {

				// kum saati animasyonu
				++frameIndex;

				if(frameIndex == 4) {
					frameIndex = 0;
				}

				icon = hourglassFrames[frameIndex];			
			}

			// icon 
			g.drawImage(icon, iconX, top - boxHeight + boxHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		}

		g.setClip(clipX, clipY, clipW, clipH);//clip eski haline getiriliyor.
		// The attached widget is painted with the caller's clip restored, not the panel's clip.
		widgetManager.paint(g);
	}

	private void dismissIfTimedOut() {

		// 7: otomatik kapanma yok
		if(timeoutMs == 7) {
			return;
		}

		if(elapsedMillis() > timeoutMs) {
			// The listener is passed to MainCanvas.setScreen, so dismissal makes the listener the
			// current screen.
			MainCanvas.setScreen(alertListener);
		}

	}

	public final void show() {
		super.show();
		// The timeout clock starts on each show, so a panel that is reused counts down again every
		// time it appears.
		startTime = System.currentTimeMillis();
	}

	public final void handleKey (int keyCode) {

		// Only splash panels pass keys on; other types ignore them here.
		if(type == AlertPanel.TYPE_SPLASH && alertListener != null) {
			alertListener.handleKey(keyCode);
		}

	}

	private long elapsedMillis () {
		return System.currentTimeMillis() - startTime;
	}

	public final void onHidden () {

		if(alertListener != null) {
			alertListener.onHidden();
		}

	}

	/**
	 * All drawing happens in paint, so this override is empty.
	 */
	public final void paintContent(Graphics g) {
	}

	/**
	 * Type codes accepted by setType. TYPE_INFO is private, so other classes pass its value, 3,
	 * directly.
	 */
	private static final byte TYPE_INFO = 3;
	public static final byte TYPE_ERROR = 2;
	public static final byte TYPE_UNCANCELABLE = 1;
	public static final byte TYPE_TOP_SCORE_UNCANCELABLE = 5;
	public static final byte TYPE_CONFIRMATION = 6;
	public static final byte TYPE_BUSY = 4;
	public static final byte TYPE_SPLASH = 7;

}
