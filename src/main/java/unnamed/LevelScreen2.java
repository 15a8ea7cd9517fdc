/*
 * Runs one level screen of the game. setupLevel loads the art for the level's group of three, lays
 * out a grid of piece sprites and builds a three-sequence tile animation, and it must run before
 * render or update touch tileMap or sprites. The inherited roundPhase field holds the phase. In phase 0
 * the powerGauge is updated and tested against the block at selectedIndex from owner.pourer,
 * and a hit or the gauge passing 670 moves to phase 1. Phase 2 plays the result animation, and
 * phase 3 waits one 750 step and then calls owner.restartRound. Results reach owner through its
 * shared fields: state, hint, pipeClipX and pourer.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScreen2 extends Playfield {
    /**
     * Pieces still shown. The layout sets it to sprites.length, and each hit in update lowers it
     * by one.
     */
    public int pieceCount;
    /**
     * Animated tile strip drawn behind the pieces. setupLevel builds a new one on every call, so
     * its setImage loop reaches only the instance left from an earlier setup.
     */
    public Mascot tileMap;
    /**
     * While true, phase 0 skips hit tests and waits for the gauge to reach launchThreshold. It
     * then freezes the gauge, pauses and clears this flag.
     */
    public boolean pendingStart = false;
    private Image tileImage;
    /**
     * Time from phase 3 frames that has not yet made up a whole 750 step. It is carried into the
     * next frame.
     */
    private long elapsedRemainder;
    /**
     * Gauge value at which a pending start fires.
     */
    public int launchThreshold = 100;
    public int hitCount = 0;
    /**
     * selectedIndex names the owner.pourer block that phase 0 tests for hits.
     */
    int selectedIndex, shotOffset, dropDue = 0, dropCountdown = 0, dropGap = 1;
    /**
     * Holds selectedIndex as it was at the most recent hit.
     */
    public int lastIndex;
    /**
     * Row width shared between iterations of layoutPieces, so a row whose test matches no branch
     * keeps the previous row's width.
     */
    private int rowWidth;

    Random dropRandom;

    private Image idleIcon;
    private Image activeIcon;
    private Image doneIcon;
    /**
     * Scratch x position for pieces whose row shifts them off the even spacing.
     */
    private int slotX;

    /**
     * powerGauge is created only here. setupLevel clears and reconfigures it, so the same gauge
     * object lasts across levels.
     */
    public LevelScreen2(MenuScreen menu) {
        super(menu);
        powerGauge = new PowerGauge();
        dropRandom = new Random();
    }

    // GAME --------------------------------------------
    public final void setupLevel() {
        // Ends by setting roundPhase to 1, so a fresh level starts in the idle phase with sequence 1
        // playing.
        background = Resources.loadImage(Resources.BACKGROUND);
        activeIcon = Resources.loadImage(Resources.ACTIVE_ICON);
        idleIcon = Resources.loadImage(Resources.IDLE_ICON);
        doneIcon = Resources.loadImage(Resources.DONE_ICON);
        tileImage = null;
        // Art comes in groups of three levels. For a level outside 1 to 9, tileImage stays null,
        // and the later getWidth call needs it set.
        if (owner.level == 1 || owner.level == 2 || owner.level == 3)
            tileImage = Resources.loadImage(Resources.TILES_LEVEL_1_3);
        else if (owner.level == 4 || owner.level == 5 || owner.level == 6)
            tileImage = Resources.loadImage(Resources.TILES_LEVEL_4_6);
        else if (owner.level == 7 || owner.level == 8 || owner.level == 9)
            tileImage = Resources.loadImage(Resources.TILES_LEVEL_7_9);
        if (tileMap != null)
            for (int i = 0; i < 3; i++)
                tileMap.setImage(i, tileImage);
        powerGauge.clear();
        // Layout constants. The first piece row sits at y 270, pieceSpacing 42 is the horizontal
        // step between pieces, and each following row is offset + 1 = 13 pixels lower.
        firstRowY = 270;
        pieceSpacing = 42;
        offset = 12;
        powerGauge.setMaxSpeed(14);
        powerGauge.speed = 1;
        // One slot per piece. layoutPieces must fill all totalPieces of them, because render paints
        // every entry.
        sprites = new Sprite[totalPieces];
        // Every level group passes the same arguments, with owner.pourer.selected choosing the
        // shape. A level outside 1 to 9 gets no layout.
        switch (owner.level) {
            case 1 :
            case 4 :
            case 7 :
                layoutPieces(totalPieces, owner.pourer.selected);
                break;
            case 2 :
            case 5 :
            case 8 :
                layoutPieces(totalPieces, owner.pourer.selected);
                break;
            case 3 :
            case 6 :
            case 9 :
                layoutPieces(totalPieces, owner.pourer.selected);
                break;
            default :
        }

        if (owner.level == 1 || owner.level == 4 || owner.level == 7) {
            owner.pourer.hitCount = 0;
        } else if (owner.level == 2 || owner.level == 5 || owner.level == 8) {
            owner.pourer.hitCount = 0;
        } else if (owner.level == 3 || owner.level == 6 || owner.level == 9) {
            owner.pourer.hitCount = 0;
        }

        // Both vectors act as pools of indices: three values, and one sprite index per piece (6,
        // 10 or 15, matching the totalBlocks cases of layoutPieces). Each sprite index must stay
        // below totalPieces, the length of sprites.
        kindPool = new Vector();
        piecePool = new Vector();
        for (int i = 0; i < 3; i++)
            kindPool.addElement(new Integer(i));
        if (owner.level == 1 || owner.level == 4 || owner.level == 7) {
            for (int i = 0; i < 6; i++)
                piecePool.addElement(new Integer(i));
        } else if (owner.level == 2 || owner.level == 5 || owner.level == 8) {
            for (int i = 0; i < 10; i++)
                piecePool.addElement(new Integer(i));
        } else if (owner.level == 3 || owner.level == 6 || owner.level == 9) {
            for (int i = 0; i < 15; i++)
                piecePool.addElement(new Integer(i));
        }

        // assign of value
        while (kindsLeft > 0) {
            // Math.abs of the remainder keeps the index in 0 to size-1. With three entries and
            // nextInt giving -7, -7 % 3 is -1, so index 1 is taken. The kindSlot, drawnKind, pieceSlot
            // and drawnPiece fields serve as scratch for the draw.
            kindSlot = Math.abs(random.nextInt() % kindPool.size());
            drawnKind = Integer.parseInt(kindPool.elementAt(kindSlot).toString());
            kindPool.removeElementAt(kindSlot);
            pieceSlot = Math.abs(random.nextInt() % piecePool.size());
            drawnPiece = Integer.parseInt(piecePool.elementAt(pieceSlot).toString());
            piecePool.removeElementAt(pieceSlot);
            sprites[drawnPiece].selectedIndex = drawnKind;
            kindsLeft--;
        }

        // Loads the same group art again to build the animation from it.
        tileImage = null;
        if (owner.level == 1 || owner.level == 2 || owner.level == 3)
            tileImage = Resources.loadImage(Resources.TILES_LEVEL_1_3);
        else if (owner.level == 4 || owner.level == 5 || owner.level == 6)
            tileImage = Resources.loadImage(Resources.TILES_LEVEL_4_6);
        else if (owner.level == 7 || owner.level == 8 || owner.level == 9)
            tileImage = Resources.loadImage(Resources.TILES_LEVEL_7_9);
        // The strip holds ten frames side by side, so each frame is a tenth of the image width and
        // the full image height.
        int frameWidth = tileImage.getWidth() / 10;
        int frameHeight = tileImage.getHeight();
        SpriteSet sheet = new SpriteSet(1);

        // Each addFrames call gives one value per frame for all ten frames of the strip, then its
        // own frame order. This first call plays frames 1, 2 and 3.
        sheet.addFrames (
                tileImage,
                new int[] {1200,200,200,200,200,200,200,200,200,200},
                new int[] {frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth},
                new int[] {frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight},
                new int[] {1,2,3}
        );

        // Frame order 0, 4, 5, 6 then back to 0, so it begins and ends on frame 0.
        sheet.addFrames(
                tileImage,
                new int[] {600,600,600,600,600,600,600,600,600,600},
                new int[] {frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth},
                new int[] {frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight},
                new int[] {0,4,5,6,0}
        );

        // Frame order 6, 7, 8, 9, then back through 6 to 0.
        sheet.addFrames(
                tileImage,
                new int[] {400,400,400,400,400,400,400,400,400,400},
                new int[] {frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth, frameWidth},
                new int[] {frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight},
                new int[] {6,7,8,9,6,0}
        );
        
        // The Mascot is placed at the origin, and render passes the real position on each draw.
        tileMap = new Mascot(sheet, 0, 0);
        // Sequence 1 is the one update falls back to after the other sequences finish.
        tileMap.setSequence(1, true);
        roundPhase = 1;
    }

    /**
     * Places totalBlocks sprites in rows from y = firstRowY downward, centred in a 360-pixel
     * width. The shape parameter chooses one of three shapes.
     * rowCount sets the number of rows, and the rows must
     * add up to totalBlocks or index runs past the end of sprites. An unmatched pair places
     * nothing. Every piece shares the background image at 35 by 21.
     */
    private void layoutPieces(int totalBlocks, int shape) {
        int index = 0;
        int startX = 0;
        int startY = this.firstRowY;

        switch (totalBlocks) {
            case 6 : {
                switch (shape) {
                    case 0 : {
                        // Pyramid, widest row first. With rowCount 3, rows of 3, 2 and 1 start at
                        // x 117, 138 and 159 and at y 270, 283 and 296, giving 6 pieces.
                        for (int r = rowCount; r > 0; r--, startY += offset + 1) {
                            int blockX = (360 - (r * pieceSpacing)) / 2;

                            for (int c = 0; c < r; c++) {
                                sprites[index] = new Sprite();
                                sprites[index].image = background;
                                sprites[index].width = 35;
                                sprites[index].height = 21;
                                sprites[index].setPosition(blockX + (c * pieceSpacing), startY);
                                index++;
                            }
                            // Set to the array length, not to the number of pieces placed so far,
                            // so it matches the pieces only once the array is full.
                            pieceCount = sprites.length;
                        }
                        break;
                    }

                    case 1 : {
                        // rowCount - 1 full rows of rowCount pieces at a fixed x of 117. With
                        // rowCount 3 that is two rows of 3.
                        for (int r = rowCount - 1; r > 0; r--, startY += offset + 1) {
                            int blockX = (360 - pieceSpacing) / 2 - pieceSpacing;

                            for (int c = 0; c < rowCount; c++) {
                                sprites[index] = new Sprite();
                                sprites[index].image = background;
                                sprites[index].width = 35;
                                sprites[index].height = 21;
                                sprites[index].setPosition(blockX + (c * pieceSpacing), startY);
                                index++;
                            }
                            pieceCount = sprites.length;
                        }
                        break;
                    }

                    case 2 : {
                        for (int r = rowCount; r > 0; r--, startY += offset + 1) {
                            // From top to bottom, r values 3, 2 and 1 give rows of 2, 3 and 1,
                            // totalling 6.
                            if (r == 3 ) {
                                rowWidth = r - 1;
                            } else if (r == 2) {
                                rowWidth = r + 1;
                            } else if (r == 1) {
                                rowWidth = r;
                            }

                            int blockX = (360 - (r * pieceSpacing)) / 2 + pieceSpacing / 2;

                            for (int c = 0; c < rowWidth; c++) {
                                sprites[index] = new Sprite();
                                sprites[index].image = background;
                                sprites[index].width = 35;
                                sprites[index].height = 21;

                                // r 3 gives blockX 138 and pieces at x 138 and 180. r 2
                                // gives blockX 159, shifted left one step to 117, 159 and 201. r 1
                                // gives blockX 180, shifted half a step to 159.
                                if (r == 3)
                                    slotX = blockX + (c * pieceSpacing);
                                else if (r == 2)
                                    slotX = blockX + (c * pieceSpacing) - pieceSpacing;
                                else if (r == 1)
                                    slotX = blockX + (c * pieceSpacing) - pieceSpacing / 2;
                                sprites[index].setPosition(slotX, startY);
                                index++;
                            }
                            pieceCount = sprites.length;
                        }
                        break;
                    }
                }
                break;
            }

            case 10 : {
                switch (shape) {

                    case 0 : {
                        // Same pyramid as for six pieces. With rowCount 4 it gives 4 + 3 + 2 + 1
                        // = 10.
                        for (int r = rowCount; r > 0; r--, startY += offset + 1) {
                            int blockX = (360 - (r * pieceSpacing)) / 2;

                            for (int c = 0; c < r; c++) {
                                sprites[index] = new Sprite();
                                sprites[index].image = background;
                                sprites[index].width = 35;
                                sprites[index].height = 21;
                                sprites[index].setPosition(blockX + (c * pieceSpacing), startY);
                                index++;
                            }
                            pieceCount = sprites.length;
                        }
                        break;
                    }

                    case 1 : {
                        for (int r = rowCount - 1; r > 0; r--, startY += offset + 1) {
                            int blockX;

                            // With rowCount 4, r 3 and r 1 hold 3 pieces from x 117, while r 2
                            // widens to 4 pieces from x 96. The middle row juts out half a step on
                            // each side, for 10 pieces.
                            if (r == rowCount - 2) {
                                blockX = (360 - (r * pieceSpacing)) / 2 - pieceSpacing;

                                rowWidth = rowCount;
                            } else {
                                blockX = (360 - pieceSpacing) / 2 - pieceSpacing;

                                rowWidth = rowCount - 1;
                            }

                            for (int c = 0; c < rowWidth; c++) {
                                sprites[index] = new Sprite();
                                sprites[index].image = background;
                                sprites[index].width = 35;
                                sprites[index].height = 21;
                                sprites[index].setPosition(blockX + (c * pieceSpacing), startY);
                                index++;
                            }
                            pieceCount = sprites.length;
                        }
                        break;
                    }
                    case 2 : {
                        for (int r = rowCount; r > 0; r--, startY += offset + 1) {
                            // rows matching no branch reuse the previous start and width
                            if (r == rowCount || r == rowCount - 3) {
                                // With rowCount 4 the rows are 2 from x 138, 3 from x 117, 3 from
                                // x 117, then 2 from x 138, giving 10.
                                startX = (360 - pieceSpacing) / 2 - pieceSpacing + pieceSpacing / 2;
                                rowWidth = rowCount - 2;
                            } else if (r == rowCount - 1 || r == rowCount - 2) {
                                startX = (360 - pieceSpacing) / 2 - pieceSpacing;
                                rowWidth = rowCount - 1;
                            }

                            for (int c = 0; c < rowWidth; c++) {
                                sprites[index] = new Sprite();
                                sprites[index].image = background;
                                sprites[index].width = 35;
                                sprites[index].height = 21;
                                sprites[index].setPosition(startX + (c * pieceSpacing), startY);
                                index++;
                            }
                            pieceCount = sprites.length;
                        }
                        break;
                    }
                }
                break;
            }

            case 15 :
                switch (shape) {
                    case 0 : {
                        // Pyramid again. rowCount 5 gives 5 + 4 + 3 + 2 + 1 = 15.
                        for (int r = rowCount; r > 0; r--, startY += offset + 1) {
                            int blockX = (360 - (r * pieceSpacing)) / 2;

                            for (int c = 0; c < r; c++) {
                                sprites[index] = new Sprite();
                                sprites[index].image = background;
                                sprites[index].width = 35;
                                sprites[index].height = 21;
                                sprites[index].setPosition(blockX + (c * pieceSpacing), startY);
                                index++;
                            }
                            pieceCount = sprites.length;
                        }
                        break;
                    }

                    case 1 : {
                        for (int r = rowCount; r > 0; r--, startY += offset + 1) {
                            int blockX;

                            // Every row has rowCount - 2 pieces starting at x 117. With rowCount
                            // 5 that is 5 rows of 3.
                            rowWidth = rowCount - 2;

                            blockX = (360 - pieceSpacing) / 2 - pieceSpacing;

                            for (int c = 0; c < rowWidth; c++) {
                                sprites[index] = new Sprite();
                                sprites[index].image = background;
                                sprites[index].width = 35;
                                sprites[index].height = 21;
                                sprites[index].setPosition(blockX + (c * pieceSpacing), startY);
                                index++;
                            }
                            pieceCount = sprites.length;
                        }
                        break;
                    }
                    case 2 : {
                        for (int r = rowCount; r > 0; r--, startY += offset + 1) {
                            // rows matching no branch reuse the previous start and width
                            if (r == rowCount || r == rowCount - 4) {
                                // With rowCount 5 the rows are 3 at x 117, 2 at x 96, 5 at x 75,
                                // 2 at x 96 and 3 at x 117, giving 15.
                                rowWidth = rowCount - 2;
                                startX = (360 - pieceSpacing) / 2 - pieceSpacing;
                            } else if (r == rowCount - 1 || r == rowCount - 3) {
                                rowWidth = rowCount - 3;
                                startX = (360 - pieceSpacing) / 2 - pieceSpacing / 2 - pieceSpacing;
                            } else if (r == rowCount - 2) {
                                rowWidth = rowCount;
                                startX = (360 - (r * pieceSpacing)) / 2 - pieceSpacing;
                            }

                            for (int c = 0; c < rowWidth; c++) {
                                sprites[index] = new Sprite();
                                sprites[index].image = background;
                                sprites[index].width = 35;
                                sprites[index].height = 21;

                                // In the two-piece rows the second piece is pushed far right, to
                                // 96 + 3 * 42 - 6 = 216. This leaves a gap where the middle of the
                                // row would be.
                                if ((r == rowCount - 1 && c == rowWidth - 1) || (r == rowCount - 3 && c == rowWidth - 1)) {
                                    slotX = startX + (c * 3 * pieceSpacing) - pieceSpacing / 7;
                                } else {
                                    slotX = startX + (c * pieceSpacing);
                                }
                                sprites[index].setPosition(slotX, startY);
                                index++;
                            }
                            pieceCount = sprites.length;
                        }
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Draws tileMap, then every piece over it, then the gauge and the pour icon. Any exception is
     * printed, and the rest of that frame's drawing is skipped.
     */
    public final void render (Graphics g) {
        try {
            // All four phases draw tileMap the same way: centred minus 7, at y 108 for levels 1 to
            // 3 and y 101 for levels 4 to 9. A roundPhase outside 0 to 3 draws no tileMap.
            switch (roundPhase) {
                case 0 : {
                    if(owner.level == 1 || owner.level == 2 || owner.level == 3) {
                        tileMap.draw (g, ((360-tileMap.getFrameWidth())/ 2) - 7, 108);
                    }
                    else if(owner.level == 4 || owner.level == 5 || owner.level == 6) {
                        tileMap.draw (g, ((360-tileMap.getFrameWidth())/ 2) - 7, 101);
                    }
                    else if(owner.level == 7 || owner.level == 8 || owner.level == 9) {
                        tileMap.draw (g, ((360-tileMap.getFrameWidth())/ 2) - 7, 101);
                    }
                    break;
                }
                case 1 : {
                    if(owner.level == 1 || owner.level == 2 || owner.level == 3) {
                        tileMap.draw (g, ((360-tileMap.getFrameWidth())/ 2) - 7, 108);
                    }
                    else if(owner.level == 4 || owner.level == 5 || owner.level == 6) {
                        tileMap.draw (g, ((360-tileMap.getFrameWidth())/ 2) - 7, 101);
                    }
                    else if(owner.level == 7 || owner.level == 8 || owner.level == 9) {
                        tileMap.draw (g, ((360-tileMap.getFrameWidth())/ 2) - 7, 101);
                    }
                    break;
                }
                case 2:
                    if(owner.level == 1 || owner.level == 2 || owner.level == 3) {
                        tileMap.draw (g, ((360-tileMap.getFrameWidth())/ 2) - 7, 108);
                    }
                    else if(owner.level == 4 || owner.level == 5 || owner.level == 6) {
                        tileMap.draw (g, ((360-tileMap.getFrameWidth())/ 2) - 7, 101);
                    }
                    else if(owner.level == 7 || owner.level == 8 || owner.level == 9) {
                        tileMap.draw (g, ((360-tileMap.getFrameWidth())/ 2) - 7, 101);
                    }
                    break;
                case 3: {
                    if(owner.level == 1 || owner.level == 2 || owner.level == 3) {
                        tileMap.draw (g, ((360-tileMap.getFrameWidth())/ 2) - 7, 108);
                    }
                    else if(owner.level == 4 || owner.level == 5 || owner.level == 6) {
                        tileMap.draw (g, ((360-tileMap.getFrameWidth())/ 2) - 7, 101);
                    }
                    else if(owner.level == 7 || owner.level == 8 || owner.level == 9) {
                        tileMap.draw (g, ((360-tileMap.getFrameWidth())/ 2) - 7, 101);
                    }
                    break;
                }
            }

            for (int i = 0; i < sprites.length; i++)
                sprites[i].paint(g);

            // The gauge shows only in phase 0, and not while owner.state is 10, 6 or 9.
            if(roundPhase == 0 && owner.state != 10 && owner.state != 6 && owner.state != 9)
                powerGauge.paint(g);

            // While owner.pourer.swaying is set, itemKind 0, 1 or 2 picks the icon, and any other
            // kind draws nothing. MIDP treats anchor 0 as top-left, so hitX and hitY are the
            // icon's top-left corner.
            if(owner.pourer.swaying) {
                switch(owner.pourer.itemKind) {
                    case 0 : g.drawImage(idleIcon, owner.pourer.hitX, owner.pourer.hitY, 0); break;
                    case 1 : g.drawImage(activeIcon, owner.pourer.hitX, owner.pourer.hitY, 0); break;
                    case 2 : g.drawImage(doneIcon, owner.pourer.hitX, owner.pourer.hitY, 0); break;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the phase held in roundPhase by one frame. frameTime matters only to the gauge and to
     * the 750 step of phase 3.
     */
    public final void update(long frameTime) {
        switch (roundPhase) {
            case 0 : {				
                try {
                    tileMap.update();
                    powerGauge.update(frameTime);
                    
                    // The 670 test comes first. A gauge past that value ends the phase with
                    // owner.state 4, even if a pending start or a hit would also apply.
                    if (powerGauge.value > 670) {
                        roundPhase = 1;
                        owner.pourer.phase = 0;

                        owner.pourer.mascot.setSequence(0, true);
                        owner.hint.x = 180;
                        owner.hint.y = 420;

                        owner.pipeClipX = 87;
                        owner.pipeClipY = 390;
                        owner.pipeBackward = false;
                        owner.pipeRunning = true;

                        owner.state = 4;
                        owner.resetPour();
                    } else if (pendingStart) {
                        // With the default threshold, the gauge runs until its value reaches 100.
                        // It is then frozen, reconfigured from its own target and value, and given
                        // power from owner.opponent, and paused keeps the hit branch from running.
                        if (powerGauge.value >= launchThreshold) {
                            powerGauge.freeze();
                            powerGauge.configure(powerGauge.target, powerGauge.value);
                            powerGauge.addPower(10, owner.opponent.power);
                            paused = true;
                            pendingStart = false;
                        }
                    } else if (!paused) {
                        Sprite piece = owner.pourer.getBlock(selectedIndex);

                        // A hidden piece can't be hit again. A hit hides the piece, counts it,
                        // adds owner.timeLimit to owner.fillPixels and hands off with owner.state
                        // 2 instead of 4.
                        if (!piece.hidden && powerGauge.checkHit(piece)) {
                            lastIndex = selectedIndex;
                            if (Settings.visible) {
                                GameUtil.vibrate();
                            }

                            hitCount++;
                            owner.fillPixels += owner.timeLimit;

                            piece.hidden = true;
                            pieceCount--;               

                            owner.pourer.phase = 2;
                            owner.pourer.mascot.setSequence(2, true);                       

                            roundPhase = 1;

                            owner.pourer.mascot.setSequence(2, true);
                            owner.hint.x = 180;
                            owner.hint.y = 420;

                            owner.pipeClipX = 87;
                            owner.pipeClipY = 390;
                            owner.pipeBackward = false;
                            owner.pipeRunning = true;

                            owner.state = 2;

                            owner.resetPour();                              
                            this.paused = false;
                            // Returning here skips the sequence check at the bottom of update for
                            // this frame.
                            return;
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                
                break;
            }

            case 1 : {
                // Phase 1 only plays the animation; nothing in this method moves out of it.
                tileMap.update();

                break;
            }

            case 2 : {
                // Phase 2 advances only while owner.pourer.showResult is set, and it acts once
                // sequence 2 has looped at least once.
                if (owner.pourer.showResult) {
                    tileMap.update();

                    if (tileMap.getSequence() == 2 && tileMap.getLoopCount() > 0) {
                        if (owner.pourer.speedBoost) {
                            // With speedBoost, the result goes back to sequence 1 and play resumes
                            // with owner.state 4 while roundPhase stays 2. Without it, showResult is
                            // cleared and phase 3 begins on sequence 0.
                            tileMap.setSequence(1, true);                           

                            owner.hint.x = 180;
                            owner.hint.y = 420;

                            owner.pipeClipX = 87;
                            owner.pipeClipY = 390;
                            owner.pipeBackward = false;
                            owner.pipeRunning = true;

                            owner.state = 4;
                        } else {
                            owner.pourer.showResult = false;                        
                            roundPhase = 3;
                            tileMap.setSequence(0, true);
                        }
                    }
                }

                break;
            }

            case 3 : {
                // Once showResult is clear, owner.state becomes 11 on every phase 3 frame.
                if (!owner.pourer.showResult) {
                    owner.state = 11;
                }

                // The remainder ends up as updateLength mod 750. Starting from 0, a 500 frame
                // leaves 500 and no step. A second 500 frame makes 1000, which is one step, and
                // 500 + 500 - 750 = 250 is left over.
                long updateLength = frameTime + elapsedRemainder;
                long framesToUpdate = updateLength / 750L;
                elapsedRemainder += frameTime - framesToUpdate * 750L;

                if (framesToUpdate > 0) {

                    // restartRound runs at most once per frame, however many steps have elapsed.
                    // showResult is read after it: set picks phase 2, otherwise phase 0.
                    owner.restartRound();

                    if (owner.pourer.showResult) {
                        roundPhase = 2;
                    } else {
                        roundPhase = 0;
                    }
                }
                break;
            }
        }

        // Restart animations if they finish
        if (tileMap.getSequence() == 0 && tileMap.getLoopCount() > 0) {
            // Once sequence 0 has looped, sequence 1 takes over, in any phase. After a hit, the
            // early return puts this off to the next frame.
            tileMap.setSequence(1, true);
        }               
    }
}
