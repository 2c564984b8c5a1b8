/*
 * Checks that the MIDlet opens on the main menu, that 5 starts a game on the game canvas, and that
 * the clock then drives at least five game frames in one second of its 100 ms ticks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MagicFingersTest {

	@Test
	public void startShowsTheMainMenuAndTheClockPlaysTheGame() throws Throwable {
		MagicFingers midlet = Phone.start();
		Phone.run(() -> {
			assertSame(midlet.menuCanvas, midlet.display.getCurrent());
			assertEquals(0, MagicFingers.screenState);
			midlet.menuCanvas.keyPressed(Canvas.KEY_NUM5);
		});
		Phone.run(() -> assertSame(midlet.massageCanvas, midlet.display.getCurrent()));
		int frames = midlet.massageCanvas.frameCount;
		Thread.sleep(1000);
		assertTrue(midlet.massageCanvas.frameCount >= frames + 5);
	}
}
