/**
 * The game loop: asks the game canvas for a repaint about every 100 ms, so each paint is one frame,
 * until the MIDlet is destroyed.
 */
final class Clock extends Thread {

	MassageCanvas massageCanvas;

	/**
	 * Raised by MassageCanvas once per ten painted frames.
	 */
	int ticks;

	/**
	 * Volatile so that when destroyApp clears it on another thread, the loop sees the change and
	 * ends after at most one more refresh and sleep.
	 */
	volatile boolean running = true;

	public Clock(MassageCanvas massageCanvas) {
		this.massageCanvas = massageCanvas;
	}

	public final void run() {
		while(running) {
			massageCanvas.refresh();
			try {
				// An interrupt is swallowed here; the loop stops only through running.
				Thread.sleep(100);
			} catch(InterruptedException e) {
			}
		}
	}
}
