/*
 * Draws one line of text in white; for anchor 20 it does the centring itself, using half the width
 * that the given font measures.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text in a light colour, so it reads on the black bar and on the menu background.
 */
final class TextRenderer {

	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * anchor 20 centres the line on x; anchor 0 starts it at x. y is the top of the line.
	 */
	static void drawText(Graphics graphics, String text, int x, int y, int anchor, Font font) {
		if(anchor == 20) x -= font.stringWidth(text) / 2;
		graphics.setFont(font);
		graphics.setColor(255, 255, 255);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
