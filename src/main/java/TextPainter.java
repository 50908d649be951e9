import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and measures text in the MIDP system font that fits a given pixel size, in the Graphics'
 * current colour.
 */
final class TextPainter {

	private static Font[] fonts;

	private TextPainter() {
	}

	/** Looks up the system fonts, smallest first. */
	static void init() {
		fonts = new Font[] {
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE) };
	}

	/** The largest system font no taller than size pixels, or the smallest if none is. */
	private static Font fontFor(int size) {
		// Fonts are looked up on first use if init was not called.
		if (fonts == null) {
			init();
		}
		Font font = fonts[0];
		// Assumes growing heights; with heights 12, 16 and 20, size 14 gives the small font and
		// size 20 the large.
		for (int i = 1; i < fonts.length; i++) {
			if (fonts[i].getHeight() <= size) {
				font = fonts[i];
			}
		}
		return font;
	}

	/** The last argument is passed by every caller as 2 and is not used here. */
	static void drawString(Graphics g, String text, int x, int y, int anchor, int size, int extra) {
		g.setFont(fontFor(size));
		g.drawString(text, x, y, anchor);
	}

	static int stringWidth(String text, int size) {
		return fontFor(size).stringWidth(text);
	}

	static int charWidth(char c, int size) {
		return fontFor(size).charWidth(c);
	}
}
