/*
 * Plays the game canvas frame by frame through Phone and checks scoring, the timer, the faster
 * later parts, level ends and pause. It presses 5 when the marker does or does not meet the
 * target. Each test starts from a fresh level 1 intro from Phone.newGame. Its steps run on the
 * event thread, so the clock's own paints can't interleave with them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MassageCanvasTest {

	private static void pressWhenAligned(MassageCanvas game, boolean aligned) {
		// A press counts as aligned when 72 minus markerPos equals targetPos. Waiting for hitState
		// 0 makes sure the last hit or miss has stopped showing.
		Phone.paintUntil(() -> game.hitState == 0 && (72 - game.markerPos == game.targetPos) == aligned);
		game.keyPressed(Canvas.KEY_NUM5);
	}

	@Test
	public void pressesHitOnTheTargetPayEveryFifthHitAndMissesCostProgress() throws Throwable {
		MassageCanvas game = Phone.newGame();
		Phone.run(() -> {
			game.keyPressed(Canvas.KEY_NUM5);
			Phone.frames(2);
			// Under the title presses are ignored.
			game.keyPressed(Canvas.KEY_NUM5);
			assertEquals(0, game.hitState);
			Phone.paintUntil(() -> game.titleTimer == 15);
			for(int hit = 1; hit <= 5; hit++) {
				pressWhenAligned(game, true);
				assertEquals(hit, game.progress);
				assertEquals(1, game.hitState);
				// While the hit shows, presses are ignored.
				game.keyPressed(Canvas.KEY_NUM5);
				assertEquals(hit, game.progress);
				// Cash stays 0 for the first four hits and becomes 100 on the fifth.
				assertEquals(hit < 5 ? 0 : 100, game.cash);
			}
			pressWhenAligned(game, false);
			// On level 1 the miss takes one off the 5 hits and clears the streak.
			assertEquals(4, game.progress);
			assertEquals(2, game.hitState);
			assertEquals(0, game.hitStreak);
		});
	}

	@Test
	public void timeRunsAfterTheTitleAndThePartsChangeFaster() throws Throwable {
		MassageCanvas game = Phone.newGame();
		Phone.run(() -> {
			game.keyPressed(Canvas.KEY_NUM5);
			Phone.frames(16);
			// After 16 frames the title is over and the timer starts at 180. Ten more frames take
			// one second off.
			assertEquals(180, game.timeLeft);
			Phone.frames(10);
			assertEquals(179, game.timeLeft);
			// The bar reads "Cash:" from x 2 and "Time:" from x 49, light on black; the panel fills
			// the right edge.
			assertTrue(Phone.white(0, 0, 45, 12) > 0);
			assertTrue(Phone.white(49, 0, 46, 12) > 0);
			int[] panel = new int[1];
			Phone.screen.getRGB(panel, 0, 1, 125, 60, 1, 1);
			assertEquals(0x404040, panel[0] & 0xffffff);
			int[] speeds = {6, 8};
			int[] hands = {10, 5};
			for(int part = 0; part < 2; part++) {
				// The two parts start at stages 2 and 4. Each is expected with 60 fewer seconds
				// left, a faster marker and fewer hand frames. Its target must also be one the
				// marker's steps can land on within 72.
				int stage = 2 + 2 * part;
				Phone.paintUntil(() -> game.stage == stage);
				assertEquals(120 - 60 * part, game.timeLeft);
				assertEquals(speeds[part], game.markerSpeed);
				assertEquals(hands[part], game.leftHands.length);
				assertEquals(0, game.targetPos % game.markerSpeed);
				assertTrue(game.targetPos <= 72);
			}
		});
	}

	@Test
	public void levelOneEndingAt45IsCompletedAndFiveOpensLevelTwoWithTheCash() throws Throwable {
		MassageCanvas game = Phone.newGame();
		Phone.run(() -> {
			Phone.startLevel(game);
			Phone.playLevel(game);
			assertEquals(45, game.progress);
			assertEquals(22, game.state);
			Phone.frames(1);
			assertEquals(2, game.state);
			int cash = game.cash;
			assertTrue(cash > 0);
			game.keyPressed(Canvas.KEY_NUM5);
			Phone.frames(1);
			assertEquals(1, game.state);
			assertEquals(2, game.level);
			assertEquals(cash, game.cash);
		});
	}

	@Test
	public void levelThreeEndingAt45CompletesTheGameAndMissesCostMoreEachLevel() throws Throwable {
		MagicFingers midlet = Phone.start();
		MassageCanvas game = Phone.newGame();
		Phone.run(() -> {
			for(int level = 1; level <= 3; level++) {
				Phone.startLevel(game);
				pressWhenAligned(game, false);
				// A miss costs the level number: 1, then 2, then 3.
				assertEquals(-level, game.progress);
				Phone.frames(1);
				// One frame later progress reads 0 again, so the negative value does not last.
				assertEquals(0, game.progress);
				Phone.playLevel(game);
				if(level < 3) {
					// This frame moves the completed level on to its result state; 5 then opens
					// the next level.
					Phone.frames(1);
					game.keyPressed(Canvas.KEY_NUM5);
					Phone.frames(1);
				}
			}
			assertEquals(18, MagicFingers.screenState);
		});
		Phone.run(() -> assertSame(midlet.menuCanvas, midlet.display.getCurrent()));
	}

	@Test
	public void pauseHoldsEveryCounterAndPressingAgainResumes() throws Throwable {
		MassageCanvas game = Phone.newGame();
		Phone.run(() -> {
			Phone.startLevel(game);
			game.keyPressed(Canvas.KEY_POUND);
			int frames = game.frameCount;
			int marker = game.markerPos;
			int time = game.timeLeft;
			Phone.frames(30);
			assertEquals(frames, game.frameCount);
			assertEquals(marker, game.markerPos);
			assertEquals(time, game.timeLeft);
			int[] overlay = new int[1];
			Phone.screen.getRGB(overlay, 0, 1, 64, 60, 1, 1);
			// The pause overlay's grey is expected at the centre of the screen.
			assertEquals(0xc8c8c8, overlay[0] & 0xffffff);
			game.keyPressed(Canvas.KEY_POUND);
			Phone.frames(30);
			assertEquals(frames + 30, game.frameCount);
			// After resuming, the frame count runs again and the timer moves.
			assertNotEquals(time, game.timeLeft);
		});
	}
}
