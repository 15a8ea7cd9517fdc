/*
 * Sets up and runs one game level. initLevel loads images, lays out the level's bubbles in a row
 * pattern, gives a few random bubbles a kind, and builds a three-sequence animation from the level
 * image. update then drives a state machine held in phase: 0 is the rotor in flight, 1 is idle,
 * 2 plays the result animation and 3 waits to prepare the next round. paint draws the animation,
 * the bubbles, the rotor and a result image from those same fields. Most transitions also write
 * owner's state, slider, hint bar and player fields.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>Реализация игрового уровня</p>
 * <p>Level game screen implementation.</p>
 */
public final class LevelScreen extends GameState {

    /**
     * The rotor and a second Random are created once here; initLevel and loadImages both call into
     * rotor and assume it exists.
     */
    public LevelScreen(GameMidlet midlet) {
        super(midlet);
        rotor = new Rotor();
        dropRandom = new Random();
    }	

    /**
     * <p>Инициализация игрового уровня</p>
     * <p>Initialize game level state.</p>
     */
    public final void initLevel() {
        // On a first call the animator does not exist yet, so loadImages skips rebinding it;
        // initLevel then loads levelImage again below and builds a fresh sprite sheet from it.
        loadImages();
        // These three values shape the layout in fillRows. firstRowY is the y of the first row, columnStep
        // is the horizontal step between bubbles, and rowGap + 1 is the vertical step between rows,
        // so rows sit at y 129, 137, 145 and so on.
        firstRowY = 129;
        columnStep = 21;
        rowGap = 7;
        rotor.setFrame(8);
        rotor.direction = 1;
        // items gets one slot per bubble, sized by bubbleCount. fillRows must fill every slot, because
        // paint calls draw on each entry.
        items = new Bubble[bubbleCount];
        // Every level group passes the same arguments, so the bubble count comes from bubbleCount and the
        // pattern from owner.leftPlayer.pickedPattern. Levels outside 1 to 9 skip the layout.
        switch (owner.level) {	
        case 1:
        case 4:
        case 7:
        	fillRows(bubbleCount, owner.leftPlayer.pickedPattern);
            break;
        case 2:
        case 5:
        case 8:
        	fillRows(bubbleCount, owner.leftPlayer.pickedPattern);
            break;
        case 3:
        case 6:
        case 9:
        	fillRows(bubbleCount, owner.leftPlayer.pickedPattern);
            break;
        default:
            break;
        }
        // All three groups set the player's hitCount to 0; this is owner.leftPlayer's field, not
        // this class's.
        if (owner.level == 1 || owner.level == 4 || owner.level == 7) {
            owner.leftPlayer.hitCount = 0;
        } else if (owner.level == 2 || owner.level == 5 || owner.level == 8) {
            owner.leftPlayer.hitCount = 0;
        } else if (owner.level == 3 || owner.level == 6 || owner.level == 9) {
            owner.leftPlayer.hitCount = 0;
        }
        
        // kindPool holds the kind values 0 to 2 and slotPool holds bubble indices; the loop below
        // draws from both without replacement.
        kindPool = new Vector();
        slotPool = new Vector();
        int n;
        n = 0;

        while (true) {
            if (n >= 3) {
            	break;
            }
        	kindPool.addElement(new Integer(n));
        	n++;
        }

    	// The index count is 6, 10 or 15 for level groups 1-4-7, 2-5-8 and 3-6-9. items must have
    	// at least that many slots, or items[pickedSlot] below is out of range.
    	if (owner.level == 1 || owner.level == 4 || owner.level == 7) {
            n = 0;

            while (true) {
                if (n >= 6) {

                	break;
                }

                slotPool.addElement(new Integer(n));
                ++n;
            }
        } else if (owner.level == 2 || owner.level == 5 || owner.level == 8) {
            n = 0;

            while (true) {
                if (n >= 10) {

                    break;
                }

                slotPool.addElement(new Integer(n));
                ++n;
            }
    	} else if (owner.level == 3 || owner.level == 6 || owner.level == 9) {
            n = 0;

            while (true) {
                if (n >= 15) {
                	break;
                }

                slotPool.addElement(new Integer(n));
                ++n;
            }
        }

        // Each pass picks a random remaining kind and a random remaining bubble, removes both and
        // stamps the kind on that bubble, so the speed bubbles get distinct kinds. kindPool starts
        // with three values, so speed must be at most 3 and at most the index count; a modulo by
        // an empty size throws. Math.abs of nextInt() % size always lands in 0 to size - 1.
        while (speed > 0) {
            kindPickIndex = Math.abs(random.nextInt() % kindPool.size());
            // The Integer is turned back into an int through its string form.
            pickedKind = Integer.parseInt(kindPool.elementAt(kindPickIndex).toString());
            kindPool.removeElementAt(kindPickIndex);
            slotPickIndex = Math.abs(random.nextInt() % slotPool.size());
            pickedSlot = Integer.parseInt(slotPool.elementAt(slotPickIndex).toString());
            slotPool.removeElementAt(slotPickIndex);
            items[pickedSlot].kind = pickedKind;
            --speed;
        }

        // levelImage is cleared and reloaded for the level group. A level outside 1 to 9 leaves it
        // null, so getWidth below throws.
        levelImage = null;

        if (owner.level != 1 && owner.level != 2 && owner.level != 3) {
            if (owner.level != 4 && owner.level != 5 && owner.level != 6) {
                if (owner.level == 7 || owner.level == 8 || owner.level == 9) {
                	levelImage = ImageLoader.loadImage(ImageLoader.LEVEL_IMAGE_3);
                }
            } else {
            	levelImage = ImageLoader.loadImage(ImageLoader.LEVEL_IMAGE_2);
            }
        } else {
        	levelImage = ImageLoader.loadImage(ImageLoader.LEVEL_IMAGE_1);
        }

        // The level image holds ten frames of equal width side by side. A 600-pixel-wide image
        // therefore gives frames 60 pixels wide and the full image height.
        n = levelImage.getWidth() / 10;
        int frameHeight = levelImage.getHeight();
        SpriteSheet sheet;
        (sheet = new SpriteSheet(1)).addSequence(levelImage, new int[]{1200, 200, 200, 200, 200, 200, 200, 200, 200, 200}, new int[]{n, n, n, n, n, n, n, n, n, n}, new int[]{frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight}, new int[]{1, 2, 3});
        // Sequence 1 plays 0, 4, 5, 6, 0 at 600 ms each, 3000 ms in total. It is the idle sequence
        // started here, and update returns to it after sequence 0 has looped once.
        sheet.addSequence(levelImage, new int[]{600, 600, 600, 600, 600, 600, 600, 600, 600, 600}, new int[]{n, n, n, n, n, n, n, n, n, n}, new int[]{frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight}, new int[]{0, 4, 5, 6, 0});
        // Sequence 2 plays 6, 7, 8, 9, 6, 0 at 400 ms each, 2400 ms in total; update's phase 2
        // phase waits for it to finish a loop.
        sheet.addSequence(levelImage, new int[]{400, 400, 400, 400, 400, 400, 400, 400, 400, 400}, new int[]{n, n, n, n, n, n, n, n, n, n}, new int[]{frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight, frameHeight}, new int[]{6, 7, 8, 9, 6, 0});
        this.animator = new AnimationPlayer(sheet, 0, 0);
        animator.setAnimation(1, true);
        // phase 1 is the idle phase in update, in which only the animation advances.
        phase = 1;
    }
    
    /**
     * Becomes items.length once fillRows has run and drops by one for each bubble popped in
     * update.
     */
    public int bubbleTotal;
    /**
     * Created in initLevel; loadImages only rebinds its images when it already exists.
     */
    public AnimationPlayer animator;
    /**
     * Source image for all three animation sequences; each loadImages and initLevel call replaces
     * it.
     */
    private Image levelImage;
    /**
     * paint shows this when owner.leftPlayer.hitType is 0, hitImage for 1 and missImage for 2.
     */
    Image bonusImage;
    Image hitImage;
    Image missImage;
    /**Обёртка отмеченного времени в цикле*/
    private long leftoverMillis;
    /**Число очков*/
    public int score;
    /**Разница порога для выброса шара*/
    public int threshold = 100;
    /**Ожидается выброс шара*/
    public boolean dropPending;
    /**
     * Takes the value of column at the moment of a hit.
     */
    public int lastColumn;
    
    /**Число шаров в текущем ряду*/
    private int rowWidth;
    /**
     * Scratch x for the current bubble in patterns whose rows shift individual bubbles. Like
     * rowWidth it is a field, so a row that matches no branch reuses the previous value.
     */
    private int rowX;
    int shotOffset;
    /**
     * Passed to owner.leftPlayer.getBubble to pick the one bubble the rotor is tested against on
     * each update.
     */
    int column;
    Random dropRandom;

    int dropDue;
    int dropCountdown;
    int dropGap = 1;
    /**Патерн распределения точек в группе*/
    private void fillRows(int bubbleCount, int pattern) {

        // Lays out items in rows from top to bottom. Each outer pass places one row at dropY and
        // then moves down by rowGap + 1, while k runs across all rows so bubbles fill items in
        // order. bubbleCount (6, 10 or 15) picks the total and pattern picks the shape; any other
        // value places nothing. Every bubble gets bubbleImage as its image and a 15 by 7 size.
        int startX = 0;
        int dropY = 0;
        int i, j, k;
        dropY = firstRowY;

    	switch (bubbleCount) {
        case 6:
            switch (pattern) {
            case 0:
                // Places one row per value of i, each row one bubble shorter and centred on a
                // width of 240. With rowCount 3 and columnStep 21 the rows hold 3, 2 and 1 bubbles
                // starting at x 88, 99 and 109, six bubbles in total.
                i = rowCount;

                for (k = 0; i > 0; dropY += rowGap + 1) {
                    startX = (240 - i * columnStep) / 2;

                    for (j = 0; j < i; ++j) {
                    	items[k] = new Bubble();
                    	items[k].image = bubbleImage;
                    	items[k].width = 15;
                    	items[k].height = 7;
                    	items[k].setPosition(startX + j * columnStep, dropY);
                        ++k;
                    }

                    // Assigned on every row, so it ends equal to items.length whatever the layout.
                    bubbleTotal = items.length;
                    --i;
                }
                break;
            case 1:
                // Places rowCount - 1 rows of rowCount bubbles, all starting at (240 - columnStep) / 2 -
                // columnStep. With rowCount 3 that gives two rows of three starting at x 88.
                i = rowCount - 1;

                for (k = 0; i > 0; dropY += rowGap + 1) {
                    startX = (240 - columnStep) / 2 - columnStep;

                    for (j = 0; j < rowCount; ++j) {
                    	items[k] = new Bubble();
                    	items[k].image = bubbleImage;
                    	items[k].width = 15;
                    	items[k].height = 7;
                    	items[k].setPosition(startX + j * columnStep, dropY);
                        ++k;
                    }

                    bubbleTotal = items.length;
                    --i;
                }
                break;
            case 2:
                i = rowCount;

                for (k = 0; i > 0; dropY += rowGap + 1) {
                    // Row widths are 2, 3 and 1 for i of 3, 2 and 1; for any other i, rowWidth
                    // keeps its old value.
                    if (i == 3) {
                        rowWidth = i - 1;
                    } else if (i == 2) {
                        rowWidth = i + 1;
                    } else if (i == 1) {
                        rowWidth = i;
                    }

                    startX = (240 - i * columnStep) / 2 + columnStep / 2;

                    for (j = 0; j < rowWidth; ++j) {
                    	items[k] = new Bubble();
                    	items[k].image = bubbleImage;
                    	items[k].width = 15;
                    	items[k].height = 7;
                        // With columnStep 21 the rows come out at x 98 and 119, then 88, 109 and 130,
                        // then 109: six bubbles in total.
                        if (i == 3) {
                        	rowX = startX + j * columnStep;
                        } else if (i == 2) {
                        	rowX = startX + j * columnStep - columnStep;
                        } else if (i == 1) {
                        	rowX = startX + j * columnStep - columnStep / 2;
                        }
                        items[k].setPosition(rowX, dropY);				
                        ++k;
                    }

                    bubbleTotal = items.length;
                    --i;
                }
                break;
            } break;
        case 10:
	        switch (pattern) {
	        case 0:
	            // With rowCount 4 this gives rows of 4, 3, 2 and 1, ten bubbles in total.
	            i = rowCount;
	
	            for (k = 0; i > 0; dropY += rowGap + 1) {
	                startX = (240 - i * columnStep) / 2;
	
	                for (j = 0; j < i; ++j) {
	                	items[k] = new Bubble();
	                	items[k].image = bubbleImage;
	                	items[k].width = 15;
	                	items[k].height = 7;
	                	items[k].setPosition(startX + j * columnStep, dropY);
	                    ++k;
	                }
	
	                bubbleTotal = items.length;
	                --i;
	            }
	            break;
	        case 1:
	            i = rowCount - 1;
	
	            for (k = 0; i > 0; dropY += rowGap + 1) {
	                // With rowCount 4 there are three rows. The middle one (i == 2) has four bubbles
	                // starting at x 78, and the other two have three starting at x 88, ten in
	                // total.
	                if (i == rowCount - 2) {
	                    startX = (240 - i * columnStep) / 2 - columnStep;
	                    rowWidth = rowCount;
	                } else {
	                    startX = (240 - columnStep) / 2 - columnStep;
	                    rowWidth = rowCount - 1;
	                }
	
	                for (j = 0; j < rowWidth; ++j) {
	                	items[k] = new Bubble();
	                	items[k].image = bubbleImage;
	                	items[k].width = 15;
	                	items[k].height = 7;
	                	items[k].setPosition(startX + j * columnStep, dropY);
	                    ++k;
	                }
	
	                bubbleTotal = items.length;
	                --i;
	            }
	            break;
	        case 2:
	            i = rowCount;
	
	            for (k = 0; i > 0; dropY += rowGap + 1) {
	                // With rowCount 4 the first and last rows have two bubbles starting at x 98 and
	                // the middle two have three starting at x 88, ten in total. An i that matches
	                // no branch keeps the previous start and width.
	                if (i != rowCount && i != rowCount - 3) {
	                    if (i == rowCount - 1 || i == rowCount - 2) {
	                        startX = (240 - columnStep) / 2 - columnStep;
	                        rowWidth = rowCount - 1;
	                    }
	                } else {
	                    startX = (240 - columnStep) / 2 - columnStep + columnStep / 2;
	                    rowWidth = rowCount - 2;
	                }
	
	                for (j = 0; j < rowWidth; ++j) {
	                	items[k] = new Bubble();
	                	items[k].image = bubbleImage;
	                	items[k].width = 15;
	                	items[k].height = 7;
	                	items[k].setPosition(startX + j * columnStep, dropY);
	                    ++k;
	                }
	
	                bubbleTotal = items.length;
	                --i;
	            }
	            break;
	        } break;
        case 15:
	        switch (pattern) {
	        case 0:
	            // With rowCount 5 this gives rows of 5 down to 1, fifteen bubbles in total.
	            i = rowCount;
	
	            for (k = 0; i > 0; dropY += rowGap + 1) {
	                startX = (240 - i * columnStep) / 2;
	
	                for (j = 0; j < i; ++j) {
	                	items[k] = new Bubble();
	                	items[k].image = bubbleImage;
	                	items[k].width = 15;
	                	items[k].height = 7;
	                	items[k].setPosition(startX + j * columnStep, dropY);
	                    ++k;
	                }
	
	                bubbleTotal = items.length;
	                --i;
	            }
	            break;
	        case 1:
	            i = rowCount;
	
	            for (k = 0; i > 0; dropY += rowGap + 1) {
	                // Each of the rowCount rows has rowCount - 2 bubbles at the same x, so rowCount 5 gives
	                // five rows of three starting at x 88.
	                rowWidth = rowCount - 2;
	                startX = (240 - columnStep) / 2 - columnStep;
	
	                for (j = 0; j < rowWidth; ++j) {
	                	items[k] = new Bubble();
	                	items[k].image = bubbleImage;
	                	items[k].width = 15;
	                	items[k].height = 7;
	                	items[k].setPosition(startX + j * columnStep, dropY);
	                    ++k;
	                }
	
	                bubbleTotal = items.length;
	                --i;
	            }
	            break;
	        case 2:
	            i = rowCount;
	
	            for (k = 0; i > 0; dropY += rowGap + 1) {
	                // With rowCount 5 and columnStep 21 the row widths are 3, 2, 5, 2 and 3, fifteen
	                // bubbles in total, starting at x 88, 78, 67, 78 and 88.
	                if (i == rowCount || i == rowCount - 4) {
	                    rowWidth = rowCount - 2;
	                    startX = (240 - columnStep) / 2 - columnStep;
	                } else if (i == rowCount - 1 || i == rowCount - 3) {
	                    rowWidth = rowCount - 3;
	                    startX = (240 - columnStep) / 2 - columnStep / 2 - columnStep;
	                } else if (i == rowCount - 2) {
	                    rowWidth = rowCount;
	                    startX = (240 - i * columnStep) / 2 - columnStep;
	                }
	
	                for (j = 0; j < rowWidth; ++j) {
	                	items[k] = new Bubble();
	                	items[k].image = bubbleImage;
	                	items[k].width = 15;
	                	items[k].height = 7;
	                    // In the two-bubble rows the last bubble is pushed out to startX + 3 *
	                    // columnStep - columnStep / 7. With columnStep 21 the pair sits at x 78 and 138.
	                    if (i == rowCount - 1 && j == rowWidth - 1 || i == rowCount - 3 && j == rowWidth - 1) {
	                    	rowX = startX + j * 3 * columnStep - columnStep / 7;
	                    } else {
	                    	rowX = startX + j * columnStep;
	                    }
	                    items[k].setPosition(rowX, dropY);
	                    ++k;
	                }
	
	                bubbleTotal = items.length;
	                --i;
	            }
	            break;
	        } break;
	    default: break;
        }
    }
    
    /**
     * <p>Загрузка изображений для игрового состояния</p>
     * <p>Load images for current game state.</p>
     */
    public final void loadImages() {
        // Loads the images for the current owner.level. The level image comes from one of three
        // files for levels 1-3, 4-6 and 7-9, and stays null otherwise.
        bubbleImage = ImageLoader.loadImage(ImageLoader.BACKGROUND);
        this.hitImage = ImageLoader.loadImage(ImageLoader.HIT_IMAGE);
        this.bonusImage = ImageLoader.loadImage(ImageLoader.BONUS_IMAGE);
        this.missImage = ImageLoader.loadImage(ImageLoader.MISS_IMAGE);
        this.levelImage = null;
        if (owner.level == 1 || owner.level == 2 || owner.level == 3) {
            levelImage = ImageLoader.loadImage(ImageLoader.LEVEL_IMAGE_1);
        } else if (owner.level == 4 || owner.level == 5 || owner.level == 6) {
            levelImage = ImageLoader.loadImage(ImageLoader.LEVEL_IMAGE_2);
    	} else if (owner.level == 7 || owner.level == 8 || owner.level == 9) {
    		levelImage = ImageLoader.loadImage(ImageLoader.LEVEL_IMAGE_3);
    	}
        // When the animator already exists, its sequences 0 to 2 get the new level image, so a
        // reload keeps the running animation without rebuilding the sheet.
        if(animator!=null)
            for (int i = 0; i < 3; i++)
            	animator.setImage(i, levelImage);
       rotor.reloadSprite();
    }
    
    /**
     * <p>Отрисовка игрового состояния</p>
     * <p>Draw game state items.</p> 
     */
    public final void paint(Graphics graphics) {
        // Drawing order sets the layering: the level animation at the bottom, then the bubbles,
        // then the rotor, then the result image on top. Any exception is printed and swallowed, so
        // the rest of that frame is simply not drawn.
        try {
	        // Every phase from 0 to 3 draws the animation at the same place. x is (240 -
	        // getFrameWidth()) / 2 - 7, so a value of 60 gives x 83, and y is 29.
	        switch (this.phase) {
	        case 0:
	        	this.animator.draw(graphics, (240 - this.animator.getFrameWidth()) / 2 - 7, 29);
	            break;
	        case 1:
	        	this.animator.draw(graphics, (240 - this.animator.getFrameWidth()) / 2 - 7, 29);
	            break;
	        case 2:
	        	this.animator.draw(graphics, (240 - this.animator.getFrameWidth()) / 2 - 7, 29);
	            break;
	        case 3:
	        	this.animator.draw(graphics, (240 - this.animator.getFrameWidth()) / 2 - 7, 29);
	            break;
	        default:
	            break;
	        }
	
	        int i = 0;
	
	        while (true) {
	            if (i >= items.length) {
	                break;
	            }
	
	            items[i].draw(graphics);
	            ++i;
	        }
	
	        // The rotor is drawn only while it is in flight (phase 0) and owner.state is not 10,
	        // 6 or 9.
	        switch (this.phase) {
	        case 0:
	            if (owner.state != 10 && owner.state != 6 && owner.state != 9) {
	                rotor.draw(graphics);
	            }
	
	            break;
	        default:
	            break;
	        }
	
	        // The result image appears only once the left player has finished. Its hitType picks the
	        // image, which is placed at the player's hitX and hitY.
	        if (!owner.leftPlayer.hitActive) {
	            return;
	        }
	
	        switch (owner.leftPlayer.hitType) {		
	       	case 0:
	       	    graphics.drawImage(bonusImage, owner.leftPlayer.hitX, owner.leftPlayer.hitY, 0);
	            break;
	        case 1:
	       	    graphics.drawImage(hitImage, owner.leftPlayer.hitX, owner.leftPlayer.hitY, 0);
	            break;
	        case 2:
	        	graphics.drawImage(missImage, owner.leftPlayer.hitX, owner.leftPlayer.hitY, 0);
	            break;
	        default:
	            break;
	        }
        } catch (Exception exc) {
        	exc.printStackTrace();
        }
    }
    
    /**
     * <p>Обновление модели игрового состояния</p>
     * <p>Update game state model.</p>
     * @param dt Интервал обновления
     */
    public final void update(long dt) {
    	
    	// phase selects the step. Each break leads to the animation check at the end of the
    	// method; a hit returns early and skips it.
    	switch (phase) {
	    	case 0:
	            try {
	                animator.update();
	                rotor.update(dt);
	                // Once the rotor passes y 350 the throw is over with no hit. The level returns
	                // to idle, owner.state becomes 4, the hint bar and slider are set to fixed
	                // values and the players are reset.
	                if (rotor.screenY > 350) {
	                	phase = 1;
	                	owner.leftPlayer.phase = 0;
	                	owner.leftPlayer.characterSprite.setAnimation(0, true);
	                	owner.hintBar.posX = 120;
	                	owner.hintBar.posY = 100;
	                	owner.sliderX = 55;
	                	owner.sliderY = 177;
	                	owner.sliderForward = false;
	                	owner.sliderActive = true;
	                	owner.state = 4;
	                	owner.resetLeftRotor();
	                    break;
	                }
	                // While a drop is pending, no hit is tested. Once the rotor reaches threshold
	                // in y, it is re-centred where it stands, given a new polar setting from 10
	                // and the right player's shotOffset, and paused is raised.
	                if (dropPending) {
	                    if (rotor.screenY >= threshold) {
	                    	rotor.resetFlightTime();
	                    	rotor.setCenter(rotor.screenX, rotor.screenY);
	                    	rotor.aim(10, owner.rightPlayer.shotOffset);
	                        paused = true;
	                        dropPending = false;
	                    }
	                    break;
	                }
	                // While paused, rotor.update above still runs but no collision is tested; in
	                // this method paused is cleared only on a hit.
	                if (paused) {
	                    break;
	                }
	                boolean hit = false;
	                Bubble bubble;
	                // Only the bubble at column is tested, and a popped bubble never counts twice.
	                if (!(bubble = owner.leftPlayer.getBubble(column)).popped && rotor.collidesWith(bubble)) {
	                    lastColumn = column;
	                    if (GameCanvas.musicOn) {
                            GameUtils.vibrate();
                        }
	
	                    ++score;
	                    // leftFill grows by fillStep on each hit.
	                    owner.leftFill = owner.fillStep + owner.leftFill;
	                    bubble.popped = true;
	                    --bubbleTotal;
	                    owner.leftPlayer.phase = 2;
	                    owner.leftPlayer.characterSprite.setAnimation(2, true);
	                    hit = true;
	                }
	                // A hit ends the throw. The level goes idle, owner.state becomes 2, the slider
	                // is reset, and return skips the animation check below.
	                if (hit) {
	                	phase = 1;
	                	owner.leftPlayer.characterSprite.setAnimation(2, true);
	                	owner.state = 2;
	                	owner.hintBar.posX = 120;
	                	owner.hintBar.posY = 100;
	                	owner.sliderX = 55;
	                	owner.sliderY = 177;
	                	owner.sliderForward = false;
	                	owner.sliderActive = true;
	                    owner.resetLeftRotor();
	                    paused = false;
	                    return;
	                }
	            } catch (Exception exc) {
	            	exc.printStackTrace();
	            }
	            break;
		case 1:
		    animator.update();
		    break;
		case 2:
            // Waits for sequence 2 to finish a loop. With a bonus pending, the idle sequence plays
            // and owner.state becomes 4; otherwise the round ends and the phase moves to 3 with
            // sequence 0.
            if (owner.leftPlayer.fired) {
                animator.update();
                if (animator.getAnimation() == 2 && animator.getLoopCount() > 0) {
                    if (owner.leftPlayer.freezeActive) {
                        animator.setAnimation(1, true);
                    	owner.hintBar.posX = 120;
                    	owner.hintBar.posY = 100;
                    	owner.sliderX = 55;
                    	owner.sliderY = 177;
                    	owner.sliderForward = false;
                    	owner.sliderActive = true;
                    	owner.state = 4;
                    	break;
                    }

                    owner.leftPlayer.fired = false;
                    phase = 3;
                    animator.setAnimation(0, true);
                }
            }
        break;
        case 3:
            // While the round is inactive, owner.state is set to 11 on every update in this phase.
            if (!owner.leftPlayer.fired) {
            	owner.state = 11;
            }

            // Time is counted in 750 ms ticks, and the remainder is carried in leftoverMillis. With
            // leftoverMillis 500 and dt 400 there is one tick, and leftoverMillis becomes 150.
            long ticks = (dt + leftoverMillis) / 750L;
            leftoverMillis += dt - 750L * ticks;
            if (ticks > 0L) {
                // On a tick the next round is prepared. If it becomes active, the result animation
                // phase runs again; otherwise the rotor phase starts.
                owner.prepareRound();
                if (owner.leftPlayer.fired) {  
                    phase = 2;
                    break;
                }

                phase = 0;
            }
            break;
    	}
    	
    	//обновление анимации при смене
        if (this.animator.getAnimation() == 0 && this.animator.getLoopCount() > 0) {
            this.animator.setAnimation(1, true);
        }
        
    }
}
