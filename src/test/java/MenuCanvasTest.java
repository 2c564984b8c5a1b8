/*
 * Checks how the menu canvas hands off to the game. New Game resets level and cash and shows the
 * intro. The in-game menu frees the game's images, and Continue reloads them where play stopped. A
 * failed level goes through Level Failed back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuCanvasTest {

	@Test
	public void newGameShowsTheLevelOneIntroWithNoCash() throws Throwable {
		MagicFingers midlet = Phone.start();
		// These leftover values must be reset by New Game.
		midlet.massageCanvas.level = 3;
		midlet.massageCanvas.cash = 500;
		MassageCanvas game = Phone.newGame();
		Phone.run(() -> {
			assertSame(game, midlet.display.getCurrent());
			assertEquals(1, game.level);
			assertEquals(0, game.cash);
			assertEquals(180, game.timeLeft);
			// "Level 1" and "Regular Massage" stand centred on x 64, so both halves hold text.
			game.paint(Phone.screen.getGraphics());
			assertTrue(Phone.white(20, 44, 44, 20) > 0);
			assertTrue(Phone.white(64, 44, 44, 20) > 0);
			// The 15 pixel margins on both sides stay free of white.
			assertEquals(0, Phone.white(0, 44, 15, 20) + Phone.white(113, 44, 15, 20));
		});
	}

	@Test
	public void inGameMenuReleasesTheImagesAndContinueResumesWhereItWas() throws Throwable {
		MagicFingers midlet = Phone.start();
		MassageCanvas game = Phone.newGame();
		// Continue on the intro brings back its background.
		Phone.run(() -> game.keyPressed(Canvas.KEY_STAR));
		Phone.run(() -> midlet.menuCanvas.keyPressed(Canvas.KEY_NUM5));
		Phone.run(() -> {
			Phone.frames(1);
			Phone.startLevel(game);
			game.keyPressed(Canvas.KEY_STAR);
			assertEquals(15, MagicFingers.screenState);
		});
		Phone.run(() -> {
			assertSame(midlet.menuCanvas, midlet.display.getCurrent());
			assertTrue(game.paused);
			assertNull(game.background1);
			// leftHands is null too, so Continue must reload the hand images as well as the
			// background.
			assertNull(game.leftHands);
			midlet.menuCanvas.keyPressed(Canvas.KEY_NUM5);
		});
		Phone.run(() -> {
			assertSame(game, midlet.display.getCurrent());
			assertFalse(game.paused);
			assertNotNull(game.background1);
			assertEquals(5, game.leftHands.length);
			// State 0 and stage 0 are where the level was left, so Continue did not restart it.
			assertEquals(0, game.state);
			assertEquals(0, game.stage);
			int frames = game.frameCount;
			Phone.frames(1);
			assertEquals(frames + 1, game.frameCount);
			// The menu background was released again once the game came back.
			assertNull(midlet.menuCanvas.menuBackground);
		});
	}

	@Test
	public void levelEndingUnder45ShowsLevelFailedAndFireGoesToTheMainMenu() throws Throwable {
		MagicFingers midlet = Phone.start();
		MassageCanvas game = Phone.newGame();
		Phone.run(() -> {
			Phone.startLevel(game);
			// Stage 5 is the end of the level; with no presses, progress stays under 45.
			Phone.paintUntil(() -> game.stage == 5);
			assertEquals(17, MagicFingers.screenState);
		});
		Phone.run(() -> {
			assertSame(midlet.menuCanvas, midlet.display.getCurrent());
			midlet.menuCanvas.paint(Phone.screen.getGraphics());
			assertTrue(Phone.white(0, 44, 128, 30) > 0);
			// A raw key code that the emulator's getGameAction is expected to map to FIRE.
			midlet.menuCanvas.keyPressed(-5);
			assertEquals(0, MagicFingers.screenState);
		});
	}
}
