package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

final public class TextLayout {

	/**
	 * Wraps text into lines no wider than width, measured char by char with the font.
	 *   Breaks at the last space where possible, ALWAYS breaks on '\n' newline characters
	 *   (adding an empty line for each), and when stripSpaces is set collapses
	 *   runs of spaces and drops a trailing space first.
	 */
	public static Vector wrapText(String text, int width, Font font, boolean stripSpaces) {
		// Null text or font gives null, not an empty Vector.
		if ((text == null) || (font == null)) {
			return null;
		}
		Vector voll = new Vector();
		try {
			int length = text.length();
			char currentChar = 0;
			int currentIndex = 0;

			// With this flag, an empty or all-space text leaves the buffer empty; charAt(-1) then
			// throws and the catch returns the original text as one line.
			if (stripSpaces) {
				// Collapse runs of spaces, leading spaces are dropped
				StringBuffer buffer = new StringBuffer();
				for (int ii = 0; ii < length; ++ii) {
					currentChar = text.charAt(ii);
					if (currentChar == ' ') {
						if (ii > 0) {
							if (text.charAt(ii-1) == ' ') {
								// Previous char was a space, skip this one
							}
							else {
								// Append
								buffer.append(currentChar);
							}
						}
					}
					else {
						// Append
						buffer.append(currentChar);
					}
				}
				// Remove a trailing space
				currentChar = buffer.charAt(buffer.length()-1);
				if (currentChar == ' ') {
					buffer.deleteCharAt(buffer.length()-1);
				}
				text = buffer.toString();
				length = text.length();
			}
			int currentWidth = 0;

			int lastSpaceIndex = -1;
			// Start of the current line
			int startIndex = currentIndex;
			while (currentIndex < length) {
				currentChar = text.charAt(currentIndex);
				// Each newline adds one empty entry after any text before it. Example: "ab\n\ncd"
				// gives "ab", "", "", "cd".
				if (currentChar == '\n') {
					if (currentIndex > 0) {
						if (startIndex != currentIndex) {
							String substr = text.substring(startIndex, currentIndex);
							voll.addElement(substr);
						}
					}
					voll.addElement("");
					// Skip the newline, start from there
					++currentIndex;
					lastSpaceIndex = -1;
					currentWidth = 0;
					startIndex = currentIndex;
					continue;
				}
				else if (currentChar == ' ') {
					lastSpaceIndex = currentIndex;
				}
				currentWidth += font.charWidth(currentChar);
				// Width is the sum of charWidth over the line, including the character that
				// overflowed; unless it is the line's first, that character is not consumed and starts
				// the next line.
				if (currentWidth > width) {
					if (lastSpaceIndex == -1) {
						// No space on this line, break inside the word. A first character that
						// alone overflows still goes on the line, so the index always advances.
						if (currentIndex == startIndex) {
							++currentIndex;
						}
						String substr = text.substring(startIndex, currentIndex);
						voll.addElement(substr);
					}
					else {
						// The space itself is dropped at the break. Example: if "hello wo" fits
						// but "hello wor" does not, the line is "hello" and the next one starts at
						// "wor".
						String substr = text.substring(startIndex, lastSpaceIndex);
						voll.addElement(substr);
						// Resume from just after the space
						currentIndex = lastSpaceIndex + 1;
					}
					// We're starting a new line again
					lastSpaceIndex = -1;
					startIndex = currentIndex;
					currentWidth = 0;
					continue;
				}
				++currentIndex;
			}
			// Adds the rest; for a text ending in a newline, the last entry is the empty line.
			if (startIndex != length) {
				String substr = text.substring(startIndex, length);
				voll.addElement(substr);
			}
		}
		catch (Exception ex) {
			// Fall back to a single line holding the text
			voll = new Vector();
			voll.addElement(text);
		}
		return voll;
	}

	/**
	 * Wraps text1 and then text2 into one Vector by the rules of wrapText, without space
	 * collapsing; a null for either text or the font gives null.
	 */
	public static Vector wrapTwoTexts(String text1, String text2, int width, Font font) {
		if (text1 == null || font == null || text2 == null) {
			return null;
		}
		int index = 0;
		Vector voll = new Vector();
		String[] texts = new String[2];
		texts[0] = text1;
		texts[1] = text2;
		try {
			int currentWidth = 0;
			char currentChar = 0;
			int length = 0;
			// Width, start and space state are reset for each text, so text2 always begins a new
			// line.
			for (int ii2 = 0; ii2 < 2; ++ii2) {
				currentWidth = 0;
				length = texts[ii2].length();
				index = 0;
				int startIndex = index;
				int lastSpaceIndex = -1;
				while (index < length) {
					currentChar = texts[ii2].charAt(index);
					if (currentChar == '\n') {
						if (index > 0) {
							if (startIndex != index) {
								String substr = texts[ii2].substring(startIndex, index);
								voll.addElement(substr);
							}
						}
						voll.addElement("");
						// Skip the newline, start from there
						++index;
						lastSpaceIndex = -1;
						currentWidth = 0;
						startIndex = index;
						continue;
					}
					else if (currentChar == ' ') {
						lastSpaceIndex = index;
					}
					currentWidth += font.charWidth(currentChar);
					if (currentWidth > width) {
						if (lastSpaceIndex == -1) {
							// No space on this line, break inside the word. A first character that
							// alone overflows still goes on the line, so the index always advances.
							if (index == startIndex) {
								++index;
							}
							voll.addElement(texts[ii2].substring(startIndex, index));
						}
						else {
							String substr = texts[ii2].substring(startIndex, lastSpaceIndex);
							voll.addElement(substr);
							// Resume from just after the space
							index = lastSpaceIndex + 1;
						}
						// We're starting a new line again
						lastSpaceIndex = -1;
						startIndex = index;
						currentWidth = 0;
						continue;
					}
					++index;
				}
				if (startIndex != length) {
					String substr = texts[ii2].substring(startIndex, length);
					voll.addElement(substr);
				}
			}
		}
		catch (Exception ex) {
			// Fall back to a single line holding the first text
			voll = new Vector();
			voll.addElement(text1);
		}
		return voll;
	}

	/*
	 * Like wrapText, but measures the whole pending line with stringWidth. A single '\n'
	 *   only ends the line, while a double '\n' also adds an empty line.
	 */
	public static Vector wrapTextByWidth(String text, int width, Font font, boolean stripSpaces) {
		if (text == null || font == null) {
			return null;
		}
		Vector vec = new Vector();
		try {
			int length = text.length();
			int index = 0;
			char c = '\0';
			// An empty or all-space text makes charAt(-1) throw here as well, and the catch
			// returns the original text.
			if (stripSpaces) {
				// Collapse runs of spaces, leading spaces are dropped
				StringBuffer buffer = new StringBuffer();
				for (int ii = 0; ii < length; ++ii) {
					c = text.charAt(ii);
					if (c == ' ') {
						if (ii > 0) {
							if (text.charAt(ii-1) == ' ') {
								// Previous char was a space, skip this one
							}
							else {
								// Append
								buffer.append(c);
							}
						}
					}
					else {
						// Append
						buffer.append(c);
					}
				}
				// Remove a trailing space
				c = buffer.charAt(buffer.length()-1);
				if (c == ' ') {
					buffer.deleteCharAt(buffer.length()-1);
				}
				text = buffer.toString();
				length = text.length();
			}
			int currentWidth = 0;
			// Holds the text from startIndex up to index, and is cleared at every line start.
			StringBuffer buffer = new StringBuffer();

			int lastSpaceIndex = -1;
			// Start of the current line
			int startIndex = index;
			while (index < length) {
				c = text.charAt(index);
				if (c == '\n') {
					if (index > 0) {
						if (startIndex != index) {
							String substr = text.substring(startIndex, index);
							vec.addElement(substr);
						}
					}
					// Peek ahead
					if (index+1 < length) {
						c = text.charAt(index+1);
						if (c == '\n') {
							// This is a blank line
							vec.addElement("");
							// Skip one of the newlines
							++index;
						}
					}
					// Skip the newline, start from the next character
					++index;
					lastSpaceIndex = -1;
					startIndex = index;
					buffer.delete(0, buffer.length());
					continue;
				}
				else if (c == ' ') {
					lastSpaceIndex = index;
				}
				buffer.append(c);
				// The whole pending line is measured each step, so the cost grows with the line
				// length.
				currentWidth = font.stringWidth(buffer.toString());
				if (currentWidth > width) {
					if (lastSpaceIndex == -1) {
						// No space on this line, break inside the word. A first character that
						// alone overflows still goes on the line, so the index always advances.
						if (index == startIndex) {
							++index;
						}
						String substring = text.substring(startIndex, index);
						vec.addElement(substring);
					}
					else {
						String substr = text.substring(startIndex, lastSpaceIndex);
						vec.addElement(substr);
						// Resume from just after the space
						index = lastSpaceIndex + 1;
					}
					// We're starting a new line again
					buffer.delete(0, buffer.length());
					lastSpaceIndex = -1;
					startIndex = index;
					continue;
				}
				// Character fits, move on
				++index;
			}
			if (startIndex != length) {
				String substr = text.substring(startIndex, length);
				vec.addElement(substr);
			}
		}
		catch (Exception ex) {
			// Fall back to a single line holding the text
			vec = new Vector();
			vec.addElement(text);
		}
		return vec;
	}

	/***
	 * Returns the text unchanged if it fits the width, else the trimmed text cut with
	 *   "...." where the small font's widths overrun the width
	 */
	public static String truncateText(String text, int width, Font font) {
		// The fit check uses font, but the cut point below is measured with Theme.smallFont.
		if (font.stringWidth(text) <= width) {
			// Shorter
			return text;
		}
		text = text.trim();
		// Right to left, widths are counted from the end of the text instead of the start.
		boolean reversed = MainCanvas.isRightToLeft();
		int left = 0;
		StringBuffer buffer = new StringBuffer(text);
		if (reversed) {
			// Measure from the end; the reverse is undone below
			buffer = buffer.reverse();
		}
		int length = buffer.length();
		int index = 0;
		while (index < length) {
			int width1 = Theme.smallFont.charWidth(buffer.charAt(index));
			if (left + width1 <= width) {
				left += width1;
				++index;
				continue;
			}
			// Example: if the first 5 characters fit, "...." replaces the fifth and the rest. If
			// even the first character does not fit, no marker is added.
			if (index > 0) {
				buffer = buffer.insert(index-1, "....");
				buffer.setLength(index + 3);
			}
			// Read again, not taken from reversed; both reads must agree for the text to come back
			// in its original order.
			if (MainCanvas.isRightToLeft()) {
				buffer = buffer.reverse();
			}
			text = buffer.toString();
			break;
		}
		// If every character fits by the small font, the loop ends without a break and the trimmed
		// text is returned with no marker.
		return text;
	}

}
