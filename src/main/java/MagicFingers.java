/*
 * Starts the game. The first startApp builds the two canvases, starts the clock thread that
 * repaints the game canvas, and shows the menu; later startApp calls change nothing. destroyApp
 * stops the clock by clearing its running flag. screenState is static and shared, so MenuCanvas
 * and the game read and set it directly.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It builds the game canvas, the menu canvas and the clock once,
 * and opens on the main menu. screenState picks what the menu canvas shows.
 */
public final class MagicFingers extends MIDlet {

	static int screenState;

	Display display;

	int screenWidth;

	int screenHeight;

	MenuCanvas menuCanvas;

	MassageCanvas massageCanvas;

	Clock clock;

	public void startApp() {
		// startApp also runs when the phone resumes the MIDlet; only the first call builds.
		if(display == null) {
			display = Display.getDisplay(this);
			// The play area the canvases are drawn for; MassageCanvas reads it in its constructor.
			screenWidth = 128;
			screenHeight = 128;
			massageCanvas = new MassageCanvas(this);
			menuCanvas = new MenuCanvas(this);
			// Both canvases draw on the whole 128 x 128 screen, with no status or soft key bar.
			massageCanvas.setFullScreenMode(true);
			menuCanvas.setFullScreenMode(true);
			clock = new Clock(massageCanvas);
			clock.start();
			display.setCurrent(menuCanvas);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// This only stops the clock loop; notifyDestroyed is left to the caller, as MenuCanvas
		// does after it.
		clock.running = false;
	}
}
