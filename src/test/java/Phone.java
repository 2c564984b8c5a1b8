/*
 * Test harness around MicroEmulator. start boots the MIDlet headless and waits for startApp. run
 * posts steps to the event thread through callSerially and rethrows any failure in the test
 * thread. The frame helpers call the game's paint directly onto a 128 x 128 offscreen image, which
 * white reads back. newGame, startLevel and playLevel chain these to reach the intro, skip the
 * title and play a level.
 */
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game once per test JVM in MicroEmulator's headless mode, as the phone
 * would, and runs test steps on the emulator's event thread, so the clock's paints and the shown
 * canvas's events never run in the middle of a step.
 */
final class Phone {

	static MagicFingers midlet;

	static Image screen;

	static MagicFingers start() throws Throwable {
		if(midlet == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--appclassloader", "system", "MagicFingers"});
			midlet = (MagicFingers) MIDletBridge.getCurrentMIDlet();
			// Waits up to about five seconds for startApp to set display, which run needs.
			for(int i = 0; i < 500 && midlet.display == null; i++) Thread.sleep(10);
			run(() -> screen = Image.createImage(128, 128));
		}
		return midlet;
	}

	/**
	 * Runs steps on the event thread once the events queued before them are handled.
	 */
	static void run(Runnable steps) throws Throwable {
		// Holds any exception from the event thread so it can be thrown from the test thread.
		Throwable[] failure = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);
		midlet.display.callSerially(() -> {
			try {
				steps.run();
			} catch(Throwable e) {
				failure[0] = e;
			}
			done.countDown();
		});
		// Fails the test if the event thread never gets to the steps, instead of hanging.
		assertTrue("the event thread did not run the steps", done.await(60, TimeUnit.SECONDS));
		if(failure[0] != null) throw failure[0];
	}

	/**
	 * Paints game frames as the clock does until done holds; fails after 5000 frames.
	 */
	static void paintUntil(BooleanSupplier done) {
		// done is checked before each paint, so nothing is painted if it already holds.
		for(int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("still waiting after 5000 frames", i < 5000);
			midlet.massageCanvas.paint(screen.getGraphics());
		}
	}

	/**
	 * Counts the white pixels in a box of the last frame painted on screen.
	 */
	static int white(int x, int y, int width, int height) {
		int[] pixels = new int[width * height];
		screen.getRGB(pixels, 0, width, x, y, width, height);
		int count = 0;
		for(int pixel : pixels) {
			if((pixel & 0xffffff) == 0xffffff) count++;
		}
		return count;
	}

	static void frames(int count) {
		for(int i = 0; i < count; i++) midlet.massageCanvas.paint(screen.getGraphics());
	}

	/**
	 * From the main menu, New Game, then frames until the Level 1 intro shows.
	 */
	static MassageCanvas newGame() throws Throwable {
		MassageCanvas game = start().massageCanvas;
		run(() -> {
			// Setting screenState 0 and showing the menu canvas gives a main menu, whatever the
			// previous test left.
			MagicFingers.screenState = 0;
			midlet.display.setCurrent(midlet.menuCanvas);
		});
		run(() -> midlet.menuCanvas.keyPressed(Canvas.KEY_NUM5));
		// State 1 is the level intro, which follows state 221 set by New Game.
		run(() -> paintUntil(() -> game.state == 1));
		return game;
	}

	/**
	 * 5 on the level intro, then frames until the part's title has gone.
	 */
	static void startLevel(MassageCanvas game) {
		game.keyPressed(Canvas.KEY_NUM5);
		paintUntil(() -> game.titleTimer == 15);
	}

	/**
	 * Plays the current level to its end, pressing 5 at every moment the marker meets the target.
	 */
	static void playLevel(MassageCanvas game) {
		paintUntil(() -> {
			// Pressing inside the check catches every alignment, because the check runs before
			// each frame.
			if(72 - game.markerPos == game.targetPos) game.keyPressed(Canvas.KEY_NUM5);
			return game.stage == 5 || game.state != 0;
		});
	}
}
