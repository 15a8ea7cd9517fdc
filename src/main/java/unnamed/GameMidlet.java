/*
 * Runs a level-based play session. startLevel builds the sprites, timers and two player screens
 * for the current level: a BubbleScreen on the left and a LevelScreen on the right. After that,
 * tick, handleInput and paint are called each frame and branch on the integer state field. A level
 * passes through an intro image (13, only for levels 1, 4 and 7), a title card (14), an aiming
 * slider (4), a vertical strip (16), the shot (2) and round setup (3), and ends in either the
 * score tally (12), which advances the level, or a loss (6). Images come from ImageLoader, are
 * dropped by releaseResources/releaseSprites and are put back by resume or loadLevelImages, with
 * levels grouped in threes that share a background and sprite set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all per-session state shared by the frame methods. Most fields are reassigned by
 * startLevel on every level and nulled by the release methods to free memory between levels.
 */
public final class GameMidlet {

    private boolean initialized = false;
    /**
     * Current screen phase, -1 until a level starts. Values used here: 2 shot, 3 round setup, 4
     * slider, 6 loss, 9 final overlay, 10 and 11 end screens, 12 score tally, 13 intro image, 14
     * title card, 16 strip. A few places assign it directly, but changeState also loads images and
     * clears pending keys.
     */
    public int state = -1;
    BubbleScreen leftPlayer;
    LevelScreen rightPlayer;
    /**
     * Height and half the distance argument that handleInput passes to the left rotor's aim when
     * the strip is stopped. Both are overwritten from the marker positions at that moment.
     */
    int shotHeight = 200;
    int shotOffset = 2;
    GameCanvas game;
    int level = 1;
    Bouncer hintBar;
    /**
     * 150/1000 as a fixed-point rate. While the loss screen is up it is scaled by frame time into
     * elapsedAccum.
     */
    private int decayRate = FixedMath.div(150, 1000);
    private int elapsedAccum;
    private boolean finished;
    /**
     * Level completion is processed only once more than 1500 ms of wall time have passed since
     * this timestamp, so zeroing it lets completion happen on the next frame.
     */
    public long lastPopupTime;
    private boolean gameOver;
    /**
     * Fill widths in pixels of the two 100-pixel HUD bars. paint clamps rightFill to 100, and in
     * tick a rightFill of 100 or more counts as completing the level.
     */
    public int leftFill = 0;
    public int rightFill = 0;
    /**
     * Set per level by advanceLevel: 16, 10 or 6 for the first, second and third level of each
     * group of three.
     */
    public int fillStep = 16;
    private Image bgLevel1;
    private Image bgLevel2;
    private Image bgLevel3;
    private Image cornerButton;
    private Image sideBadge;
    private Image backIcon;
    private Image tipIcon;
    private Image startBanner;
    private Image endBanner;
    private int pendingCount = 0;
    private ResourceLoader strings;
    /**
     * Milliseconds carried between frames by the 250, 5000, 150 and 350 ms blink timers. All of
     * them share this one field, so a leftover from one state carries into the next until state
     * 9's timer zeroes it.
     */
    private long tickRemainder;
    /**
     * blinkOn toggles at most once per frame. blinkCount counts completed on-off cycles in the
     * slider state only; prepareRound resets it.
     */
    private boolean blinkOn;
    private int blinkCount;
    private AnimationPlayer cupSpriteA;
    private AnimationPlayer cupSpriteB;
    private AnimationPlayer cupSpriteC;
    private AnimationPlayer cupSpriteD;
    /**
     * Countdown in whole seconds. startLevel sets it per level, and paint draws the number only
     * while it is zero or more.
     */
    private int secondsLeft = 60;
    private String timeText;
    private int timeBonus;
    private int previousScore;
    private int lastTally;
    private int timeUsed;
    private Image timerIcon;
    /**
     * Counts blink cycles during the score tally, and paint pages through the tally text with it.
     * startLevel resets it to 0.
     */
    private int flipCount;
    /**
     * Carried remainder of the 5500 ms timer that ends the score tally.
     */
    private long bonusTimer;
    /**
     * Horizontal jitter of the timer icon and text in the last five seconds: 2 on frames where no
     * 100 ms period ends, otherwise 0.
     */
    private int warningOffset = 0;
    private long warnTimer;
    private Image introImage1;
    private Image introImage2;
    private Image introImage3;
    /**
     * Chooses which of cupSpriteC and cupSpriteD is updated and drawn in levels 7–9. It flips each
     * time the shown one completes a loop.
     */
    private boolean showFirstSprite = true;
    public AnimationPlayer cupSpriteF = null;
    private AnimationPlayer cupSpriteE = null;
    public AnimationPlayer cupSpriteG = null;
    public AnimationPlayer cupSpriteH = null;
    public AnimationPlayer cupSpriteI = null;
    private Image cupSpriteJImage = null;
    private AnimationPlayer cupSpriteJ;
    private AnimationPlayer cupSpriteK;
    private Image overlayImage;
    /**
     * After construction each vector holds Integer 0, 1 and 2. handleInput rebuilds them the same
     * way when the session ends on the loss or final screen.
     */
    Vector firstLevelPatterns;
    Vector secondLevelPatterns;
    Vector thirdLevelPatterns;
    private Image menuImage1;
    private Image menuImage2;
    private Image menuImage3;
    private Image menuImage;
    private Image titleImage;
    private Image sliderTrack;
    private Image sliderKnob;
    private Image stripA;
    private Image stripB;
    private String fillingText;
    private String scoreText;
    private String totalText;
    private AnimationPlayer titleAnim;
    private String multiplierText;
    String scoreLine;
    private Image overlayA, overlayB;
    /**
     * Marker speed in pixels per second for the slider and strip, converted by setSliderSpeed and
     * setStripSpeed. startLevel and the title card both set it to 130.
     */
    private int speedSetting = 100;
    /**
     * sliderX is the left edge of the 5-pixel knob window. It starts, and is reset, at 55, the
     * track's own x.
     */
    int sliderX = 55;
    int sliderY = 177;
    /**
     * true moves the knob left toward 55; false moves it right.
     */
    boolean sliderForward;
    boolean sliderActive = true;
    /**
     * Fixed-point pixels per millisecond derived from speedSetting.
     */
    private int sliderSpeedFactor = FixedMath.div(speedSetting, 1000);
    /**
     * Fixed-point distance not yet applied. Only whole pixels are taken out each frame, so
     * fractional movement carries over instead of being lost.
     */
    private int sliderAccum;
    /**
     * Only stripY moves, between 95 and 95 plus stripB's height. stripX stays at 192 and only
     * supplies the clip's left edge.
     */
    private int stripX = 192;
    private int stripY = 95;
    /**
     * true moves stripY up toward 95; false moves it down.
     */
    private boolean stripDirection;
    private boolean stripRunning = true;
    private int stripSpeed = FixedMath.div(speedSetting, 1000);
    private int stripAccum;

    /**
     * Keeps the canvas for access to its scene, input and logic, and fills each slot vector with
     * Integer 0, 1 and 2. No images are loaded until startLevel runs.
     */
    public GameMidlet(GameCanvas g) {
        game = g;
        firstLevelPatterns = new Vector();
        secondLevelPatterns = new Vector();
        thirdLevelPatterns = new Vector();

        for (int i = 0; i < 3; i++) {
            firstLevelPatterns.addElement(new Integer(i));
        }
        for (int i = 0; i < 3; i++) {
            secondLevelPatterns.addElement(new Integer(i));
        }
        for (int i = 0; i < 3; i++) {
            thirdLevelPatterns.addElement(new Integer(i));
        }
    }

    /**
     * Loads the HUD images, then builds the sprites and both player screens for the current level.
     * Levels 1, 4 and 7 go next to the intro image (state 13); all other levels go straight to the
     * title card (state 14). level must already be set, which is why advanceLevel increments it
     * before calling here. Any exception is printed and swallowed, leaving whichever fields were
     * already assigned.
     */
    public final void startLevel() {
        int numFrames;
        Image spriteImage;
        AnimationPlayer player;
        SpriteSheet sheet;

        cornerButton = ImageLoader.load(ImageLoader.CORNER_BUTTON);
        backIcon = ImageLoader.load(ImageLoader.BACK_ICON);
        sideBadge = ImageLoader.load(ImageLoader.SIDE_BADGE);
        tipIcon = ImageLoader.load(ImageLoader.TIP_ICON);
        // The result is discarded; the call is made only for its effect inside ImageLoader, as
        // with the PRELOAD loads below.
        ImageLoader.load(ImageLoader.HUD_PRELOAD);
        timerIcon = ImageLoader.load(ImageLoader.TIMER_ICON);
        sliderTrack = ImageLoader.load(ImageLoader.SLIDER_TRACK);
        sliderKnob = ImageLoader.load(ImageLoader.SLIDER_KNOB);
        stripA = ImageLoader.load(ImageLoader.STRIP_A);
        stripB = ImageLoader.load(ImageLoader.STRIP_B);
        ImageLoader.load(ImageLoader.PRELOAD_IMAGE_1);
        ImageLoader.load(ImageLoader.PRELOAD_IMAGE_2);
        ImageLoader.load(ImageLoader.PRELOAD_IMAGE_3);
        startBanner = ImageLoader.load(ImageLoader.START_BANNER);
        endBanner = ImageLoader.load(ImageLoader.END_BANNER);
        sliderForward = false;
        // Picks menuImage and fillingText from level and builds titleAnim, which the title card
        // state needs to run.
        loadTitleImages();

        try {
            // Both markers run at 130 px/s. sliderForward is false so the knob starts moving right
            // from 55.
            speedSetting = 130;
            sliderForward = false;
            setSliderSpeed(speedSetting);
            setStripSpeed(speedSetting);
            // Runs before the switch so that cupSpriteJImage is loaded for levels 7–9, because
            // buildCupSpriteJ reads it. Sprite players still null at this point are skipped here
            // and built by the switch instead.
            loadLevelImages(level);
            // Each case builds its group's sprite players and sizes both screens. The first,
            // second and third level of a group use bubbleCount × rowCount of 6 × 3, 10 × 4 and 15
            // × 5, matching the 6, 10 and 15 cups in fillingText. secondsLeft is 60 for the first
            // level of every group; the others use 110/140, 100/140 and 90/140.
            switch (level) {
                case 1:
                    buildCupSpriteF();
                    spriteImage = ImageLoader.load(ImageLoader.CUP_SPRITE_E);
                    numFrames = 6;
                    // The sheet is 6 frames wide, e.g. a 300 px image gives 50 px frames. Frame 0
                    // is held for 5000 ms, then 200 ms steps run through 1, 0, 2, 3, 4, 5, 4, 3,
                    // 2.
                    int frameW = spriteImage.getWidth() / numFrames;
                    int frameH = spriteImage.getHeight();
                    sheet = new SpriteSheet(1);
                    sheet.addSequence(spriteImage,
                            new int[]{5000, 200, 200, 200, 200, 200, 200, 200, 200, 200},
                            new int[]{frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW,
                                frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW,
                                frameW},
                            new int[]{frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH,
                                frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH,
                                frameH},
                            new int[]{0, 1, 0, 2, 3, 4, 5, 4, 3, 2});
                    player = new AnimationPlayer(sheet, 0, 0);
                    cupSpriteE = player;
                    player.setAnimation(0, true);
                    // The build methods also set state to 4, but the changeState calls after the
                    // switch decide the state actually used.
                    state = 4;
                    buildCupSpriteB();
                    secondsLeft = 60;
                    timeText = null;
                    // Initial timer text without zero padding; tick pads values below 10 once the
                    // countdown runs.
                    timeText = "" + secondsLeft;
                    leftPlayer = new BubbleScreen(this);
                    leftPlayer.bubbleCount = 6;
                    leftPlayer.rowCount = 3;
                    // Left rotor center (123, 226), restored after every shot by startLevel,
                    // resetLeftRotor and the slider handler.
                    leftPlayer.rotor.setCenter(123, 226);
                    leftPlayer.startLevel();
                    rightPlayer = new LevelScreen(this);
                    rightPlayer.bubbleCount = 6;
                    rightPlayer.rowCount = 3;
                    rightPlayer.initLevel();
                    break;
                case 2:
                    //Level 2
                    buildCupSpriteF();
                    buildCupSpriteB();
                    secondsLeft = 110;
                    timeText = null;
                    timeText = "" + secondsLeft;
                    leftPlayer = new BubbleScreen(this);
                    leftPlayer.bubbleCount = 10;
                    leftPlayer.rowCount = 4;
                    leftPlayer.rotor.setCenter(123, 226);
                    leftPlayer.startLevel();
                    rightPlayer = new LevelScreen(this);
                    rightPlayer.bubbleCount = 10;
                    rightPlayer.rowCount = 4;
                    rightPlayer.initLevel();
                    break;
                case 3:
                    //Level 3
                    buildCupSpriteF();
                    buildCupSpriteB();
                    secondsLeft = 140;
                    timeText = null;
                    timeText = "" + secondsLeft;
                    leftPlayer = new BubbleScreen(this);
                    leftPlayer.bubbleCount = 15;
                    leftPlayer.rowCount = 5;
                    leftPlayer.rotor.setCenter(123, 226);
                    leftPlayer.startLevel();
                    rightPlayer = new LevelScreen(this);
                    rightPlayer.bubbleCount = 15;
                    rightPlayer.rowCount = 5;
                    rightPlayer.initLevel();
                    break;
                case 4:
                    //Level 4
                    buildCupSpriteA();
                    buildCupSpriteG();
                    buildCupSpriteH();
                    secondsLeft = 60;
                    timeText = null;
                    timeText = "" + secondsLeft;
                    leftPlayer = new BubbleScreen(this);
                    leftPlayer.bubbleCount = 6;
                    leftPlayer.rowCount = 3;
                    leftPlayer.rotor.setCenter(123, 226);
                    leftPlayer.startLevel();
                    rightPlayer = new LevelScreen(this);
                    rightPlayer.bubbleCount = 6;
                    rightPlayer.rowCount = 3;
                    rightPlayer.initLevel();
                    break;
                case 5:
                    //Level 5
                    buildCupSpriteA();
                    buildCupSpriteG();
                    buildCupSpriteH();
                    secondsLeft = 100;
                    timeText = null;
                    timeText = "" + secondsLeft;
                    leftPlayer = new BubbleScreen(this);
                    leftPlayer.bubbleCount = 10;
                    leftPlayer.rowCount = 4;
                    leftPlayer.rotor.setCenter(123, 226);
                    leftPlayer.startLevel();
                    rightPlayer = new LevelScreen(this);
                    rightPlayer.bubbleCount = 10;
                    rightPlayer.rowCount = 4;
                    rightPlayer.initLevel();
                    break;
                case 6:
                    //Level 6
                    buildCupSpriteA();
                    buildCupSpriteG();
                    buildCupSpriteH();
                    secondsLeft = 140;
                    timeText = null;
                    timeText = "" + secondsLeft;
                    leftPlayer = new BubbleScreen(this);
                    leftPlayer.bubbleCount = 15;
                    leftPlayer.rowCount = 5;
                    leftPlayer.rotor.setCenter(123, 226);
                    leftPlayer.startLevel();
                    rightPlayer = new LevelScreen(this);
                    rightPlayer.bubbleCount = 15;
                    rightPlayer.rowCount = 5;
                    rightPlayer.initLevel();
                    break;
                case 7:
                    //Level 7
                    buildCupSpriteI();
                    buildCupSpriteJ();
                    buildCupSpriteK();
                    secondsLeft = 60;
                    timeText = null;
                    timeText = "" + secondsLeft;
                    leftPlayer = new BubbleScreen(this);
                    leftPlayer.bubbleCount = 6;
                    leftPlayer.rowCount = 3;
                    leftPlayer.rotor.setCenter(123, 226);
                    leftPlayer.startLevel();
                    rightPlayer = new LevelScreen(this);
                    rightPlayer.bubbleCount = 6;
                    rightPlayer.rowCount = 3;
                    rightPlayer.initLevel();
                    buildCupSpritesCD();
                    break;
                case 8:
                    //Level 8
                    buildCupSpriteI();
                    buildCupSpriteJ();
                    buildCupSpriteK();
                    secondsLeft = 90;
                    timeText = null;
                    timeText = "" + secondsLeft;
                    leftPlayer = new BubbleScreen(this);
                    leftPlayer.bubbleCount = 10;
                    leftPlayer.rowCount = 4;
                    leftPlayer.rotor.setCenter(123, 226);
                    leftPlayer.startLevel();
                    rightPlayer = new LevelScreen(this);
                    rightPlayer.bubbleCount = 10;
                    rightPlayer.rowCount = 4;
                    rightPlayer.initLevel();
                    buildCupSpritesCD();
                    break;
                case 9:
                    //Level 9
                    buildCupSpriteI();
                    buildCupSpriteJ();
                    buildCupSpriteK();
                    secondsLeft = 140;
                    timeText = null;
                    timeText = "" + secondsLeft;
                    leftPlayer = new BubbleScreen(this);
                    leftPlayer.bubbleCount = 15;
                    leftPlayer.rowCount = 5;
                    leftPlayer.rotor.setCenter(123, 226);
                    leftPlayer.startLevel();
                    rightPlayer = new LevelScreen(this);
                    rightPlayer.bubbleCount = 15;
                    rightPlayer.rowCount = 5;
                    rightPlayer.initLevel();
                    buildCupSpritesCD();
                    break;
            }

            // advanceLevel sets fillStep for the levels it enters. This covers level 1,
            // including a direct first call to startLevel.
            if (level == 1) {
                secondsLeft = 60;
                timeText = null;
                timeText = "" + secondsLeft;
                fillStep = 16;
            }

            strings = ResourceLoader.getInstance();
            initialized = true;
            flipCount = 0;

            // Group openers show their intro image first; a confirm key in handleInput then moves
            // on to the title card.
            switch (level) {
                case 1:
                    changeState(13);
                    break;
                case 4:
                    changeState(13);
                    break;
                case 7:
                    changeState(13);
                    break;
            }

            // Other levels skip the intro: the combo shot count is reset, the intro images are
            // dropped for memory and the title card is shown.
            if (level != 1 && level != 4 && level != 7) {
                BubbleScreen.comboCount = 0;
                introImage1 = null;
                introImage2 = null;
                introImage3 = null;
                System.gc();
                changeState(14);
            }

            // Puts the left rotor in its idle pose (angle reset, frame 12, center (123, 226)) and
            // leaves it inactive until the strip is stopped.
            leftPlayer.rotor.resetFlightTime();
            leftPlayer.phase = 0;
            leftPlayer.rotor.setFrame(12);
            leftPlayer.rotor.setCenter(123, 226);
            leftPlayer.rotor.setActive(false);
            // A new Bouncer at (120, 100); releaseSprites nulls the previous one.
            hintBar = new Bouncer(this);
            hintBar.setPosition(120, 100);
            // Clears the end-of-level latches so the loss and completion checks in tick can fire
            // again for this level.
            finished = false;
            gameOver = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the background for the group containing levelId and reattaches images, via setImage,
     * to sprite players that still exist. The players are null on a fresh start and after
     * releaseSprites, so in those cases only the background (plus cupSpriteJImage for 7–9) is loaded.
     * resume uses the non-null path after releaseResources has dropped the images. A levelId
     * outside 1–9 loads nothing.
     */
    private void loadLevelImages(int levelId) {
        switch (levelId) {
            case 1:
            case 2:
            case 3:
                bgLevel1 = ImageLoader.load(ImageLoader.BACKGROUND_1);

                if (cupSpriteB != null) {
                    for (int i = 0; i < 1; i++) {
                        cupSpriteB.setImage(0, ImageLoader.load(ImageLoader.CUP_SPRITE_B));
                    }
                }

                if (cupSpriteE != null) {
                    for (int i = 0; i < 1; i++) {
                        cupSpriteE.setImage(0, ImageLoader.load(ImageLoader.CUP_SPRITE_E));
                    }
                }

                if (cupSpriteF != null) {
                    // Each loop count matches the number of addSequence calls in the matching
                    // build method: two for F, G, H and I, one for the others.
                    for (int i = 0; i < 2; i++) {
                        cupSpriteF.setImage(i, ImageLoader.load(ImageLoader.CUP_SPRITE_F));
                    }
                }
                break;

            case 4:
            case 5:
            case 6:
                bgLevel2 = ImageLoader.load(ImageLoader.BACKGROUND_2);

                if (cupSpriteG != null) {
                    for (int i = 0; i < 2; i++) {
                        cupSpriteG.setImage(i, ImageLoader.load(ImageLoader.CUP_SPRITE_G));
                    }
                }

                if (cupSpriteH != null) {
                    for (int i = 0; i < 2; i++) {
                        cupSpriteH.setImage(i, ImageLoader.load(ImageLoader.CUP_SPRITE_H));
                    }
                }

                if (cupSpriteA != null) {
                    for (int i = 0; i < 1; i++) {
                        cupSpriteA.setImage(0, ImageLoader.load(ImageLoader.CUP_SPRITE_A));
                    }
                }
                break;

            case 7:
            case 8:
            case 9:
                bgLevel3 = ImageLoader.load(ImageLoader.BACKGROUND_3);
                // cupSpriteJImage must be loaded before buildCupSpriteJ, which reads this field
                // instead of calling ImageLoader itself.
                cupSpriteJImage = ImageLoader.load(ImageLoader.CUP_SPRITE_J);

                if (cupSpriteI != null) {
                    for (int i = 0; i < 2; i++) {
                        cupSpriteI.setImage(i, ImageLoader.load(ImageLoader.CUP_SPRITE_I));
                    }
                }

                if (cupSpriteJ != null) {
                    for (int i = 0; i < 1; i++) {
                        cupSpriteJ.setImage(0, ImageLoader.load(ImageLoader.CUP_SPRITE_J));
                    }
                }

                if (cupSpriteK != null) {
                    for (int i = 0; i < 1; i++) {
                        cupSpriteK.setImage(0, ImageLoader.load(ImageLoader.CUP_SPRITE_K));
                    }
                }

                for (int i = 0; i < 1; i++) {
                    if (cupSpriteC != null) {
                        cupSpriteC.setImage(0, ImageLoader.load(ImageLoader.CUP_SPRITE_C));
                    }
                    if (cupSpriteD != null) {
                        cupSpriteD.setImage(0, ImageLoader.load(ImageLoader.CUP_SPRITE_D));
                    }
                }
                break;
        }
    }

    /**
     * Builds cupSpriteF from an 8-frame strip, e.g. 480 px wide gives 60 px frames. Sequence 0
     * holds frame 0 for 2000 ms, then shows frame 1 for 100 ms. Sequence 1 climbs through frames
     * 1–7, alternates 6 and 7, then winds back down at 90 ms per step. The player starts on
     * sequence 0, and tick restarts that sequence whenever getLoopCount reports a completed loop.
     */
    private void buildCupSpriteF() {
        Image source = ImageLoader.load(ImageLoader.CUP_SPRITE_F);
        int frameW = source.getWidth() / 8;
        int frameH = source.getHeight();
        SpriteSheet sheet = new SpriteSheet(1);
        sheet.addSequence(source,
                new int[]{2000, 100},
                new int[]{frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW},
                new int[]{frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH},
                new int[]{0, 1});

        sheet.addSequence(source,
                new int[]{90, 90, 90, 90, 90, 90, 90, 90,
                    90, 90, 90, 90, 90, 90, 90, 90,
                    90, 90, 90, 90, 90, 90, 90},
                new int[]{frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW,
                    frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW,
                    frameW, frameW, frameW, frameW, frameW, frameW, frameW},
                new int[]{frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH,
                    frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH,
                    frameH, frameH, frameH, frameH, frameH, frameH, frameH},
                new int[]{1, 2, 3, 4, 5, 6, 7, 6, 7, 6, 7, 6, 7, 6, 5, 4, 3, 2});

        cupSpriteF = new AnimationPlayer(sheet, 0, 0);
        cupSpriteF.setAnimation(0, true);
        state = 4;
    }

    /**
     * Builds cupSpriteG from an 8-frame strip. Sequence 0 stays on frame 0 in 100 ms steps;
     * sequence 1 runs through frames 1–7 at 125 ms. Levels 4–6 draw it at (11, 30), and tick
     * restarts sequence 0 after each completed loop.
     */
    private void buildCupSpriteG() {
        Image source = ImageLoader.load(ImageLoader.CUP_SPRITE_G);
        int frameW = source.getWidth() / 8;
        int frameH = source.getHeight();
        SpriteSheet sheet = new SpriteSheet(1);
        sheet.addSequence(source,
                new int[]{100, 100, 100, 100, 100, 100, 100, 100},
                new int[]{frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW},
                new int[]{frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH},
                new int[]{0, 0, 0, 0, 0, 0, 0});

        sheet.addSequence(source,
                new int[]{125, 125, 125, 125, 125, 125, 125, 125,
                    125, 125, 125, 125, 125, 125, 125, 125,
                    125, 125},
                new int[]{frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW,
                    frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW,
                    frameW, frameW},
                new int[]{frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH,
                    frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH,
                    frameH, frameH},
                new int[]{1, 2, 3, 4, 5, 6, 5, 6, 5, 6, 3, 7, 2});

        cupSpriteG = new AnimationPlayer(sheet, 0, 0);
        cupSpriteG.setAnimation(0, true);
        state = 4;
    }

    /**
     * Builds cupSpriteH from a 5-frame strip. Sequence 0 idles on frame 0; sequence 1 opens with a
     * 275 ms step, continues in 175 ms steps and ends back on frame 0. Levels 4–6 draw it at (195,
     * 31).
     */
    private void buildCupSpriteH() {
        Image source = ImageLoader.load(ImageLoader.CUP_SPRITE_H);
        int frameW = source.getWidth() / 5;
        int frameH = source.getHeight();
        SpriteSheet sheet = new SpriteSheet(1);
        sheet.addSequence(source,
                new int[]{100, 100, 100, 100},
                new int[]{frameW, frameW, frameW, frameW},
                new int[]{frameH, frameH, frameH, frameH},
                new int[]{0, 0, 0, 0});

        sheet.addSequence(source,
                new int[]{275, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175},
                new int[]{frameW, frameW, frameW, frameW, frameW, frameW, frameW,
                    frameW, frameW, frameW, frameW, frameW, frameW, frameW},
                new int[]{frameH, frameH, frameH, frameH, frameH, frameH, frameH,
                    frameH, frameH, frameH, frameH, frameH, frameH, frameH},
                new int[]{0, 1, 0, 1, 0, 2, 3, 4, 3, 4, 3, 4, 2, 0});

        cupSpriteH = new AnimationPlayer(sheet, 0, 0);
        cupSpriteH.setAnimation(0, true);
        state = 4;
    }

    /**
     * Builds cupSpriteB from a 2-frame strip, showing frame 0 for 1000 ms and frame 1 for 300 ms.
     * Levels 1–3 draw it at (13, 49), and tick lets it run without restarting it.
     */
    private void buildCupSpriteB() {
        Image source = ImageLoader.load(ImageLoader.CUP_SPRITE_B);
        int frameW = source.getWidth() / 2;
        int frameH = source.getHeight();
        SpriteSheet sheet = new SpriteSheet(1);
        sheet.addSequence(source,
                new int[]{1000, 300},
                new int[]{frameW, frameW},
                new int[]{frameH, frameH},
                new int[]{0, 1, 0});

        cupSpriteB = new AnimationPlayer(sheet, 0, 0);
        cupSpriteB.setAnimation(0, true);
        state = 4;
    }

    /**
     * Builds cupSpriteI from a 4-frame strip for levels 7–9, drawn at (161, 31). Like G and H, it
     * loops sequence 0 and tick restarts it after each completed loop.
     */
    private void buildCupSpriteI() {
        Image source = ImageLoader.load(ImageLoader.CUP_SPRITE_I);
        int frameW = source.getWidth() / 4;
        int frameH = source.getHeight();
        SpriteSheet sheet = new SpriteSheet(1);
        sheet.addSequence(source,
                new int[]{100, 100, 100},
                new int[]{frameW, frameW, frameW},
                new int[]{frameH, frameH, frameH},
                new int[]{0, 0, 0});

        sheet.addSequence(source,
                new int[]{125, 125, 125, 125, 125, 125, 125, 125, 125, 125},
                new int[]{frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW},
                new int[]{frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH},
                new int[]{0, 1, 0, 2, 3, 2, 3, 2, 3, 0});

        cupSpriteI = new AnimationPlayer(sheet, 0, 0);
        cupSpriteI.setAnimation(0, true);
        state = 4;
    }

    /**
     * Builds cupSpriteA from a 12-frame strip: frame 0 is held for 1000 ms, then 300 ms steps
     * follow. It is drawn at (2, 0) in levels 4–6, and tick updates it without restarting, unlike
     * G and H.
     */
    private void buildCupSpriteA() {
        Image source = ImageLoader.load(ImageLoader.CUP_SPRITE_A);
        int frameW = source.getWidth() / 12;
        int frameH = source.getHeight();
        SpriteSheet sheet = new SpriteSheet(1);
        sheet.addSequence(source,
                new int[]{1000, 300, 300, 300, 300, 300, 300, 300, 300, 300, 300, 300},
                new int[]{frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW},
                new int[]{frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH},
                new int[]{0, 1, 2, 3, 4, 5, 4, 6, 7, 8, 9, 10, 11, 0});

        cupSpriteA = new AnimationPlayer(sheet, 0, 0);
        cupSpriteA.setAnimation(0, true);
        state = 4;
    }

    /**
     * Builds two 8-frame players, cupSpriteC and cupSpriteD. Each plays seven 300 ms frames, then
     * holds the last frame for 9000 ms, so one pass takes 11100 ms. tick plays only one at a time
     * and hands over to the other when a loop completes; paint draws them at (0, 120) and (187,
     * 120). Levels 7–9 call this after both screens exist.
     */
    private void buildCupSpritesCD() {
        Image source = ImageLoader.load(ImageLoader.CUP_SPRITE_C);
        int frameW = source.getWidth() / 8;
        int frameH = source.getHeight();
        SpriteSheet sheet = new SpriteSheet(1);
        sheet.addSequence(source,
                new int[]{300, 300, 300, 300, 300, 300, 300, 9000},
                new int[]{frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW},
                new int[]{frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH},
                new int[]{0, 1, 2, 3, 4, 5, 6, 7});

        cupSpriteC = new AnimationPlayer(sheet, 0, 0);
        cupSpriteC.setAnimation(0, true);
        state = 4;

        source = ImageLoader.load(ImageLoader.CUP_SPRITE_D);
        frameW = source.getWidth() / 8;
        frameH = source.getHeight();
        sheet = new SpriteSheet(1);
        sheet.addSequence(source,
                new int[]{300, 300, 300, 300, 300, 300, 300, 9000},
                new int[]{frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW},
                new int[]{frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH},
                new int[]{0, 1, 2, 3, 4, 5, 6, 7});

        cupSpriteD = new AnimationPlayer(sheet, 0, 0);
        cupSpriteD.setAnimation(0, true);
        state = 4;
    }

    /**
     * Frees all level images and the level-specific sprite players, increments level, resets both
     * fill bars and runs startLevel for the new level. fillStep cycles through 16, 10 and 6 by
     * a level's position in its group of three. A level above 9 matches no case and keeps the
     * previous interval.
     */
    private void advanceLevel() {
        releaseResources();
        releaseSprites();
        System.gc();
        level++;
        switch (level) {
            case 1:
                rightFill = 0;
                leftFill = 0;
                fillStep = 16;
                break;
            case 2:
                rightFill = 0;
                leftFill = 0;
                fillStep = 10;
                break;
            case 3:
                rightFill = 0;
                leftFill = 0;
                fillStep = 6;
                break;
            case 4:
                rightFill = 0;
                leftFill = 0;
                fillStep = 16;
                break;
            case 5:
                rightFill = 0;
                leftFill = 0;
                fillStep = 10;
                break;
            case 6:
                rightFill = 0;
                leftFill = 0;
                fillStep = 6;
                break;
            case 7:
                rightFill = 0;
                leftFill = 0;
                fillStep = 16;
                break;
            case 8:
                rightFill = 0;
                leftFill = 0;
                fillStep = 10;
                break;
            case 9:
                rightFill = 0;
                leftFill = 0;
                fillStep = 6;
                break;
        }
        startLevel();
        // Restarts the one-second countdown reference after loading, so time spent building the
        // level is not charged as elapsed seconds.
        game.scene.lastTickTime = System.currentTimeMillis();
    }

    /**
     * Reloads the HUD images and the level's images after releaseResources dropped them, and lets
     * both screens reload their own. Only sprite players that still exist get their images back.
     */
    public final void resume() {
        cornerButton = ImageLoader.load(ImageLoader.CORNER_BUTTON);
        backIcon = ImageLoader.load(ImageLoader.BACK_ICON);
        ImageLoader.load(ImageLoader.HUD_PRELOAD);
        timerIcon = ImageLoader.load(ImageLoader.TIMER_ICON);
        sideBadge = ImageLoader.load(ImageLoader.SIDE_BADGE);
        tipIcon = ImageLoader.load(ImageLoader.TIP_ICON);
        rightPlayer.loadImages();
        leftPlayer.refreshSprites();
        loadLevelImages(level);
    }

    /**
     * Draws in a fixed order: group background and sprites, then corner button and timer, then the
     * state-specific layer, then fill bars, title and combo text on top. Coordinates assume a 240
     * × 320 screen, going by the 240 and 320 constants used for centering and bottom alignment.
     */
    public final void paint(Graphics g) {
        switch (level) {
            case 1:
            case 2:
            case 3:
                g.drawImage(bgLevel1, 0, 0, 0);
                cupSpriteE.draw(g, 202, 26);
                cupSpriteF.draw(g, 127, 30);
                cupSpriteB.draw(g, 13, 49);
                break;
            case 4:
            case 5:
            case 6:
                g.drawImage(bgLevel2, 0, 0, 0);
                cupSpriteA.draw(g, 2, 0);
                cupSpriteG.draw(g, 11, 30);
                cupSpriteH.draw(g, 195, 31);
                break;
            case 7:
            case 8:
            case 9:
                g.drawImage(bgLevel3, 0, 0, 0);
                cupSpriteI.draw(g, 161, 31);
                cupSpriteJ.draw(g, 33, 44);
                cupSpriteK.draw(g, 149, 45);
                if (showFirstSprite) {
                    cupSpriteC.draw(g, 0, 120);
                } else {
                    cupSpriteD.draw(g, 187, 120);
                }
                break;
        }

        // The corner button sits 2 px from the right edge, flush with the bottom. It is hidden on
        // the loss and final overlays.
        if (state != 6 && state != 9) {
            g.drawImage(cornerButton, 240 - cornerButton.getWidth() - 2, 320 - cornerButton.getHeight(), 0);
        }

        if (state != 10 && state != 6 && state != 9) {
            g.drawImage(timerIcon, 13 + warningOffset, 215, 0);
            if (secondsLeft >= 0) {
                // The text is centered on x = 29 plus the warning jitter, under the icon; a
                // negative secondsLeft is not drawn. Example: a 20 px wide "45" starts at x = 19.
                FontRenderer.drawString(g, timeText, 13 + warningOffset + 16 - FontRenderer.stringWidth(timeText, (byte) 5) / 2, 247, 5);
            }
        }

        switch (state) {
            case -1:
                leftPlayer.render(g);
                rightPlayer.paint(g);
                break;
            // State 2 paints the right screen first so the left screen draws over it; the other
            // states use the reverse order.
            case 2:
                try {
                    rightPlayer.paint(g);
                    leftPlayer.render(g);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                leftPlayer.render(g);
                rightPlayer.paint(g);
                break;
            case 4:
                leftPlayer.render(g);
                rightPlayer.paint(g);
                drawSlider(g);
                // The start banner blinks for three on-off cycles (blinkCount 0–2) and then stays
                // hidden until prepareRound resets the count.
                if (blinkOn && blinkCount < 3) {
                    g.drawImage(startBanner, (240 - startBanner.getWidth()) / 2, 110, 0);
                }
                break;
            case 6:
                leftPlayer.render(g);
                rightPlayer.paint(g);
                // Overlay A marks running out of time and overlay B marks the right screen running
                // out of tiles. changeState(6) loads only the one that applies.
                if (secondsLeft == 0) {
                    g.drawImage(overlayA, 0, 0, 0);
                }
                if (rightPlayer.bubbleTotal <= 0) {
                    g.drawImage(overlayB, 0, 0, 0);
                }
                g.drawImage(backIcon, 2, 320 - backIcon.getHeight() - 2, 0);
                break;
            case 9:
                if (overlayImage != null) {
                    g.drawImage(overlayImage, 0, 0, 0);
                }
                break;
            case 11:
                leftPlayer.render(g);
                rightPlayer.paint(g);
                // While the right screen is in phase 2, the hint bar and end banner are hidden.
                if (rightPlayer.phase != 2) {
                    hintBar.draw(g);
                    if (blinkOn) {
                        g.drawImage(endBanner, (240 - endBanner.getWidth()) / 2, 110, 0);
                    }
                }
                break;
            case 12:
                leftPlayer.render(g);
                rightPlayer.paint(g);
                // The tally pages by flipCount, which tick increments every 700 ms (350 ms on plus
                // 350 ms off). Counts 0–1 show the level score, 3–4 the time bonus, e.g. 23
                // seconds gives "(23x 100)" over 2300, and counts above 5 the new total. Counts 2
                // and 5 show nothing, leaving a gap between pages. Rows sit 105, 85 and 65 px
                // above the font-height line at the bottom.
                if (blinkOn && flipCount < 2) {
                    FontRenderer.drawString(g, strings.getString(33), (240 - FontRenderer.stringWidth(strings.getString(33), (byte) 7)) / 2, 320 - FontRenderer.getFontHeight(7) - 105, 7);
                    FontRenderer.drawString(g, scoreText, (240 - FontRenderer.stringWidth(scoreText, (byte) 7)) / 2, 320 - FontRenderer.getFontHeight(7) - 85, 7);
                } else if (blinkOn && flipCount > 2 && flipCount < 5) {
                    FontRenderer.drawString(g, leftPlayer.comboPrefix + strings.getString(34), (240 - FontRenderer.stringWidth(leftPlayer.comboPrefix + strings.getString(34), (byte) 7)) / 2, 320 - FontRenderer.getFontHeight(7) - 105, 7);
                    multiplierText = "(" + secondsLeft + "x 100" + ")";
                    FontRenderer.drawString(g, multiplierText, (240 - FontRenderer.stringWidth(multiplierText, (byte) 7)) / 2, 320 - FontRenderer.getFontHeight(7) - 85, 7);
                    FontRenderer.drawString(g, "" + secondsLeft * 100, (240 - FontRenderer.stringWidth("" + secondsLeft * 100, (byte) 7)) / 2, 320 - FontRenderer.getFontHeight(7) - 65, 7);
                } else if (blinkOn && flipCount > 5) {
                    FontRenderer.drawString(g, strings.getString(35), (240 - FontRenderer.stringWidth(strings.getString(35), (byte) 7)) / 2, 320 - FontRenderer.getFontHeight(7) - 105, 7);
                    FontRenderer.drawString(g, totalText, (240 - FontRenderer.stringWidth(totalText, (byte) 7)) / 2, 320 - FontRenderer.getFontHeight(7) - 85, 7);
                }
                break;
            case 13:
                switch (level) {
                    case 1:
                        g.drawImage(introImage1, 0, 0, 0);
                        break;
                    case 4:
                        g.drawImage(introImage2, 0, 0, 0);
                        break;
                    case 7:
                        g.drawImage(introImage3, 0, 0, 0);
                        break;
                }
                g.drawImage(backIcon, 2, 320 - backIcon.getHeight() - 2, 0);
                break;
            case 14:
                // Title card: menu background, titleAnim at (38, 50), title image at (4, 132) and
                // the cup-count text at (44, 154).
                g.drawImage(menuImage, 0, 0, 0);
                titleAnim.draw(g, 38, 50);
                g.drawImage(titleImage, 4, 132, 0);
                FontRenderer.drawString(g, fillingText, 44, 154, 8);
                break;
            case 16:
                leftPlayer.render(g);
                rightPlayer.paint(g);
                // Saves the clip so that a band of stripB can be cut out, then restores the full
                // clip before drawSlider.
                int cx = g.getClipX();
                int cy = g.getClipY();
                int cw = g.getClipWidth();
                int ch = g.getClipHeight();
                g.drawImage(stripA, 192, 95, 0);
                // Only a 5-pixel-tall slice of stripB at stripY shows over stripA, acting as the
                // moving marker.
                g.setClip(Math.abs(stripX), stripY, stripA.getWidth(), 5);
                g.drawImage(stripB, 192, 95, 0);
                g.setClip(cx, cy, cw, ch);
                drawSlider(g);
                break;
        }

        // HUD bars and text appear in every state except the full-screen ones: 6, 9, 10, 13 and
        // 14.
        if (state != 9 && state != 6 && state != 10 && state != 13 && state != 14) {
            g.setColor(0);
            g.fillRect(5, 5, 100, 5);
            g.setColor(0xff);
            // Left bar: a 100 px black frame at (5, 5) with a blue fill leftFill pixels wide.
            g.fillRect(5, 5, leftFill, 5);
            g.setColor(0xff0000);

            // A red outline on the left bar blinks in state 11 together with the end banner.
            if (state == 11 && blinkOn && rightPlayer.phase != 2) {
                g.drawRect(5, 5, 100, 5);
            }

            // rightFill is clamped in place, so the field itself is capped at 100 after the first
            // paint that sees a larger value.
            if (rightFill >= 100) {
                rightFill = 100;
            }

            g.setColor(0);
            g.fillRect(135, 5, 100, 5);
            g.setColor(0xff0000);
            g.fillRect(135, 5, rightFill, 5);
            g.setColor(0x6e75ff);

            // A blue outline on the right bar blinks during the slider state.
            if (state == 4 && blinkOn) {
                g.drawRect(135, 5, 100, 5);
            }

            FontRenderer.drawString(g, scoreLine, 70, 10, 4);

            if (state != 6 && state != 9 && state != 10 && state != 12) {
                // Combo banner: shown while comboActive and more than one shot has been counted,
                // and flashes while flashCount is below 4. The label at string 55 moves 5 px
                // further left once comboCount reaches 10, leaving room for a two-digit countText.
                if (leftPlayer.comboActive && BubbleScreen.comboCount > 1) {
                    if (leftPlayer.flashToggle && leftPlayer.flashCount < 4) {
                        FontRenderer.drawString(g, strings.getString(37), (240 - FontRenderer.stringWidth(strings.getString(37), (byte) 4)) / 2 + 15, 320 - FontRenderer.getFontHeight(4) - 85, 4);
                        if (BubbleScreen.comboCount > 9) {
                            FontRenderer.drawString(g, strings.getString(55), (240 - FontRenderer.stringWidth(strings.getString(55), (byte) 4)) / 2 - 40, 320 - FontRenderer.getFontHeight(4) - 85, 4);
                        } else {
                            FontRenderer.drawString(g, strings.getString(55), (240 - FontRenderer.stringWidth(strings.getString(55), (byte) 4)) / 2 - 35, 320 - FontRenderer.getFontHeight(4) - 85, 4);
                        }
                        FontRenderer.drawString(g, BubbleScreen.countText, (240 - FontRenderer.stringWidth(BubbleScreen.countText, (byte) 4)) / 2 - 25, 320 - FontRenderer.getFontHeight(4) - 85, 4);
                    }
                    FontRenderer.drawString(g, leftPlayer.comboText, leftPlayer.comboTextX, leftPlayer.comboTextY, 4);
                }

                // comboText is drawn whenever comboActive holds, at comboTextX and comboTextY.
                if (leftPlayer.comboActive) {
                    FontRenderer.drawString(g, leftPlayer.comboText, leftPlayer.comboTextX, leftPlayer.comboTextY, 4);
                }
            }
        }
    }

    /**
     * Advances one frame by delta milliseconds. It animates the group's sprites, runs the
     * per-state timers and marker movement, updates both screens, then checks for level completion
     * or loss and runs the countdown. Sprites freeze in states 6, 9, 10 and 12; screens freeze in
     * those states and in state 7.
     */
    public final void tick(long delta) {
        if (state != 6 && state != 9 && state != 10 && state != 12) {
            switch (level) {
                case 1:
                case 2:
                case 3:
                    try {
                        cupSpriteB.update();
                        cupSpriteE.update();

                        // A completed loop restarts sequence 0 through setAnimation(0, true), so
                        // the idle animation repeats.
                        if (cupSpriteE.getLoopCount() > 0) {
                            cupSpriteE.setAnimation(0, true);
                        }

                        cupSpriteF.update();
                        if (cupSpriteF.getLoopCount() > 0) {
                            cupSpriteF.setAnimation(0, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                case 5:
                case 6:
                    if (cupSpriteA != null) {
                        cupSpriteA.update();
                    }
                    if (cupSpriteG != null) {
                        cupSpriteG.update();
                        if (cupSpriteG.getLoopCount() > 0) {
                            cupSpriteG.setAnimation(0, true);
                        }
                    }
                    if (cupSpriteH != null) {
                        cupSpriteH.update();
                        if (cupSpriteH.getLoopCount() > 0) {
                            cupSpriteH.setAnimation(0, true);
                        }
                    }
                    break;
                case 7:
                case 8:
                case 9:
                    cupSpriteJ.update();
                    cupSpriteK.update();
                    if (cupSpriteI != null) {
                        cupSpriteI.update();
                        if (cupSpriteI.getLoopCount() > 0) {
                            cupSpriteI.setAnimation(0, true);
                        }
                    }
                    // C and D take turns: when the visible one completes a loop it is restarted
                    // and the flag flips, so the other one plays and is drawn next.
                    if (showFirstSprite) {
                        cupSpriteC.update();
                        if (cupSpriteC.getLoopCount() > 0) {
                            showFirstSprite = !showFirstSprite;
                            cupSpriteC.setAnimation(0, true);
                        }
                    } else {
                        cupSpriteD.update();
                        if (cupSpriteD.getLoopCount() > 0) {
                            showFirstSprite = !showFirstSprite;
                            cupSpriteD.setAnimation(0, true);
                        }
                    }
                    break;
            }
        }

        switch (state) {
            case 4: {
                sliderActive = true;

                // Move the slider marker back and forth using fixed-point steps
                if (sliderActive) {
                    // Adds speed × delta in fixed point, then moves only whole pixels. Example at
                    // speed 130: the factor is 0.13 px/ms, so a 50 ms frame adds 6.5, the knob
                    // moves 6 px and 0.5 stays in sliderAccum.
                    sliderAccum += FixedMath.mul(sliderSpeedFactor, FixedMath.toFixed((int) delta));
                    int stepValue = FixedMath.fixedToInt(sliderAccum);

                    if (stepValue > 0) {
                        // Moving left: reaching 55 clamps the knob there, flips the direction and
                        // drops the leftover fraction.
                        if (sliderX <= 55 + sliderKnob.getWidth() && sliderX > 55 && sliderForward) {
                            sliderAccum = FixedMath.subtract(sliderAccum, FixedMath.toFixed(stepValue));
                            sliderX -= stepValue;
                            if (sliderX <= 55) {
                                sliderX = 55;
                                sliderForward = !sliderForward;
                                sliderAccum = 0;
                            }
                        } else if (sliderX >= 55 && sliderX < 55 + sliderKnob.getWidth() && !sliderForward) {
                            sliderAccum = FixedMath.subtract(sliderAccum, FixedMath.toFixed(stepValue));
                            sliderX += stepValue;
                            // Rightward travel turns around 10 px short of the track's right end,
                            // e.g. a 130 px track turns at x = 175.
                            if (sliderX >= 55 + sliderTrack.getWidth() - 10) {
                                sliderX = 55 + sliderTrack.getWidth() - 10;
                                sliderForward = !sliderForward;
                                sliderAccum = 0;
                            }
                        }
                    }
                }

                // A 250 ms period toggles blinkOn at most once per frame. The remainder update
                // keeps (delta + tickRemainder) mod 250: 200 carried plus an 80 ms frame gives one
                // tick and carries 30.
                long ticks = (delta + tickRemainder) / 250L;
                tickRemainder += delta - ticks * 250L;

                if (ticks > 0L) {
                    if (blinkOn) {
                        blinkOn = false;
                        // Counting on-to-off transitions yields completed blink cycles, which
                        // paint uses to stop the start banner after three.
                        blinkCount++;
                    } else {
                        blinkOn = true;
                    }
                }

                hintBar.update(delta);
                break;
            }

            case 6: {
                blinkOn = false;
                leftPlayer.characterSprite.reset();
                rightPlayer.animator.reset();
                // elapsedAccum grows by 0.15 per millisecond, in fixed point, while the loss
                // screen is up.
                elapsedAccum += FixedMath.mul(decayRate, FixedMath.toFixed((int) delta));
                break;
            }

            case 9: {
                // After 5 seconds on the final overlay, the session is handed to a fresh
                // GameScreen. It opens on state 10 if the total beats highScores[4] and on 11
                // otherwise, and GameCanvas.gameState is set to 3. tickRemainder is zeroed so a
                // later session's timers start clean.
                long blinkMs = 5000L;
                long ticks = (delta + tickRemainder) / blinkMs;
                tickRemainder += delta - ticks * blinkMs;

                if (ticks > 0L) {
                    releaseSprites();
                    game.scene.destroy();
                    game.scene = null;
                    game.scene = new GameScreen(game);
                    game.scene.init();
                    game.scene.loadScores();

                    if (game.scene.highScores[4] < BubbleScreen.totalScore) {
                        game.scene.setState(10);
                    } else {
                        game.scene.setState(11);
                    }

                    releaseResources();
                    GameCanvas.gameState = 3;
                    tickRemainder = 0L;
                }
                break;
            }

            case 11: {
                long blinkMs = 150L;
                long ticks = (delta + tickRemainder) / blinkMs;
                tickRemainder += delta - ticks * blinkMs;

                if (ticks > 0L) {
                    if (blinkOn) {
                        blinkOn = false;
                    } else {
                        blinkOn = true;
                    }
                }

                hintBar.update(delta);
                break;
            }

            case 12: {
                // 350 ms half-period; each on-to-off transition increments flipCount, which pages
                // the tally text in paint.
                long blinkMs = 350L;
                long ticks = (delta + tickRemainder) / blinkMs;
                tickRemainder += delta - ticks * blinkMs;

                if (ticks > 0L) {
                    if (blinkOn) {
                        blinkOn = false;
                        flipCount++;
                    } else {
                        blinkOn = true;
                    }
                }

                // A separate 5500 ms timer with its own remainder ends the tally. After level 9
                // the session ends (level set to 0, final overlay loaded, state 9); otherwise the
                // next level is built.
                long levelMs = 5500L;
                ticks = (delta + bonusTimer) / levelMs;
                bonusTimer += delta - ticks * levelMs;

                if (ticks > 0L) {
                    if (level == 9) {
                        gameOver = true;
                        level = 0;
                        overlayImage = ImageLoader.load(ImageLoader.OVERLAY_IMAGE);
                        changeState(9);
                    } else {
                        releaseSprites();
                        advanceLevel();
                        // For levels other than 1, 4 and 7, the title card is entered here after
                        // startLevel, which reloads its images.
                        if (level != 1 && level != 4 && level != 7) {
                            BubbleScreen.comboCount = 0;
                            introImage1 = null;
                            introImage2 = null;
                            introImage3 = null;
                            System.gc();
                            changeState(14);
                        }
                    }
                }
                break;
            }

            // The intro image waits for handleInput; nothing animates here.
            case 13:
                if (level != 1 && level != 4 && level == 7) {
                }
                break;

            case 14:
                titleAnim.update();

                // On the title card of any level after the first, while the session is not over,
                // both bars and the completion delay are cleared every frame.
                if (gameOver || level == 1) {
                } else {
                    leftFill = 0;
                    rightFill = 0;
                    lastPopupTime = 0L;
                }

                // Once titleAnim completes one pass, both marker speeds return to 130 and the
                // slider state begins.
                if (titleAnim.getLoopCount() > 0) {
                    sliderForward = false;
                    sliderActive = true;
                    speedSetting = 130;
                    setSliderSpeed(speedSetting);
                    setStripSpeed(speedSetting);
                    changeState(4);
                }
                break;

            case 16: {
                // Same whole-pixel stepping as the slider, but vertical: the marker moves down
                // while stripDirection is false until it reaches 95 plus stripB's height, then
                // back up to 95.
                if (stripRunning) {
                    stripAccum += FixedMath.mul(stripSpeed, FixedMath.toFixed((int) delta));
                    int stepValue = FixedMath.fixedToInt(stripAccum);
                    if (stepValue > 0) {
                        if (stripY <= 95 + stripB.getHeight() && stripY > 95 && stripDirection) {
                            stripAccum = FixedMath.subtract(stripAccum, FixedMath.toFixed(stepValue));
                            stripY -= stepValue;
                            if (stripY <= 95) {
                                stripY = 95;
                                stripDirection = !stripDirection;
                                stripAccum = 0;
                            }
                        } else if (stripY >= 95 && stripY < 95 + stripB.getHeight() && !stripDirection) {
                            stripAccum = FixedMath.subtract(stripAccum, FixedMath.toFixed(stepValue));
                            stripY += stepValue;
                            if (stripY >= 95 + stripB.getHeight()) {
                                stripY = 95 + stripB.getHeight();
                                stripDirection = !stripDirection;
                                stripAccum = 0;
                            }
                        }
                    }
                }
                break;
            }
        }

        // Screens stop updating in states 6, 7, 9, 10 and 12.
        if (state != 7 && state != 9 && state != 6 && state != 10 && state != 12) {
            leftPlayer.update(delta);
            rightPlayer.update(delta);
        }

        // Outcome check. While the left screen has tiles (or level is past 9) and rightFill is
        // under 100, the level is lost only when the right screen runs out of tiles. Otherwise,
        // with left tiles exhausted or rightFill at 100, the level completes, provided the state
        // is outside the end states and 1500 ms have passed since lastPopupTime. finished makes
        // the loss fire only once.
        if ((level > 9 || leftPlayer.bubbleTotal > 0) && rightFill < 100) {
            if (rightPlayer.bubbleTotal <= 0 && !finished) {
                leftFill = 0;
                rightFill = 0;
                finished = true;
                gameOver = true;
                // soundPlayer is only stopped on this loss path; the timeout path below stops and
                // then restarts it.
                game.soundPlayer.halt();
                changeState(6);
            }
        } else if (state != 10 && state != 12 && state != 9 && state != 6 && state != 14 && System.currentTimeMillis() - lastPopupTime > 1500L) {
            // Level complete: add the time bonus to the score
            scoreText = null;
            scoreText = Integer.toString(BubbleScreen.totalScore);

            // Every level uses the same formula with its own starting seconds: bonus = secondsLeft
            // × 100, added to the static total. Example, level 2 with 23 s left and a score of
            // 4500: timeUsed 87, timeBonus 2300, scoreText "4500", totalText "6800".
            if (state != 10) {
                switch (level) {
                    case 1:
                        timeUsed = 60 - secondsLeft;
                        lastTally = leftPlayer.hitCount;
                        timeBonus = 0;
                        timeBonus = secondsLeft * 100;
                        previousScore = BubbleScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(BubbleScreen.totalScore);
                        BubbleScreen.totalScore += timeBonus;
                        totalText = null;
                        totalText = Integer.toString(BubbleScreen.totalScore);
                        break;
                    case 2:
                        timeUsed = 110 - secondsLeft;
                        lastTally = leftPlayer.hitCount;
                        timeBonus = 0;
                        timeBonus = secondsLeft * 100;
                        previousScore = BubbleScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(BubbleScreen.totalScore);
                        BubbleScreen.totalScore += timeBonus;
                        totalText = null;
                        totalText = Integer.toString(BubbleScreen.totalScore);
                        break;
                    case 3:
                        timeUsed = 140 - secondsLeft;
                        lastTally = leftPlayer.hitCount;
                        timeBonus = 0;
                        timeBonus = secondsLeft * 100;
                        previousScore = BubbleScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(BubbleScreen.totalScore);
                        BubbleScreen.totalScore += timeBonus;
                        totalText = null;
                        totalText = Integer.toString(BubbleScreen.totalScore);
                        break;
                    case 4:
                        timeUsed = 60 - secondsLeft;
                        lastTally = leftPlayer.hitCount;
                        timeBonus = 0;
                        timeBonus = secondsLeft * 100;
                        previousScore = BubbleScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(BubbleScreen.totalScore);
                        BubbleScreen.totalScore += timeBonus;
                        totalText = null;
                        totalText = Integer.toString(BubbleScreen.totalScore);
                        break;
                    case 5:
                        timeUsed = 100 - secondsLeft;
                        lastTally = leftPlayer.hitCount;
                        timeBonus = 0;
                        timeBonus = secondsLeft * 100;
                        previousScore = BubbleScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(BubbleScreen.totalScore);
                        BubbleScreen.totalScore += timeBonus;
                        totalText = null;
                        totalText = Integer.toString(BubbleScreen.totalScore);
                        break;
                    case 6:
                        timeUsed = 140 - secondsLeft;
                        lastTally = leftPlayer.hitCount;
                        timeBonus = 0;
                        timeBonus = secondsLeft * 100;
                        previousScore = BubbleScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(BubbleScreen.totalScore);
                        BubbleScreen.totalScore += timeBonus;
                        totalText = null;
                        totalText = Integer.toString(BubbleScreen.totalScore);
                        break;
                    case 7:
                        timeUsed = 60 - secondsLeft;
                        lastTally = leftPlayer.hitCount;
                        timeBonus = 0;
                        timeBonus = secondsLeft * 100;
                        previousScore = BubbleScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(BubbleScreen.totalScore);
                        BubbleScreen.totalScore += timeBonus;
                        totalText = null;
                        totalText = Integer.toString(BubbleScreen.totalScore);
                        break;
                    case 8:
                        timeUsed = 90 - secondsLeft;
                        lastTally = leftPlayer.hitCount;
                        timeBonus = 0;
                        timeBonus = secondsLeft * 100;
                        previousScore = BubbleScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(BubbleScreen.totalScore);
                        BubbleScreen.totalScore += timeBonus;
                        totalText = null;
                        totalText = Integer.toString(BubbleScreen.totalScore);
                        break;
                    case 9:
                        timeUsed = 140 - secondsLeft;
                        lastTally = leftPlayer.hitCount;
                        timeBonus = 0;
                        timeBonus = secondsLeft * 100;
                        previousScore = BubbleScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(BubbleScreen.totalScore);
                        BubbleScreen.totalScore += timeBonus;
                        totalText = null;
                        totalText = Integer.toString(BubbleScreen.totalScore);
                        break;
                }
            }
            // State 12 freezes the screens and the countdown, and paint shows the tally built from
            // these texts.
            changeState(12);
        }

        // Countdown: one second is taken whenever more than 1000 ms of wall time have passed since
        // scene.lastTickTime, and only while play is live and the left screen has tiles. A long
        // frame therefore removes only one second. Values under 10 are zero-padded, e.g. 7 shows
        // as "07".
        if (state != 13 && state != 14 && secondsLeft >= 0 && state != 6 && state != 9 && state != 10 && state != 12 && leftPlayer.bubbleTotal != 0 && System.currentTimeMillis() - game.scene.lastTickTime > 1000L) {
            secondsLeft--;
            timeText = null;

            if (secondsLeft < 10) {
                timeText = "0" + secondsLeft;
            } else {
                timeText = "" + secondsLeft;
            }

            game.scene.lastTickTime = System.currentTimeMillis();
        }

        // Warning phase at 1–5 seconds left: warningOffset shifts the timer 2 px on frames where
        // no 100 ms boundary is crossed, so it appears to shake.
        if (secondsLeft <= 5 && secondsLeft > 0) {
            long ticks = (delta + warnTimer) / 100L;
            warnTimer += delta - ticks * 100L;

            if (ticks == 0L) {
                warningOffset = 2;
            } else {
                warningOffset = 0;
            }

            // Vibration is requested on every frame from 5 down to 3 seconds left, in live states,
            // and only while GameCanvas.musicOn is set.
            if (secondsLeft >= 3 && state != 6 && state != 9 && state != 10 && state != 12 && GameCanvas.musicOn) {
                GameUtils.vibrate();
            }
        } else if (secondsLeft == 0 && !finished) {
            // Timeout loss: latch finished, restart soundPlayer and release images, then call
            // changeState(6). That call loads overlay A after the release, so the overlay survives
            // it.
            leftFill = 0;
            rightFill = 0;
            finished = true;
            gameOver = true;
            game.soundPlayer.halt();
            game.soundPlayer.resume();
            releaseResources();
            changeState(6);
        }
    }

    /**
     * Drops images to free memory: HUD icons, the right screen's pictures and animator, the left
     * screen's sprite, and the images held by each sprite player, followed by
     * ImageLoader.releaseAll. The sprite players are kept so resume and loadLevelImages can
     * reattach images. backIcon, the backgrounds, banners and slider images are not nulled here,
     * so screens drawn after a release still reference them.
     */
    public final void releaseResources() {
        cornerButton = null;
        sideBadge = null;
        timerIcon = null;
        tipIcon = null;

        if (rightPlayer != null) {
            rightPlayer.bubbleImage = null;
            rightPlayer.hitImage = null;
            rightPlayer.bonusImage = null;
            rightPlayer.missImage = null;
            rightPlayer.animator.release();
        }

        if (leftPlayer != null) {
            leftPlayer.disposeSprite();
        }

        if (cupSpriteA != null) {
            cupSpriteA.release();
        }
        if (cupSpriteF != null) {
            cupSpriteF.release();
        }
        if (cupSpriteE != null) {
            cupSpriteE.release();
        }
        if (cupSpriteG != null) {
            cupSpriteG.release();
        }
        if (cupSpriteI != null) {
            cupSpriteI.release();
        }
        if (cupSpriteH != null) {
            cupSpriteH.release();
        }
        if (cupSpriteB != null) {
            cupSpriteB.release();
        }
        if (cupSpriteJ != null) {
            cupSpriteJ.release();
        }
        if (cupSpriteK != null) {
            cupSpriteK.release();
        }
        if (cupSpriteC != null) {
            cupSpriteC.release();
        }
        if (cupSpriteD != null) {
            cupSpriteD.release();
        }

        menuImage1 = null;
        introImage1 = null;
        introImage2 = null;
        introImage3 = null;
        cupSpriteJImage = null;
        ImageLoader.releaseAll();
        System.gc();
    }

    public final void releaseSprites() {
        releaseResources();

        if (cupSpriteA != null) {
            cupSpriteA.dispose();
            cupSpriteA = null;
        }
        if (cupSpriteC != null) {
            cupSpriteC.dispose();
            cupSpriteC = null;
        }
        if (cupSpriteD != null) {
            cupSpriteD.dispose();
            cupSpriteD = null;
        }
        if (cupSpriteF != null) {
            cupSpriteF.dispose();
            cupSpriteF = null;
        }
        if (cupSpriteG != null) {
            cupSpriteG.dispose();
            cupSpriteG = null;
        }
        if (cupSpriteH != null) {
            cupSpriteH.dispose();
            cupSpriteH = null;
        }
        if (cupSpriteI != null) {
            cupSpriteI.dispose();
            cupSpriteI = null;
        }

        cupSpriteJImage = null;
        timeText = null;

        if (hintBar != null) {
            System.gc();
            hintBar = null;
        }
    }

    /**
     * Returns the left rotor to the idle pose also used in startLevel and when leaving the slider:
     * angle reset, frame 12, center (123, 226), inactive.
     */
    public final void resetLeftRotor() {
        leftPlayer.rotor.resetFlightTime();
        leftPlayer.rotor.setFrame(12);
        leftPlayer.rotor.setCenter(123, 226);
        leftPlayer.rotor.setActive(false);
    }

    /**
     * Sets up the next round on the right screen. It enters state 3, decides whether a new column
     * drops, and aims the right rotor at a column chosen by the left screen. The drop decision
     * depends on the level group, through dropDue, dropCountdown and dropGap held by the right
     * screen.
     */
    public final void prepareRound() {
        blinkCount = 0;
        state = 3;
        rightPlayer.paused = false;
        rightPlayer.rotor.resetFlightTime();
        boolean newColumn = false;

        // Levels 1–3 drop on every other round: dropDue 1 means drop now and clear it, 0 means
        // set it for next time. Levels 4–6 also drop on dropDue 1 but space drops with a
        // growing gap. Levels 7–9 never set newColumn and keep dropDue at 0.
        if (rightPlayer.owner.level == 1 || rightPlayer.owner.level == 2 || rightPlayer.owner.level == 3) {
            if (rightPlayer.dropDue == 1) {
                newColumn = true;
            } else if (rightPlayer.dropDue == 0) {
            }
        } else if (rightPlayer.owner.level == 5 || rightPlayer.owner.level == 4 || rightPlayer.owner.level == 6) {
            if (rightPlayer.dropDue == 1) {
                newColumn = true;
            } else {
            }
        }

        if (newColumn) {
            rightPlayer.dropPending = true;
            // threshold is 190 plus the random value's absolute remainder mod 60.
            rightPlayer.threshold = Math.abs(rightPlayer.dropRandom.nextInt()) % 60 + 190;
            rightPlayer.dropDue = 0;
        } else {
            rightPlayer.dropPending = false;
            if (rightPlayer.owner.level == 1 || rightPlayer.owner.level == 2 || rightPlayer.owner.level == 3) {
                rightPlayer.dropDue = 1;
            } else if (rightPlayer.owner.level == 5 || rightPlayer.owner.level == 4 || rightPlayer.owner.level == 6) {
                // Starting with dropDue, dropCountdown and dropGap at 0, drops land on rounds 2, 5,
                // 9, 14 and so on. Each time dropCountdown runs out, dropGap grows by one and is added
                // to dropCountdown, so the wait between drops grows by one round per cycle.
                if (rightPlayer.dropCountdown == 0) {
                    rightPlayer.dropDue = 1;
                    rightPlayer.dropGap++;
                    rightPlayer.dropCountdown += rightPlayer.dropGap;
                } else {
                    rightPlayer.dropDue = 0;
                    rightPlayer.dropCountdown--;
                }
            } else if (rightPlayer.owner.level == 9 || rightPlayer.owner.level == 7 || rightPlayer.owner.level == 8) {
                rightPlayer.dropDue = 0;
            }
        }

        // The right rotor takes frame 8 at (97, 50). Its column comes from leftPlayer.nextIndex,
        // and shotOffset, taken from the left screen's pattern offset for that column, becomes the
        // distance argument of aim with height 5.
        rightPlayer.rotor.setFrame(8);
        rightPlayer.rotor.setCenter(97, 50);
        rightPlayer.column = leftPlayer.nextIndex();
        rightPlayer.shotOffset = leftPlayer.getPatternOffset(rightPlayer.column);
        rightPlayer.rotor.aim(5, rightPlayer.shotOffset);
        rightPlayer.rotor.setActive(true);
    }

    /**
     * Reads key flags from GameCanvas for the current state. Key 0x40 opens the game menu except
     * on the intro, title, loss and final screens. Keys 0x10 and 0x1000 act as confirm, and 0x20
     * joins them on end screens. Handled keys are consumed so the same press is not seen on the
     * next frame; this matters wherever state is set directly instead of through changeState.
     */
    public final void handleInput() {
        if (GameCanvas.wasKeyPressed(0x40)) {
            if (state != 13 && state != 14 && state != 6 && state != 9) {
                game.showMainMenu();
            }
            GameCanvas.consumeKey(0x40);
        }

        // During round setup, all pending keys are discarded after the menu check.
        if (state == 3) {
            if (GameCanvas.wasKeyPressed(0x40)) {
                game.showMainMenu();
                GameCanvas.consumeKey(0x40);
            }
            GameCanvas.clearKeys();
        }

        switch (state) {
            case 4:
                // Locks the slider, resets the strip to (192, 95) moving down and enters the strip
                // state. The left rotor is put back to idle.
                if (GameCanvas.wasKeyPressed(0x10) || GameCanvas.wasKeyPressed(0x1000)) {
                    sliderActive = false;
                    stripRunning = true;
                    stripDirection = false;
                    stripX = 192;
                    stripY = 95;
                    changeState(16);
                    leftPlayer.rotor.resetFlightTime();
                    leftPlayer.rotor.setFrame(12);
                    leftPlayer.rotor.setCenter(123, 226);
                    leftPlayer.rotor.setActive(false);
                    GameCanvas.consumeKey(16);
                    GameCanvas.consumeKey(0x1000);
                    GameCanvas.consumeKey(0x20);
                }
                break;

            case 6:
                // Leaving the loss screen frees everything, replaces the scene with a fresh
                // GameScreen and rebuilds the slot vectors. It picks scene state 10 or 11 by
                // comparing the total with highScores[4], then sets GameCanvas.gameState to 3.
                if (GameCanvas.wasKeyPressed(0x20) || GameCanvas.wasKeyPressed(0x10) || GameCanvas.wasKeyPressed(0x1000)) {
                    releaseResources();
                    releaseSprites();
                    game.scene.destroy();
                    game.scene = null;
                    game.scene = new GameScreen(game);
                    firstLevelPatterns = new Vector();
                    secondLevelPatterns = new Vector();
                    thirdLevelPatterns = new Vector();
                    for (int i = 0; i < 3; i++) {
                        firstLevelPatterns.addElement(new Integer(i));
                    }
                    for (int i = 0; i < 3; i++) {
                        secondLevelPatterns.addElement(new Integer(i));
                    }
                    for (int i = 0; i < 3; i++) {
                        thirdLevelPatterns.addElement(new Integer(i));
                    }
                    game.scene.init();
                    game.scene.loadScores();

                    if (game.scene.highScores[4] < BubbleScreen.totalScore) {
                        game.scene.setState(10);
                    } else {
                        game.scene.setState(11);
                    }
                    releaseResources();
                    GameCanvas.gameState = 3;
                    GameCanvas.consumeKey(0x20);
                    GameCanvas.consumeKey(16);
                    GameCanvas.consumeKey(0x1000);
                }
                break;

            case 9:
                // On the final overlay a key only rebuilds the slot vectors; tick's 5-second timer
                // does the hand-off.
                if (GameCanvas.wasKeyPressed(0x20) || GameCanvas.wasKeyPressed(0x10) || GameCanvas.wasKeyPressed(0x1000)) {
                    firstLevelPatterns = new Vector();
                    secondLevelPatterns = new Vector();
                    thirdLevelPatterns = new Vector();
                    for (int i = 0; i < 3; i++) {
                        firstLevelPatterns.addElement(new Integer(i));
                    }
                    for (int i = 0; i < 3; i++) {
                        secondLevelPatterns.addElement(new Integer(i));
                    }
                    for (int i = 0; i < 3; i++) {
                        thirdLevelPatterns.addElement(new Integer(i));
                    }
                }
                break;

            case 10: {
                // With gameOver set, this ends the session the same way the loss screen does.
                // Otherwise it clears the bars and completion delay and advances to the next
                // level.
                if (gameOver) {
                    if (GameCanvas.wasKeyPressed(0x20) || GameCanvas.wasKeyPressed(0x10) || GameCanvas.wasKeyPressed(0x1000)) {
                        releaseSprites();
                        game.scene.destroy();
                        game.scene = null;
                        game.scene = new GameScreen(game);
                        game.scene.init();
                        game.scene.loadScores();

                        if (game.scene.highScores[4] < BubbleScreen.totalScore) {
                            game.scene.setState(10);
                        } else {
                            game.scene.setState(11);
                        }

                        releaseResources();
                        GameCanvas.gameState = 3;
                        GameCanvas.consumeKey(0x20);
                        GameCanvas.consumeKey(16);
                        GameCanvas.consumeKey(0x1000);
                    }
                } else if (GameCanvas.wasKeyPressed(0x20) || GameCanvas.wasKeyPressed(0x10) || GameCanvas.wasKeyPressed(0x1000)) {
                    leftFill = 0;
                    rightFill = 0;
                    lastPopupTime = 0L;
                    releaseSprites();
                    advanceLevel();
                    GameCanvas.consumeKey(0x20);
                    GameCanvas.consumeKey(16);
                    GameCanvas.consumeKey(0x1000);
                }
                break;
            }

            case 11:
                GameCanvas.clearKeys();
                break;

            // Intro to title card: the intro images and the combo shot count are dropped first.
            case 13:
                if (GameCanvas.wasKeyPressed(0x20) || GameCanvas.wasKeyPressed(16) || GameCanvas.wasKeyPressed(0x1000)) {
                    introImage1 = null;
                    introImage2 = null;
                    introImage3 = null;
                    System.gc();
                    BubbleScreen.comboCount = 0;
                    changeState(14);
                }
                break;

            case 16:
                // Fires the shot: shotOffset is sliderX minus 120 and shotHeight is 270 minus
                // stripY, passed as aim(height, 2 × shotOffset). Example: knob at 80 and strip
                // at 110 give shotOffset −40, distance argument −80 and height 160. state is assigned
                // directly without clearing keys, so the keys are consumed here, and both markers
                // return to their start positions.
                if (GameCanvas.wasKeyPressed(0x10) || GameCanvas.wasKeyPressed(0x1000)) {
                    stripRunning = false;
                    leftPlayer.phase = 0;
                    leftPlayer.characterSprite.setAnimation(0, true);
                    shotOffset = sliderX - 120;
                    shotHeight = 270 - stripY;
                    leftPlayer.rotor.aim(shotHeight, 2 * shotOffset);
                    leftPlayer.rotor.setActive(true);
                    state = 2;
                    sliderX = 55;
                    sliderY = 177;
                    stripX = 192;
                    stripY = 95;
                    GameCanvas.consumeKey(0x10);
                    GameCanvas.consumeKey(0x1000);
                    GameCanvas.consumeKey(0x20);
                }
                break;
        }

        // Key 0x20000 is swallowed with no action.
        if (GameCanvas.wasKeyPressed(0x0002_0000)) {
            GameCanvas.consumeKey(0x0002_0000);
        }
    }

    /**
     * Builds cupSpriteJ from cupSpriteJImage split into two frames (1000 ms and 300 ms), drawn at (33,
     * 44). loadLevelImages must have loaded cupSpriteJImage for levels 7–9 first, or getWidth is called
     * on null.
     */
    private void buildCupSpriteJ() {
        Image source = cupSpriteJImage;
        int frameW = source.getWidth() / 2;
        int frameH = source.getHeight();
        SpriteSheet sheet = new SpriteSheet(1);
        sheet.addSequence(source,
                new int[]{1000, 300},
                new int[]{frameW, frameW},
                new int[]{frameH, frameH},
                new int[]{0, 1, 0});

        cupSpriteJ = new AnimationPlayer(sheet, 0, 0);
        cupSpriteJ.setAnimation(0, true);
        state = 4;
    }

    /**
     * Builds cupSpriteK with the same two-frame timing as J, drawn at (149, 45) in levels 7–9.
     */
    private void buildCupSpriteK() {
        Image source = ImageLoader.load(ImageLoader.CUP_SPRITE_K);
        int frameW = source.getWidth() / 2;
        int frameH = source.getHeight();
        SpriteSheet sheet = new SpriteSheet(1);
        sheet.addSequence(source,
                new int[]{1000, 300},
                new int[]{frameW, frameW},
                new int[]{frameH, frameH},
                new int[]{0, 1, 0});

        cupSpriteK = new AnimationPlayer(sheet, 0, 0);
        cupSpriteK.setAnimation(0, true);
        state = 4;
    }

    /**
     * Loads the three menu backgrounds and the title image, then picks menuImage by level group
     * and fillingText by position within the group. It also builds the 12-frame titleAnim, whose
     * first completed loop ends the title card in tick. A level outside 1–9 keeps the previous
     * menuImage and fillingText.
     */
    private void loadTitleImages() {
        menuImage1 = ImageLoader.load(ImageLoader.MENU_IMAGE_1);
        menuImage2 = ImageLoader.load(ImageLoader.MENU_IMAGE_2);
        menuImage3 = ImageLoader.load(ImageLoader.MENU_IMAGE_3);
        titleImage = ImageLoader.load(ImageLoader.TITLE_IMAGE);

        if (level == 4 || level == 5 || level == 6) {
            menuImage = menuImage2;
        } else if (level == 7 || level == 8 || level == 9) {
            menuImage = menuImage3;
        } else if (level == 1 || level == 2 || level == 3) {
            menuImage = menuImage1;
        }

        switch (level) {
            case 1:
            case 4:
            case 7:
                fillingText = null;
                System.gc();
                fillingText = " Filling 6 Cups";
                break;
            case 2:
            case 5:
            case 8:
                fillingText = null;
                System.gc();
                fillingText = " Filling 10 Cups";
                break;
            case 3:
            case 6:
            case 9:
                fillingText = null;
                System.gc();
                fillingText = " Filling 15 Cups";
                break;
        }

        Image source = ImageLoader.load(ImageLoader.TITLE_ANIM);
        int frameW = source.getWidth() / 12;
        int frameH = source.getHeight();
        SpriteSheet sheet = new SpriteSheet(1);
        sheet.addSequence(source,
                new int[]{400, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 400},
                new int[]{frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW, frameW},
                new int[]{frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH, frameH},
                new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10});

        titleAnim = new AnimationPlayer(sheet, 0, 0);
    }

    /**
     * Sets state and loads what the new state draws: a loss overlay for 6, the intro image for 13,
     * and the title images and tally texts for 14. It always clears pending keys, so the press
     * that caused the change does nothing in the new state.
     */
    public final void changeState(final int newState) {
        state = newState;

        if (state != 9) {
            // When time and tiles have both run out, the timeout overlay is the one loaded.
            if (newState == 6 && secondsLeft == 0) {
                ImageLoader.load(ImageLoader.OVERLAY_PRELOAD);
                overlayA = ImageLoader.load(ImageLoader.OVERLAY_A);
            } else if (newState == 6 && rightPlayer.bubbleTotal <= 0) {
                ImageLoader.load(ImageLoader.OVERLAY_PRELOAD);
                overlayB = ImageLoader.load(ImageLoader.OVERLAY_B);
            } else if (newState == 14) {
                scoreText = null;
                totalText = null;
                Integer.toString(lastTally);
                Integer.toString(timeUsed);
                scoreText = Integer.toString(previousScore);
                Integer.toString(timeBonus);
                totalText = Integer.toString(BubbleScreen.totalScore);
                scoreLine = null;
                // scoreLine is string 17 followed by the running total, e.g. a total of 6800 is
                // appended as "6800".
                scoreLine = strings.getString(17) + BubbleScreen.totalScore;
            }
        }

        if (state == 13) {
            if (level == 1) {
                introImage1 = ImageLoader.load(ImageLoader.INTRO_IMAGE_1);
            } else if (level == 4) {
                // Entering the intro of level 4 or 7 frees the previous group's menu image and
                // background first, so only one group's large images are held at a time.
                menuImage1 = null;
                bgLevel1 = null;
                System.gc();
                introImage2 = ImageLoader.load(ImageLoader.INTRO_IMAGE_2);
            } else if (level == 7) {
                menuImage2 = null;
                bgLevel2 = null;
                System.gc();
                introImage3 = ImageLoader.load(ImageLoader.INTRO_IMAGE_3);
            }
        } else if (state == 14) {
            System.gc();
            loadTitleImages();
        }

        System.currentTimeMillis();
        GameCanvas.clearKeys();
    }

    /**
     * Stores speed/1000 in fixed point as pixels per millisecond: 130 gives 0.13, so a 40 ms frame
     * moves 5.2 px.
     */
    private void setSliderSpeed(final int speed) {
        sliderSpeedFactor = FixedMath.div(speed, 1000);
    }

    /**
     * Draws the full track at (55, 177), then the knob image clipped to a 5-px column at sliderX
     * over the track's height, so only that slice shows. The caller's clip is restored afterwards.
     */
    private void drawSlider(final Graphics g) {
        int cx = g.getClipX(), cy = g.getClipY();
        int cw = g.getClipWidth(), ch = g.getClipHeight();

        g.drawImage(sliderTrack, 55, 177, 0);
        g.setClip(Math.abs(sliderX), sliderY, 5, sliderTrack.getHeight());
        g.drawImage(sliderKnob, 55, 177, 0);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Same conversion as setSliderSpeed, for the strip marker's vertical movement.
     */
    private void setStripSpeed(final int speed) {
        stripSpeed = FixedMath.div(speed, 1000);
    }
}
