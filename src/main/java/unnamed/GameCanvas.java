/*
 * Runs the game on a 240x320 full-screen canvas, with its own thread and a state machine held in
 * gameState. State 0 is the sound prompt, 1 a timed tile transition, 2 a background with blinking
 * text and music, 3 the GameScreen, 4 the GameMidlet level, and 5 to 8 a text with a drawn bar.
 * Each frame of run handles input for the current state, advances timers, requests a repaint and
 * sleeps 10 ms. Key events fill static bit masks that the states and other classes read and clear.
 * showNotify and hideNotify start and stop the loop through the gameThread field.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
        extends Canvas
        implements Runnable, HighScoreScreenConfig {

    private int frameCount;
    private long fpsStartTime = 0L;
    private long frameStart;
    private long lastFrameTime;
    private long frameDelta;
    private long stateStartTime = 0L;
    /**
     * run keeps looping only while this field holds its own thread, so setting it to null or to a
     * new thread ends the old loop. volatile makes that write visible to the running thread.
     */
    private volatile Thread gameThread;
    /**
     * When the platform does not double-buffer, drawFrame draws into bufferImage and paint then
     * copies it to the screen in one call.
     */
    private boolean doubleBuffered;
    private Graphics bufferGraphics;
    private Image bufferImage;
    private Image transitionImage;
    private Image backgroundImage;
    private Image leftButtonImage;
    private Image rightButtonImage;
    private Image logoImage;
    private Image extraImage;
    /**
     * Key state is static so that the screens can call isKeyDown, wasKeyPressed and consumeKey
     * without holding the canvas.
     */
    private static int lastKeyPressed;
    private static int keyState;
    private static int lastKeyReleased;
    private TextScroller soundPrompt;
    /**
     * Values 0 to 8 select the branch taken in run's two switches and in drawFrame.
     */
    public static int gameState = 0;
    private ResourceLoader textResources;
    SoundPlayer soundPlayer;
    public static boolean soundOn;
    public static boolean musicOn = true;

    public static boolean isPaused = false;
    public static boolean isGameOver = false;
    GameScreen scene;
    GameMidlet level;
    /**
     * Holds the milliseconds left over from the 300 ms blink ticks of state 2, so that short
     * frames add up to a tick.
     */
    private long blinkAccumulator;
    private boolean blinkOn;
    public static boolean pointerSupported;
    private boolean loadingDone;
    private boolean pendingPause;
    /**
     * Set in drawFrame from the transition image size divided by the 209x94 tile size.
     */
    private int tileRows;
    private int tileCols;
    /**
     * Counts 200 ms ticks in state 1, up to 5, and picks which tile of the transition image is
     * shown.
     */
    private int scrollStep = 0;
    private int tickCount;
    private int leftoverMillis;
    private long lastHideTime;

    /** Creates new form GameCanvas */
    public GameCanvas() {
        setFullScreenMode(true);
        // The answer is fixed for the canvas, so it is read once here and not on every paint.
        doubleBuffered = isDoubleBuffered();
        if (!doubleBuffered) {
            bufferImage = Image.createImage(240, 320);
            bufferGraphics = bufferImage.getGraphics();
        }
        pointerSupported = hasPointerEvents();

        FontRenderer.loadFonts();

        textResources = ResourceLoader.getInstance();
        textResources.loadResources();

        soundPlayer = new SoundPlayer();

        // Prompt text resource 3 in font 1, wrapped to the full 240 px width and centred on the
        // screen.
        soundPrompt = new TextScroller(textResources.getString(3), (byte) 1, 240);
        soundPrompt.setPosition((240 - soundPrompt.width) / 2, (320 - soundPrompt.height) / 2);

        level = new GameMidlet(this);

        leftButtonImage = ImageLoader.loadImage(ImageLoader.LEFT_BUTTON_IMAGE);
        rightButtonImage = ImageLoader.loadImage(ImageLoader.RIGHT_BUTTON_IMAGE);
        logoImage = ImageLoader.loadImage(ImageLoader.LOGO_IMAGE);
        extraImage = ImageLoader.loadImage(ImageLoader.EXTRA_IMAGE);
    }

    /**
     * Clears the keys first so that presses made while hidden do no harm. It then restores what
     * each state needs: music in state 2, or the menu images in state 3. A thread is started only
     * when none is registered, so two calls in a row still leave a single loop.
     */
    public final void startLoop() {
        clearKeys();
        // shown again: a halt that hideNotify left pending is stale
        pendingPause = false;
        if (GameCanvas.gameState == 2) {
            if (soundOn && soundPlayer != null) {
                soundPlayer.resume();
            }
        } else if (GameCanvas.gameState == 3) {
            scene.loadImages();
        } else if (GameCanvas.gameState == 4) {
            if ((level.state == 13) &&
                    (level.state == 14) &&
                    (level.state == 6) &&
                    (level.state == 9)) {
                soundPlayer.halt();
            }
        }

        if (gameThread == null) {
            gameThread = new Thread(this);

            // Resetting the frame clock keeps the first frameDelta from counting the time the
            // canvas was hidden.
            lastFrameTime = System.currentTimeMillis();
            fpsStartTime = 0;
            gameThread.start();
        }
    }

    /**
     * In state 4 with level.state 9 or 6, nothing is changed. With level.state 10, 13 or 14, only
     * the sound is halted. Any other level.state drops the level and switches to the menu in state
     * 7. In every case, nulling gameThread ends run's loop once the current frame is done.
     */
    public final void stopLoop() {
        if (GameCanvas.gameState == 4 && level.state != 10
                && level.state != 13 && level.state != 14) {
            // end game if current screen not a screen where user has put the game
            // on hold && not already asking for pause confirm
            if (level.state != 9 && level.state != 6) {
                level.releaseResources();
                scene.loadImages();
                scene.setState(7);
                gameState = 3;
            }
        } else if (GameCanvas.gameState == 2) {
            if (soundOn && soundPlayer != null) {
                soundPlayer.halt();
            }
        } else if (GameCanvas.gameState == 4) {
            soundPlayer.halt();
        }
        gameThread = null;
    }

    /**
     * Called from both the loop thread and paint when the canvas is no longer shown. It frees the
     * level before loading the menu images.
     */
    public final void showMainMenu() {
        if (soundOn) {
            soundPlayer.halt();
        }
        level.releaseResources();
        scene.loadImages();
        scene.setState(7);
        gameState = 3;
    }

    /**
     * Frees the menu scene and its images and runs a collection before level.startLevel, so the
     * level loads into the memory that the menu held.
     */
    public final void startLevel() {
        scene.releaseImages();
        scene.destroy();
        level.releaseResources();
        System.gc();
        level.startLevel();
        gameState = 4;
    }

    public final void run() {
        Thread currentThread = Thread.currentThread();
        
        while (currentThread == gameThread) {
            try {
                frameStart = System.currentTimeMillis();
                // Measured from the lastFrameTime set at the end of the previous frame, so it
                // includes the 10 ms sleep.
                frameDelta = System.currentTimeMillis() - lastFrameTime;
                if (System.currentTimeMillis() - lastHideTime > 5 && pendingPause) {
                    pendingPause = false;
                    soundPlayer.halt();
                    lastHideTime = System.currentTimeMillis();
                }

                //process user input
                switch (gameState) {
                    // check for input on title screen
                    case 0: {
                        // The masks 32, 16 and 4096 come from keyCodeToMask for key codes -6, -5
                        // and 53. Mask 64 is -7, which starts with soundOn false and so skips
                        // music.
                        if (wasKeyPressed(32) || wasKeyPressed(16) ||
                                wasKeyPressed(4096)) {
                            // Choosing sound here makes state 1 load and play track 0 once the
                            // transition ends.
                            soundOn = true;
                            transitionImage =
                                    ImageLoader.loadImage(ImageLoader.TRANSITION_IMAGE);

                            // stateStartTime starts the 2500 ms timer of state 1.
                            gameState = 1;
                            stateStartTime = System.currentTimeMillis();
                            // drawFrame reads soundPrompt only in state 0, so it can be dropped
                            // once the state leaves 0.
                            soundPrompt = null;
                        } else if (wasKeyPressed(64)) {
                            soundOn = false;
                            transitionImage =
                                    ImageLoader.loadImage(ImageLoader.TRANSITION_IMAGE);
                            gameState = 1;
                            stateStartTime = System.currentTimeMillis();
                            // free image and text displayer objects for memory
                            soundPrompt = null;

                        }
                        // Any press that does not match these masks is discarded, so it cannot
                        // carry over into the next frame or state.
                        clearKeys();
                        break;
                    }

                    case 1:
                        // debounce input during transition
                        clearKeys();
                        break;

                    case 2:
                        // any key press carries the high bit
                        if (wasKeyPressed(Integer.MIN_VALUE)) {
                            // free memory used by temp. objects
                            transitionImage = null;
                            backgroundImage = null;
                            soundPrompt = null;
                            // Pausing and then releasing the player frees the state 2 music before
                            // the menu scene is created.
                            soundPlayer.pause();
                            soundPlayer.release();
                            ImageLoader.unloadImage(ImageLoader.BACKGROUND_IMAGE);
                            System.gc();
                            gameState = 3;
                            // scene is first created here, and startLoop, showMainMenu and state 3
                            // all depend on it existing.
                            scene = new GameScreen(this);

                            scene.init();
                        }
                        clearKeys();
                        break;

                    case 3:
                        // Keys are not cleared in this branch, so the screen reads and consumes
                        // them itself.
                        scene.handleInput();
                        break;

                    case 4:
                        level.handleInput();
                        break;

                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        // debounce input
                        clearKeys();
                        break;

                    default:
                        break;
                }

                switch (gameState) {
                    case 1:
                        // The division gives whole 200 ms ticks, and the leftover is kept for the
                        // next frame. For example, frameDelta 150 with leftoverMillis 80 gives 230
                        // / 200 = 1 tick, and leftoverMillis becomes 80 + (150 - 200) = 30.
                        tickCount = (int) (frameDelta + leftoverMillis) / 200;
                        leftoverMillis += (frameDelta - (tickCount * 200));
                        if (tickCount > 0) {
                            if (scrollStep < 5) {
                                scrollStep++;
                            }
                        }
                        // Loaded during state 1 so that backgroundImage is set before state 2
                        // draws it.
                        backgroundImage =
                                ImageLoader.loadImage(ImageLoader.BACKGROUND_IMAGE);

                        // are we ready to go ahead?
                        if (System.currentTimeMillis() - stateStartTime >
                                2500L) {
                            transitionImage = null;
                            ImageLoader.unloadImage(ImageLoader.TRANSITION_IMAGE);
                            System.gc();
                            // loadingDone is reset here so that it is set again on the first blink
                            // tick of state 2.
                            gameState = 2;
                            loadingDone = false;
                            if (soundOn) {
                                // Track 0 is loaded and played only when the player chose sound in
                                // state 0.
                                soundPlayer.loadTrack((byte) 0);
                                soundPlayer.play((byte) 0, -1);
                            }
                        }
                        break;

                    case 2: {
                        // blinkOn flips once per frame that has at least one 300 ms tick, even
                        // when the frame spans more than one. For example, frameDelta 320 with
                        // blinkAccumulator 0 gives 1 tick and leaves 20 ms.
                        long ticks = (frameDelta + blinkAccumulator) / 300L;
                        blinkAccumulator += (frameDelta - (ticks * 300L));

                        if (ticks > 0) {
                            if (!loadingDone) {
                                loadingDone = true;
                            }
                            if (blinkOn) {
                                blinkOn = false;
                            } else {
                                blinkOn = true;
                            }
                        }
                        break;
                    }

                    case 3:
                        scene.advanceTimer(frameDelta);
                        break;
                    case 4:
                        level.tick(frameDelta);
                        break;
                    default:
                        break;
                }
                // Only requests a paint, which the platform then delivers through paint.
                repaint();
                // The same checks as in paint. A level that is not in state 13, 14, 9 or 6 is
                // dropped for the main menu, and state 2 music is paused.
                if (!isShown()) {
                    if (GameCanvas.gameState == 4 && level.state != 13
                            && level.state != 14 && level.state != 9 && level.state != 6) {
                        showMainMenu();
                    }
                    if (GameCanvas.gameState == 2) {
                        soundPlayer.pause();
                    }
                }
                //calculate frames per second
                if (System.currentTimeMillis() - fpsStartTime > 1000) {
                    fpsStartTime = System.currentTimeMillis();
                    frameCount = 0;
                } else {
                    frameCount++;
                }

                lastFrameTime = System.currentTimeMillis();
                System.currentTimeMillis();
                //wait before the next frame
                Thread.sleep(10L);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    public final void paint(Graphics g) {
        // Flashes the backlight for 100 ms on every paint.
        DeviceControl.flashLights(100);

        if (!isShown()) {
            // pause loop, stop movement and also stop user to continue game
            if (GameCanvas.gameState == 2) {
                if (soundOn || soundPlayer.isPlaying()) {
                    if (soundPlayer != null) {
                        soundPlayer.halt();
                    }
                }
            }
            if (GameCanvas.gameState == 4 && level.state != 13
                    && level.state != 14 && level.state != 9 && level.state != 6) {
                showMainMenu();
            }
        }
        // Without platform double buffering, the frame is drawn off-screen and copied whole, so a
        // partly drawn frame is never shown.
        if (doubleBuffered) {
            drawFrame(g);
        } else {
            drawFrame(bufferGraphics);
            g.drawImage(bufferImage, 0, 0, 0);
        }
    }

    /**
     * Clears to black and then draws the current state. A failure while drawing is printed and
     * leaves the cleared frame.
     */
    private void drawFrame(Graphics g) {
        // clear screen
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);

        try {
            switch (gameState) {
                case 0:

                    soundPrompt.draw(g);

                    g.drawImage(leftButtonImage, 2, 320 - leftButtonImage.getHeight(), 0);
                    g.drawImage(rightButtonImage, 240 - rightButtonImage.getWidth() - 2,
                            320 - rightButtonImage.getHeight(),
                            0);

                    
                    break;
                case 1:
                    // white background
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 240, 320);

                    // draw tiling transition image
                    tileRows = transitionImage.getHeight() / 94;
                    // The clip limits drawing to one 209x94 window at (16,113), and the offset
                    // picks the tile: column scrollStep % tileCols, row scrollStep / tileCols %
                    // tileRows. For example, a 418x282 image gives tileCols 2 and tileRows 3, so
                    // scrollStep 3 draws at (16 - 209, 113 - 94) = (-193, 19), which shows column
                    // 1, row 1.
                    tileCols = transitionImage.getWidth() / 209;
                    g.setClip(16, 113, 209, 94);
                    g.drawImage(transitionImage,
                            16 - (scrollStep % tileCols) * 209,
                            113 - (scrollStep / tileCols % tileRows) * 94,
                            0);
                    // Restores the full clip so that later drawing covers the whole screen,
                    // including the next frame's clear on the reused bufferGraphics.
                    g.setClip(0, 0, 240, 320);
                    break;

                case 2:
                    // draw background and flashing-text
                    g.drawImage(backgroundImage, 0, 0, 0);
                    // Text resource 6, centred horizontally and placed 10 px above the bottom edge
                    // in font 1.
                    if (blinkOn) {
                        FontRenderer.drawString(g,
                                textResources.getString(6),
                                (240 - FontRenderer.stringWidth(textResources.getString(6),

                                (byte) 1)) / 2,
                                320 - FontRenderer.getFontHeight(1) - 10,

                                1);
                    }
                    break;
                case 3:
                    scene.render(g);
                    break;
                case 4:
                    level.paint(g);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    g.setColor(0x000000);
                    g.fillRect(82, 250, 80, 10);
                    // Text resource 36 sits two font-0 line heights above the bar, which is a red
                    // rounded outline around a black inner rectangle.
                    FontRenderer.drawString(g, ResourceLoader.getInstance().getString(36), 87, 250 - 2 * FontRenderer.getFontHeight(0), 0);
                    g.setColor(0xff0000);
                    g.fillRoundRect(82, 250, 80, 10, 15, 15);
                    g.setColor(0x000000);
                    g.fillRoundRect(84, 252, 76, 6, 13, 13);

                    g.setColor(0xff0000);
                    g.fillRoundRect(86, 253, -8, 4, 7, 7);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the hide and its time, then stops the loop at once.
     */
    protected final void hideNotify() {
        pendingPause = true;
        lastHideTime = System.currentTimeMillis();
        stopLoop();
    }

    protected final void showNotify() {
        startLoop();
    }

    public final void sizeChanged(int w, int h) {
    }

    /**
     * lastKeyPressed holds only the most recent press, while keyState collects every key currently
     * held.
     */
    public final void keyPressed(int keyCode) {
        // convert keyCode to MASK
        lastKeyPressed = keyCodeToMask(keyCode);
        keyState |= lastKeyPressed;    /// this is super important

    }

    public final void keyReleased(int keyCode) {
        // convert keyCode to MASK
        lastKeyReleased = keyCodeToMask(keyCode);
        // Every mask carries the high bit, so releasing any key clears the high bit in keyState
        // even while other keys are still held.
        keyState &= ~lastKeyReleased;

    }

    /**
     * Maps each known key code to its own bit. A code not in the switch gets only the high bit, so
     * it still counts as some key, for example in wasKeyPressed(Integer.MIN_VALUE).
     */
    private static int keyCodeToMask(int keyCode) {
        int keyMask = 0;
        switch (keyCode) {
            case -1:
                keyMask = 1;
                break;
            case -2:
                keyMask = 2;
                break;
            case -3:
                keyMask = 8;
                break;
            case -4:
                keyMask = 4;
                break;
            case -5:
                keyMask = 16;
                break;
            case -6:
                keyMask = 32;
                break;
            case -7:
                keyMask = 64;
                break;
            case KEY_NUM0:
                keyMask = 128;
                break;
            case KEY_NUM1:
                keyMask = 256;
                break;
            case KEY_NUM2:
                keyMask = 512;
                break;
            case KEY_NUM3:
                keyMask = 1024;
                break;
            case KEY_NUM4:
                keyMask = 2048;
                break;
            case KEY_NUM5:
                keyMask = 4096;
                break;
            case KEY_NUM6:
                keyMask = 8192;
                break;
            case KEY_NUM7:
                keyMask = 16384;
                break;
            case KEY_NUM8:
                keyMask = 32768;
                break;
            case KEY_NUM9:
                keyMask = 65536;
                break;
            case KEY_STAR:
                keyMask = 131072;
                break;
            case KEY_POUND:
                keyMask = 262144;
                break;
        }
        // the high bit marks that some key was pressed
        keyMask |= 0x80000000;
        return keyMask;
    }

    // return true if specified key is currently pressed
    public static boolean isKeyDown(int keyMask) {
        // With a mask of several bits, returns true when any one of them is held.
        if ((keyState & keyMask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    // return true if specified key was the last one pressed and not yet consumed
    public static boolean wasKeyPressed(int keyMask) {
        // Reading does not clear the press, so it stays true until consumeKey, clearKeys or the
        // next press.
        if ((lastKeyPressed & keyMask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void consumeKey(int keyMask) {
        // Changes only lastKeyPressed, not keyState. The high bit stays set unless the mask
        // includes it.
        lastKeyPressed &= ~keyMask;
    }

    public static void clearKeys() {
        // Also empties keyState, so keys held at this moment count as up until they are pressed
        // again.
        lastKeyPressed = 0;
        keyState = 0;
        lastKeyReleased = 0;
    }
}
