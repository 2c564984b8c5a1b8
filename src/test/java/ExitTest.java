/*
 * Checks that choosing Exit on the main menu (down, then 5) stops the clock thread within two
 * seconds and ends the MIDlet in the emulator.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitInTheMainMenuEndsTheMidlet() throws Throwable {
		MagicFingers midlet = Phone.start();
		Phone.run(() -> {
			midlet.menuCanvas.keyPressed(midlet.menuCanvas.getKeyCode(Canvas.DOWN));
			midlet.menuCanvas.keyPressed(Canvas.KEY_NUM5);
		});
		midlet.clock.join(2000);
		assertFalse(midlet.clock.isAlive());
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
