/*
 * Runs the game's levels: a player-side LevelScreen (pourer) and an opponent-side LevelScreen2,
 * driven each frame through update, paint and handleInput. One integer, state, picks the phase:
 * intro dialog 13, stage title 14, pipe gauge 4, wave gauge 16, launched pour 2, waiting 3, loss
 * 6, win summary 12, bonus screen 9, and the menu-return choice 10. initLevel must run first,
 * because it builds the level group's mascots and both controllers, and paint and update use
 * several of them without null checks. Score, countdown and HUD bar values are shared fields.
 * Leaving the game replaces engine.mainMenu with a fresh MainMenuScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    /**
     * Intro caption taken from the TextTable for levels 1, 4 and 7, then handed to the TextPanel
     * that initLevel builds.
     */
    private String currentText;
    private boolean started = false;
    // Current state index
    public int state = -1;
    /**
     * Rebuilt on every initLevel, with cupTarget and speed chosen by level. Its zCount reaching
     * zero counts as finishing the level.
     */
    LevelScreen pourer;
    /**
     * When its pieceCount drops to zero before the round is finished, update moves to the loss
     * state 6.
     */
    LevelScreen2 opponent;
    /**
     * baseY and stepX are written only when the wave gauge is confirmed in handleInput, and are
     * then passed straight to pourer.sprite.launch, so these starting values are overwritten
     * before any use.
     */
    int baseY = 200;
    int stepX = 2;
    Settings engine;
    int level = 1;
    // HintPanel instance for in-game assistance
    HintPanel hint;
    /**
     * Rate for the loss-banner slide: the MathUtil fixed-point quotient of 300 by 1000, scaled by
     * 80 on each update call in state 6.
     */
    private int bannerSlideRate = MathUtil.div(300, 1000);
    /**
     * Carries the fractional part of the banner slide between calls; tickDelta is the whole-pixel
     * part taken out of it each call.
     */
    private int tickAccum;
    private int tickDelta;
    /**
     * Latches the first loss (time out or opponent out of pieces) so that state 6 is entered and
     * the sound paused only once. initLevel clears it.
     */
    private boolean finished;
    /**
     * The win check in update needs more than 1500 ms since this mark, which setState stamps. State
     * 14 sets it to 0 for levels other than 1 when roundOver is false, until setState(4) stamps it.
     */
    public long stateStartMs;
    /**
     * Set after a loss or after level 9. It decides whether a confirm in state 10 goes to the next
     * level or to the menu, and it stops state 14 from clearing the HUD bars.
     */
    private boolean roundOver;
    /**
     * Width in pixels of the left HUD bar, out of 140. fillCount is the right bar's width: paint
     * clamps it to 140, and reaching 140 also ends the level as won. Both are zeroed on a loss and
     * between levels.
     */
    public int fillPixels = 0;
    public int fillCount = 0;
    /**
     * Set per level by nextLevel in a repeating 23, 14, 9 pattern, and reset to 23 for level 1 by
     * initLevel.
     */
    public int timeLimit = 23;

    // Images
    private Image bgStage1;
    private Image bgStage4;
    private Image bgStage7;
    public Image titleImg;
    public Image pauseImg;
    private Image footerImg;
    private Image footerAltImg;
    private Image dialogImgA;
    private Image dialogImgB;
    private Image winImg;
    private Image loseImg;
    private int hudOffset = 0;
    private TextTable text;
    /**
     * Remainder shared by the 250, 5000, 150 and 350 ms timers of states 4, 9, 11 and 12. Each
     * timer keeps only what is left below its own period, so on a state change the leftover
     * carries into the next timer.
     */
    private long lastTickMs;

    // Blinking
    private boolean blinking;
    /**
     * Counts the off-phases of the state-4 blink. The win banner shows only while it is below 3,
     * and restartRound zeroes it.
     */
    private int blinkCount;

    // Mascot animations
    private Mascot anim4;
    private Mascot anim1;
    private Mascot anim7a;
    private Mascot anim7b;

    // Timer
    private int secondsLeft = 60;
    /**
     * Text drawn in the timer box. Once counting has started, values under 10 get a leading zero,
     * so 7 is shown as "07".
     */
    private String timeText;

    // Score values
    private int scoreGain;
    private int scoreBefore;
    private int cupsFilled;
    private int secondsUsed;

    private Image timerBg;
    /**
     * Completed blink cycles in state 12, which select the summary phase that paint shows.
     * celebrateMs holds the remainder of that state's 5500 ms exit timer.
     */
    private int celebrations;
    private long celebrateMs;
    /**
     * Horizontal offset, 0 or 2, added to the timer box during the last five seconds. shakeTick
     * holds the leftover milliseconds of its 100 ms timer.
     */
    private int timeShake = 0;
    private long shakeTick;
    private Image introBg1;
    private Image introBg4;
    private Image introBg7;
    private Image alertImg;
    /**
     * Vertical position of the loss banner. It starts at -816 and slides down in state 6 until it
     * is at least -2; only then are the cause mascots drawn.
     */
    private int alertY = -816;
    private Mascot alertAnimA;
    private Mascot alertAnimB;
    /**
     * Picks which of anim7a and anim7b plays and is drawn for levels 7 to 9. It flips whenever the
     * one playing completes a loop.
     */
    private boolean flashToggle = true;
    public Mascot anim1b = null;
    private Mascot timerAnim = null;
    public Mascot anim4b = null;
    public Mascot anim4c = null;
    public Mascot anim7c = null;
    private Image anim7dStrip = null;
    private Mascot anim7d;
    private Mascot anim7e;

    // Bonus image
    private Image bonusImg;
    /**
     * rivals, queue and extras are each filled with Integer 0, 1 and 2 by the constructor, and
     * rebuilt the same way when confirming in states 6 and 9.
     */
    Vector rivals;
    Vector queue;
    Vector extras;

    // Stage intro images
    private Image titleBg;
    private Image titleBg4;
    private Image titleBg7;
    private Image stageBg;
    private Image ribbonImg;
    private Image pipeA;
    private Image pipeB;
    private Image waveImgA;
    private Image waveImgB;
    /**
     * Ribbon caption that loadHudImages picks from the level's place in its group of three.
     */
    private String stageTitle;
    /**
     * Intro panel painted and updated in state 13. initLevel creates it only for levels 1, 4 and
     * 7.
     */
    TextPanel dialog;
    /**
     * Taken from HighScoreLayout.footerArea. Its x, y, width and height place the intro dialog.
     */
    private ClipRect layout;
    private String scoreText;
    private String totalText;
    private Mascot scoreAnim;
    private String timeBonusText;
    /**
     * HUD line drawn centred at y 30. setState(14) sets it to TextTable entry 17 followed by the
     * running total.
     */
    String statusText;
    private Image alertSrcA;
    private Image alertSrcB;

    // Pipe and wave gauges
    int gaugeSpeed = 160;
    /**
     * Used by drawPipes as the x of a 5-pixel-wide clip window that reveals pipeB. In state 4
     * update sweeps it between 87 and 87 plus pipeA's width minus 10. pipeClipY is that window's
     * y.
     */
    int pipeClipX = 87;
    int pipeClipY = 390;
    /**
     * Sweep direction: true moves pipeClipX back toward 87, false moves it away from 87.
     */
    boolean pipeBackward;
    /**
     * Gates the pipe sweep. State 4's update sets it true every frame, and the confirm that leaves
     * state 4 clears it.
     */
    boolean pipeRunning = true;
    /**
     * Fixed-point pixels per millisecond for the pipe sweep. pipeAccum keeps the part not yet spent as
     * whole pixels.
     */
    private int pipeRate = MathUtil.div(gaugeSpeed, 1000);
    private int pipeAccum;
    /**
     * The absolute value of waveClipX is the x of the wave clip, and waveY is the y of its
     * 5-pixel-high window revealing waveImgB. State 16 sweeps waveY between 242 and 242 plus
     * waveImgB's height.
     */
    private int waveClipX = 288;
    private int waveY = 242;
    private boolean waveUp;
    /**
     * Gates the wave sweep. Confirming the wave clears it; entering state 16 sets it again.
     */
    private boolean waveRunning = true;
    private int waveRate = MathUtil.div(gaugeSpeed, 1000);
    private int waveAccum;

    // Constructor
    public MenuScreen(Settings engine) {
        this.engine = engine;
        rivals = new Vector();
        queue = new Vector();
        extras = new Vector();
        for (int i = 0; i < 3; i++) {
            rivals.addElement(new Integer(i));
        }
        for (int i = 0; i < 3; i++) {
            queue.addElement(new Integer(i));
        }
        for (int i = 0; i < 3; i++) {
            extras.addElement(new Integer(i));
        }
    }

    // Initialize level
    public final void initLevel() {
        titleImg = Resources.getImage(Resources.TITLE);
        footerImg = Resources.getImage(Resources.FOOTER);
        pauseImg = Resources.getImage(Resources.PAUSE);
        footerAltImg = Resources.getImage(Resources.FOOTER_ALT);
        Resources.getImage(Resources.HUD_ICON);
        timerBg = Resources.getImage(Resources.TIMER_BG);
        pipeA = Resources.getImage(Resources.PIPE_EMPTY);
        pipeB = Resources.getImage(Resources.PIPE_FULL);
        waveImgA = Resources.getImage(Resources.WAVE_EMPTY);
        waveImgB = Resources.getImage(Resources.WAVE_FULL);
        Resources.getImage(Resources.HUD_ICON_ALT);
        dialogImgA = Resources.getImage(Resources.DIALOG_TOP);
        dialogImgB = Resources.getImage(Resources.DIALOG_BOTTOM);
        winImg = Resources.getImage(Resources.WIN_BANNER);
        loseImg = Resources.getImage(Resources.LOSE_BANNER);
        pipeBackward = false;
        // loadHudImages reads level, so the stage background and title follow the level being
        // started.
        loadHudImages();
        try {
            gaugeSpeed = 160;
            pipeBackward = false;
            // Both gauges restart at the same rate, derived from gaugeSpeed 160.
            setPipeRate(gaugeSpeed);
            setWaveRate(gaugeSpeed);
            // Select level images & animations
            int i;
            // These loops only change cells of alert mascots that already exist from an earlier
            // loss. On the first run they are null and the loops do nothing.
            for (i = 0; i < 2; i++) {
                if (alertAnimA != null)
                    alertAnimA.setImage(i, Resources.getImage(Resources.TIMEOUT_ANIM));
            }

            for (i = 0; i < 2; i++) {
                if (alertAnimB != null)
                    alertAnimB.setImage(i, Resources.getImage(Resources.DEFEAT_ANIM));
            }
            // First pass: loads the group background and refreshes mascots that survived from
            // before. release nulls most of them, so mostly only the background load takes effect.
            switch (level) {
            case 7:
            case 8:
            case 9:
                bgStage7 = Resources.getImage(Resources.STAGE7_BG);
                // anim7dStrip has to be loaded here, because buildLevel7WaveAnim in the second switch
                // reads its width and height with no null check.
                anim7dStrip = Resources.getImage(Resources.STAGE7_ANIM_D);
                if (anim7c != null) {
                    for (i = 0; i < 2; i++) {
                        anim7c.setImage(i, Resources.getImage(Resources.STAGE7_ANIM_C));
                    }
                }
                if (anim7d != null) {
                    for (i = 0; i < 1; i++) {
                        anim7d.setImage(0, Resources.getImage(Resources.STAGE7_ANIM_D));
                    }
                }
                if (anim7e != null) {
                    for (i = 0; i < 1; i++) {
                        anim7e.setImage(i, Resources.getImage(Resources.STAGE7_ANIM_E));
                    }
                }
                for (i = 0; i < 1; i++) {
                    if (anim7a != null)
                        anim7a.setImage(i, Resources.getImage(Resources.STAGE7_ANIM_A));
                    if (anim7b != null)
                        anim7b.setImage(i, Resources.getImage(Resources.STAGE7_ANIM_B));
                }
                break;
            case 3:
            case 2:
            case 1:
                bgStage1 = Resources.getImage(Resources.STAGE1_BG);
                if (anim1 != null) {
                    for (i = 0; i < 1; i++) {
                        anim1.setImage(0, Resources.getImage(Resources.STAGE1_ANIM_A));
                    }
                }
                if (timerAnim != null) {
                    for (i = 0; i < 1; i++) {
                        timerAnim.setImage(0, Resources.getImage(Resources.STAGE1_TIMER_ANIM));
                    }
                }
                if (anim1b != null) {
                    for (i = 0; i < 2; i++) {
                        anim1b.setImage(i, Resources.getImage(Resources.STAGE1_ANIM_B));
                    }
                }
                break;
            case 6:
            case 5:
            case 4:
                bgStage4 = Resources.getImage(Resources.STAGE4_BG);
                if (anim4b != null) {
                    for (i = 0; i < 2; i++) {
                        anim4b.setImage(i, Resources.getImage(Resources.STAGE4_ANIM_B));
                    }
                }
                if (anim4c != null) {
                    for (i = 0; i < 2; i++) {
                        anim4c.setImage(i, Resources.getImage(Resources.STAGE4_ANIM_C));
                    }
                }
                if (anim4 != null) {
                    for (i = 0; i < 1; i++) {
                        anim4.setImage(i, Resources.getImage(Resources.STAGE4_ANIM_A));
                    }
                }
                break;
            }
            // Create mascots, timer and controllers (level-specific)
            switch (level) {
            case 9:
                buildLevel7Anim();
                buildLevel7WaveAnim();
                buildLevel7HandleAnim();
                secondsLeft = 160;
                timeText = null;
                timeText = "" + secondsLeft;
                // The pourer sprite is placed at (180, 526) before init. This is the same start
                // spot that resetPour and the wave launch use.
                pourer = new LevelScreen(this);
                pourer.cupTarget = 15;
                pourer.speed = 5;
                pourer.sprite.setPosition(180, 526);
                pourer.init();
                opponent = new LevelScreen2(this);
                opponent.cupTarget = 15;
                opponent.speed = 5;
                opponent.init();
                // Run last for this group so that anim7a and anim7b exist before update starts
                // alternating them.
                buildLevel7ExtraAnims();
                break;
            case 8:
                buildLevel7Anim();
                buildLevel7WaveAnim();
                buildLevel7HandleAnim();
                secondsLeft = 110;
                timeText = null;
                timeText = "" + secondsLeft;
                pourer = new LevelScreen(this);
                pourer.cupTarget = 10;
                pourer.speed = 4;
                pourer.sprite.setPosition(180, 526);
                pourer.init();
                opponent = new LevelScreen2(this);
                opponent.cupTarget = 10;
                opponent.speed = 4;
                opponent.init();
                buildLevel7ExtraAnims();
                break;
            case 7:
                buildLevel7Anim();
                buildLevel7WaveAnim();
                buildLevel7HandleAnim();
                secondsLeft = 60;
                timeText = null;
                timeText = "" + secondsLeft;
                pourer = new LevelScreen(this);
                pourer.cupTarget = 6;
                pourer.speed = 3;
                pourer.sprite.setPosition(180, 526);
                pourer.init();
                opponent = new LevelScreen2(this);
                opponent.cupTarget = 6;
                opponent.speed = 3;
                opponent.init();
                buildLevel7ExtraAnims();
                break;
            case 6:
                buildLevel4TapAnim();
                buildLevel4Anim();
                buildLevel4AltAnim();
                secondsLeft = 160;
                timeText = null;
                timeText = "" + secondsLeft;
                pourer = new LevelScreen(this);
                pourer.cupTarget = 15;
                pourer.speed = 5;
                pourer.sprite.setPosition(180, 526);
                pourer.init();
                opponent = new LevelScreen2(this);
                opponent.cupTarget = 15;
                opponent.speed = 5;
                opponent.init();
                break;
            case 5:
                buildLevel4TapAnim();
                buildLevel4Anim();
                buildLevel4AltAnim();
                secondsLeft = 120;
                timeText = null;
                timeText = "" + secondsLeft;
                pourer = new LevelScreen(this);
                pourer.cupTarget = 10;
                pourer.speed = 4;
                pourer.sprite.setPosition(180, 526);
                pourer.init();
                opponent = new LevelScreen2(this);
                opponent.cupTarget = 10;
                opponent.speed = 4;
                opponent.init();
                break;
            case 4:
                buildLevel4TapAnim();
                buildLevel4Anim();
                buildLevel4AltAnim();
                secondsLeft = 60;
                timeText = null;
                timeText = "" + secondsLeft;
                pourer = new LevelScreen(this);
                pourer.cupTarget = 6;
                pourer.speed = 3;
                pourer.sprite.setPosition(180, 526);
                pourer.init();
                opponent = new LevelScreen2(this);
                opponent.cupTarget = 6;
                opponent.speed = 3;
                opponent.init();
                break;
            case 3:
                buildLevel1Anim();
                buildLevel1WaterAnim();
                secondsLeft = 160;
                timeText = null;
                timeText = "" + secondsLeft;
                pourer = new LevelScreen(this);
                pourer.cupTarget = 15;
                pourer.speed = 5;
                pourer.sprite.setPosition(180, 526);
                pourer.init();
                opponent = new LevelScreen2(this);
                opponent.cupTarget = 15;
                opponent.speed = 5;
                opponent.init();
                break;
            case 2:
                buildLevel1Anim();
                buildLevel1WaterAnim();
                secondsLeft = 120;
                timeText = null;
                timeText = "" + secondsLeft;
                pourer = new LevelScreen(this);
                pourer.cupTarget = 10;
                pourer.speed = 4;
                pourer.sprite.setPosition(180, 526);
                pourer.init();
                opponent = new LevelScreen2(this);
                opponent.cupTarget = 10;
                opponent.speed = 4;
                opponent.init();
                break;
            case 1: {
                buildLevel1Anim();
                // Timer mascot for the first stage
                Image timerRaw;
                // The strip is cut into six equal cells, and the frame list 0,1,0,2,3,4,5,4,3,2
                // stays within them. For example, a 300-pixel-wide strip gives 50-pixel cells.
                int cw = (timerRaw = Resources.getImage(Resources.STAGE1_TIMER_ANIM)).getWidth() / 6;
                int ch = timerRaw.getHeight();
                NumberedMascot timerSet;
                (timerSet = new NumberedMascot(1)).addSequence(timerRaw, new int[] { 5000, 200, 200, 200, 200, 200,
                        200, 200, 200, 200 }, new int[] { cw, cw, cw, cw, cw, cw, cw, cw, cw, cw, cw, cw, cw, cw, cw,
                        cw, cw, cw, cw, cw, cw, cw, cw }, new int[] { ch, ch, ch, ch, ch, ch, ch, ch, ch, ch, ch, ch,
                        ch, ch, ch, ch, ch, ch, ch, ch, ch, ch, ch }, new int[] { 0, 1, 0, 2, 3, 4, 5, 4, 3, 2 });
                timerAnim = new Mascot(timerSet, 0, 0);
                timerAnim.setSequence(0, true);
                // This state 4 is only interim: the setState calls below replace it before
                // initLevel returns.
                state = 4;
                buildLevel1WaterAnim();
                secondsLeft = 60;
                timeText = null;
                timeText = "" + secondsLeft;
                pourer = new LevelScreen(this);
                pourer.cupTarget = 6;
                pourer.speed = 3;
                pourer.sprite.setPosition(180, 526);
                pourer.init();
                opponent = new LevelScreen2(this);
                opponent.cupTarget = 6;
                opponent.speed = 3;
                opponent.init();
                break;
            }
            }
            // Level 1 repeats the 60-second reset and also puts timeLimit back to 23.
            if (level == 1) {
                secondsLeft = 60;
                timeText = null;
                timeText = "" + secondsLeft;
                timeLimit = 23;
            }
            // Moves the loss banner back above the screen so that a later loss slides it in again.
            alertY = -816;
            text = TextTable.getInstance();
            layout = HighScoreLayout.footerArea;
            started = true;
            celebrations = 0;
            // Intro levels 1, 4 and 7 stop and release the current sound when it is enabled and
            // present, then enter state 13, where setState loads that level's intro background.
            switch (level) {
            case 1:
                if (Settings.soundEnabled && engine.sound != null) {
                    engine.sound.stop();
                    engine.sound.release();
                }
                setState(13);
                break;
            case 4:
                if (Settings.soundEnabled && engine.sound != null) {
                    engine.sound.stop();
                    engine.sound.release();
                }
                setState(13);
                break;
            case 7:
                if (Settings.soundEnabled && engine.sound != null) {
                    engine.sound.stop();
                    engine.sound.release();
                }
                setState(13);
                break;
            }
            // The other levels skip the intro: the combo count and intro backgrounds are cleared
            // and state 14 is set, which also reruns loadHudImages.
            if (level != 1 && level != 4 && level != 7) {
                LevelScreen.comboCount = 0;
                introBg1 = null;
                introBg4 = null;
                introBg7 = null;
                setState(14);
            }
            // Only intro levels are in state 13 at this point, so only they get a dialog, using
            // TextTable entries 68, 69 and 70 for levels 1, 4 and 7.
            if (state == 13) {
                switch (level) {
                case 1:
                    currentText = text.get(68);
                    dialog = new TextPanel(currentText, (byte) 9, layout.x, layout.y, layout.width, layout.height,
                            dialogImgA, dialogImgB);
                    break;
                case 4:
                    currentText = text.get(69);
                    dialog = new TextPanel(currentText, (byte) 9, layout.x, layout.y, layout.width, layout.height,
                            dialogImgA, dialogImgB);
                    break;
                case 7:
                    currentText = text.get(70);
                    dialog = new TextPanel(currentText, (byte) 9, layout.x, layout.y, layout.width, layout.height,
                            dialogImgA, dialogImgB);
                    break;
                }
            }
            // Stop any playing music before showing the intro
            if (Settings.soundEnabled && engine.sound != null) {
                engine.sound.stop();
                engine.sound.release();
            }
            // This unconditional call leaves every level in state 13 when initLevel returns.
            // Update's state-12 branch then moves non-intro levels on to 14 after nextLevel.
            setState(13);
            // Parks the pourer's sprite, exactly as resetPour does, until the wave gauge launches
            // it.
            pourer.sprite.stop();
            pourer.phase = 0;
            pourer.sprite.setAction(18);
            pourer.sprite.setPosition(180, 526);
            pourer.sprite.setActive(false);
            // Initialize in-game HintPanel
            hint = new HintPanel(this);
            hint.setPosition(180, 420);
            // Clearing both latches lets update's loss and timeout checks fire again for the new
            // level.
            finished = false;
            roundOver = false;
            // Reload alert animation images
            int ai;
            // Same refresh of alert-mascot cells as above; it has an effect only if those mascots
            // exist.
            for (ai = 0; ai < 2; ai++) {
                if (alertAnimA != null)
                    alertAnimA.setImage(ai, Resources.getImage(Resources.TIMEOUT_ANIM));
            }

            for (ai = 0; ai < 2; ai++) {
                if (alertAnimB != null)
                    alertAnimB.setImage(ai, Resources.getImage(Resources.DEFEAT_ANIM));
            }
        } catch (Exception ex) {
            // The exception is printed and the method returns normally, leaving state and
            // controllers as far as they got.
            ex.printStackTrace();
        }
    }

    // Build level 1 main animation
    private void buildLevel1Anim() {
        Image raw;
        int cellWidth;
        int cellHeight;
        raw = Resources.getImage(Resources.STAGE1_ANIM_B);
        // Integer division: a strip whose width is not a multiple of 8 leaves its last few pixels
        // unused, e.g. 805 gives 100-pixel cells.
        cellWidth = raw.getWidth() / 8;
        cellHeight = raw.getHeight();
        NumberedMascot set;
        (set = new NumberedMascot(1)).addSequence(raw, new int[] { 2000, 100 }, new int[] { cellWidth, cellWidth,
                cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth }, new int[] { cellHeight,
                cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight }, new int[] {
                0, 1 });
        set.addSequence(raw, new int[] { 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90,
                90, 90, 90, 90, 90, 90, 90, 90 }, new int[] { cellWidth, cellWidth, cellWidth, cellWidth, cellWidth,
                cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth,
                cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth,
                cellWidth, cellWidth }, new int[] { cellHeight, cellHeight, cellHeight, cellHeight,
                cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight,
                cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight,
                cellHeight, cellHeight, cellHeight, cellHeight, cellHeight }, new int[] { 1, 2, 3, 4,
                5, 6, 7, 6, 7, 6, 7, 6, 7, 6, 5, 4, 3, 2 });
        anim1b = new Mascot(set, 0, 0);
        anim1b.setSequence(0, true);
        // Each builder sets state 4 directly, without setState. initLevel later overrides it.
        state = 4;
    }

    /**
     * anim4b: eight cells. Sequence 0 stays on cell 0. Sequence 1 steps from 1 to 6, toggles 5 and
     * 6, and ends on 3, 7, 2.
     */
    private void buildLevel4Anim() {
        Image raw;
        int cellWidth;
        int cellHeight;
        raw = Resources.getImage(Resources.STAGE4_ANIM_B);
        cellWidth = raw.getWidth() / 8;
        cellHeight = raw.getHeight();
        NumberedMascot set;
        (set = new NumberedMascot(1)).addSequence(raw, new int[] { 100, 100, 100, 100, 100, 100, 100, 100 },
                new int[] { cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth,
                        cellWidth }, new int[] { cellHeight, cellHeight, cellHeight, cellHeight, cellHeight,
                        cellHeight, cellHeight, cellHeight },
                new int[] { 0, 0, 0, 0, 0, 0, 0 });
        set.addSequence(raw, new int[] { 125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125,
                125, 125, 125, 125 }, new int[] { cellWidth, cellWidth, cellWidth, cellWidth, cellWidth,
                cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth,
                cellWidth, cellWidth, cellWidth, cellWidth, cellWidth }, new int[] { cellHeight,
                cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight,
                cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight,
                cellHeight, cellHeight, cellHeight }, new int[] { 1, 2, 3, 4, 5, 6, 5, 6, 5, 6, 3, 7, 2 });
        anim4b = new Mascot(set, 0, 0);
        anim4b.setSequence(0, true);
        state = 4;
    }

    /**
     * anim4c: five cells. Sequence 0 stays on cell 0. Sequence 1 alternates 0 and 1, then toggles
     * 3 and 4 between visits to cell 2, ending on 0.
     */
    private void buildLevel4AltAnim() {
        Image raw;
        int cellWidth;
        int cellHeight;
        raw = Resources.getImage(Resources.STAGE4_ANIM_C);
        cellWidth = raw.getWidth() / 5;
        cellHeight = raw.getHeight();
        NumberedMascot set;
        (set = new NumberedMascot(1)).addSequence(raw, new int[] { 100, 100, 100, 100 }, new int[] { cellWidth,
                cellWidth, cellWidth, cellWidth }, new int[] { cellHeight, cellHeight, cellHeight,
                cellHeight }, new int[] { 0, 0, 0, 0 });
        set.addSequence(raw, new int[] { 275, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175,
                175 }, new int[] { cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth,
                cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth },
                new int[] { cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight,
                        cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight,
                        cellHeight }, new int[] { 0, 1, 0, 1, 0, 2, 3, 4, 3, 4, 3, 4, 2, 0 });
        anim4c = new Mascot(set, 0, 0);
        anim4c.setSequence(0, true);
        state = 4;
    }

    /**
     * anim1 from two cells, playing 0, 1, 0.
     */
    private void buildLevel1WaterAnim() {
        Image raw;
        int cellWidth;
        int cellHeight;
        raw = Resources.getImage(Resources.STAGE1_ANIM_A);
        cellWidth = raw.getWidth() / 2;
        cellHeight = raw.getHeight();
        NumberedMascot set;
        (set = new NumberedMascot(1)).addSequence(raw, new int[] { 1000, 300 }, new int[] { cellWidth,
                cellWidth }, new int[] { cellHeight, cellHeight }, new int[] { 0, 1, 0 });
        anim1 = new Mascot(set, 0, 0);
        anim1.setSequence(0, true);
        state = 4;
    }

    /**
     * anim7c from four cells. Sequence 0 stays on cell 0; sequence 1 goes 0, 1, 0 and then toggles
     * 2 and 3 before returning to 0.
     */
    private void buildLevel7Anim() {
        Image raw;
        int cellWidth;
        int cellHeight;
        raw = Resources.getImage(Resources.STAGE7_ANIM_C);
        cellWidth = raw.getWidth() / 4;
        cellHeight = raw.getHeight();
        NumberedMascot set;
        (set = new NumberedMascot(1)).addSequence(raw, new int[] { 100, 100, 100 }, new int[] { cellWidth,
                cellWidth, cellWidth }, new int[] { cellHeight, cellHeight, cellHeight },
                new int[] { 0, 0, 0 });
        set.addSequence(raw, new int[] { 125, 125, 125, 125, 125, 125, 125, 125, 125, 125 }, new int[] {
                cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth,
                cellWidth }, new int[] { cellHeight, cellHeight, cellHeight, cellHeight, cellHeight,
                cellHeight, cellHeight, cellHeight, cellHeight, cellHeight }, new int[] { 0, 1, 0, 2, 3,
                2, 3, 2, 3, 0 });
        anim7c = new Mascot(set, 0, 0);
        anim7c.setSequence(0, true);
        state = 4;
    }

    /**
     * anim4 from twelve cells in one sequence: it walks 0 to 11 with a step back from 5 to 4, then
     * returns to 0.
     */
    private void buildLevel4TapAnim() {
        Image raw;
        int cellWidth;
        int cellHeight;
        raw = Resources.getImage(Resources.STAGE4_ANIM_A);
        cellWidth = raw.getWidth() / 12;
        cellHeight = raw.getHeight();
        NumberedMascot set;
        (set = new NumberedMascot(1)).addSequence(raw, new int[] { 1000, 300, 300, 300, 300, 300, 300,
                300, 300, 300, 300, 300 }, new int[] { cellWidth, cellWidth, cellWidth, cellWidth, cellWidth,
                cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth,
                cellWidth }, new int[] { cellHeight, cellHeight, cellHeight, cellHeight, cellHeight,
                cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight,
                cellHeight, cellHeight }, new int[] { 0, 1, 2, 3, 4, 5, 4, 6, 7, 8, 9, 10, 11, 0 });
        anim4 = new Mascot(set, 0, 0);
        anim4.setSequence(0, true);
        state = 4;
    }

    /**
     * Builds anim7a and anim7b the same way: eight cells played 0 to 7 in order, the last entry
     * with the long 9000 value. They take turns through flashToggle.
     */
    private void buildLevel7ExtraAnims() {
        Image raw;
        int cellWidth;
        int cellHeight;
        raw = Resources.getImage(Resources.STAGE7_ANIM_A);
        cellWidth = raw.getWidth() / 8;
        cellHeight = raw.getHeight();
        NumberedMascot set;
        (set = new NumberedMascot(1)).addSequence(raw, new int[] { 300, 300, 300, 300, 300, 300, 300, 9000 },
                new int[] { cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth,
                        cellWidth },
                new int[] { cellHeight, cellHeight, cellHeight, cellHeight, cellHeight,
                        cellHeight, cellHeight, cellHeight }, new int[] { 0, 1, 2, 3, 4, 5, 6, 7 });
        anim7a = new Mascot(set, 0, 0);
        anim7a.setSequence(0, true);
        state = 4;
        // Cell size is recomputed because the second strip's dimensions are read separately.
        raw = Resources.getImage(Resources.STAGE7_ANIM_B);
        cellWidth = raw.getWidth() / 8;
        cellHeight = raw.getHeight();
        NumberedMascot set2;
        (set2 = new NumberedMascot(1)).addSequence(raw, new int[] { 300, 300, 300, 300, 300, 300, 300, 9000 },
                new int[] { cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth,
                        cellWidth },
                new int[] { cellHeight, cellHeight, cellHeight, cellHeight, cellHeight,
                        cellHeight, cellHeight, cellHeight }, new int[] { 0, 1, 2, 3, 4, 5, 6, 7 });
        anim7b = new Mascot(set2, 0, 0);
        anim7b.setSequence(0, true);
        state = 4;
    }

    // Advance to the next level
    private void nextLevel() {
        release();
        level++;
        // timeLimit follows the level's place in its group of three: 23 for the first, 14 for the
        // second, 9 for the third.
        switch (level) {
        case 9:
            fillCount = 0;
            fillPixels = 0;
            timeLimit = 9;
            break;

        case 8:
            fillCount = 0;
            fillPixels = 0;
            timeLimit = 14;
            break;

        case 7:
            fillCount = 0;
            fillPixels = 0;
            timeLimit = 23;
            break;

        case 6:
            fillCount = 0;
            fillPixels = 0;
            timeLimit = 9;
            break;

        case 5:
            fillCount = 0;
            fillPixels = 0;
            timeLimit = 14;
            break;

        case 4:
            fillCount = 0;
            fillPixels = 0;
            timeLimit = 23;
            break;

        case 3:
            fillCount = 0;
            fillPixels = 0;
            timeLimit = 9;
            break;

        case 2:
            fillCount = 0;
            fillPixels = 0;
            timeLimit = 14;
            break;

        case 1:
            fillCount = 0;
            fillPixels = 0;
            timeLimit = 23;
            break;
        }
        initLevel();
        // Resetting the countdown clock here makes the new level's first tick wait a full second.
        engine.mainMenu.startTime = System.currentTimeMillis();
    }

    // Paint on screen
    public final void paint(Graphics g) {
        switch (level) {
        case 7:
        case 8:
        case 9:
            g.drawImage(bgStage7, 0, 0, 0);
            anim7c.draw(g, 235, 108);
            anim7d.draw(g, 26, 133);
            anim7e.draw(g, 233, 100);
            // Only one of the pair is on screen at a time, each at its own position.
            if (flashToggle) {
                anim7a.draw(g, 0, 281);
            } else {
                anim7b.draw(g, 282, 278);
            }
            break;
        case 6:
        case 5:
        case 4:
            g.drawImage(bgStage4, 0, 0, 0);
            anim4.draw(g, 0, 48);
            anim4b.draw(g, 6, 108);
            anim4c.draw(g, 289, 122);
            break;
        case 3:
        case 2:
        case 1:
            g.drawImage(bgStage1, 0, 0, 0);
            timerAnim.draw(g, 303, 124);
            anim1b.draw(g, 219, 125);
            anim1.draw(g, 21, 152);
            break;
        }
        // The timer box is hidden in states 10, 6 and 9, and its x includes timeShake. The text is
        // centred on x = 55 + timeShake, so a 20-pixel string with no shake starts at 45.
        if (state != 10 && state != 6 && state != 9) {
            g.drawImage(timerBg, 25 + timeShake, 400, 0);
            if (secondsLeft >= 0) {
                BitmapFont.drawString(g, timeText, 25 + timeShake + 30
                        - BitmapFont.stringWidth(timeText, (byte) 5) / 2, 462, 5);
            }
        }
        switch (state) {
        case -1: {
            pourer.render(g);
            opponent.render(g);
            break;
        }
        // In the pour state the opponent is drawn first so the pourer ends up on top. The try
        // keeps a failing render from ending the frame.
        case 2: {
            try {
                opponent.render(g);
                pourer.render(g);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            break;
        }
        case 3: {
            pourer.render(g);
            opponent.render(g);
            break;
        }
        case 4: {
            pourer.render(g);
            opponent.render(g);
            drawPipes(g);
            // Blinking win banner during the first three blinks of state 4, centred then moved 8
            // left: a 200-wide image goes at x 72.
            if (blinking && blinkCount < 3) {
                g.drawImage(winImg, (360 - winImg.getWidth()) / 2 - 8, 240, 0);
            }
            break;
        }
        case 6: {
            pourer.render(g);
            opponent.render(g);
            // The banner is drawn 5 pixels above alertY once alertY is at most 10. The mascot for
            // the cause appears only after the slide ends (alertY ≥ -1): the time-up one at
            // secondsLeft 0, the other when the opponent has no pieces.
            if (alertY <= 10) {
                g.drawImage(alertImg, 0, alertY - 5, 0);
            }
            if (secondsLeft == 0 && alertY >= -1) {
                alertAnimA.draw(g, 19, 0);
            }
            if (opponent.pieceCount <= 0 && alertY >= -1) {
                alertAnimB.draw(g, 24, 294);
            }
            // The footer image switches while Settings.leftPressed is set. Both are placed at y
            // 640 minus footerImg's height minus 2.
            if (!Settings.leftPressed) {
                g.drawImage(footerImg, 2, 640 - footerImg.getHeight() - 2, 0);
            } else {
                g.drawImage(footerAltImg, 2, 640 - footerImg.getHeight() - 2, 0);
            }
            break;
        }
        case 9: {
            if (bonusImg != null) {
                g.drawImage(bonusImg, 0, 0, 0);
            }
            break;
        }
        case 11: {
            pourer.render(g);
            opponent.render(g);
            // The hint and the blinking lose banner are skipped once opponent.phase is 2.
            if (opponent.phase != 2) {
                hint.paint(g);
                if (blinking) {
                    g.drawImage(loseImg, (360 - loseImg.getWidth()) / 2, 240, 0);
                }
            }
            break;
        }
        case 12: {
            pourer.render(g);
            opponent.render(g);
            // Summary phases by celebrations. Below 2: entry 33 and the pre-bonus score. At 3 and
            // 4: the multiplier prefix with entry 34, the seconds-times-100 line and its product.
            // Above 5: entry 35 and the new total. Nothing is drawn at exactly 2 or 5.
            if (blinking && celebrations < 2) {
                BitmapFont.drawString(g, text.get(33), (360 - BitmapFont.stringWidth(
                        text.get(33), (byte) 7)) / 2, 640 - BitmapFont
                        .getFontHeight(7) - 210, 7);
                BitmapFont.drawString(g, scoreText, (360 - BitmapFont.stringWidth(
                        scoreText, (byte) 7)) / 2, 640 - BitmapFont
                        .getFontHeight(7) - 175, 7);
            } else if (blinking && celebrations > 2 && celebrations < 5) {
                BitmapFont.drawString(g, pourer.multPrefix + text.get(34),
                        (360 - BitmapFont.stringWidth(pourer.multPrefix
                                + text.get(34), (byte) 7)) / 2, 640
                                - BitmapFont.getFontHeight(7) - 220,
                        7);
                // With 20 seconds left this reads "(20x 100)" and the next line shows 2000, the
                // amount scoreGain added.
                timeBonusText = "(" + secondsLeft + "x 100" + ")";
                BitmapFont.drawString(g, timeBonusText, (360 - BitmapFont.stringWidth(
                        timeBonusText, (byte) 7)) / 2, 640 - BitmapFont
                        .getFontHeight(7) - 175, 7);
                BitmapFont.drawString(g, "" + secondsLeft * 100, (360 - BitmapFont
                        .stringWidth("" + secondsLeft * 100, (byte) 7))
                        / 2, 640 - BitmapFont.getFontHeight(7) - 140,
                        7);
            } else if (blinking && celebrations > 5) {
                BitmapFont.drawString(g, text.get(35), (360 - BitmapFont
                        .stringWidth(text.get(35), (byte) 7)) / 2,
                        640 - BitmapFont.getFontHeight(7) - 210,
                        7);
                BitmapFont.drawString(g, totalText, (360 - BitmapFont.stringWidth(
                        totalText, (byte) 7)) / 2, 640 - BitmapFont
                        .getFontHeight(7) - 175, 7);
            }
            break;
        }
        case 13: {
            // Intro levels draw the background loaded by setState(13) plus the dialog. Any other
            // level in state 13 shows only the footer.
            switch (level) {
            case 7:
                g.drawImage(introBg7, 0, 0, 0);
                dialog.paint(g);
                break;
            case 4:
                g.drawImage(introBg4, 0, 0, 0);
                dialog.paint(g);
                break;
            case 1:
                g.drawImage(introBg1, 0, 0, 0);
                dialog.paint(g);
            }
            g.drawImage(footerImg, 2, 640 - footerImg.getHeight() - 2, 0);
            break;
        }
        case 14: {
            // Stage title: the group background, the score mascot at (70, 93), and the ribbon at
            // (7, 230) with stageTitle centred inside it both ways.
            g.drawImage(stageBg, 0, 0, 0);
            scoreAnim.draw(g, 70, 93);
            g.drawImage(ribbonImg, 7, 230, 0);
            BitmapFont.drawString(g, stageTitle, 7 + (ribbonImg.getWidth() -
                    BitmapFont.stringWidth(stageTitle, (byte) 8)) / 2,
                    230 + (ribbonImg.getHeight() - BitmapFont.getFontHeight(8)) / 2,
                    8);
            break;
        }
        case 16: {
            pourer.render(g);
            opponent.render(g);
            // Draw the wave gauge, revealing the filled part through a clip
            int savedClipX = g.getClipX();
            int savedClipY = g.getClipY();
            int savedClipW = g.getClipWidth();
            int savedClipH = g.getClipHeight();
            g.drawImage(waveImgA, 288, 242, 0);
            // The window is as wide as waveImgA and 5 pixels high at waveY, so the filled image
            // shows only in a band that follows waveY.
            g.setClip(Math.abs(waveClipX), waveY, waveImgA.getWidth(), 5);
            g.drawImage(waveImgB, 288, 242, 0);
            g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
            drawPipes(g);
            break;
        }
        }
        // HUD bars, status line and combo text appear only in the playing states; states 13, 14,
        // 6, 9 and 10 hide them.
        if (state != 9 && state != 6 && state != 10 && state != 13 && state != 14) {
            g.setColor(0);
            g.fillRect(5, 5, 140, 5);
            g.setColor(255);
            g.fillRect(5, 5, fillPixels, 5);
            g.setColor(16711680);
            // The left bar's outline blinks in state 11 while opponent.phase is not 2; the right
            // bar's outline blinks in state 4.
            if (state == 11 && blinking && opponent.phase != 2) {
                g.drawRect(5, 5, 140, 5);
            }
            // paint writes the clamp back to the field, so after any frame fillCount is at most
            // 140; 150 becomes 140.
            if (fillCount >= 140) {
                fillCount = 140;
            }
            g.setColor(0);
            g.fillRect(215, 5, 140, 5);
            g.setColor(16711680);
            g.fillRect(215, 5, fillCount, 5);
            g.setColor(7239167);
            if (state == 4 && blinking) {
                g.drawRect(215, 5, 140, 5);
            }
            BitmapFont.drawString(g, statusText, (360 - BitmapFont.stringWidth(
                    statusText, (byte) 4)) / 2, 30, 4);
            if (state != 6 && state != 9 && state != 10 && state != 12) {
                // Combo texts show while the pourer spins with a combo above 1. Entries 37 and 55
                // and LevelScreen.comboText appear only on toggle frames during the first four
                // spinTurns. Entry 55's offset depends on whether comboCount is above 9.
                if (pourer.spinning && LevelScreen.comboCount > 1) {
                    if (pourer.toggle && pourer.spinTurns < 4) {
                        BitmapFont.drawString(g, text.get(37), (360 - BitmapFont
                                .stringWidth(text.get(37), (byte) 4)) / 2 + 25,
                                640 - BitmapFont.getFontHeight(4) - 170,
                                4);
                        if (LevelScreen.comboCount > 9) {
                            BitmapFont.drawString(g, text.get(55), (360 - BitmapFont
                                    .stringWidth(text.get(55), (byte) 4)) / 2,
                                    640 - BitmapFont.getFontHeight(4) - 170,
                                    4);
                        } else {
                            BitmapFont.drawString(g, text.get(55), (360 - BitmapFont
                                    .stringWidth(text.get(55), (byte) 4)) / 2 - 60,
                                    640 - BitmapFont.getFontHeight(4) - 170,
                                    4);
                        }
                        BitmapFont.drawString(g, LevelScreen.comboText,
                                (360 - BitmapFont.stringWidth(LevelScreen.comboText,
                                        (byte) 4)) / 2 - 45, 640 - BitmapFont.getFontHeight(4) - 170,
                                4);
                    }
                    // pourer.multText is drawn at (spinAngle, screenWidth), both inside the combo
                    // branch and in the plain spinning check below.
                    BitmapFont.drawString(g, pourer.multText, pourer.spinAngle,
                            pourer.screenWidth, 4);
                }
                if (pourer.spinning) {
                    BitmapFont.drawString(g, pourer.multText, pourer.spinAngle, pourer.screenWidth, 4);
                }
            }
        }

    }

    // Update state each frame, delta-based
    public final void update(long elapsed) {
        // Animate background actors
        if (state != 6 && state != 9 && state != 10 && state != 12) {
            switch (level) {
            case 3:
            case 2:
            case 1:
                try {
                    anim1.update();
                    timerAnim.update();
                    // Restarting sequence 0 after each completed loop keeps these mascots on their
                    // first sequence for as long as the level lasts.
                    if (timerAnim.getLoopCount() > 0) {
                        timerAnim.setSequence(0, true);
                    }
                    anim1b.update();
                    if (anim1b.getLoopCount() > 0) {
                        anim1b.setSequence(0, true);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            case 6:
            case 5:
            case 4:
                if (anim4 != null) {
                    anim4.update();
                }
                if (anim4b != null) {
                    anim4b.update();
                    if (anim4b.getLoopCount() > 0) {
                        anim4b.setSequence(0, true);
                    }
                }
                if (anim4c != null) {
                    anim4c.update();
                    if (anim4c.getLoopCount() > 0) {
                        anim4c.setSequence(0, true);
                    }
                }
                break;
            case 9:
            case 8:
            case 7:
                // anim7d and anim7e are updated without null checks, so they must exist, which
                // initLevel ensures for levels 7 to 9.
                anim7d.update();
                anim7e.update();
                if (anim7c != null) {
                    anim7c.update();
                    if (anim7c.getLoopCount() > 0) {
                        anim7c.setSequence(0, true);
                    }
                }
                // Plays anim7a until it completes a loop, then flips to anim7b, and back again,
                // restarting each one.
                if (flashToggle) {
                    anim7a.update();
                    if (anim7a.getLoopCount() > 0) {
                        flashToggle = !flashToggle;
                        anim7a.setSequence(0, true);
                    }
                } else {
                    anim7b.update();
                    if (anim7b.getLoopCount() > 0) {
                        flashToggle = !flashToggle;
                        anim7b.setSequence(0, true);
                    }
                }
                break;
            }
        }
        switch (state) {
        case 4: {
            pipeRunning = true;
            if (pipeRunning) {
                // pipeAccum += pipeRate * elapsed (fixed point)
                pipeAccum += MathUtil.mul(pipeRate, MathUtil.toFixed((int) elapsed));
                int move = MathUtil.toInt(pipeAccum);
                if (move > 0) {
                    // Sweeps toward 87 only while pipeClipX is above 87 and within 87 plus pipeB's
                    // width. Reaching 87 clamps it, reverses direction and drops any fraction.
                    if (pipeClipX <= 87 + pipeB.getWidth() && pipeClipX > 87 && pipeBackward) {
                        pipeAccum = MathUtil.sub(pipeAccum, MathUtil.toFixed(move));
                        pipeClipX = pipeClipX - move;
                        if (pipeClipX <= 87) {
                            pipeClipX = 87;
                            pipeBackward = !pipeBackward;
                            pipeAccum = 0;
                        }
                    } else if (pipeClipX >= 87 && pipeClipX < 87 + pipeB.getWidth() && !pipeBackward) {
                        pipeAccum = MathUtil.sub(pipeAccum, MathUtil.toFixed(move));
                        pipeClipX = pipeClipX + move;
                        if (pipeClipX >= 87 + pipeA.getWidth() - 10) {
                            pipeClipX = 87 + pipeA.getWidth() - 10;
                            pipeBackward = !pipeBackward;
                            pipeAccum = 0;
                        }
                    }
                }
            }
            // Counts whole 250 ms periods. With lastTickMs 200 and elapsed 100, periods is 1 and 50
            // is left over. Several periods in one frame still toggle only once.
            long periods = (elapsed + lastTickMs) / 250L;
            lastTickMs += elapsed - periods * 250L;
            // Blink every 250ms
            if (periods > 0L) {
                if (blinking) {
                    blinking = false;
                    blinkCount++;
                } else {
                    blinking = true;
                }
            }
            // Update in-game hints while playing
            hint.update(elapsed);
            break;
        }
        case 16: {
            if (waveRunning) {
                // waveAccum += waveRate * elapsed (fixed point)
                waveAccum += MathUtil.mul(waveRate, MathUtil.toFixed((int) elapsed));
                int move = MathUtil.toInt(waveAccum);
                if (move > 0) {
                    // Same fixed-point sweep as the pipe, on waveRate and waveAccum, bounded by 242 and
                    // 242 plus waveImgB's height at both ends.
                    if (waveY <= 242 + waveImgB.getHeight() && waveY > 242 && waveUp) {
                        waveAccum = MathUtil.sub(waveAccum, MathUtil.toFixed(move));
                        waveY = waveY - move;
                        if (waveY <= 242) {
                            waveY = 242;
                            waveUp = !waveUp;
                            waveAccum = 0;
                        }
                    } else if (waveY >= 242 && waveY < 242 + waveImgB.getHeight() && !waveUp) {
                        waveAccum = MathUtil.sub(waveAccum, MathUtil.toFixed(move));
                        waveY = waveY + move;
                        if (waveY >= 242 + waveImgB.getHeight()) {
                            waveY = 242 + waveImgB.getHeight();
                            waveUp = !waveUp;
                            waveAccum = 0;
                        }
                    }
                }
            }
            break;
        }
        case 6: {
            // Both sides are held by resetting the pourer's mascot and the opponent's tile map on
            // every call. The banner moves a fixed amount per call regardless of elapsed: about
            // 0.3 × 80, so roughly 24 pixels.
            blinking = false;
            pourer.mascot.reset();
            opponent.tileMap.reset();
            tickAccum += MathUtil.mul(bannerSlideRate, MathUtil.toFixed(80));
            tickDelta = MathUtil.toInt(tickAccum);
            if (tickDelta > 0) {
                if (alertY < -2) {
                    alertY += tickDelta;
                }
                tickAccum = MathUtil.sub(tickAccum, MathUtil.toFixed(tickDelta));
            }
            // The cause mascot plays sequence 0 (cells 0 to 10) once, then switches to sequence 1,
            // which stays on cell 10.
            if (alertY >= -1) {
                if (secondsLeft == 0) {
                    alertAnimA.update();
                    if (alertAnimA.getLoopCount() > 0) {
                        alertAnimA.setSequence(1, true);
                    }
                }
                if (opponent.pieceCount <= 0) {
                    alertAnimB.update();
                    if (alertAnimB.getLoopCount() > 0) {
                        alertAnimB.setSequence(1, true);
                    }
                }
            }
            break;
        }
        case 9: {
            // After 5 seconds on the bonus screen, tears down and opens a new MainMenuScreen. Its
            // state is 10 when LevelScreen.totalScore beats scores[4] and 11 otherwise.
            // Settings.state 3 switches the engine over.
            long periods = (elapsed + lastTickMs) / 5000L;
            lastTickMs += elapsed - periods * 5000L;
            if (periods > 0L) {
                release();
                engine.mainMenu.releaseMenu();
                engine.mainMenu = null;
                engine.mainMenu = new MainMenuScreen(engine);
                engine.mainMenu.initMenus();
                engine.mainMenu.loadScores();
                if (engine.mainMenu.scores[4] < LevelScreen.totalScore) {
                    engine.mainMenu.setState(10);
                } else {
                    engine.mainMenu.setState(11);
                }
                Settings.state = 3;
                lastTickMs = 0L;
            }
            break;
        }
        case 11: {
            // State 11 toggles the lose banner every 150 ms and keeps the pourer's mascot reset.
            // Nothing here leaves the state.
            long periods = (elapsed + lastTickMs) / 150L;
            lastTickMs += elapsed - periods * 150L;
            if (periods > 0L) {
                if (blinking) {
                    blinking = false;
                } else {
                    blinking = true;
                }
            }
            hint.update(elapsed);
            pourer.mascot.reset();
            break;
        }
        case 12: {
            // Toggles every 350 ms, and celebrations counts each on-to-off change, so it rises
            // every 700 ms and reaches 6 after about 4.2 seconds, before the 5500 ms exit.
            long periods = (elapsed + lastTickMs) / 350L;
            lastTickMs += elapsed - periods * 350L;
            if (periods > 0L) {
                if (blinking) {
                    blinking = false;
                    celebrations++;
                } else {
                    blinking = true;
                }
            }
            // After 5.5 seconds: at level 9 the run ends (roundOver set, level 0, bonus image,
            // state 9). Below that, nextLevel runs, and levels outside 1, 4 and 7 go straight to
            // the stage title.
            long exitPeriods = (elapsed + celebrateMs) / 5500L;
            celebrateMs += elapsed - exitPeriods * 5500L;
            if (exitPeriods > 0L) {
                if (level == 9) {
                    roundOver = true;
                    level = 0;
                    bonusImg = Resources.getImage(Resources.BONUS);
                    setState(9);
                } else {
                    release();
                    nextLevel();
                    if (level != 1 && level != 4 && level != 7) {
                        LevelScreen.comboCount = 0;
                        introBg1 = null;
                        introBg4 = null;
                        introBg7 = null;
                        setState(14);
                    }
                }
            }
            break;
        }
        case 13: {
            // Only intro levels animate their dialog.
            if (level == 1 || level == 4 || level == 7) {
                if (state == 13) {
                    dialog.update(elapsed);
                }
            }
            break;
        }
        case 14: {
            // The stage title lasts one loop of scoreAnim. Then both gauges restart from gaugeSpeed
            // 160, and setState(4) begins play.
            scoreAnim.update();
            if (!roundOver && level != 1) {
                fillPixels = 0;
                fillCount = 0;
                stateStartMs = 0L;
            }
            if (scoreAnim.getLoopCount() > 0) {
                pipeBackward = false;
                pipeRunning = true;
                gaugeSpeed = 160;
                setPipeRate(gaugeSpeed);
                setWaveRate(gaugeSpeed);
                setState(4);
            }
            break;
        }
        }
        // Both controllers advance in every state except 7, 9, 6, 10 and 12.
        if (state != 7 && state != 9 && state != 6 && state != 10 && state != 12) {
            pourer.update(elapsed);
            opponent.update(elapsed);
        }
        // Java precedence makes this (level ≤ 9 and pourer.zCount ≤ 0) or fillCount ≥ 140. The win
        // is taken only outside the end states and more than 1.5 seconds after stateStartMs.
        if (level <= 9 && pourer.zCount <= 0 || fillCount >= 140) {
            if (state != 10 && state != 12 && state != 9 && state != 6 && state != 14
                    && System.currentTimeMillis() - stateStartMs > 1500L) {
                scoreText = null;
                scoreText = Integer.toString(LevelScreen.totalScore);
                if (state != 10) {
                    // Every case scores the same way; only the starting countdown used for secondsUsed
                    // differs. Example: level 2 with 35 seconds left gives secondsUsed 85 and scoreGain
                    // 3500, the total goes from 4000 to 7500, scoreText stays "4000" and totalText
                    // becomes "7500".
                    switch (level) {
                    case 1: {
                        secondsUsed = 60 - secondsLeft;
                        cupsFilled = pourer.cupsFilled;
                        scoreGain = 0;
                        scoreGain = secondsLeft * 100;
                        scoreBefore = LevelScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(LevelScreen.totalScore);
                        LevelScreen.totalScore = scoreGain + LevelScreen.totalScore;
                        totalText = null;
                        totalText = Integer.toString(LevelScreen.totalScore);
                        break;
                    }
                    case 2: {
                        secondsUsed = 120 - secondsLeft;
                        cupsFilled = pourer.cupsFilled;
                        scoreGain = 0;
                        scoreGain = secondsLeft * 100;
                        scoreBefore = LevelScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(LevelScreen.totalScore);
                        LevelScreen.totalScore = scoreGain + LevelScreen.totalScore;
                        totalText = null;
                        totalText = Integer.toString(LevelScreen.totalScore);
                        break;
                    }
                    case 3: {
                        secondsUsed = 160 - secondsLeft;
                        cupsFilled = pourer.cupsFilled;
                        scoreGain = 0;
                        scoreGain = secondsLeft * 100;
                        scoreBefore = LevelScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(LevelScreen.totalScore);
                        LevelScreen.totalScore = scoreGain + LevelScreen.totalScore;
                        totalText = null;
                        totalText = Integer.toString(LevelScreen.totalScore);
                        break;
                    }
                    case 4: {
                        secondsUsed = 60 - secondsLeft;
                        cupsFilled = pourer.cupsFilled;
                        scoreGain = 0;
                        scoreGain = secondsLeft * 100;
                        scoreBefore = LevelScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(LevelScreen.totalScore);
                        LevelScreen.totalScore = scoreGain + LevelScreen.totalScore;
                        totalText = null;
                        totalText = Integer.toString(LevelScreen.totalScore);
                        break;
                    }
                    case 5: {
                        secondsUsed = 120 - secondsLeft;
                        cupsFilled = pourer.cupsFilled;
                        scoreGain = 0;
                        scoreGain = secondsLeft * 100;
                        scoreBefore = LevelScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(LevelScreen.totalScore);
                        LevelScreen.totalScore = scoreGain + LevelScreen.totalScore;
                        totalText = null;
                        totalText = Integer.toString(LevelScreen.totalScore);
                        break;
                    }
                    case 6: {
                        secondsUsed = 160 - secondsLeft;
                        cupsFilled = pourer.cupsFilled;
                        scoreGain = 0;
                        scoreGain = secondsLeft * 100;
                        scoreBefore = LevelScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(LevelScreen.totalScore);
                        LevelScreen.totalScore = scoreGain + LevelScreen.totalScore;
                        totalText = null;
                        totalText = Integer.toString(LevelScreen.totalScore);
                        break;
                    }
                    case 7: {
                        secondsUsed = 60 - secondsLeft;
                        cupsFilled = pourer.cupsFilled;
                        scoreGain = 0;
                        scoreGain = secondsLeft * 100;
                        scoreBefore = LevelScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(LevelScreen.totalScore);
                        LevelScreen.totalScore = scoreGain + LevelScreen.totalScore;
                        totalText = null;
                        totalText = Integer.toString(LevelScreen.totalScore);
                        break;
                    }
                    case 8: {
                        secondsUsed = 110 - secondsLeft;
                        cupsFilled = pourer.cupsFilled;
                        scoreGain = 0;
                        scoreGain = secondsLeft * 100;
                        scoreBefore = LevelScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(LevelScreen.totalScore);
                        LevelScreen.totalScore = scoreGain + LevelScreen.totalScore;
                        totalText = null;
                        totalText = Integer.toString(LevelScreen.totalScore);
                        break;
                    }
                    case 9: {
                        secondsUsed = 160 - secondsLeft;
                        cupsFilled = pourer.cupsFilled;
                        scoreGain = 0;
                        scoreGain = secondsLeft * 100;
                        scoreBefore = LevelScreen.totalScore;
                        scoreText = null;
                        scoreText = Integer.toString(LevelScreen.totalScore);
                        LevelScreen.totalScore = scoreGain + LevelScreen.totalScore;
                        totalText = null;
                        totalText = Integer.toString(LevelScreen.totalScore);
                        break;
                    }
                    }
                }
                // State 12 is excluded from the check above, so a win is scored only once.
                setState(12);
            }
        } else if (opponent.pieceCount <= 0 && !finished) {
            fillPixels = 0;
            fillCount = 0;
            finished = true;
            roundOver = true;
            engine.sound.pause();
            setState(6);
        }
        // The countdown ticks only in play and while pourer.zCount is nonzero. Because startTime
        // is reset after each tick, a long frame costs only one second.
        if (state != 13 && state != 14 && secondsLeft >= 0 && state != 6 && state != 9 &&
                state != 10 && state != 12 && pourer.zCount != 0 && System.currentTimeMillis() -
                        engine.mainMenu.startTime > 1000L) {
            secondsLeft--;
            timeText = null;
            if (secondsLeft < 10) {
                timeText = "0" + secondsLeft;
            } else {
                timeText = "" + secondsLeft;
            }
            engine.mainMenu.startTime = System.currentTimeMillis();
        }
        // Last five seconds: timeShake is 2 on calls that complete no 100 ms period and 0
        // otherwise. Sound.play runs on every such call while at least 3 seconds remain and
        // Settings.visible is set. The early return skips only the zero check, which cannot hold
        // here.
        if (secondsLeft <= 5 && secondsLeft > 0) {
            long periods = (elapsed + shakeTick) / 100L;
            shakeTick += elapsed - periods * 100L;
            if (periods == 0L) {
                timeShake = 2;
            } else {
                timeShake = 0;
            }
            if (secondsLeft >= 3 && state != 6 && state != 9 && state != 10 && state != 12 && Settings.visible) {
                Sound.play();
            }
            return;
        }
        // Timeout: the same clearing and latching as the piece loss, but the sound is also
        // released. setState sees secondsLeft 0 and builds the time-up alert.
        if (secondsLeft == 0 && !finished) {
            fillPixels = 0;
            fillCount = 0;
            finished = true;
            roundOver = true;
            engine.sound.pause();
            engine.sound.release();
            setState(6);
        }
    }

    // Cleanup method
    public final void release() {
        if (anim4 != null) {
            anim4.release();
            anim4 = null;
        }
        if (anim7a != null) {
            anim7a.release();
            anim7a = null;
        }
        if (anim7b != null) {
            anim7b.release();
            anim7b = null;
        }
        if (anim1b != null) {
            anim1b.release();
            anim1b = null;
        }
        if (anim4b != null) {
            anim4b.release();
            anim4b = null;
        }
        if (anim4c != null) {
            anim4c.release();
            anim4c = null;
        }
        if (anim7c != null) {
            anim7c.release();
            anim7c = null;
        }
        // With anim7dStrip null, buildLevel7WaveAnim relies on initLevel's first switch reloading it
        // for levels 7 to 9.
        anim7dStrip = null;
        timeText = null;
        if (hint != null) {
            hint = null;
        }
    }

    // Resets the pour mechanic for the current slot
    public final void resetPour() {
        pourer.sprite.stop();
        pourer.sprite.setAction(18);
        pourer.sprite.setPosition(180, 526);
        pourer.sprite.setActive(false);
    }

    // Restarts the round after one piece finishes
    public final void restartRound() {
        // Reset blink counter and set state to waiting
        this.blinkCount = 0;
        state = 3;
        // Prepare the opponent controller for the next turn
        this.opponent.moving = false;
        this.opponent.sprite.stop();
        LevelScreen2 opp = this.opponent;
        boolean waitForPiece = false;
        // For levels 1 to 6, a dropDue of 1 means this turn waits. The opponent gets pendingStart
        // and a launchThreshold of 510 to 569 (random value modulo 60, plus 510), and dropDue is
        // cleared.
        if (opp.owner.level == 1 || opp.owner.level == 2 || opp.owner.level == 3) {
            if (opp.dropDue == 1) {
                waitForPiece = true;
            }
            if (opp.dropDue == 0) {
                waitForPiece = false;
            }
        } else if (opp.owner.level == 5 || opp.owner.level == 4 || opp.owner.level == 6) {
            if (opp.dropDue == 1) {
                waitForPiece = true;
            }
            if (opp.dropDue == 0) {
                waitForPiece = false;
            }
        }
        if (waitForPiece) {
            opp.pendingStart = true;
            opp.launchThreshold = Math.abs(opp.dropRandom.nextInt()) % 60 + 510;
            opp.dropDue = 0;
        } else {
            opp.pendingStart = false;
            // Levels 1 to 3 set dropDue 1, so turns alternate with waits. Levels 4 to 6 space waits
            // further apart: starting from dropGap 0 and dropCountdown 0, turn 1 sets dropDue (dropGap 1,
            // spare 1), turn 2 waits, turn 3 counts spare down to 0, turn 4 sets dropDue (dropGap 2,
            // spare 2), and so on.
            if (opp.owner.level == 1 || opp.owner.level == 2 || opp.owner.level == 3) {
                opp.dropDue = 1;
            } else if (opp.owner.level == 5 || opp.owner.level == 4 || opp.owner.level == 6) {
                if (opp.dropCountdown == 0) {
                    opp.dropDue = 1;
                    opp.dropGap++;
                    opp.dropCountdown += opp.dropGap;
                } else {
                    opp.dropDue = 0;
                    opp.dropCountdown--;
                }
            } else if (opp.owner.level == 9 || opp.owner.level == 7 || opp.owner.level == 8) {
                opp.dropDue = 0;
            }
        }
        this.opponent.sprite.setAction(14);
        this.opponent.sprite.setPosition(136, 170);
        // The slot index is stored first because getOffset takes it. The offset becomes shotOffset
        // and the second argument of the launch.
        this.opponent.selectedIndex = pourer.pickSlot();
        this.opponent.shotOffset = pourer.getOffset(this.opponent.selectedIndex);
        this.opponent.sprite.launch(5, this.opponent.shotOffset);
        this.opponent.sprite.setActive(true);
    }

    /**
     * Polls key masks through Settings. Mask 64 opens the pause menu outside states 13, 14, 6 and
     * 9. Masks 32, 16 and 4096 all act as the same confirm, and each branch releases them so one
     * press is not handled twice.
     */
    public final void handleInput() {
        if (Settings.isKeyHeld(64)) {
            if (state != 13 && state != 14 && state != 6 && state != 9) {
                engine.showPauseMenu();
            }
            Settings.releaseKey(64);
        }
        if (state == 3) {
            if (Settings.isKeyHeld(64)) {
                engine.showPauseMenu();
                Settings.releaseKey(64);
            }
            Settings.clearKeys();
        }
        switch (state) {
        case 4: {
            // A confirm in state 4 freezes the pipe at its current pipeClipX, starts the wave gauge at
            // 288, 242 moving down, and parks the pourer sprite.
            if (Settings.isKeyHeld(32) || Settings.isKeyHeld(16) || Settings.isKeyHeld(4096)) {
                pipeRunning = false;
                waveRunning = true;
                waveUp = false;
                waveClipX = 288;
                waveY = 242;
                setState(16);
                pourer.sprite.stop();
                pourer.sprite.setAction(18);
                pourer.sprite.setPosition(180, 526);
                pourer.sprite.setActive(false);
                Settings.releaseKey(16);
                Settings.releaseKey(4096);
                Settings.releaseKey(32);
                return;
            }
            break;
        }
        case 6: {
            // A confirm after a loss leaves for a new MainMenuScreen, picking its state 10 or 11
            // by comparing the total with scores[4].
            if (Settings.isKeyHeld(32) || Settings.isKeyHeld(16) || Settings.isKeyHeld(4096)) {
                release();
                engine.mainMenu.releaseMenu();
                engine.mainMenu = null;
                engine.mainMenu = new MainMenuScreen(engine);
                rivals = new Vector();
                queue = new Vector();
                extras = new Vector();
                for (int i = 0; i < 3; i++) {
                    rivals.addElement(new Integer(i));
                }
                for (int i = 0; i < 3; i++) {
                    queue.addElement(new Integer(i));
                }
                for (int i = 0; i < 3; i++) {
                    extras.addElement(new Integer(i));
                }
                engine.mainMenu.initMenus();
                engine.mainMenu.loadScores();
                if (engine.mainMenu.scores[4] < LevelScreen.totalScore) {
                    engine.mainMenu.setState(10);
                } else {
                    engine.mainMenu.setState(11);
                }
                Settings.state = 3;
                Settings.releaseKey(32);
                Settings.releaseKey(16);
                Settings.releaseKey(4096);
                return;
            }
            break;
        }
        case 16: {
            if (Settings.isKeyHeld(32) || Settings.isKeyHeld(16) || Settings.isKeyHeld(4096)) {
                waveRunning = false;
                pourer.phase = 0;
                pourer.mascot.setSequence(0, true);
                // The frozen pipe and the wave band set the throw: stepX = pipeClipX − 186 and baseY =
                // 650 − waveY. With pipeClipX 150 and waveY 260, stepX is −36, the launch gets 390 and
                // −72. State 2 is assigned directly, so setState's key clearing does not run.
                stepX = pipeClipX - 180 - 6;
                baseY = 650 - waveY;
                pourer.sprite.launch(baseY, 2 * stepX);
                pourer.sprite.setActive(true);
                state = 2;
                // Both gauges go back to their start positions for the next turn.
                pipeClipX = 87;
                pipeClipY = 390;
                waveClipX = 288;
                waveY = 242;
                Settings.releaseKey(16);
                Settings.releaseKey(4096);
                Settings.releaseKey(32);
            }
            break;
        }
        case 13: {
            // A confirm skips the intro and goes to the stage title. dialog.handleKeys still runs
            // afterwards in the same call, with keys already cleared.
            if (Settings.isKeyHeld(32) || Settings.isKeyHeld(16) || Settings.isKeyHeld(4096)) {
                introBg1 = null;
                introBg4 = null;
                introBg7 = null;
                LevelScreen.comboCount = 0;
                setState(14);
                Settings.clearKeys();
            }
            dialog.handleKeys();
            break;
        }
        case 9: {
            // A confirm on the bonus screen only rebuilds the three vectors; the screen is left
            // through the 5-second timer in update.
            if (Settings.isKeyHeld(32) || Settings.isKeyHeld(16) || Settings.isKeyHeld(4096)) {
                rivals = new Vector();
                queue = new Vector();
                extras = new Vector();
                for (int i = 0; i < 3; i++) {
                    rivals.addElement(new Integer(i));
                }
                for (int i = 0; i < 3; i++) {
                    queue.addElement(new Integer(i));
                }
                for (int i = 0; i < 3; i++) {
                    extras.addElement(new Integer(i));
                }
                return;
            }
            break;
        }
        case 10: {
            // With roundOver false, a confirm goes to the next level. Otherwise it goes to the
            // menu, the same way as a confirm after a loss.
            if (!roundOver) {
                if (Settings.isKeyHeld(32) || Settings.isKeyHeld(16) || Settings.isKeyHeld(4096)) {
                    fillPixels = 0;
                    fillCount = 0;
                    stateStartMs = 0L;
                    release();
                    nextLevel();
                    Settings.releaseKey(32);
                    Settings.releaseKey(16);
                    Settings.releaseKey(4096);
                    return;
                }
                break;
            }
            if (Settings.isKeyHeld(32) || Settings.isKeyHeld(16) || Settings.isKeyHeld(4096)) {
                release();
                engine.mainMenu.releaseMenu();
                engine.mainMenu = null;
                engine.mainMenu = new MainMenuScreen(engine);
                engine.mainMenu.initMenus();
                engine.mainMenu.loadScores();
                if (engine.mainMenu.scores[4] < LevelScreen.totalScore) {
                    engine.mainMenu.setState(10);
                } else {
                    engine.mainMenu.setState(11);
                }
                Settings.state = 3;
                Settings.releaseKey(32);
                Settings.releaseKey(16);
                Settings.releaseKey(4096);
                return;
            }
            break;
        }

        case 11: {
            // Input is ignored in this state
            Settings.clearKeys();
            break;
        }
        }
    }

    /**
     * Reads anim7dStrip without a null check, so it must follow initLevel's first switch for levels 7
     * to 9. anim7d uses two cells played 0, 1, 0.
     */
    private void buildLevel7WaveAnim() {
        int cellWidth = anim7dStrip.getWidth() / 2;
        int cellHeight = anim7dStrip.getHeight();
        NumberedMascot set;
        (set = new NumberedMascot(1)).addSequence(anim7dStrip, new int[] { 1000, 300 }, new int[] { cellWidth,
                cellWidth }, new int[] { cellHeight, cellHeight }, new int[] { 0, 1, 0 });
        anim7d = new Mascot(set, 0, 0);
        anim7d.setSequence(0, true);
        state = 4;
    }

    /**
     * anim7e uses the same two-cell, 0, 1, 0 layout, taken from its own strip.
     */
    private void buildLevel7HandleAnim() {
        Image raw;
        int cellWidth;
        int cellHeight;
        raw = Resources.getImage(Resources.STAGE7_ANIM_E);
        cellWidth = raw.getWidth() / 2;
        cellHeight = raw.getHeight();
        NumberedMascot set;
        (set = new NumberedMascot(1)).addSequence(raw, new int[] { 1000, 300 }, new int[] { cellWidth,
                cellWidth }, new int[] { cellHeight, cellHeight }, new int[] { 0, 1, 0 });
        anim7e = new Mascot(set, 0, 0);
        anim7e.setSequence(0, true);
        state = 4;
    }

    // Loads the stage intro images, caption and score animation
    private void loadHudImages() {
        titleBg = Resources.getImage(Resources.TITLE1_BG);
        titleBg4 = Resources.getImage(Resources.TITLE4_BG);
        titleBg7 = Resources.getImage(Resources.TITLE7_BG);
        ribbonImg = Resources.getImage(Resources.RIBBON);
        if (level != 4 && level != 5 && level != 6) {
            if (level != 7 && level != 8 && level != 9) {
                if (level == 1 || level == 2 || level == 3) {
                    stageBg = titleBg;
                }
            } else {
                stageBg = titleBg7;
            }
        } else {
            stageBg = titleBg4;
        }
        switch (level) {
        case 1:
        case 4:
        case 7:
            stageTitle = null;
            stageTitle = " Filling 6 Cups";
            break;
        case 2:
        case 5:
        case 8:
            stageTitle = null;
            stageTitle = " Filling 10 Cups";
            break;
        case 3:
        case 6:
        case 9:
            stageTitle = null;
            stageTitle = " Filling 15 Cups";
            break;
        }
        Image raw;
        int cellWidth;
        int cellHeight;
        raw = Resources.getImage(Resources.SCORE_ANIM);
        cellWidth = raw.getWidth() / 12;
        cellHeight = raw.getHeight();
        NumberedMascot set;
        (set = new NumberedMascot(1)).addSequence(raw, new int[] { 400, 200, 200, 200, 200, 200, 200, 200, 200,
                200, 200, 400 }, new int[] { cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth,
                cellWidth, cellWidth, cellWidth, cellWidth, cellWidth, cellWidth }, new int[] { cellHeight,
                cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight, cellHeight,
                cellHeight, cellHeight, cellHeight }, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
        scoreAnim = new Mascot(set, 0, 0);
    }

    // Change game state with side-effects
    public final void setState(int newState) {
        state = newState;
        // State 9 gets no setup here; its caller loads the bonus image first.
        if (state != 9) {
            // Timed out: build the time-up alert animation
            if (newState == 6 && secondsLeft == 0) {
                alertImg = Resources.getImage(Resources.ALERT_BG);
                alertSrcA = Resources.getImage(Resources.TIMEOUT_ANIM);
                int cw = alertSrcA.getWidth() / 11;
                int ch = alertSrcA.getHeight();
                NumberedMascot animSet;
                (animSet = new NumberedMascot(1)).addSequence(alertSrcA, new int[] { 100, 100, 100, 100, 100,
                        100, 100, 100, 100, 100, 100, 100 }, new int[] { cw, cw, cw, cw, cw, cw, cw,
                        cw, cw, cw, cw, cw }, new int[] { ch, ch, ch, ch, ch, ch, ch, ch, ch, ch, ch, ch },
                        new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
                animSet.addSequence(alertSrcA, new int[] { 100, 100, 100, 100, 100, 100, 100, 100, 100,
                        100, 100, 100 }, new int[] { cw, cw, cw, cw, cw, cw, cw, cw, cw, cw, cw, cw },
                        new int[] { ch, ch, ch, ch, ch, ch, ch, ch, ch, ch, ch, ch }, new int[] {
                                10, 10, 10, 10 });
                alertAnimA = new Mascot(animSet, 0, 0);
                alertAnimA.setSequence(0, true);
            } else if (newState == 6 && opponent.pieceCount <= 0) {
                alertImg = Resources.getImage(Resources.ALERT_BG);
                alertSrcB = Resources.getImage(Resources.DEFEAT_ANIM);
                int cw = alertSrcB.getWidth() / 11;
                int ch = alertSrcB.getHeight();
                NumberedMascot animSet;
                (animSet = new NumberedMascot(1)).addSequence(alertSrcB, new int[] { 100, 100, 100, 100, 100,
                        100, 100, 100, 100, 100, 100, 100 }, new int[] { cw, cw, cw, cw, cw, cw, cw,
                        cw, cw, cw, cw, cw }, new int[] { ch, ch, ch, ch, ch, ch, ch, ch, ch, ch, ch, ch },
                        new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
                animSet.addSequence(alertSrcB, new int[] { 100, 100, 100, 100, 100, 100, 100, 100, 100,
                        100, 100, 100 }, new int[] { cw, cw, cw, cw, cw, cw, cw, cw, cw, cw, cw, cw },
                        new int[] { ch, ch, ch, ch, ch, ch, ch, ch, ch, ch, ch, ch }, new int[] {
                                10, 10, 10, 10 });
                alertAnimB = new Mascot(animSet, 0, 0);
                alertAnimB.setSequence(0, true);
            } else if (newState == 14) {
                scoreText = null;
                totalText = null;
                Integer.toString(cupsFilled);
                Integer.toString(secondsUsed);
                scoreText = Integer.toString(scoreBefore);
                Integer.toString(scoreGain);
                totalText = Integer.toString(LevelScreen.totalScore);
                statusText = null;
                statusText = text.get(17)
                        + LevelScreen.totalScore;
            }
        }
        // Entering the intro loads that level's intro background and drops the references to the
        // previous group's title and stage backgrounds: level 4 drops level 1's, level 7 drops
        // level 4's.
        if (state == 13) {
            if (level == 1) {
                introBg1 = Resources.getImage(Resources.INTRO1_BG);
            } else if (level == 4) {
                titleBg = null;
                bgStage1 = null;
                introBg4 = Resources.getImage(Resources.INTRO4_BG);
            } else if (level == 7) {
                titleBg4 = null;
                bgStage4 = null;
                introBg7 = Resources.getImage(Resources.INTRO7_BG);
            }
        } else if (state == 14) {
            loadHudImages();
        }
        stateStartMs = System.currentTimeMillis();
        // Clearing keys on every change means a key still held from the previous phase cannot act
        // in the new one.
        Settings.clearKeys();
    }

    /**
     * Stores rate/1000 in MathUtil fixed point. update multiplies this by elapsed milliseconds, so
     * a rate of 160 moves the pipe 160 pixels per 1000 ms.
     */
    public final void setPipeRate(int rate) {
        pipeRate = MathUtil.div(rate, 1000);
    }

    // Draw the pipe gauge, revealing the filled part through a clip
    private void drawPipes(Graphics g) {
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        g.drawImage(pipeA, 87, 390, 0);
        g.setClip(Math.abs(pipeClipX), pipeClipY, 5, pipeA.getHeight());
        g.drawImage(pipeB, 87, 390, 0);
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    /**
     * The same conversion for the wave gauge: rate/1000 in fixed point, applied per elapsed
     * millisecond in state 16.
     */
    public final void setWaveRate(int rate) {
        waveRate = MathUtil.div(rate, 1000);
    }
}
