/*
 * Builds one level's bubble layout, keeps a shuffled pool of slot indexes, and on each update
 * advances a rotor, tests it against the right player's bubbles, scores hits with doubling combos,
 * and animates the hit marker and combo text. startLevel has to run before render or update,
 * because it creates items, availableIndexes and characterSprite. The static score fields are
 * shared by every instance and change only in update. Progress passes through the inherited phase
 * field and owner.state: phase 0 runs the throw, phase 2 plays the character until its third
 * sequence loops, and phase 5 only animates.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BubbleScreen extends GameState {
	/**
	 * Set to items.length while the layout is built, and lowered by one for each bubble hit in
	 * update.
	 */
	int bubbleTotal;
	AnimationPlayer characterSprite;
	private ResourceLoader textTable;
	private Random pickRandom;
	private int pickIndex;
	/**
	 * Per-slot x offsets read by getPatternOffset; each group's tables are 6, 10 or 15 long,
	 * matching the slot count startLevel puts in availableIndexes for that level group.
	 */
	private int[] pattern1X0 = { 0, 5, -5, 12, 0, -12 };
	private int[] pattern1X1 = { 12, 0, -12, 12, 0, -12 };
	private int[] pattern1X2 = { 0, 12, 0, -12, 5, -5 };
	private int[] pattern2X0 = { 0, 5, -5, 9, 0, -9, 16, 5, 0, -16 };
	private int[] pattern2X1 = { 9, 0, -9, 16, 5, 0, -16, 9, 0, -9 };
	private int[] pattern2X2 = { 5, -5, 9, 0, -9, 9, 0, -9, 5, -5 };
	private int[] pattern3X0 = { 0, 4, -4, 9, 0, -9, 15, 4, 0, -13, 21, 9, 4, 0, -21 };
	private int[] pattern3X1 = { 9, 0, -9, 9, 0, -9, 9, 0, -9, 9, 0, -9, 9, 0, -9 };
	private int[] pattern3X2 = { 9, 0, -9, 15, -13, 21, 9, 4, 0, -21, 15, -13, 9, 0, -9 };
	public boolean freezeActive = false;
	public boolean isPaused = false;
	/**
	 * Fixed-point rate of 20 units per 1000 ms, so during its one-second window the hit marker
	 * rises about 20 pixels.
	 */
	private int hitRiseRate = FixedMath.div(20, 1000);
	private int hitRiseAccumulator;
	private int hitRiseStep;
	private long lastHitTime;
	public int hitX = 0;
	public int hitY = 0;
	public boolean hitActive = false;
	/**
	 * Holds Integer slot numbers. nextIndex takes out one at random, and a type 0 hit puts a slot
	 * back.
	 */
	private Vector availableIndexes;
	/**
	 * Kept between calls so nextIndex can return the last pick again when it cannot draw a new
	 * one; it is 0 before the first pick.
	 */
	private int pickedValue;
	public int hitCount = 0;
	public int hitType;
	public boolean fired;
	/**
	 * Static, so the running total and combo state carry over from one BubbleScreen to the next.
	 */
	public static int totalScore = 0;
	public static int baseScore = 100;
	public static int comboScore = 100;
	/**
	 * Consecutive hits in the current streak; update resets it to 0 whenever a throw ends without
	 * a hit.
	 */
	public static int comboCount = 0;
	public static String countText;
	String comboText = "";
	public String comboPrefix = "+";
	public boolean comboActive;
	public int comboTextX = 0;
	public int comboTextY = 160;
	/**
	 * Fixed-point rate of 100 units per 1000 ms, so comboTextX grows by about 100 per second
	 * and reaches the 240 limit in roughly 2.4 seconds.
	 */
	private int comboMoveRate = FixedMath.div(100, 1000);
	private int comboMoveAccumulator;
	private int comboMoveStep;
	private long animTime;
	public boolean flashToggle;
	/**
	 * Counts each change of flashToggle from true back to false while a combo of two or more is
	 * shown.
	 */
	public int flashCount = 0;
	private boolean blinkToggle;
	private int patternIndex;
	/**
	 * The pattern number (read from one of owner's pattern pools) that chooses both the layout in
	 * buildPattern and the offset table in getPatternOffset.
	 */
	int pickedPattern;
	private Random levelRandom;
	/**
	 * Scratch values that buildPattern sets and reads within a single row.
	 */
	private int rowWidth;
	private int bubbleX;
	private int remaining;

	public BubbleScreen(GameMidlet midlet) {
		super(midlet);
		// Separate Random instances, so the pattern choice and the slot picks draw from
		// independent sequences.
		rotor = new Rotor();
		textTable = ResourceLoader.getInstance();
		pickRandom = new Random();
		levelRandom = new Random();
	}

	/**
	 * Resets the layout fields, picks and removes one pattern from the pool matching
	 * owner.level, builds the bubbles, then refills the pick list and builds the character
	 * animations.
	 */
	public final void startLevel() {
		availableIndexes = new Vector();
		// Layout constants that buildPattern reads, so they must be set before it is called.
		firstRowY = 305;
		columnStep = 38;
		rowGap = 13;
		bubbleImage = ImageLoader.loadImage(ImageLoader.BUBBLE_BACKGROUND);
		rotor.setFrame(12);
		rotor.direction = -1;
		// The array is sized from bubbleCount, but buildPattern fills it from index bubbleCount - 1 downward,
		// so each pattern must place exactly bubbleCount bubbles or it overruns or leaves null entries
		// that render will fail on.
		items = new Bubble[bubbleCount];

		try {
			//load Level
			switch (owner.level) {
				case 1:
				case 4:
				case 7:
					// Math.abs of nextInt modulo size gives an index from 0 to size - 1; for
					// example, size 3 with nextInt -7 gives -1 and then 1. Removing the entry
					// means each pattern in a pool is used once until the pool is refilled. An
					// empty pool makes the modulo throw ArithmeticException, which the handler
					// below does not catch.
					patternIndex = Math.abs(levelRandom.nextInt() % owner.firstLevelPatterns.size());
					pickedPattern = Integer.parseInt(owner.firstLevelPatterns.elementAt(patternIndex).toString());
					owner.firstLevelPatterns.removeElementAt(patternIndex);
					buildPattern(bubbleCount, pickedPattern);
					
					break;
				case 2:
				case 5:
				case 8:
					patternIndex = Math.abs(levelRandom.nextInt() % owner.secondLevelPatterns.size());
					pickedPattern = Integer.parseInt(owner.secondLevelPatterns.elementAt(patternIndex).toString());
					owner.secondLevelPatterns.removeElementAt(patternIndex);
					buildPattern(bubbleCount, pickedPattern);
					break;
				case 3:
				case 6:
				case 9:
					patternIndex = Math.abs(levelRandom.nextInt() % owner.thirdLevelPatterns.size());
					pickedPattern = Integer.parseInt(owner.thirdLevelPatterns.elementAt(patternIndex).toString());
					owner.thirdLevelPatterns.removeElementAt(patternIndex);
					buildPattern(bubbleCount, pickedPattern);
					break;
				default:
					break;
			}
			
		} catch (NumberFormatException e) {
			;
		}

		// Slot count per group matches the pattern array lengths: 6 for level 1/4/7, 10 for
		// 2/5/8 and 15 for 3/6/9. Any other value leaves the list empty, so nextIndex returns its
		// previous value.
		if (owner.level == 1 || owner.level == 4 || owner.level == 7) {
			for (int slot = 0; slot < 6; ++slot) {
				availableIndexes.addElement(new Integer(slot));
			}
		} else if (owner.level == 5 || owner.level == 2 || owner.level == 8) {
			for (int slot = 0; slot < 10; ++slot) {
				availableIndexes.addElement(new Integer(slot));
			}
		} else if (owner.level == 9 || owner.level == 3 || owner.level == 6) {
			for (int slot = 0; slot < 15; ++slot) {
				availableIndexes.addElement(new Integer(slot));
			}
		}

		Image smallSheet = ImageLoader.loadImage(ImageLoader.SMALL_SHEET);
		// The small sheet is cut into three equal-width frames and, further down, the large sheet
		// into six.
		int smallWidth = smallSheet.getWidth() / 3;
		int smallHeight = smallSheet.getHeight();
		SpriteSheet sheet;
		//init character
		(sheet = new SpriteSheet(1)).addSequence(smallSheet, new int[] { 200, 200, 200 }, new int[] { smallWidth, smallWidth, smallWidth }, new int[] { smallHeight,
				smallHeight, smallHeight }, new int[] { 1, 2 });
		sheet.addSequence(smallSheet, new int[] { 200, 200 }, new int[] { smallWidth, smallWidth }, new int[] { smallHeight, smallHeight }, new int[] { 0 });
		Image largeSheet;
		int largeWidth = (largeSheet = ImageLoader.loadImage(ImageLoader.LARGE_SHEET)).getWidth() / 6;
		int largeHeight = largeSheet.getHeight();
		sheet.addSequence(largeSheet, new int[] { 200, 200, 200, 200, 200, 200 }, new int[] { largeWidth, largeWidth, largeWidth, largeWidth, largeWidth, largeWidth },
				new int[] { largeHeight, largeHeight, largeHeight, largeHeight, largeHeight, largeHeight }, new int[] { 0, 1, 2, 3, 4, 5 });
		this.characterSprite = new AnimationPlayer(sheet, 0, 0);
		this.characterSprite.setAnimation(1, true);
		// update has no case for phase 1, so in this phase only the hit-marker and combo-text
		// animation run.
		phase = 1;
	}

	/**
	 * Places bubbleCount bubbles from the bottom row upward; each row sits rowGap + 1 pixels above the
	 * one before and is centred on a 240-pixel-wide screen using columnStep as the column pitch.
	 */
	private void buildPattern(int bubbleCount, int pattern) {
		int row = 0;
		int startX = 0;
		// Filling starts at the last index, so the bottom row takes the highest indexes and the
		// top row ends at 0.
		int index = bubbleCount - 1;
		int y = firstRowY;
		
		//init level
		switch (bubbleCount) {
			case 6:
				switch (pattern) {
					case 0:
						// A triangle with row bubbles in each row; if rowCount is 3 that gives 3 +
						// 2 + 1 = 6.
						for (row = rowCount; row > 0; --row) {
							// Centres the row: with columnStep 38 and a row of 3, (240 - 114) / 2 = 63.
							int rowX = (240 - row * columnStep) / 2;

							for (int col = 0; col < row; ++col) {
								items[index] = new Bubble();
								items[index].image = bubbleImage;
								items[index].width = 120;
								items[index].height = 30;
								items[index].setPosition(rowX + col * columnStep, y);
								--index;
							}

							// Each row sits 14 pixels above the one below with rowGap 13, so the
							// rows are at y 305, 291, 277 and so on.
							y -= rowGap + 1;
							bubbleTotal = items.length;
						}
						break;
					case 1:
						// rowCount - 1 rows of rowCount bubbles, all starting at x (240 - 38) / 2
						// - 38 = 63; with rowCount 3 that is 2 × 3 = 6.
						row = rowCount - 1;
						while (row > 0) {
							startX = (240 - columnStep) / 2 - columnStep;

							for (int col = 0; col < rowCount; ++col) {
								items[index] = new Bubble();
								items[index].image = bubbleImage;
								items[index].width = 120;
								items[index].height = 30;
								items[index].setPosition(startX + col * columnStep, y);
								--index;
							}

							y -= rowGap + 1;
							bubbleTotal = items.length;
							--row;
						}
						break;
					case 2:
						// Row widths are rowCount - 1, then rowCount, then rowCount - 2; with
						// rowCount 3 that is 2 + 3 + 1 = 6. Rows below rowCount - 2 keep the
						// previous rowWidth and bubbleX.
						for (row = rowCount; row > 0; --row) {
							if (row == rowCount) {
								rowWidth = row - 1;
							} else if (row == rowCount - 1) {
								rowWidth = row + 1;
							} else if (row == rowCount - 2) {
								rowWidth = row;
							}

							// Centred for row bubbles and then moved half a column right; for row
							// 3 that is (240 - 114) / 2 + 19 = 82.
							startX = (240 - row * columnStep) / 2 + columnStep / 2;

							for (int col = 0; col < rowWidth; ++col) {
								items[index] = new Bubble();
								items[index].image = bubbleImage;
								items[index].width = 15;
								items[index].height = 7;
								if (row == rowCount) {
									bubbleX = startX + col * columnStep;
								} else if (row == rowCount - 1) {
									bubbleX = startX + col * columnStep - columnStep;
								} else if (row == rowCount - 2) {
									bubbleX = startX + col * columnStep - columnStep / 2;
								}

								items[index].setPosition(bubbleX, y);
								--index;
							}

							y -= rowGap + 1;
							bubbleTotal = items.length;
						}
					default:
				}
				break;
			case 10:
				switch (pattern) {
				case 0: {
					// The same triangle as the six-bubble case; with rowCount 4 it places 4 + 3 +
					// 2 + 1 = 10.
					row = rowCount;
					while (row > 0) {
						int rowX = (240 - row * columnStep) / 2;
						for (int col = 0; col < row; col++) {
							items[index] = new Bubble();
							items[index].image = bubbleImage;
							items[index].width = 120;
							items[index].height = 30;
							items[index].setPosition(rowX + col * columnStep, y);
							index--;
						}
						y -= rowGap + 1;
						bubbleTotal = items.length;
						row--;
					}
					return;
				}
				case 1: {
					// With rowCount 4, rows 3, 2 and 1 get 3, 4 and 3 bubbles, which is 10. The
					// wide row starts at (240 - 76) / 2 - 38 = 44 and the others at 63.
					row = rowCount - 1;
					while (row > 0) {
						// Only the row at rowCount - 2 gets one extra bubble and a start shifted left
						// to fit it.
						if(row==(rowCount-2)){
						startX = (240 - row * columnStep) / 2 - columnStep;
						rowWidth = rowCount;
						}else{
						startX = (240 - columnStep) / 2 - columnStep;
						rowWidth = rowCount - 1;	
						}

						for (int col = 0; col < rowWidth; col++) {
							items[index] = new Bubble();
							items[index].image = bubbleImage;
							items[index].width = 120;
							items[index].height = 30;
							items[index].setPosition(startX + col * columnStep, y);
							index--;
						}

						y -= rowGap + 1;
						bubbleTotal = items.length;
						row--;
					}
					return;
				}
				case 2: {
					row = rowCount;
					while (row > 0) {
						// With rowCount 4 the widths are 2, 3, 3, 2, which is 10. The narrow rows
						// start at 101 - 38 + 19 = 82 and the wide ones at 63.
						if(row==rowCount || row ==(rowCount-3)){
							startX = (240 - columnStep) / 2 - columnStep+columnStep/2;
							rowWidth = rowCount - 2;
						}else if( row ==(rowCount-1)|| row ==(rowCount-2)){
							startX = (240 - columnStep) / 2 - columnStep;
							rowWidth = rowCount -1; 
						}
						for (int col = 0; col < rowWidth; col++) {
							items[index] = new Bubble();
							items[index].image = bubbleImage;
							items[index].width = 120;
							items[index].height = 30;
							items[index].setPosition(startX + col * columnStep, y);
							index--;
						}
						y -= rowGap + 1;
						bubbleTotal = items.length;
						row--;
					}
				}
				default:
				}
				return;
			case 15:
				switch (pattern) {
				case 0: {
					row = rowCount;
					while (row > 0) {
						int rowX = (240 - row * columnStep) / 2;
						for (int col = 0; col < row; col++) {
							items[index] = new Bubble();
							items[index].image = bubbleImage;
							items[index].width = 120;
							items[index].height = 30;
							items[index].setPosition(rowX + col * columnStep, y);
							index--;
						}
						y -= rowGap + 1;
						bubbleTotal = items.length;
						row--;
					}
					return;
				}
				case 1: {
					row = rowCount;
					while (row > 0) {
						// rowCount rows of rowCount - 2 bubbles each; with rowCount 5 that is 5 ×
						// 3 = 15, each row starting at 63.
						rowWidth = rowCount-2;
						startX = (240 - columnStep) / 2-columnStep ;
						for (int col = 0; col < rowWidth; col++) {
							items[index] = new Bubble();
							items[index].image = bubbleImage;
							items[index].width = 120;
							items[index].height = 30;
							items[index].setPosition(startX + col * columnStep, y);
							index--;
						}
						y -= rowGap + 1;
						bubbleTotal = items.length;
						row--;
					}
					return;
				}
				case 2: {
					row = rowCount;
					while (row > 0) {
						// With rowCount 5 the widths from the bottom are 3, 2, 5, 2, 3, which is
						// 15. The rows start at 63, 44, 25, 44 and 63.
						if(row==rowCount || row ==(rowCount-4)){
							startX = (240 - columnStep) / 2 - columnStep;
							rowWidth = rowCount - 2;
						}else if( row ==(rowCount-1)|| row ==(rowCount-3)){
							startX = (240 - columnStep) / 2 - columnStep-columnStep/2;
							rowWidth = rowCount -3; 
						}else if (row==rowCount-2){
							startX = (240 - row*columnStep) / 2 - columnStep;
							rowWidth =  rowCount; 
						}
						for (int col = 0; col < rowWidth; col++) {
							items[index] = new Bubble();
							items[index].image = bubbleImage;
							items[index].width = 120;
							items[index].height = 30;
							// the last bubble of these rows is pushed further right
							if(row ==(rowCount-1)&&col==rowWidth-1||row ==(rowCount-3)&&col==rowWidth-1){
								// For rows two columns wide that start at 44, the second bubble
								// lands at 44 + 1 × 114 - 5 = 153, because 38 / 7 truncates to 5.
								bubbleX = startX + col * 3*columnStep - columnStep/7;
							}else{
								bubbleX = startX + col * columnStep;
							}
							items[index].setPosition(bubbleX, y);
							index--;
						}
						y -= rowGap + 1;
						bubbleTotal = items.length;
						row--;
					}
				}
				default:
				}
				return;
			default:
				break;
			}
			
	}

	/**
	 * Returns a random remaining slot and removes it, so each slot comes out once until it is
	 * added back. While owner.rightPlayer.dropPending is true or the pool is empty, it returns the
	 * previous pick again.
	 */
	public final int nextIndex() {
		try {
			if (!owner.rightPlayer.dropPending && availableIndexes.size() > 0) {
				pickIndex = Math.abs(pickRandom.nextInt() % availableIndexes.size());
				pickedValue = Integer.parseInt(availableIndexes.elementAt(pickIndex).toString());
				availableIndexes.removeElementAt(pickIndex);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return pickedValue;
	}

	public final Bubble getBubble(int index) {
		return items[index];
	}

	/**
	 * Returns the x offset for a slot from the table chosen by the level group and pickedPattern,
	 * or -1 for an unknown level or pattern. A slot beyond the table's length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final int getPatternOffset(int slot) {
		switch (owner.level) {
			case 1:
			case 4:
			case 7:
				switch (pickedPattern) {
					case 0:
						return pattern1X0[slot];
					case 1:
						return pattern1X1[slot];
					case 2:
						return pattern1X2[slot];
					default:
						return -1;
				}
			case 2:
			case 5:
			case 8:
				switch (pickedPattern) {
					case 0:
						return pattern2X0[slot];
					case 1:
						return pattern2X1[slot];
					case 2:
						return pattern2X2[slot];
					default:
						return -1;
				}
			case 3:
			case 6:
			case 9:
				switch (pickedPattern) {
					case 0:
						return pattern3X0[slot];
					case 1:
						return pattern3X1[slot];
					case 2:
						return pattern3X2[slot];
					default:
						return -1;
				}
			default:
				return -1;
		}
	}

	/**
	 * Reloads the sheet images into the same sequence indexes startLevel set up: 0 and 1 take the
	 * small sheet, 2 the large one.
	 */
	public final void refreshSprites() {
		if (characterSprite != null) {
			for (int i = 0; i < 2; ++i) {
				characterSprite.setImage(i, ImageLoader.loadImage(ImageLoader.SMALL_SHEET));
			}

			characterSprite.setImage(2, ImageLoader.loadImage(ImageLoader.LARGE_SHEET));
		}

	}

	/**
	 * Bubbles are drawn first so the rotor and character appear on top. Any exception thrown while
	 * drawing is printed, and the rest of the frame is skipped.
	 */
	public final void render(Graphics graphics) {
		try {
			for (int i = 0; i < items.length; ++i) {
				items[i].draw(graphics);
			}

			switch (phase) {
				case 0:
					// In owner states 12, 10, 6 and 9 only the bubbles are drawn.
					if (owner.state != 12 && owner.state != 10 && owner.state != 6 && owner.state != 9) {
						rotor.draw(graphics);
					}

					if (owner.state != 12 && owner.state != 10 && owner.state != 6 && owner.state != 9) {
						characterSprite.draw(graphics, 109, 320 - characterSprite.getFrameHeight());
					}
					break;
				case 2:
					if (owner.state != 12 && owner.state != 10 && owner.state != 6 && owner.state != 9) {
						characterSprite.draw(graphics, (240 - characterSprite.getFrameWidth()) / 2,
								320 - characterSprite.getFrameHeight());
					}
					break;
				case 5:
					if (owner.state != 12 && owner.state != 10 && owner.state != 6 && owner.state != 9) {
						characterSprite.draw(graphics, 109, 320 - characterSprite.getFrameHeight());
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Phase 0 drives a throw: test for hits, then either end the throw, score a hit or re-aim. The
	 * hit-marker and combo-text animation after the switch runs in every phase, except on a frame
	 * that scores a hit.
	 */
	public final void update(long elapsed) {
		switch (phase) {
			case 0:
				try {
					// Cleared on every phase-0 frame and set only on the frame that scores a hit.
					fired = false;
					rotor.update(elapsed);
					if (!paused && rotor.active) {
						// A hit check runs only once the rotor flightTime is past three quarters of its
						// flightDuration; before that, only the halfway check further down applies.
						if (rotor.flightDuration * 3 / 4 < rotor.flightTime) {
							freezeActive = false;
							hitActive = false;
							flashCount = 0;
							int hitFound = 0;

							//bubble collision check
							for (int index = 0; index < bubbleCount; ++index) {
								if (!owner.rightPlayer.items[index].popped && rotor.collidesWith(owner.rightPlayer.items[index])) {
									++hitCount;
									comboActive = true;
									if (owner.rightPlayer.items[index].kind != -1) {
										hitX = owner.rightPlayer.items[index].positionX;
										// The hit marker starts 40 pixels above the bubble that
										// was hit.
										hitY = owner.rightPlayer.items[index].positionY - 40;
										hitType = owner.rightPlayer.items[index].kind;
										switch (hitType) {
											case 0:
												// bring back a previously popped bubble
												if (owner.leftFill >= 0 && owner.rightPlayer.score >= 1) {
													owner.leftFill -= owner.fillStep;
													items[owner.rightPlayer.lastColumn].popped = false;
													availableIndexes.addElement(new Integer(owner.rightPlayer.lastColumn));
													owner.rightPlayer.bubbleTotal++;
												}
												break;
											case 1:
												freezeActive = true;
												break;
											case 2:
												// Together with the skip below, a kind 2 hit adds 12
												// + 2 × fillStep to rightFill instead of fillStep;
												// with fillStep 5 that is 22 rather than 5.
												owner.rightFill = 12 + owner.fillStep + owner.fillStep
														+ owner.rightFill;
												break;
											default:
												break;
										}

										hitActive = true;
										lastHitTime = System.currentTimeMillis();
									}

									if (owner.rightPlayer.items[index].kind != 2) {
										owner.rightFill = owner.fillStep + owner.rightFill;
									}

									if (owner.cupSpriteF != null) {
										owner.cupSpriteF.setAnimation(1, true);
									}

									// Kinds 0 to 2 play track 4. Plain bubbles (kind -1) and any
									// other kind play track 2 and restart cups G, H and I.
									if (owner.rightPlayer.items[index].kind > -1 && owner.rightPlayer.items[index].kind < 3) {
										if (GameCanvas.soundOn) {
											owner.game.soundPlayer.loadTrack((byte) 4);
											owner.game.soundPlayer.play((byte) 4, 1);
										}
									} else {
										if (GameCanvas.soundOn) {
											owner.game.soundPlayer.loadTrack((byte) 2);
											owner.game.soundPlayer.play((byte) 2, 1);
										}

										if (owner.cupSpriteG != null) {
											owner.cupSpriteG.setAnimation(1, true);
										}

										if (owner.cupSpriteH != null) {
											owner.cupSpriteH.setAnimation(1, true);
										}

										if (owner.cupSpriteI != null) {
											owner.cupSpriteI.setAnimation(1, true);
										}
									}

									++comboCount;
									countText = null;
									System.gc();
									countText = "" + comboCount;
									// No score is added in owner state 10. Otherwise the first hit
									// of a streak adds baseScore, and each later hit doubles
									// comboScore and adds it: three hits add 100 + 200 + 400 =
									// 700.
									if (owner.state != 10) {
										if (comboCount > 1) {
											comboScore *= 2;
											comboText = comboPrefix + comboScore;
											totalScore += comboScore;
											owner.scoreLine = null;
												owner.scoreLine = textTable.getString(17) + totalScore;
										} else if (comboCount == 1) {
											comboScore = 100;
											totalScore += baseScore;
											owner.scoreLine = null;
												owner.scoreLine = textTable.getString(17) + totalScore;
											comboText = comboPrefix + comboScore;
										}
									}

									owner.rightPlayer.items[index].popped = true;
									owner.rightPlayer.phase = 2;
									owner.rightPlayer.animator.setAnimation(2, true);
									--bubbleTotal;
									hitFound = 1;
									break;
								}
							}

							// A hit ends the throw, switching to phase 1 and owner state 11. The
							// return also skips the marker and combo animation for this frame.
							if (hitFound != 0) {
								owner.hintBar
										.setPosition(
												120 + owner.rightPlayer.shotOffset,
												270);
								paused = false;
								fired = true;
								phase = 1;
								owner.rightPlayer.animator.reset();
								owner.lastPopupTime = System.currentTimeMillis();
								owner.state = 11;
								return;
							}

							// blinkToggle alternates, so the miss sound plays on every second
							// frame that reaches this point.
							blinkToggle = !blinkToggle;
							if (GameCanvas.soundOn && blinkToggle) {
								owner.game.soundPlayer.loadTrack((byte) 3);
								owner.game.soundPlayer.play((byte) 3, 1);
							}

							// Once the rotor is above y 130, the throw ends without a hit: the
							// combo resets and rightPlayer moves to phase 3.
							if (rotor.getY() < 130) {
								comboActive = false;
								comboScore = 100;
								comboCount = 0;
								countText = null;
								System.gc();
								countText = "" + comboCount;
								paused = false;
								phase = 1;
								owner.hintBar
										.setPosition(
												120 + owner.rightPlayer.shotOffset,
												270);
								owner.rightPlayer.phase = 3;
								owner.rightPlayer.animator.setAnimation(0, true);
								break;
							}

							// Otherwise the rotor is re-aimed from where it is, with three
							// quarters of owner.shotHeight. Setting paused sends later frames to
							// the halfway check below instead of the collision test.
							rotor.resetFlightTime();
							rotor.setCenter(rotor.screenX, rotor.screenY);
							rotor.aim(owner.shotHeight * 3 / 4,
									owner.shotOffset);
							paused = true;
							comboActive = false;
							comboScore = 100;
							comboCount = 0;
							countText = null;
							System.gc();
							countText = "" + comboCount;
							break;
						}
						// An active, unpaused rotor that has not reached three quarters of its
						// flight ends the frame here without the halfway check.
						break;
					}

					// Reached only while paused or while the rotor is inactive; the throw ends
					// once flightTime passes half of flightDuration.
					if (rotor.flightDuration / 2 < rotor.flightTime) {
						paused = false;
						phase = 1;
						owner.hintBar
								.setPosition(
										120 + owner.rightPlayer.shotOffset,
										270);
						owner.rightPlayer.phase = 3;
						owner.rightPlayer.animator.setAnimation(0, true);
					}
					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			case 2:
				characterSprite.update();
				// Once the third sequence has looped at least once, owner moves to state 4. This
				// repeats on every later phase 2 frame.
				if (characterSprite.getAnimation() == 2 && characterSprite.getLoopCount() > 0) {
					owner.sliderForward = false;
					owner.sliderActive = true;
					owner.state = 4;
				}
				break;
			case 5:
				characterSprite.update();
				break;
			default:
				break;
		}

		if (hitActive) {
			// The marker rises for 1000 ms after lastHitTime; at 50 ms per frame that is 20 × 50 /
			// 1000 = 1 pixel per frame.
			if (System.currentTimeMillis() - lastHitTime < 1000L) {
				// The fractional part is kept in hitRiseAccumulator so slow frames still add up to
				// whole pixels instead of rounding to zero.
				hitRiseAccumulator += FixedMath.mul(hitRiseRate, FixedMath.toFixed((int) elapsed));
				hitRiseStep = FixedMath.fixedToInt(hitRiseAccumulator);
				if (hitRiseStep > 0) {
					hitY -= hitRiseStep;
				}

				// Only the fractional part is kept, so whole pixels are never counted twice.
				hitRiseAccumulator = FixedMath.subtract(hitRiseAccumulator, FixedMath.toFixed(hitRiseStep));
			} else {
				hitActive = false;
			}
		}

		if (comboActive) {
			long ticks;
			if (comboCount > 1) {
				// animTime carries leftover milliseconds into the next frame: with animTime 100
				// and elapsed 80, ticks is 1 and animTime becomes 100 + 80 - 150 = 30. The flash
				// toggles at most once per frame, however many ticks have passed.
				ticks = (elapsed + animTime) / 150L;
				animTime += elapsed - ticks * 150L;
				if (ticks > 0L) {
					if (flashToggle) {
						flashToggle = false;
						++flashCount;
					} else {
						flashToggle = true;
					}
				}
			}

			if (comboTextX < 240) {
				comboMoveAccumulator += FixedMath.mul(comboMoveRate, FixedMath.toFixed((int) elapsed));
				comboMoveStep = FixedMath.fixedToInt(comboMoveAccumulator);
				if (comboMoveStep > 0) {
					comboTextX += comboMoveStep;
				}

				// The same fraction-keeping scheme as the hit marker. When comboTextX reaches 240
				// the text is hidden and put back at x 0.
				comboMoveAccumulator = FixedMath.subtract(comboMoveAccumulator, FixedMath.toFixed(comboMoveStep));
			} else {
				comboActive = false;
				comboTextX = 0;
			}
		}

	}

	/**
	 * Does nothing if startLevel has not yet built the character sprite.
	 */
	public final void disposeSprite() {
		if (characterSprite != null) {
			characterSprite.release();
		}

	}
}
