/*
 * Paints the menu and result screens over a background image and turns key presses into moves
 * between screens. showNotify releases the game's images and loads the background. paint draws
 * either the two items or a result line with the score. keyPressed toggles the choice, starts a
 * new game, resumes, exits or returns to the main menu, then repaints.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for every screen outside a level. MagicFingers.screenState picks it: 0 main menu, 15
 * in-game menu, 16 game over, 17 level failed, 18 game completed. Up and down choose between the
 * two items of a menu and fire selects; on the result screens fire goes to the main menu.
 */
final class MenuCanvas extends Canvas {

	MagicFingers midlet;

	/**
	 * Loaded in showNotify and set to null by onHide, so it holds an image only while the menu
	 * shows.
	 */
	Image menuBackground;

	// 0 = first item, 1 = second item
	int selected;

	public MenuCanvas(MagicFingers midlet) {
		this.midlet = midlet;
	}

	public final void showNotify() {
		// The game's images are released while a menu shows; unloadImages also holds it paused.
		midlet.massageCanvas.unloadImages();
		selected = 0;
		try {
			this.menuBackground = Image.createImage("/menubg.png");
		} catch(Exception e) {
			System.out.println("Error in image loading" + e);
		}
	}

	/**
	 * Called by the game before it loads its own images.
	 */
	public final void onHide() {
		this.menuBackground = null;
	}

	public final void paint(Graphics graphics) {
		// Stays null for the two menus, so only the result states draw a line and the score.
		String result = null;
		graphics.drawImage(this.menuBackground, 0, 0, 20);
		switch(MagicFingers.screenState) {
			case 0 :
				drawItems(graphics, "New Game", "Exit");
				break;
			case 15 :
				drawItems(graphics, "Continue", "Main Menu");
				break;
			case 16 :
				result = "Game Over";
				break;
			case 17 :
				result = "Level Failed";
				break;
			case 18 :
				result = "Game Completed";
				break;
		}
		if(result != null) {
			TextRenderer.drawText(graphics, result, midlet.screenWidth / 2, midlet.screenHeight / 2 - 15, 20, TextRenderer.font);
			TextRenderer.drawText(graphics, "Score: " + midlet.massageCanvas.cash, midlet.screenWidth / 2, midlet.screenHeight / 2, 20, TextRenderer.font);
		}
	}

	private void drawItems(Graphics graphics, String first, String second) {
		int y = midlet.screenHeight / 2 - 15;
		graphics.setColor(163, 102, 42);
		// The highlight bar is 15 high, the same as the line spacing, and starts 2 above the text.
		// With selected 1 on the 128 high screen, y is 49 and the bar covers rows 62 to 76.
		graphics.fillRect(0, y - 2 + 15 * selected, midlet.screenWidth, 15);
		TextRenderer.drawText(graphics, first, midlet.screenWidth / 2, y, 20, TextRenderer.font);
		TextRenderer.drawText(graphics, second, midlet.screenWidth / 2, y + 15, 20, TextRenderer.font);
	}

	public final void keyPressed(int keyCode) {
		// 5 selects like fire, which it is not mapped to on every phone.
		switch(keyCode == KEY_NUM5 ? FIRE : getGameAction(keyCode)) {
			case UP :
			case DOWN :
				// With only two items, both directions flip between 0 and 1, so the choice wraps.
				selected = 1 - selected;
				break;
			case FIRE :
				switch(MagicFingers.screenState) {
					case 0 :
						if(selected == 0) {
							// New game: level 1 with no cash; state 221 loads the menu background and
							// shows the level intro.
							MassageCanvas game = midlet.massageCanvas;
							game.level = 1;
							game.cash = 0;
							game.resetGame();
							game.state = 221;
							midlet.display.setCurrent(game);
						} else {
							// destroyApp stops the clock; notifyDestroyed then tells the phone the
							// MIDlet has ended.
							midlet.destroyApp(true);
							midlet.notifyDestroyed();
						}
						break;
					case 15 :
						if(selected == 0) {
							// The game's showNotify reloads what its state and stage need.
							midlet.display.setCurrent(midlet.massageCanvas);
						} else {
							// Main Menu only changes the state; this canvas stays current and the
							// repaint below draws the main menu.
							MagicFingers.screenState = 0;
						}
						break;
					default :
						// Any result screen (16 to 18) goes back to the main menu.
						MagicFingers.screenState = 0;
						break;
				}
				// Each new screen opens on its first item.
				selected = 0;
				break;
		}
		repaint();
	}
}
