/*
 * Runs a timed tapping game on one canvas, and each paint call both advances the game and draws
 * it, so game speed is tied to how often the canvas is painted. A state code selects the screen,
 * and states 22, 120 and 221 each last one frame to swap image sets before moving on to 2, 0 or 1.
 * In gameplay a marker sweeps a 0..72 track, and pressing 5 when it lines up with a random target
 * raises progress. A countdown from 180 steps through three parts, each with its own hand images
 * and a faster marker. keyPressed only changes fields that paint acts on in the next frame, and
 * both hand control back to the midlet's menu canvas when play stops.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all game state in package-visible fields; level, cash and markerSpeed survive resetGame,
 * while the per-level fields are reset there.
 */
final class MassageCanvas extends Canvas {

	/**
	 * Supplies screen size, the display, the menu canvas and the shared clock; set once in the
	 * constructor.
	 */
	MagicFingers midlet;

	/**
	 * Current level; the switches handle only 1, 2 and 3, each with its own speed set and miss
	 * penalty.
	 */
	byte level;

	// 0, 2, 4 = playing a massage part; 1, 3 = moving on to the next part; 5 = finished
	byte stage;

	/**
	 * Copied from the midlet at construction; used to anchor the panel at the right edge and to
	 * centre the paused banner.
	 */
	int screenWidth;

	int screenHeight;

	/**
	 * Score: gains 100 on every fifth hit in a row and is not reset by resetGame, so it carries
	 * across levels.
	 */
	int cash;

	/**
	 * Counts unpaused paint calls, wrapping to 0 after 1000000; its parity paces the hand
	 * animation and every tenth value drives the countdown.
	 */
	int frameCount;

	/**
	 * Wraps from 1000 to 0; each time it lands on a multiple of 10 the midlet clock gains a tick,
	 * so about one tick per ten unpaused frames.
	 */
	int tickCounter;

	/**
	 * Screen code: 0 gameplay, 1 level intro, 2 level completed, and 22, 120, 221 one-frame
	 * loaders that lead to 2, 0 and 1.
	 */
	int state;

	/**
	 * Countdown set to 180 by resetGame and lowered by one every tenth frame after the title card;
	 * the values 120, 60 and 0 end the three parts.
	 */
	int timeLeft;

	/**
	 * While true, paint draws only the banner and every key except pause is ignored; loadImages
	 * clears it and unloadImages sets it.
	 */
	boolean paused;

	Random random = new Random();

	Image background1;

	Image background2;

	Image background3;

	Image[] leftHands;

	Image[] rightHands;

	Image panel;

	Image markerArrow;

	Image progressArrow;

	Image targetImage;

	Image menuBackground;

	Image titleBackground;

	Image titleImage;

	/**
	 * Vertical scroll of the stacked backgrounds: 0 in part one, 30 in part two, 223 in part three
	 * once background1 is dropped.
	 */
	int scrollY;

	/**
	 * Marker offset along the 0..72 track; the arrow is drawn at y 72 - markerPos, so a larger
	 * value moves it up the screen.
	 */
	int markerPos;

	/**
	 * Hits so far, from 0 to maxProgress; misses in keyPressed can push it below 0, and paint
	 * clamps it back to 0 before drawing.
	 */
	int progress;

	/**
	 * Hits needed to pass: the level succeeds only if progress equals this value when the
	 * countdown reaches 0.
	 */
	int maxProgress = 45;

	/**
	 * 0 moves the marker up the track, 1 down; the flip uses up one frame, so the marker holds at
	 * 0 or 72 for that frame.
	 */
	int markerDirection;

	// 0 = waiting for a press, 1 = hit shown, 2 = miss shown
	int hitState;

	/**
	 * Index into the per-part pose tables in paint; its range is 0..7, 0..13 or 0..15 depending on
	 * the part.
	 */
	int animFrame;

	/**
	 * Direction of the hand animation: 0 counts up and 1 down; part three adds 2 and 3 for the
	 * right hand and 5 as a one-step gap.
	 */
	int animPhase;

	/**
	 * Counts the first 15 frames of each part while the title card shows; marker, hands, countdown
	 * and presses wait until it reaches 15.
	 */
	int titleTimer;

	/**
	 * Marker step per frame, chosen per level and part from 4, 6, 8, 9 or 12; each divides 72, so
	 * the marker lands exactly on 72 and on every possible target.
	 */
	int markerSpeed;

	/**
	 * Target height on the track, a random multiple of markerSpeed from 0 to 72; a press is a hit
	 * when 72 - markerPos equals it.
	 */
	int targetPos;

	int hitStreak;

	/**
	 * Frames the hit or miss feedback has shown; once it passes 5 the feedback ends and presses
	 * are accepted again.
	 */
	int hitTimer;

	int waitCounter;

	/**
	 * Only copies the screen size; images are loaded later by showNotify or by the loader states
	 * in paint.
	 */
	public MassageCanvas(MagicFingers midlet) {
		this.midlet = midlet;
		screenWidth = midlet.screenWidth;
		screenHeight = midlet.screenHeight;
	}

	/**
	 * Tells the menu canvas it is hidden before reloading the images that unloadImages released.
	 */
	public final void loadImages() {
		midlet.menuCanvas.onHide();
		try {
			// Reloads only what the current state needs: gameplay images for state 0, with the
			// hand set matching the playing stage, and the menu background for states 1 and 2.
			// Other states and the scrolling stages 1 and 3 load nothing here. paused is cleared
			// even if loading throws.
			switch(state) {
				case 0 :
					this.background1 = Image.createImage("/g1.png");
					this.background2 = Image.createImage("/g2.png");
					this.background3 = Image.createImage("/g3.png");
					this.panel = Image.createImage("/panel.png");
					this.markerArrow = Image.createImage("/arr1.png");
					this.progressArrow = Image.createImage("/arr2.png");
					this.targetImage = Image.createImage("/pp.png");
					this.titleBackground = Image.createImage("/tbg.png");
					switch(stage) {
						case 0 :
							this.leftHands = new Image[5];
							this.rightHands = new Image[5];
							for(int i = 0; i < this.leftHands.length; i++) {
								this.leftHands[i] = Image.createImage("/l0" + i + ".png");
								this.rightHands[i] = Image.createImage("/r0" + i + ".png");
							}
							break;
						case 2 :
							this.leftHands = new Image[10];
							this.rightHands = new Image[10];
							for(int i = 0; i < this.leftHands.length; i++) {
								this.leftHands[i] = Image.createImage("/l1" + i + ".png");
								this.rightHands[i] = Image.createImage("/r1" + i + ".png");
							}
							break;
						case 4 :
							this.leftHands = new Image[5];
							this.rightHands = new Image[5];
							for(int i = 0; i < this.leftHands.length; i++) {
								this.leftHands[i] = Image.createImage("/l2" + i + ".png");
								this.rightHands[i] = Image.createImage("/r2" + i + ".png");
							}
							break;
					}
					break;
				case 1 :
				case 2 :
					this.menuBackground = Image.createImage("/menubg.png");
					break;
				default :
					break;
			}
		} catch(Exception e) {
			System.out.println("Error in image loading" + e);
		}
		this.paused = false;
	}

	/**
	 * Releases every image reference except titleImage and requests a collection, then sets paused
	 * so paint shows only the banner until loadImages runs; failures are only printed.
	 */
	public final void unloadImages() {
		try {
			this.background1 = null;
			this.background2 = null;
			this.background3 = null;
			this.leftHands = null;
			this.rightHands = null;
			this.panel = null;
			this.markerArrow = null;
			this.progressArrow = null;
			this.targetImage = null;
			this.menuBackground = null;
			this.titleBackground = null;
			System.gc();
		} catch(Exception e) {
			System.out.println("Error in image loading" + e);
		}
		this.paused = true;
	}

	/**
	 * MIDP calls this when the canvas becomes visible, so the images are back before the next
	 * paint.
	 */
	public final void showNotify() {
		loadImages();
	}

	/**
	 * In state 0 the order is backgrounds and hands for the current part, then the panel, target
	 * and arrows, then the status bar, then the countdown, then the end-of-level check.
	 */
	public final void paint(Graphics graphics) {
		if(!this.paused) {
			// Clock ticks come only from unpaused frames, so pausing also stops the midlet clock.
			tickCounter = tickCounter < 1000 ? tickCounter + 1 : 0;
			if(tickCounter % 10 == 0) midlet.clock.ticks++;
			graphics.setColor(163, 102, 42);
			// Clears with the background colour; the fixed 250 by 320 size covers the screen
			// whatever screenWidth is.
			graphics.fillRect(0, 0, 250, 320);
			frameCount = frameCount < 1000000 ? frameCount + 1 : 0;
			switch(state) {
				case 0 :
					switch(stage) {
						case 0 :
							// The backgrounds are stacked, each placed at the total height of
							// those above it and all shifted up by scrollY; anchor 20 is TOP|LEFT.
							graphics.drawImage(background1, 0, 0 - scrollY, 20);
							graphics.drawImage(background2, 0, background1.getHeight() - scrollY, 20);
							graphics.drawImage(background3, 0, background2.getHeight() + background1.getHeight() - scrollY, 20);
							// For 15 frames a title card covers the scene and nothing else in the
							// part moves.
							if(titleTimer < 15) {
								titleTimer++;
								graphics.drawImage(titleBackground, 15, 25, 20);
								graphics.drawImage(titleImage, 34, 37, 20);
							} else {
								switch(animFrame) {
									case 0 :
										graphics.drawImage(leftHands[0], -12, 48, 20);
										graphics.drawImage(rightHands[0], 49, 48, 20);
										break;
									case 1 :
										graphics.drawImage(leftHands[1], -15, 53, 20);
										graphics.drawImage(rightHands[1], 47, 53, 20);
										break;
									case 2 :
										graphics.drawImage(leftHands[2], -20, 58, 20);
										graphics.drawImage(rightHands[2], 45, 58, 20);
										break;
									case 3 :
										graphics.drawImage(leftHands[3], -20, 58, 20);
										graphics.drawImage(rightHands[3], 45, 58, 20);
										break;
									case 4 :
										graphics.drawImage(leftHands[3], -23, 60, 20);
										graphics.drawImage(rightHands[3], 48, 60, 20);
										break;
									case 5 :
										graphics.drawImage(leftHands[4], -25, 62, 20);
										graphics.drawImage(rightHands[4], 50, 62, 20);
										break;
									case 6 :
										graphics.drawImage(leftHands[4], -30, 62, 20);
										graphics.drawImage(rightHands[4], 55, 62, 20);
										break;
									case 7 :
										graphics.drawImage(leftHands[4], -35, 62, 20);
										graphics.drawImage(rightHands[4], 60, 62, 20);
										break;
								}
								// Every second frame the pose steps up to 7 and back to 0; the
								// step that reaches an end only flips animPhase, so end poses hold
								// one extra step.
								if(frameCount % 2 == 0) {
									switch(animPhase) {
										case 0 :
											if(animFrame < 7) {
												animFrame++;
											} else {
												animPhase = 1;
											}
											break;
										case 1 :
											if(animFrame > 0) {
												animFrame--;
											} else {
												animPhase = 0;
											}
											break;
									}
								}
								// With markerSpeed 4 the marker visits 0, 4, ..., 72, spends one
								// frame flipping direction, then walks back down.
								switch(markerDirection) {
									case 0 :
										if(markerPos < 72) {
											markerPos += markerSpeed;
										} else {
											markerDirection = 1;
										}
										break;
									case 1 :
										if(markerPos > 0) {
											markerPos -= markerSpeed;
										} else {
											markerDirection = 0;
										}
										break;
								}
							}
							break;
						case 1 :
							graphics.drawImage(background1, 0, 0 - scrollY, 20);
							graphics.drawImage(background2, 0, background1.getHeight() - scrollY, 20);
							graphics.drawImage(background3, 0, background2.getHeight() + background1.getHeight() - scrollY, 20);
							// Scrolls 5 pixels per frame until 30, six frames, then loads part
							// two's title and ten hand images; the old arrays are released first
							// so memory is freed before loading.
							if(scrollY < 30) {
								scrollY += 5;
							} else {
								leftHands = null;
								rightHands = null;
								titleImage = null;
								System.gc();
								try {
									titleImage = Image.createImage("/tt2.png");
									this.leftHands = new Image[10];
									this.rightHands = new Image[10];
									for(int i = 0; i < this.leftHands.length; i++) {
										this.leftHands[i] = Image.createImage("/l1" + i + ".png");
										this.rightHands[i] = Image.createImage("/r1" + i + ".png");
									}
								} catch(Exception e) {
									System.out.println("Error in part021" + e);
								}
								scrollY = 30;
								animFrame = 0;
								animPhase = 0;
								titleTimer = 0;
								switch(level) {
									case 1 :
										markerSpeed = 6;
										break;
									case 2 :
										markerSpeed = 8;
										break;
									case 3 :
										markerSpeed = 9;
										break;
								}
								markerPos = 0;
								markerDirection = 0;
								hitTimer = 0;
								hitState = 0;
								// Picks one of 72/markerSpeed + 1 slots: with speed 8 that is 10
								// slots, giving 0, 8, ..., 72. nextInt() % n lies in -(n-1)..n-1,
								// and Math.abs maps it into 0..n-1.
								targetPos = Math.abs(random.nextInt() % (72/markerSpeed + 1)) * markerSpeed;
								// The stage moves from 1 to 2 here, not in the countdown, so the
								// part starts only once its images are in.
								stage = 2;
							}
							break;
						case 2 :
							graphics.drawImage(background1, 0, 0 - scrollY, 20);
							graphics.drawImage(background2, 0, background1.getHeight() - scrollY, 20);
							graphics.drawImage(background3, 0, background2.getHeight() + background1.getHeight() - scrollY, 20);
							if(titleTimer < 15) {
								titleTimer++;
								graphics.drawImage(titleBackground, 15, 20, 20);
								graphics.drawImage(titleImage, 27, 31, 20);
							} else {
								// Part two draws hand images 0..9 over 14 poses; image 0 rises
								// through the first four and image 7 is used twice.
								switch(animFrame) {
									case 0 :
										graphics.drawImage(leftHands[0], 12, 73, 20);
										graphics.drawImage(rightHands[0], 50, 73, 20);
										break;
									case 1 :
										graphics.drawImage(leftHands[0], 12, 66, 20);
										graphics.drawImage(rightHands[0], 50, 66, 20);
										break;
									case 2 :
										graphics.drawImage(leftHands[0], 12, 59, 20);
										graphics.drawImage(rightHands[0], 50, 59, 20);
										break;
									case 3 :
										graphics.drawImage(leftHands[0], 12, 53, 20);
										graphics.drawImage(rightHands[0], 50, 53, 20);
										break;
									case 4 :
										graphics.drawImage(leftHands[1], 8, 53, 20);
										graphics.drawImage(rightHands[1], 48, 53, 20);
										break;
									case 5 :
										graphics.drawImage(leftHands[2], 6, 53, 20);
										graphics.drawImage(rightHands[2], 48, 53, 20);
										break;
									case 6 :
										graphics.drawImage(leftHands[3], 3, 53, 20);
										graphics.drawImage(rightHands[3], 46, 53, 20);
										break;
									case 7 :
										graphics.drawImage(leftHands[4], 7, 54, 20);
										graphics.drawImage(rightHands[4], 51, 54, 20);
										break;
									case 8 :
										graphics.drawImage(leftHands[5], 7, 55, 20);
										graphics.drawImage(rightHands[5], 55, 55, 20);
										break;
									case 9 :
										graphics.drawImage(leftHands[6], 8, 58, 20);
										graphics.drawImage(rightHands[6], 59, 58, 20);
										break;
									case 10 :
										graphics.drawImage(leftHands[7], 5, 59, 20);
										graphics.drawImage(rightHands[7], 67, 59, 20);
										break;
									case 11 :
										graphics.drawImage(leftHands[7], 6, 73, 20);
										graphics.drawImage(rightHands[7], 65, 73, 20);
										break;
									case 12 :
										graphics.drawImage(leftHands[8], 9, 86, 20);
										graphics.drawImage(rightHands[8], 57, 86, 20);
										break;
									case 13 :
										graphics.drawImage(leftHands[9], 10, 88, 20);
										graphics.drawImage(rightHands[9], 54, 88, 20);
										break;
								}
								if(frameCount % 2 == 0) {
									// Unlike part one this loops 0..13 and wraps straight to 0
									// with no reverse.
									animFrame = animFrame < 13 ? animFrame + 1 : 0;
								}
								switch(markerDirection) {
									case 0 :
										if(markerPos < 72) {
											markerPos += markerSpeed;
										} else {
											markerDirection = 1;
										}
										break;
									case 1 :
										if(markerPos > 0) {
											markerPos -= markerSpeed;
										} else {
											markerDirection = 0;
										}
										break;
								}
							}
							break;
						case 3 :
							// Scrolls 5 per frame up to 220, then releases background1 and
							// switches to the fixed offsets 128 and 223, so later frames no longer
							// need background1's height.
							if(scrollY < 220) {
								graphics.drawImage(background1, 0, 0 - scrollY, 20);
								graphics.drawImage(background2, 0, background1.getHeight() - scrollY, 20);
								graphics.drawImage(background3, 0, background2.getHeight() + background1.getHeight() - scrollY, 20);
								scrollY += 5;
							} else {
								graphics.drawImage(background2, 0, 128 - scrollY, 20);
								graphics.drawImage(background3, 0, 223 - scrollY, 20);
								background1 = null;
								leftHands = null;
								rightHands = null;
								titleImage = null;
								System.gc();
								try {
									titleImage = Image.createImage("/tt3.png");
									this.leftHands = new Image[5];
									this.rightHands = new Image[5];
									for(int i = 0; i < this.leftHands.length; i++) {
										this.leftHands[i] = Image.createImage("/l2" + i + ".png");
										this.rightHands[i] = Image.createImage("/r2" + i + ".png");
									}
								} catch(Exception e) {
									System.out.println("Error in part021" + e);
								}
								// With scrollY at 223, background3 sits at y 0 and background2 at
								// y -95.
								scrollY = 223;
								animFrame = 0;
								animPhase = 0;
								titleTimer = 0;
								switch(level) {
									case 1 :
										markerSpeed = 8;
										break;
									case 2 :
										markerSpeed = 9;
										break;
									case 3 :
										markerSpeed = 12;
										break;
								}
								hitTimer = 0;
								hitState = 0;
								markerPos = 0;
								markerDirection = 0;
								// Speeds here are 8, 9 and 12; with 9 there are 9 slots, 0 to 72
								// in steps of 9.
								targetPos = Math.abs(random.nextInt() % (72/markerSpeed + 1)) * markerSpeed;
								stage = 4;
							}
							break;
						case 4 :
							graphics.drawImage(background2, 0, 128 - scrollY, 20);
							graphics.drawImage(background3, 0, 223 - scrollY, 20);
							if(titleTimer < 15) {
								titleTimer++;
								graphics.drawImage(titleBackground, 15, 20, 20);
								graphics.drawImage(titleImage, 34, 31, 20);
							} else {
								// Part three draws one hand at a time: the left in phases 0 and 1,
								// the right in 2 and 3, and none in phase 5.
								switch(animPhase) {
									case 0 :
									case 1 :
										switch(animFrame) {
											case 0 :
												graphics.drawImage(leftHands[0], 0, 57, 20);
												break;
											case 1 :
												graphics.drawImage(leftHands[1], 0, 45, 20);
												break;
											case 2 :
												graphics.drawImage(leftHands[1], 0, 38, 20);
												break;
											case 3 :
												graphics.drawImage(leftHands[1], 0, 31, 20);
												break;
											case 4 :
												graphics.drawImage(leftHands[0], 0, 25, 20);
												break;
											case 5 :
												graphics.drawImage(leftHands[1], 0, 25, 20);
												break;
											case 6 :
												graphics.drawImage(leftHands[2], -5, 5, 20);
												break;
											case 7 :
												graphics.drawImage(leftHands[2], -5, 0, 20);
												break;
											case 8 :
												graphics.drawImage(leftHands[2], -5, -5, 20);
												break;
											case 9 :
												graphics.drawImage(leftHands[2], -5, -10, 20);
												break;
											case 10 :
												graphics.drawImage(leftHands[3], -5, -10, 20);
												break;
											case 11 :
												graphics.drawImage(leftHands[2], -5, -10, 20);
												break;
											case 12 :
												graphics.drawImage(leftHands[4], 0, 0, 20);
												break;
											case 13 :
												graphics.drawImage(leftHands[4], -1, -5, 20);
												break;
											case 14 :
												graphics.drawImage(leftHands[4], -1, -10, 20);
												break;
											case 15 :
												graphics.drawImage(leftHands[4], -1, -5, 20);
												break;
										}
										break;
									case 2 :
									case 3 :
										switch(animFrame) {
											case 0 :
												graphics.drawImage(rightHands[0], 50, 57, 20);
												break;
											case 1 :
												graphics.drawImage(rightHands[1], 50, 45, 20);
												break;
											case 2 :
												graphics.drawImage(rightHands[1], 50, 38, 20);
												break;
											case 3 :
												graphics.drawImage(rightHands[1], 50, 31, 20);
												break;
											case 4 :
												graphics.drawImage(rightHands[0], 50, 25, 20);
												break;
											case 5 :
												graphics.drawImage(rightHands[1], 53, 25, 20);
												break;
											case 6 :
												graphics.drawImage(rightHands[2], 44, 5, 20);
												break;
											case 7 :
												graphics.drawImage(rightHands[2], 44, 0, 20);
												break;
											case 8 :
												graphics.drawImage(rightHands[2], 44, -5, 20);
												break;
											case 9 :
												graphics.drawImage(rightHands[2], 44, -10, 20);
												break;
											case 10 :
												graphics.drawImage(rightHands[3], 44, -10, 20);
												break;
											case 11 :
												graphics.drawImage(rightHands[2], 44, -10, 20);
												break;
											case 12 :
												graphics.drawImage(rightHands[4], 47, 0, 20);
												break;
											case 13 :
												graphics.drawImage(rightHands[4], 48, -5, 20);
												break;
											case 14 :
												graphics.drawImage(rightHands[4], 49, -10, 20);
												break;
											case 15 :
												graphics.drawImage(rightHands[4], 48, -5, 20);
												break;
										}
										break;
								}
								// Cycle: left hand up to 15 and back to 0, one step of phase 5
								// with no hand, right hand up and back, then the left again.
								if(frameCount % 2 == 0) {
									switch(animPhase) {
										case 0 :
											if(animFrame < 15) {
												animFrame++;
											} else {
												animPhase = 1;
											}
											break;
										case 1 :
											if(animFrame > 0) {
												animFrame--;
											} else {
												animPhase = 5;
											}
											break;
										case 2 :
											if(animFrame < 15) {
												animFrame++;
											} else {
												animPhase = 3;
											}
											break;
										case 3 :
											if(animFrame > 0) {
												animFrame--;
											} else {
												animPhase = 0;
											}
											break;
										case 5 :
											animPhase = 2;
											break;
									}
								}
								switch(markerDirection) {
									case 0 :
										if(markerPos < 72) {
											markerPos += markerSpeed;
										} else {
											markerDirection = 1;
										}
										break;
									case 1 :
										if(markerPos > 0) {
											markerPos -= markerSpeed;
										} else {
											markerDirection = 0;
										}
										break;
								}
							}
							break;
					}
					graphics.setColor(163, 102, 42);
					graphics.fillRect(98, 0, 30, 160);
					// Anchor 24 is TOP|RIGHT, so the panel's right edge sits at screenWidth over
					// the strip just filled.
					graphics.drawImage(panel, screenWidth, 0, 24);
					// hitState 1 hides the target under a black box and 2 keeps it drawn; each
					// lasts six frames, hitTimer 0..5, before returning to 0.
					switch(hitState) {
						case 0 :
							graphics.drawImage(targetImage, 106, targetPos + 1, 20);
							break;
						case 1 :
							graphics.setColor(0, 0, 0);
							graphics.fillRect(106, targetPos + 1, 15, 6);
							if(hitTimer < 5) {
								hitTimer++;
							} else {
								hitTimer = 0;
								hitState = 0;
							}
							break;
						case 2 :
							graphics.drawImage(targetImage, 106, targetPos + 1, 20);
							if(hitTimer < 5) {
								hitTimer++;
							} else {
								hitTimer = 0;
								hitState = 0;
							}
							break;
					}
					// Misses in keyPressed can take progress up to 3 below 0; it is clamped here
					// before the arrow uses it.
					if(progress < 0) progress = 0;
					graphics.drawImage(markerArrow, 100, 72 - markerPos, 20);
					// The arrow moves from y 120 at 0 hits to 88 at 45 in integer steps: progress
					// 10 gives 120 - 320/45 = 113.
					graphics.drawImage(progressArrow, 112, 120 - (32 * progress / maxProgress), 20);
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, 98, 12);
					TextRenderer.drawText(graphics, "Time:" + timeLeft, (screenWidth - 30) / 2, 2, 0, TextRenderer.font);
					TextRenderer.drawText(graphics, "Cash:" + cash, 2, 2, 0, TextRenderer.font);
					// Every tenth frame the countdown drops by one once the title card is done, so
					// each part lasts 60 counts, about 600 frames; the scrolling stages 1 and 3
					// never count down.
					if(frameCount % 10 == 0) {
						switch(stage) {
							case 0 :
							case 2 :
							case 4 :
								if(timeLeft > 0) {
									if(titleTimer >= 15) timeLeft--;
									switch(stage) {
										case 0 :
											// Only the exact value ends a part, which relies on
											// timeLeft starting at 180 and falling by one at a
											// time.
											if(timeLeft == 120) stage = 1;
											break;
										case 2 :
											if(timeLeft == 60) stage = 3;
											break;
										case 4 :
											if(timeLeft == 0) stage = 5;
											break;
									}
								}
								break;
							default :
								break;
						}
					}
					// Runs on the frame that sets stage 5: a full bar on level 1 or 2 leads to
					// state 22, on level 3 to showGameCompleted, and anything less to
					// showLevelFailed.
					if(stage == 5) {
						graphics.drawImage(background2, 0, 128 - scrollY, 20);
						graphics.drawImage(background3, 0, 223 - scrollY, 20);
						if(progress == maxProgress) {
							if(level < 3) {
								state = 22;
							} else {
								showGameCompleted();
							}
						} else {
							showLevelFailed();
						}
					}
					break;
				// Level intro, with text centred on the midlet's screen size; pressing 5 moves to
				// state 120.
				case 1 :
					graphics.drawImage(menuBackground, 0, 0, 20);
					switch(level) {
						case 1 :
							TextRenderer.drawText(graphics, "Level 1", midlet.screenWidth / 2, (midlet.screenHeight / 2) - 15, 20, TextRenderer.font);
							TextRenderer.drawText(graphics, "Regular Massage", midlet.screenWidth / 2, midlet.screenHeight / 2, 20, TextRenderer.font);
							break;
						case 2 :
							TextRenderer.drawText(graphics, "Level 2", midlet.screenWidth / 2, (midlet.screenHeight / 2) - 15, 20, TextRenderer.font);
							TextRenderer.drawText(graphics, "Swedish Massage", midlet.screenWidth / 2, midlet.screenHeight / 2, 20, TextRenderer.font);
							break;
						case 3 :
							TextRenderer.drawText(graphics, "Level 3", midlet.screenWidth / 2, (midlet.screenHeight / 2) - 15, 20, TextRenderer.font);
							TextRenderer.drawText(graphics, "Oil Massage", midlet.screenWidth / 2, midlet.screenHeight / 2, 20, TextRenderer.font);
							break;
					}
					break;
				case 2 :
					graphics.setColor(163, 102, 42);
					graphics.fillRect(0, 0, 250, 320);
					graphics.setColor(255, 255, 255);
					graphics.drawImage(menuBackground, 0, 0, 20);
					TextRenderer.drawText(graphics, "Level Completed", midlet.screenWidth / 2, (midlet.screenHeight / 2) - 30, 20, TextRenderer.font);
					TextRenderer.drawText(graphics, "Good work!", midlet.screenWidth / 2, (midlet.screenHeight / 2) - 20, 20, TextRenderer.font);
					TextRenderer.drawText(graphics, "Try your hand at", midlet.screenWidth / 2, (midlet.screenHeight / 2) - 10, 20, TextRenderer.font);
					TextRenderer.drawText(graphics, "the next level.", midlet.screenWidth / 2, (midlet.screenHeight / 2), 20, TextRenderer.font);
					TextRenderer.drawText(graphics, "Score: " + cash, midlet.screenWidth / 2, (midlet.screenHeight / 2) + 20, 20, TextRenderer.font);
					break;
				// One-frame loader: frees the gameplay images, loads the menu background, then
				// shows the completed screen; the hand arrays and title image are kept.
				case 22 :
					background1 = null;
					background2 = null;
					background3 = null;
					panel = null;
					markerArrow = null;
					progressArrow = null;
					targetImage = null;
					System.gc();
					try {
						this.menuBackground = Image.createImage("/menubg.png");
					} catch(Exception e) {
						System.out.println("Error in 298" + e);
					}
					state = 2;
					break;
				// One-frame loader: drops the menu background, loads part one's images and title,
				// sets the first speed and target, then enters gameplay. level must be 1 to 3
				// here, or markerSpeed keeps its old value, and if that is 0 the slot division
				// throws ArithmeticException.
				case 120 :
					menuBackground = null;
					System.gc();
					try {
						background1 = Image.createImage("/g1.png");
						background2 = Image.createImage("/g2.png");
						background3 = Image.createImage("/g3.png");
						panel = Image.createImage("/panel.png");
						markerArrow = Image.createImage("/arr1.png");
						progressArrow = Image.createImage("/arr2.png");
						targetImage = Image.createImage("/pp.png");
						titleImage = Image.createImage("/tt1.png");
						titleBackground = Image.createImage("/tbg.png");
						this.leftHands = new Image[5];
						this.rightHands = new Image[5];
						for(int i = 0; i < this.leftHands.length; i++) {
							this.leftHands[i] = Image.createImage("/l0" + i + ".png");
							this.rightHands[i] = Image.createImage("/r0" + i + ".png");
						}
					} catch(Exception e) {
						System.out.println("Error in 298" + e);
					}
					System.gc();
					switch(level) {
						case 1 :
							markerSpeed = 4;
							break;
						case 2 :
							markerSpeed = 6;
							break;
						case 3 :
							markerSpeed = 8;
							break;
					}
					targetPos = Math.abs(random.nextInt() % (72/markerSpeed + 1)) * markerSpeed;
					markerPos = 0;
					markerDirection = 0;
					hitTimer = 0;
					hitState = 0;
					state = 0;
					break;
				// One-frame loader: reloads the menu background and opens the level intro.
				case 221 :
					menuBackground = null;
					System.gc();
					try {
						this.menuBackground = Image.createImage("/menubg.png");
					} catch(Exception e) {
						System.out.println("Error in 298" + e);
					}
					state = 1;
					break;
			}
		} else {
			// Paused frames draw only a grey banner and move no counter, so game and clock freeze
			// together.
			graphics.setColor(200, 200, 200);
			graphics.fillRect(0, screenHeight / 2 - 10, screenWidth, 20);
			graphics.setColor(0, 0, 0);
			graphics.drawString("PAUSED", screenWidth / 2, screenHeight / 2 - 6, Graphics.TOP | Graphics.HCENTER);
		}
		// Drawn on every frame, paused or not, covering the area from y 128 down with black.
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 128, 128, 40);
	}

	/**
	 * Only changes fields; paint acts on them next frame. Key 5 scores a press, starts play from
	 * the intro, or moves on from the completed screen.
	 */
	public final void keyPressed(int keyCode) {
		switch(keyCode) {
			// The negative codes are device keys mapped to the same actions as '#', '*' and '5'.
			// Pause toggles in either state; the other keys act only when unpaused.
			case -7 :
			case KEY_POUND :
				paused = !paused;
				repaint();
				break;
			case -6 :
			case KEY_STAR :
				if(!paused) {
					// Leaves every game field as it is, so coming back to this canvas continues
					// the same level after showNotify reloads images.
					MagicFingers.screenState = 15;
					midlet.display.setCurrent(midlet.menuCanvas);
				}
				break;
			case -5 :
			case KEY_NUM5 :
				if(!paused) {
					switch(state) {
						case 0 :
							if(stage < 5) {
								// A press counts only after the title card and while no feedback
								// shows, so at most one press per six frames.
								if(titleTimer >= 15 && hitState == 0) {
									// A hit when the arrow's y, 72 - markerPos, equals the
									// target's; with speed 6 and targetPos 24 that is markerPos
									// 48.
									if(72 - markerPos == targetPos) {
										if(progress < maxProgress) progress++;
										// The first four hits raise the streak 1..4; the fifth
										// finds 4, resets it and adds 100 cash.
										if(hitStreak < 4) hitStreak++;
										else {
											hitStreak = 0;
											cash += 100;
										}
										hitState = 1;
									} else {
										// Misses cost 1, 2 or 3 progress by level and break the
										// streak.
										switch(level) {
											case 1 :
												progress--;
												break;
											case 2 :
												progress -= 2;
												break;
											case 3 :
												progress -= 3;
												break;
										}
										hitStreak = 0;
										hitState = 2;
									}
								}
							} else {
								// With a full bar on level 1 or 2, a press advances the level and
								// goes straight to the intro loader.
								if(progress == maxProgress) {
									if(level < 3) {
										level = (byte)(level + 1);
										resetGame();
										state = 221;
									} else if(waitCounter == 50) {
										showEndScreen();
									}
								} else {
									if(waitCounter == 50) {
										showEndScreen();
									}
								}
							}
							break;
						case 1 :
							state = 120;
							break;
						case 2 :
							// Moves from the completed screen to the next level's intro, or after
							// level 3 to the game-completed hand-off.
							if(level < 3) {
								level = (byte)(level + 1);
								resetGame();
								state = 221;
							} else {
								showGameCompleted();
							}
							break;
						default :
							break;
					}
				}
				break;
			default :
				break;
		}
	}

	/**
	 * Hands control to the menu canvas with screen code 17; this canvas's fields are left as they
	 * are.
	 */
	private void showLevelFailed() {
		MagicFingers.screenState = 17;
		midlet.display.setCurrent(midlet.menuCanvas);
	}

	/**
	 * The same hand-off with code 18, reached when level 3 ends with a full bar.
	 */
	private void showGameCompleted() {
		MagicFingers.screenState = 18;
		midlet.display.setCurrent(midlet.menuCanvas);
	}

	/**
	 * The same hand-off with code 16.
	 */
	private void showEndScreen() {
		MagicFingers.screenState = 16;
		midlet.display.setCurrent(midlet.menuCanvas);
	}

	/**
	 * Resets only per-level fields; level, cash, markerSpeed and images are kept, so callers set
	 * level first and rely on state 120 to set the speed. timeLeft 180 gives three parts of 60
	 * counts.
	 */
	public final void resetGame() {
		scrollY = 0;
		frameCount = 0;
		markerPos = 0;
		progress = 0;
		markerDirection = 0;
		hitState = 0;
		timeLeft = 180;
		animFrame = 0;
		animPhase = 0;
		titleTimer = 0;
		stage = 0;
		hitStreak = 0;
		hitTimer = 0;
		targetPos = 0;
		waitCounter = 0;
	}

	/**
	 * Since paint runs the game logic, each call here advances the game by one frame once the
	 * repaint is served.
	 */
	public final void refresh() {
		repaint();
	}
}
