/*
 * Drives the game's front-end screens as one state machine on a 360x640 canvas: main menu, help,
 * high scores, options, about, the quit, reset and end-game prompts, name entry, a notice, the
 * exit screen and the tutorial. handleInput polls GameEngine key flags each frame and moves
 * between states through setState, which sets each state's layout, item count, soft-key icons and
 * title. tick advances scrolling text panels, and paint draws whatever the current state shows.
 * Touch input is split across calls: setTouchPosition stores a press, drawMenuItems hit-tests it
 * during the next paint and records a hit box, and onPointerReleased turns a matching release into
 * a synthetic key code. High scores live in the "score_rms" record store as a single record that
 * loadScores and saveScores read and write. initMenus must run before setState or paint, because
 * it fills the strings and item arrays they use.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class MainMenuScreen implements CommandListener
{
    /**
     * Engine that owns gameScreen, sound and the game start and clean-up calls that this class
     * uses.
     */
    private GameEngine game;
    private Strings strings;

    // 0 main menu, 1 help, 2 high scores, 3 options, 4 about, 6 quit prompt,
    // 7 pause menu, 8 reset scores prompt, 9 end game prompt, 10 name entry,
    // 11 notice, 12 exit screen, 13 tutorial
    public int state = -1;

    /**
     * Index into whichever list is active. drawMenuItems also sets it when a touch lands on a row.
     */
    int selectedIndex = 0;
    /**
     * Length of the active list. The up and down handlers wrap selectedIndex with it, so it has to
     * match the array being drawn.
     */
    private int itemCount;
    /**
     * First item index of the visible scroll window. drawMenuItems draws windowStart through
     * windowStart + windowSpan inclusive.
     */
    private int windowStart = 0;
    /**
     * Last visible index. It is kept at windowStart + windowSpan by computeVisibleRange and
     * updateScroll.
     */
    private int windowEnd;
    /**
     * Visible item count minus one, as computed by computeVisibleRange for the active list and
     * area.
     */
    private int windowSpan;

    /**
     * The only draw mode value set anywhere in this class. drawMenuItems draws nothing when
     * typeIndex differs from it.
     */
    private static final int TYPE_VERTICAL = 1000;

    private int drawMode = TYPE_VERTICAL;
    /**
     * Running y position while drawMenuItems lays out rows. It is reset to area.y on each call.
     */
    private int drawY;

    /**
     * Set to the wall-clock time in milliseconds when the tutorial is confirmed and the game is
     * started.
     */
    public long startTime;
    /**
     * Reused text for one score value while paint draws the high-score table.
     */
    private String scoreText = "";
    /**
     * Main-menu index saved when the options screen opens, and restored when key 64 leaves it.
     */
    private int savedSelection = 0;

    /**
     * Title text. Several states draw it centred near the top at y 20 in font 3.
     */
    private String message = "";
    /**
     * Area handed to drawMenuItems and to new text panels. setState and the menu handlers swap it
     * per state.
     */
    private Rect layout;

    // soft key icons: -1 draws nothing, 0..2 pick the icon
    private int leftSoftKey;
    /**
     * Icon code for the right soft key, with the same -1, 0, 1 and 2 meanings as leftSoftKey.
     */
    private int rightSoftKey;
    /**
     * Horizontal offset that centres the current item in its area. For an area 200 wide and text
     * 120 wide it is (200 - 120) / 2 = 40.
     */
    private int textOffset = 0;

    /**
     * Six main-menu labels. Their index order matches the selection switch in handleInput state 0.
     */
    private String[] menuItems = null;
    /**
     * Sound label, music label and the entry that opens the reset-scores prompt.
     */
    private String[] optionItems = null;
    /**
     * Four pause-menu entries. The handler in state 7 acts on them by index.
     */
    private String[] pauseItems = null;

    private Image background = null;
    private Image cursorImage = null;
    /**
     * cursorImage points at either this image or cursorNormal. Options and pause use this one.
     */
    private Image cursorActive;
    private Image cursorNormal;
    /**
     * Used only for its size when drawNameEntry places the name characters.
     */
    private Image charBoxImage;
    private Image labelImage;
    private Image softKeyLeftImage;
    private Image softKeyMiddleImage;
    private Image softKeyRightImage;
    private Image softKeyLeftPressedImage;
    private Image softKeyMiddlePressedImage;
    private Image softKeyRightPressedImage;

    /**
     * Text panel shown by help, about, the prompts, the exit screen and the tutorial. Each of
     * those states builds a new one.
     */
    TextPanel dialog;

    /**
     * Current sound label. The option and pause arrays both read it, so a toggle in one menu shows
     * in the other after setState.
     */
    private static String soundLabel;
    private static String musicLabel;
    private int unusedCounter = 0;

    /**
     * y of the next high-score row while paint draws the table.
     */
    private int rowY;
    /**
     * Left edge of the name field. drawNameEntry sets it, and the touch handler for name entry
     * reads it, so a tap needs a paint to have happened first.
     */
    private int nameBoxX;
    private int nameBoxY;

    /**
     * These start as the same arrays as Layouts.playerNames and Layouts.scores, so loadScores and
     * name entry write into those shared arrays. resetScores replaces both with new arrays.
     */
    private String[] playerNames = Layouts.playerNames;
    public int[] scores = Layouts.scores;

    /**
     * Only stores the engine. initMenus must be called before any other method because strings,
     * images and item arrays are still null.
     */
    public MainMenuScreen(GameEngine mainGame)
    {
        game = mainGame;
    }

    /**
     * Loads strings and images, builds the three item arrays and fresh choice vectors, and ends in
     * state 0.
     */
    public final void initMenus()
    {
        strings = Strings.getInstance();
        strings.load();

        // These first values are replaced below by the on or off wording, chosen from the current
        // sound and music flags.
        soundLabel = strings.get(20);
        musicLabel = strings.get(21);

        loadImages();

        // Entries 0 to 5 open the tutorial, help, scores, options, about and the quit prompt in
        // that order. The assignment order here does not matter.
        menuItems = new String[6];

        menuItems[2] = strings.get(38);
        menuItems[5] = strings.get(2);
        menuItems[0] = strings.get(11);
        menuItems[1] = strings.get(12);
        menuItems[3] = strings.get(13);
        menuItems[4] = strings.get(14);

        // Each choices vector is filled with the Integers 0, 1 and 2. restartGame rebuilds them
        // the same way.
        game.gameScreen.choices1 = new Vector();
        game.gameScreen.choices2 = new Vector();
        game.gameScreen.choices3 = new Vector();

        for (int i = 0; i < 3; ++i)
            game.gameScreen.choices1.addElement(new Integer(i));
        for (int i = 0; i < 3; ++i)
            game.gameScreen.choices2.addElement(new Integer(i));
        for (int i = 0; i < 3; ++i)
            game.gameScreen.choices3.addElement(new Integer(i));

        if (GameEngine.soundOn)
            soundLabel = strings.get(45);
        else
            soundLabel = strings.get(46);

        if (GameEngine.musicOn)
            musicLabel = strings.get(47);
        else
            musicLabel = strings.get(48);

        // Entry 2 is the action that opens the reset-scores prompt from the options screen.
        optionItems = new String[3];
        optionItems[0] = soundLabel;
        optionItems[1] = musicLabel;

        optionItems[2] = strings.get(41);

        // Entry 0 sets the engine's nextState, entries 1 and 2 toggle sound and music, and entry 3
        // opens the end-game prompt.
        pauseItems = new String[4];
        pauseItems[0] = strings.get(24);
        pauseItems[1] = soundLabel;
        pauseItems[2] = musicLabel;
        pauseItems[3] = strings.get(9);

        layout = Layouts.mainArea;

        // setState(0) computes the scroll window from menuItems, so it must come after the arrays
        // are built.
        setState(0);
    }
    /**
     * Name chosen on the name-entry screen. It falls back to "PLAYER" when blank.
     */
    private static String playerName;

    /**
     * Fetches the menu's images from the Images cache. The first four results are not kept here.
     */
    public final void loadImages()
    {
        Images.get(Images.PANEL);
        Images.get(Images.BANNER);

        Images.get(Images.ICON);
        Images.get(Images.ARROW);

        background = Images.get(Images.BACKGROUND);
        charBoxImage = Images.get(Images.CHAR_BOX);

        labelImage = Images.get(Images.LABEL);

        cursorNormal = Images.get(Images.CURSOR_NORMAL);
        cursorActive = Images.get(Images.CURSOR_ACTIVE);
        // The active cursor is chosen when the options screen is current, so reloading images
        // there keeps the highlight.
        cursorImage = cursorNormal;
        if (state == 3)
            cursorImage = cursorActive;

        softKeyLeftImage = Images.get(Images.SOFTKEY_LEFT);
        softKeyMiddleImage = Images.get(Images.SOFTKEY_MIDDLE);
        softKeyRightImage = Images.get(Images.SOFTKEY_RIGHT);

        // Pressed soft-key images are fetched in touch mode. The pressed branches of
        // drawSoftKeyLeft and drawSoftKeyRight draw them.
        if (GameEngine.touchMode)
        {
            softKeyLeftPressedImage = Images.get(Images.SOFTKEY_LEFT_PRESSED);
            softKeyMiddlePressedImage = Images.get(Images.SOFTKEY_MIDDLE_PRESSED);
            softKeyRightPressedImage = Images.get(Images.SOFTKEY_RIGHT_PRESSED);
        }
    }

    /**
     * Advances the dialog in help, about, exit and tutorial only. Help passes a fixed 80 rather
     * than the elapsed time it receives.
     */
    public final void tick(long time)
    {
        switch (state)
        {
            case 0:
                break;
            case 1:
                if (dialog != null)
                    dialog.update(80);
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                if (dialog != null)
                    dialog.update(time);
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
                dialog.update(time);
                break;
            case 13:
                if (dialog != null)
                    dialog.update(time);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the key handling for the current state. Most branches end with GameEngine.endFrame
     * whether or not a key matched.
     */
    public final void handleInput()
    {
        switch (state)
        {
            case 0:
                if (drawMode == TYPE_VERTICAL)
                {
                    // Either key 1 or key 512 steps the selection back and wraps from the first
                    // item to the last. With 6 items, index 0 becomes 5, and updateScroll then
                    // moves the window to end at index 5.
                    if (GameEngine.isKeyDown(1)
                            || GameEngine.isKeyDown(512))
                    {
                        if (selectedIndex > 0)
                        {
                            --selectedIndex;
                            updateScroll();
                        }
                        else
                        {
                            selectedIndex = itemCount - 1;
                            updateScroll();
                        }
                    }
                    else
                    {
                        // Key 2 or key 32768 steps forward and wraps from the last item to index
                        // 0. updateScroll then resets the window to the top.
                        if (GameEngine.isKeyDown(2)
                                || GameEngine.isKeyDown(32768))
                        {
                            if (selectedIndex < itemCount - 1)
                            {
                                ++selectedIndex;
                                updateScroll();
                            }
                            else
                            {
                                selectedIndex = 0;
                                updateScroll();
                            }
                        }
                        else
                        {
                            // Keys 16, 32 and 4096 all confirm the highlighted entry here and in
                            // the other states.
                            if (GameEngine.isKeyDown(16)
                                    || GameEngine.isKeyDown(32)
                                    || GameEngine.isKeyDown(4096))
                            {
                                switch (selectedIndex)
                                {
                                    case 0:
                                        // setState(13) runs first. The layout and panel set here
                                        // then override its defaults. The panel is inset 10 pixels
                                        // on each side and starts 60 pixels below the table area.
                                        setState(13);
                                        layout = Layouts.tableArea;
                                        dialog = new TextPanel(strings.get(50), (byte) 2, (layout.x + 10), layout.y + 60, layout.width - 20, layout.height);
                                        dialog.alignment = 1;
                                        message = strings.get(51);
                                        rightSoftKey = -1;
                                        leftSoftKey = 0;
                                        break;
                                    case 1:
                                        setState(1);
                                        layout = Layouts.tableArea;
                                        dialog = new TextPanel(strings.get(10), (byte) 2, layout.x, layout.y, layout.width, layout.height);
                                        dialog.alignment = 1;
                                        message = strings.get(12);
                                        rightSoftKey = 2;
                                        leftSoftKey = -1;
                                        break;
                                    case 2:
                                        setState(2);
                                        leftSoftKey = -1;
                                        rightSoftKey = 2;
                                        message = strings.get(38);
                                        loadScores();
                                        break;
                                    case 3:
                                        // Saved before setState(3), because setState(3) resets
                                        // selectedIndex to 0.
                                        savedSelection = selectedIndex;
                                        setState(3);
                                        cursorImage = cursorActive;
                                        drawMode = TYPE_VERTICAL;
                                        // setState(3) has already laid out the list in
                                        // subtitleArea. This replaces it with titleArea and
                                        // recomputes the window, so entering from the main menu
                                        // uses titleArea, while returning from the reset prompt
                                        // through setState(3) alone uses subtitleArea.
                                        layout = Layouts.titleArea;
                                        computeVisibleRange(optionItems, layout);
                                        selectedIndex = 0;
                                        itemCount = optionItems.length;
                                        leftSoftKey = 0;
                                        rightSoftKey = 2;
                                        message = strings.get(13);
                                        break;
                                    case 4:
                                        setState(4);
                                        layout = Layouts.scoreArea;
                                        // The about text is string 22, then " |v", then the
                                        // MIDlet-Version property from the application descriptor,
                                        // then string 23.
                                        String s = "" + strings.get(22);
                                        String ver = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                                        s = s + " |" + "v" + ver + strings.get(23);
                                        dialog = new TextPanel(s, (byte) 2, layout.x, layout.y, layout.width, layout.height);
                                        message = strings.get(14);
                                        leftSoftKey = -1;
                                        rightSoftKey = 2;
                                        break;
                                    case 5:
                                        setState(6);
                                        // The three-argument panel is sized against the 360-pixel
                                        // screen width and then centred. A panel 300 by 100 lands
                                        // at ((360 - 300) / 2, (640 - 100) / 2) = (30, 270).
                                        dialog = new TextPanel(strings.get(7), (byte) 1, 360);
                                        dialog.setPosition((360 - dialog.width) / 2, (640 - dialog.height) / 2);
                                        leftSoftKey = 0;
                                        rightSoftKey = 1;
                                        break;
                                }
                            }
                        }
                    }
                }
                // Reached after every branch of state 0, including frames with no matching key.
                GameEngine.endFrame();
                GameEngine.endFrame();
                break;
            case 1:
                // Key 64 leaves help. Help is the only state here that clears the key afterwards.
                if (GameEngine.isKeyDown(64))
                {
                    setState(0);
                    GameEngine.clearKey(64);
                }
                // Runs even on the frame that switches to state 0, because the dialog object stays
                // set.
                dialog.handleKeys();
                break;
            case 4:
                if (GameEngine.isKeyDown(64))
                    setState(0);
                dialog.handleKeys();
                break;
            case 3:
                if (GameEngine.isKeyDown(64))
                {
                    // setState(0) does not touch selectedIndex, so the saved main-menu index is
                    // restored after it.
                    cursorImage = cursorNormal;
                    setState(0);
                    selectedIndex = savedSelection;
                }
                else
                {
                    if (drawMode == TYPE_VERTICAL)
                    {
                        if (GameEngine.isKeyDown(1)
                                || GameEngine.isKeyDown(512))
                        {
                            if (selectedIndex > 0)
                            {
                                --selectedIndex;
                                updateScroll();
                            }
                            else
                            {
                                selectedIndex = itemCount - 1;
                                updateScroll();
                            }
                        }
                        else
                        {
                            if (GameEngine.isKeyDown(2)
                                    || GameEngine.isKeyDown(32768))
                            {
                                if (selectedIndex < itemCount - 1)
                                {
                                    ++selectedIndex;
                                    updateScroll();
                                }
                                else
                                {
                                    selectedIndex = 0;
                                    updateScroll();
                                }
                            }
                            else
                            {
                                if (GameEngine.isKeyDown(16)
                                        || GameEngine.isKeyDown(32)
                                        || GameEngine.isKeyDown(4096))
                                {
                                    switch (selectedIndex)
                                    {
                                        case 0:
                                        {
                                            // Flips the flag and rewrites option entry 0 at once,
                                            // so the next paint shows the new wording. Turning
                                            // sound on also loads sound 1 and starts it looping.
                                            if (GameEngine.soundOn)
                                            {
                                                GameEngine.soundOn = false;
                                                soundLabel = strings.get(46);
                                                optionItems[0] = soundLabel;
                                            }
                                            else
                                            {
                                                GameEngine.soundOn = true;
                                                soundLabel = strings.get(45);
                                                optionItems[0] = soundLabel;
                                                game.sound.loadSound((byte) 1);
                                                game.sound.playLooped((byte) 1, 1);
                                            }
                                        }
                                        break;
                                        case 1:
                                        {
                                            if (GameEngine.musicOn)
                                            {
                                                GameEngine.musicOn = false;
                                                musicLabel = strings.get(48);
                                                optionItems[1] = musicLabel;
                                            }
                                            else
                                            {
                                                GameEngine.musicOn = true;
                                                musicLabel = strings.get(47);
                                                optionItems[1] = musicLabel;
                                                SoundPlayer.play();
                                            }
                                        }
                                        break;
                                        case 2:
                                        {
                                            // The reset prompt is built before setState(8),
                                            // because state 8 paints the dialog on its first
                                            // frame.
                                            dialog = new TextPanel(strings.get(39), (byte) 1, 0, 20, 360, 160);
                                            dialog.setPosition((360 - dialog.width) / 2, (640 - dialog.height) / 2);
                                            leftSoftKey = 0;
                                            rightSoftKey = 1;
                                            setState(8);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                GameEngine.endFrame();
                GameEngine.endFrame();
                break;
            case 2:
                // setState(2) sets leftSoftKey 0 and rightSoftKey -1, so the confirm keys act when
                // scores are reached from the reset prompt or name entry. The main menu overrides
                // this to -1 and 2, so there only key 64 returns.
                if (leftSoftKey != -1)
                    if ((GameEngine.isKeyDown(32))
                            || GameEngine.isKeyDown(16)
                            || GameEngine.isKeyDown(4096))
                    {
                        cursorImage = cursorNormal;
                        setState(0);
                    }
                if (rightSoftKey != -1)
                    if (GameEngine.isKeyDown(64))
                        setState(0);
                GameEngine.endFrame();
                break;
            case 6:
                if ((GameEngine.isKeyDown(32))
                        || GameEngine.isKeyDown(16)
                        || GameEngine.isKeyDown(4096))
                {
                    // The exit screen text is string 26, then "|v", then the version property,
                    // then string 27.
                    String s = strings.get(26) + "|v"
                            + GameMIDlet.instance.getAppProperty("MIDlet-Version")
                            + strings.get(27);
                    layout = Layouts.scoreArea;
                    dialog = new TextPanel(s, (byte) 2, layout.x, layout.y, layout.width, layout.height);
                    leftSoftKey = 0;
                    rightSoftKey = -1;
                    // Images are released before the exit screen shows. releaseImages keeps
                    // background and softKeyLeftImage, which state 12 still paints.
                    releaseImages();
                    setState(12);
                }
                if (GameEngine.isKeyDown(64))
                    setState(0);
                GameEngine.endFrame();
                break;
            case 7:
                // Forced every frame, so the pause menu shows the active cursor whatever state it
                // came from.
                cursorImage = cursorActive;
                if (drawMode == TYPE_VERTICAL)
                {
                    if (GameEngine.isKeyDown(1)
                            || GameEngine.isKeyDown(512))
                    {
                        if (selectedIndex > 0)
                        {
                            --selectedIndex;
                            updateScroll();
                        }
                        else
                        {
                            selectedIndex = itemCount - 1;
                            updateScroll();
                        }
                    }
                    else if (GameEngine.isKeyDown(2)
                            || GameEngine.isKeyDown(32768))
                    {
                        if (selectedIndex < itemCount - 1)
                        {
                            ++selectedIndex;
                            updateScroll();
                        }
                        else
                        {
                            selectedIndex = 0;
                            updateScroll();
                        }
                    }
                    else
                    {
                        if (GameEngine.isKeyDown(16)
                                || GameEngine.isKeyDown(32)
                                || GameEngine.isKeyDown(4096))
                        {
                            switch (selectedIndex)
                            {
                                case 0:
                                    // Hands control back to the engine by setting its nextState to
                                    // 4. This menu's state does not change here.
                                    GameEngine.nextState = 4;
                                    break;
                                case 1:
                                    if (GameEngine.soundOn)
                                    {
                                        GameEngine.soundOn = false;
                                        soundLabel = strings.get(46);
                                        pauseItems[1] = soundLabel;
                                    }
                                    else
                                    {
                                        GameEngine.soundOn = true;
                                        soundLabel = strings.get(45);
                                        pauseItems[1] = soundLabel;
                                        game.sound.loadSound((byte) 1);
                                        game.sound.playLooped((byte) 1, 1);
                                    }
                                    break;
                                case 2:
                                    if (GameEngine.musicOn)
                                    {
                                        GameEngine.musicOn = false;
                                        musicLabel = strings.get(48);
                                        pauseItems[2] = musicLabel;
                                    }
                                    else
                                    {
                                        GameEngine.musicOn = true;
                                        musicLabel = strings.get(47);
                                        pauseItems[2] = musicLabel;
                                        SoundPlayer.play();
                                    }
                                    break;
                                case 3:
                                    dialog = new TextPanel(strings.get(25), (byte) 1, 360);
                                    dialog.setPosition((360 - dialog.width) / 2, (640 - dialog.height) / 2);
                                    leftSoftKey = 0;
                                    rightSoftKey = 1;
                                    setState(9);
                                    break;
                            }
                        }
                    }
                }
                GameEngine.endFrame();
                break;
            case 9:
                // The end-game prompt reads its keys in restartGame.
                restartGame();
                break;
            case 8:
                if ((GameEngine.isKeyDown(32))
                        || GameEngine.isKeyDown(16)
                        || GameEngine.isKeyDown(4096))
                {
                    // Stores the default table and shows it through setState(2), which enables the
                    // confirm keys.
                    resetScores();
                    setState(2);
                }
                if (GameEngine.isKeyDown(64))
                {
                    // Back to options. The soft keys are set again after setState(3), which
                    // already sets the same values.
                    setState(3);
                    leftSoftKey = 0;
                    rightSoftKey = 2;
                }
                GameEngine.endFrame();
                break;
            case 10:
                handleNameInput();
                GameEngine.endFrame();
                break;
            case 11:
                if ((GameEngine.isKeyDown(32))
                        || GameEngine.isKeyDown(16)
                        || GameEngine.isKeyDown(4096))
                    setState(0);
                GameEngine.endFrame();
                break;
            case 12:
                if ((GameEngine.isKeyDown(32))
                        || GameEngine.isKeyDown(16)
                        || GameEngine.isKeyDown(4096))
                {
                    // The break inside this block skips dialog.handleKeys below, which would
                    // otherwise run on the dialog that was just set to null.
                    game.stopSound();
                    game.cleanUp();
                    dialog = null;
                    releaseImages();
                    GameMIDlet.instance.exitGame();
                    GameEngine.endFrame();
                    break;
                }
                dialog.handleKeys();
                break;
            case 13:
                if ((GameEngine.isKeyDown(32))
                        || GameEngine.isKeyDown(16)
                        || GameEngine.isKeyDown(4096))
                {

                    // Resets round counters and the shared GameData values before startGame. The
                    // status text becomes the string form of the score, which is 0.
                    game.gameScreen.setState(13);
                    game.gameScreen.phase = 1;
                    game.gameScreen.round = 0;
                    game.gameScreen.attempts = 0;
                    GameData.score = 0;
                    game.gameScreen.statusText = null;
                    game.gameScreen.statusText = "" + GameData.score;
                    GameData.energy = 100;
                    GameData.time = 100;
                    GameData.stage = 0;
                    game.startGame();
                    startTime = System.currentTimeMillis();
                    GameEngine.endFrame();
                }
                dialog.handleKeys();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the keys of the end-game prompt. Confirm rebuilds the menus and the game screen's
     * choices and returns to the main menu, while key 64 returns to the pause menu.
     */
    private void restartGame()
    {
        if ((GameEngine.isKeyDown(32))
                || GameEngine.isKeyDown(16)
                || GameEngine.isKeyDown(4096))
        {
            optionItems[0] = soundLabel;
            optionItems[1] = musicLabel;

            selectedIndex = 0;
            cursorImage = cursorNormal;

            game.gameScreen.reset();

            game.gameScreen.choices1 = new Vector();
            game.gameScreen.choices2 = new Vector();
            game.gameScreen.choices3 = new Vector();

            for (int i = 0; i < 3; ++i)
                game.gameScreen.choices1.addElement(new Integer(i));
            for (int i = 0; i < 3; ++i)
                game.gameScreen.choices2.addElement(new Integer(i));
            for (int i = 0; i < 3; ++i)
                game.gameScreen.choices3.addElement(new Integer(i));

            // initMenus reloads strings and images and rebuilds every item array, then goes to
            // state 0. The setState(0) after it runs the state 0 setup a second time.
            initMenus();
            setState(0);
        }

        if (GameEngine.isKeyDown(64))
            setState(7);

        GameEngine.endFrame();
    }

    /**
     * Moves the scroll window after selectedIndex changes. It reads which direction key is still
     * down in this frame instead of taking the direction as a parameter. Example: 6 items with
     * windowSpan 3 give a window of 0..3. Moving forward to index 4 shifts it to 1..4. Wrapping
     * forward to 0 resets it to 0..3, and wrapping back to 5 sets it to 2..5.
     */
    private void updateScroll()
    {
        // Scrolls down one row only when the new selection sits just below the window and more
        // items remain past windowEnd.
        if (windowEnd < itemCount - 1
                && ((GameEngine.isKeyDown(2))
                || GameEngine.isKeyDown(32768)))
        {
            if (selectedIndex == windowEnd + 1)
            {
                ++windowStart;
                ++windowEnd;
            }
        }
        else if (windowStart > 0
                && ((GameEngine.isKeyDown(1))
                || GameEngine.isKeyDown(512))
                && selectedIndex == windowStart - 1)
        {
            --windowStart;
            --windowEnd;
        }
        // The wrap cases run after the step cases and override them when the selection jumps to an
        // end of the list.
        if ((selectedIndex == 0)
                && ((GameEngine.isKeyDown(2))
                || GameEngine.isKeyDown(32768)))
        {
            windowStart = 0;
            windowEnd = windowSpan;
        }
        else if ((selectedIndex == itemCount - 1)
                && ((GameEngine.isKeyDown(1))
                || GameEngine.isKeyDown(512)))
        {
            windowEnd = itemCount - 1;
            windowStart = windowEnd - windowSpan;
        }
    }

    /**
     * Draws the visible slice of itemList into area, and in touch mode hit-tests the stored touch
     * point against each row. A hit sets selectedIndex and the hit box that onPointerReleased
     * checks later.
     */
    private void drawMenuItems(Graphics g, String[] itemList, int typeIndex,
                               int defaultIndex, Rect area)
    {
        if (itemList == null) return;
        try
        {
            int boxX = 0, boxY = 0;
            drawY = area.y;
            if (typeIndex == TYPE_VERTICAL)
            {
                for (int i = windowStart; i <= windowStart + windowSpan; i++)
                {
                    textOffset = 0;
                    // Centres each item. The result can be negative when the text is wider than
                    // the area.
                    textOffset = area.width - TextRenderer.stringWidth(itemList[i], (byte) 1);
                    textOffset /= 2;
                    // Outside options and pause, the key-driven cursor sits at the left edge of
                    // the area and is vertically centred on a font 3 line.
                    if (state != 3 && state != 7)
                    {
                        if (i == selectedIndex && (cursorImage != null) && !GameEngine.touchMode)
                        {
                            g.drawImage(cursorImage, area.x, drawY
                                    + (TextRenderer.getFontHeight(3) - cursorImage.getHeight()) / 2, 0);
                        }
                    }
                    if (cursorImage != null)
                    {
                        if (state == 3 || state == 7)
                        {
                            // Options and pause rows are spaced max(cursor height, 18) + 30 apart,
                            // and rowTop is the y before the step. With a 40-pixel cursor the step
                            // is 70, so rows start at area.y, area.y + 70, and so on.
                            drawY += Math.max((cursorImage.getHeight()), 18) + 30;
                            int drawX = area.x + textOffset;
                            int rowTop = (drawY - (Math.max((cursorImage.getHeight()), 18) + 30));

                            if (cursorImage != null)
                            {
                                if (GameEngine.touchMode)
                                {
                                    // The touch box extends 10 pixels past the text on each side,
                                    // and its height is the taller of cursor and font plus 10.
                                    boxX = drawX - 10;
                                    boxY = rowTop + (TextRenderer.getFontHeight(1) - cursorImage.getHeight()) / 2 - 5;
                                    hitWidth = TextRenderer.stringWidth(itemList[i], (byte) 1)
                                            + 20;
                                    hitHeight = Math.max(cursorImage.getHeight(),
                                            TextRenderer.getFontHeight(1)) + 10;

                                    if (GameEngine.isPointInside(touchX, touchY, boxX, boxY,
                                            hitWidth, hitHeight))
                                    {
                                        hitX = boxX;
                                        hitY = boxY;
                                        touched = true;
                                        selectedIndex = i;
                                        g.drawImage(cursorImage, Math.abs(cursorImage.getWidth() - drawX) - 5,
                                                rowTop + (TextRenderer.getFontHeight(1) - cursorImage.getHeight()) / 2, 0);
                                    }
                                }
                            }
                            // Text is drawn only when it plus the cursor width fits inside the
                            // area, so wider items are left out.
                            if (TextRenderer.stringWidth(itemList[i], (byte) 1)
                                    + cursorImage.getWidth() < area.width)
                            {
                                TextRenderer.drawString(g, itemList[i], drawX, rowTop, 1);
                                if (i == selectedIndex && (cursorImage != null) && !GameEngine.touchMode)
                                {
                                    // The cursor x is |cursorWidth - drawX| - 5. With drawX 100
                                    // and a 20-pixel cursor it lands at 75, just left of the text.
                                    g.drawImage(cursorImage, Math.abs(cursorImage.getWidth() - drawX) - 5,
                                            rowTop + (TextRenderer.getFontHeight(1) - cursorImage.getHeight()) / 2, 0);
                                }
                            }
                        }
                        else
                        {
                            // Other menus step by max(cursor height / 2 + 10, 18) + 5. Their text
                            // is drawn in font 3, and only in state 0.
                            drawY += Math.max((cursorImage.getHeight() / 2 + 10), 18) + 5;
                            int drawX = area.x + textOffset - 2;
                            int rowTop = (drawY - (Math.max((cursorImage.getHeight() / 2 + 10),
                                    18) + 5));
                            if (GameEngine.touchMode)
                            {
                                boxX = area.x;
                                // The touch box is the cursor image's own box at the left of the
                                // area, trimmed to three quarters of the cursor's height.
                                boxY = drawY - (2 * (cursorImage.getHeight()) / 3) - 3 + (TextRenderer.getFontHeight(3) - cursorImage.getHeight()) / 2;
                                hitWidth = cursorImage.getWidth();
                                hitHeight = cursorImage.getHeight() - (cursorImage.getHeight() / 4);

                                if (GameEngine.isPointInside(touchX, touchY, boxX, boxY,
                                        hitWidth, hitHeight))
                                {
                                    hitX = boxX;
                                    hitY = boxY;
                                    touched = true;
                                    selectedIndex = i;
                                    g.drawImage(cursorImage, area.x,
                                            (drawY - (2 * (cursorImage.getHeight()) / 3) - 3 + (TextRenderer.getFontHeight(3) - cursorImage.getHeight()) / 2), 0);
                                }
                            }
                            if (state == 0)
                            {
                                TextRenderer.drawString(g, itemList[i], drawX, rowTop, 3);
                            }
                        }
                    }
                    else
                    {
                        // With no cursor image, the text is drawn at the current drawY, and touch
                        // matching uses the text's own bounds.
                        int drawX = area.x + textOffset;
                        int rowTop = drawY;
                        if (GameEngine.touchMode)
                        {
                            if (touchX > drawX && touchX < drawX + TextRenderer.stringWidth(itemList[i], (byte) 1)
                                    && touchY > rowTop && touchY < rowTop + TextRenderer.getFontHeight(1))
                            {
                                selectedIndex = i;
                                g.drawImage(cursorImage, area.x,
                                        (drawY + (TextRenderer.getFontHeight(3) - cursorImage.getHeight()) / 2), 0);
                                hitX = drawX - 5;
                                hitY = rowTop - 3;
                                hitWidth = TextRenderer
                                        .stringWidth(itemList[i], (byte) 1) + 10;
                                hitHeight = cursorImage.getHeight() + 6;
                            }
                        }
                        TextRenderer.drawString(g, itemList[i], drawX, rowTop, 1);
                    }
                }
            }
        }
        catch (Exception err)
        {
            // Any exception stops drawing the remaining rows for this frame and prints the stack
            // trace.
            err.printStackTrace();
        }
    }

    /**
     * Finds how many rows of the list fit in area.height. Each row counts as the taller of the
     * cursor image and font 1. Example: rows 40 high in an area 130 high sum to 40, 80, 120 and
     * 160, so windowSpan and windowEnd become 2. If even one row does not fit, both keep their
     * previous values.
     */
    private void computeVisibleRange(String[] itemList, Rect area)
    {
        int total = 0;
        windowStart = 0;
        for (int i = 0; i < itemList.length; ++i)
        {
            if (cursorImage != null)
                total = total + Math.max(cursorImage.getHeight(),
                        TextRenderer.getFontHeight(1));
            else
                total = total + TextRenderer.getFontHeight(1);
            if (total <= area.height)
            {
                windowSpan = i;
                windowEnd = i;
            }
        }
    }

    /**
     * Stores the new state first, then applies that state's defaults. States without a case here
     * only change state.
     */
    public final void setState(int menuState)
    {
        state = menuState;
        switch (state)
        {
            case 0:
                drawMode = TYPE_VERTICAL;
                layout = Layouts.mainArea;
                // Each main-menu entry resets the window to the top of the list.
                computeVisibleRange(menuItems, layout);
                itemCount = menuItems.length;
                leftSoftKey = 0;
                rightSoftKey = -1;
                message = "";
                break;
            case 2:
                leftSoftKey = 0;
                rightSoftKey = -1;
                message = strings.get(38);
                break;
            case 3:
                drawMode = TYPE_VERTICAL;
                layout = Layouts.subtitleArea;
                cursorImage = cursorActive;
                computeVisibleRange(optionItems, layout);
                optionItems[0] = soundLabel;
                optionItems[1] = musicLabel;
                optionItems[2] = strings.get(41);
                selectedIndex = 0;
                itemCount = optionItems.length;
                leftSoftKey = 0;
                rightSoftKey = 2;
                break;
            case 7:
                drawMode = TYPE_VERTICAL;
                layout = Layouts.subtitleArea;
                cursorImage = cursorActive;
                computeVisibleRange(pauseItems, layout);
                pauseItems[1] = soundLabel;
                pauseItems[2] = musicLabel;
                selectedIndex = 0;
                itemCount = pauseItems.length;
                leftSoftKey = 0;
                rightSoftKey = -1;
                message = "";
                break;
            case 10:
                // Rebuilt on each entry: a 53-character set of '_' followed by upper and lower
                // case letters, all indices at 0, and a six-underscore name with the cursor on the
                // first position.
                charset = new StringBuffer("_ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
                charIndex = new int[6];
                nameTitle = new TextPanel(strings.get(43), (byte) 1, 360);
                // Both panels are centred on the 360-pixel width, the title at y 110 and the hint
                // at y 427.
                nameTitle.setPosition((360 / 2) - nameTitle.width / 2, 110);
                nameHint = new TextPanel(strings.get(44), (byte) 1, 360);
                nameHint.setPosition((360 / 2) - nameHint.width / 2, 427);
                nameBuffer = new StringBuffer(6);
                nameBuffer.append("______");
                cursorPos = 0;
                leftSoftKey = 0;
                rightSoftKey = -1;
                break;
            case 11:
                // The notice uses string 42 in a panel centred on the screen, with only the left
                // soft key shown.
                dialog = new TextPanel(strings.get(42), (byte) 1, 360);
                dialog.setPosition((360 - dialog.width) / 2, (640 - dialog.height) / 2);
                leftSoftKey = 0;
                rightSoftKey = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Draws the icon chosen by leftSoftKey 2 pixels in from the left and bottom edges. While the
     * engine reports the key held, the pressed image is drawn instead, placed by the unpressed
     * image's height.
     */
    private void drawSoftKeyLeft(Graphics g)
    {
        if (!GameEngine.leftKeyDown)
        {
            switch (leftSoftKey)
            {
                case -1:
                    break;
                case 0:
                    g.drawImage(softKeyLeftImage, 2, 640
                            - softKeyLeftImage.getHeight() - 2, 0);
                    break;
                case 1:
                    g.drawImage(softKeyMiddleImage, 2, 640
                            - softKeyMiddleImage.getHeight() - 2, 0);
                    break;
                case 2:
                    g.drawImage(softKeyRightImage, 2, 640
                            - softKeyRightImage.getHeight() - 2, 0);
                    break;
            }
        }
        else
        {
            switch (leftSoftKey)
            {
                case -1:
                    break;
                case 0:
                    g.drawImage(softKeyLeftPressedImage, 2, 640
                            - softKeyLeftImage.getHeight() - 2, 0);
                    break;
                case 1:
                    g.drawImage(softKeyMiddlePressedImage, 2, 640
                            - softKeyMiddleImage.getHeight() - 2, 0);
                    break;
                case 2:
                    g.drawImage(softKeyRightPressedImage, 2, 640
                            - softKeyRightImage.getHeight() - 2, 0);
                    break;
            }
        }
    }

    /**
     * Mirrors drawSoftKeyLeft on the right edge, at x = 360 - image width - 2.
     */
    private void drawSoftKeyRight(Graphics g)
    {
        if (!GameEngine.rightKeyDown)
        {
            switch (rightSoftKey)
            {
                case -1:
                    break;
                case 0:
                    g.drawImage(softKeyLeftImage, (360
                            - softKeyLeftImage.getWidth() - 2), 640
                            - softKeyLeftImage.getHeight() - 2, 0);
                    break;
                case 1:
                    g.drawImage(softKeyMiddleImage, (360
                            - softKeyMiddleImage.getWidth() - 2), 640
                            - softKeyMiddleImage.getHeight() - 2, 0);
                    break;
                case 2:
                    g.drawImage(softKeyRightImage, 360
                            - softKeyRightImage.getWidth() - 2, 640
                            - softKeyRightImage.getHeight() - 2, 0);
                    break;
            }
        }
        else
        {
            switch (rightSoftKey)
            {
                case -1:
                    break;
                case 0:
                    g
                            .drawImage(softKeyLeftPressedImage,
                                    360 - softKeyLeftImage.getWidth() - 2,
                                    640 - softKeyLeftImage.getHeight() - 2, 0);
                    break;
                case 1:
                    g
                            .drawImage(softKeyMiddlePressedImage,
                                    360 - softKeyMiddleImage.getWidth() - 2,
                                    640 - softKeyMiddleImage.getHeight() - 2, 0);
                    break;
                case 2:
                    g
                            .drawImage(softKeyRightPressedImage,
                                    360 - softKeyRightImage.getWidth() - 2,
                                    640 - softKeyRightImage.getHeight() - 2, 0);
                    break;
            }
        }
    }

    /**
     * Clears the whole 360x640 screen to black, then draws the current state over it.
     */
    public final void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, 360, 640);

        switch (state)
        {
            case 0:
                g.drawImage(Images.get(Images.MENU_BACKGROUND), 0, 0, 0);
                drawMenuItems(g, menuItems, drawMode, 2, layout);
                break;
            case 1:
                g.drawImage(background, 0, 0, 0);
                dialog.paint(g);
                TextRenderer.drawString(g, message, (360 - TextRenderer.stringWidth(message, (byte) 3)) / 2, 20, 3);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 2:
                g.drawImage(background, 0, 0, 0);
                TextRenderer.drawString(g, message, (360 - TextRenderer.stringWidth(message, (byte) 3)) / 2, 20, 3);
                rowY = 186;
                // Five rows start at y 186, each font height + 38 below the last. Names sit at x
                // 30 and scores are right-aligned to x 330. With a 20-pixel font the rows fall at
                // 186, 244 and 302.
                for (int i = 0; i < 5; ++i)
                {
                    TextRenderer.drawString(g, playerNames[i], 30, rowY, 1);
                    scoreText = "";
                    scoreText = scoreText + scores[i];
                    TextRenderer.drawString(g, scoreText, (360 - 30)
                                    - TextRenderer.stringWidth(scoreText, (byte) 1), rowY,
                            1);
                    rowY += (TextRenderer.getFontHeight(1) + 38);
                }
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 3:
                g.drawImage(background, 0, 0, 0);
                TextRenderer.drawString(g, message, (360 - TextRenderer.stringWidth(message, (byte) 3)) / 2, 20, 3);
                drawMenuItems(g, optionItems, drawMode, 2, layout);
                // Options shows only the right soft key, and the pause menu below shows none.
                drawSoftKeyRight(g);
                break;
            case 4:
                g.drawImage(background, 0, 0, 0);
                try
                {
                    // Exceptions from the about panel are caught so the title and soft key are
                    // still drawn.
                    dialog.paint(g);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                TextRenderer.drawString(g, message, (360 - TextRenderer.stringWidth(message, (byte) 3)) / 2, 20, 3);
                drawSoftKeyRight(g);
                break;
            case 7:
                g.drawImage(background, 0, 0, 0);
                TextRenderer.drawString(g, message, (360 - TextRenderer.stringWidth(message, (byte) 3)) / 2, 20, 3);
                drawMenuItems(g, pauseItems, drawMode, 2, layout);
                break;
            case 6:
            case 8:
            case 9:
            case 11:
            case 12:
                g.setColor(0x000000);
                g.fillRect(0, 0, 360, 640);
                g.drawImage(background, 0, 0, 0);
                dialog.paint(g);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 10:
                drawNameEntry(g);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;
            case 13:
                g.drawImage(background, 0, 0, 0);
                dialog.paint(g);
                TextRenderer.drawString(g, message, (360 - TextRenderer.stringWidth(message, (byte) 3)) / 2, 20, 3);
                drawSoftKeyLeft(g);
                drawSoftKeyRight(g);
                break;

            default:
                break;
        }
    }

    /**
     * Native text box opened by tapping the name field, and the command listener target for its
     * Exit and Submit commands.
     */
    private TextBox nameInput;
    private TextPanel nameTitle;
    private TextPanel nameHint;
    private Command exitCommand;
    private Command submitCommand;
    private int cursorPos;
    /**
     * Per-position index into charset for the six name characters.
     */
    private int[] charIndex = new int[6];
    /**
     * Replaced with a longer letter set whenever the name-entry state opens.
     */
    private StringBuffer charset = new StringBuffer("_ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    private StringBuffer nameBuffer;

    /**
     * Box of the last touched menu row, as found by drawMenuItems. touched records that the box
     * belongs to the current press.
     */
    private int hitX, hitY, hitWidth, hitHeight;
    private int touchX, touchY;
    private boolean touched = false;

    /**
     * Stores the press point and clears touched, so the next paint hit-tests the new point.
     */
    protected final void setTouchPosition(int x, int y)
    {
        touchX = x;
        touchY = y;
        touched = false;
    }

    /**
     * Turns a touch release into a synthetic key for the current state. -5 confirms a menu row,
     * and -6 and -7 stand for the left and right soft keys. The touch point is cleared at the end,
     * so no row matches until the next press.
     */
    protected final void onPointerReleased(int x, int y)
    {
        switch (state)
        {
            case 0:
                // A release counts only if it falls inside the box that drawMenuItems recorded for
                // this same press.
                if (GameEngine.isPointInside(x, y, hitX, hitY, hitWidth, hitHeight) && touched)
                    GameEngine.sendKey(-5);
                break;
            case 1:
                // Scrolling stops unless the release is on the right soft key.
                if (!game.isRightSoftKeyAt(x, y))
                    dialog.scrollDirection = 0;
                if (dialog != null)
                    GameEngine.endFrame();
                if (game.isRightSoftKeyAt(x, y))
                    GameEngine.sendKey(-7);
                break;
            case 2:
            case 6:
            case 8:
            case 9:
            case 11:
                if (game.isLeftSoftKeyAt(x, y))
                    GameEngine.sendKey(-6);
                else if (game.isRightSoftKeyAt(x, y))
                    GameEngine.sendKey(-7);
                break;
            case 3:
            case 7:
                if (GameEngine.isPointInside(x, y, hitX, hitY, hitWidth, hitHeight))
                {
                    if (touched)
                        GameEngine.sendKey(-5);
                }
                else if (game.isRightSoftKeyAt(x, y))
                    GameEngine.sendKey(-7);
                break;
            case 4:
                if (dialog != null)
                {
                    dialog.scrollDirection = 0;
                    GameEngine.endFrame();
                }
                if (game.isLeftSoftKeyAt(x, y))
                    GameEngine.sendKey(-6);
                else if (game.isRightSoftKeyAt(x, y))
                    GameEngine.sendKey(-7);
                break;
            case 10:
                // The tap area is the white name field drawn by drawNameEntry at y 310, 130 wide.
                // The text box takes up to 6 characters with constraint 0, which is TextField.ANY.
                // The commands use the MIDP BACK and OK types.
                if (GameEngine.isPointInside(x, y, nameBoxX, 310, 130,
                        TextRenderer.getFontHeight(1) + 4))
                {
                    nameInput = new TextBox("Player Name", "", 6, 0);
                    exitCommand = new Command("Exit", 2, 0);
                    submitCommand = new Command("Submit", 4, 1);
                    nameInput.addCommand(exitCommand);
                    nameInput.addCommand(submitCommand);
                    nameInput.setCommandListener(this);
                    GameMIDlet.display.setCurrent(nameInput);
                }
                if (game.isLeftSoftKeyAt(x, y))
                    GameEngine.sendKey(-6);
                break;
            case 12:
            case 13:
                if (dialog != null)
                {
                    dialog.scrollDirection = 0;
                    GameEngine.endFrame();
                }
                if (game.isLeftSoftKeyAt(x, y))
                    GameEngine.sendKey(-6);
                break;
            default:
                break;
        }

        touchX = -1;
        touchY = -1;
        touched = false;
    }

    /**
     * Handles name editing: backward and forward keys cycle the character under the cursor through
     * charset, two key pairs move the cursor, key 131072 erases, and confirm inserts the name and
     * the current GameData.score into the table and saves it.
     */
    private void handleNameInput()
    {
        if ((GameEngine.isKeyDown(1))
                || GameEngine.isKeyDown(512))
        {
            // A space, which can come from text typed in the text box, has no matching charIndex,
            // so backward starts at the last charset character.
            if (nameBuffer.charAt(cursorPos) == ' ')
            {
                charIndex[cursorPos] = charset.length() - 1;
                nameBuffer.setCharAt(cursorPos, charset.charAt(charIndex[cursorPos]));
            }
            else
            {
                // Wraps below 0 to the last character. With the 53-character set, '_' at index 0
                // steps back to 'z' at index 52.
                --charIndex[cursorPos];
                if (charIndex[cursorPos] < 0)
                    charIndex[cursorPos] = charset.length() - 1;
                nameBuffer.setCharAt(cursorPos, charset.charAt(charIndex[cursorPos]));
            }
        }
        else if ((GameEngine.isKeyDown(2))
                || GameEngine.isKeyDown(32768))
        {
            if (nameBuffer.charAt(cursorPos) == ' ')
            {
                charIndex[cursorPos] = 0;
                nameBuffer.setCharAt(cursorPos, charset.charAt(charIndex[cursorPos]));
            }
            else
            {
                ++charIndex[cursorPos];
                if (charIndex[cursorPos] >= charset.length())
                    charIndex[cursorPos] = 0;
                nameBuffer.setCharAt(cursorPos, charset.charAt(charIndex[cursorPos]));
            }
        }
        else if (GameEngine.isKeyDown(8) || GameEngine.isKeyDown(2048))
        {
            --cursorPos;
            if (cursorPos < 0)
                cursorPos = 0;
        }
        else if (GameEngine.isKeyDown(4) || GameEngine.isKeyDown(8192))
        {
            // The cursor moves right only past a position that does not hold a space, and it stops
            // at position 5.
            if (nameBuffer.charAt(cursorPos) != ' ')
            {
                ++cursorPos;
                if (cursorPos >= 6)
                    cursorPos = 5;
            }
        }
        else if (GameEngine.isKeyDown(131072))
        {
            // delete the current character and step back
            nameBuffer.setCharAt(cursorPos, '_');
            --cursorPos;
            if (cursorPos < 0)
                cursorPos = 0;
        }
        else if (GameEngine.isKeyDown(32)
                || GameEngine.isKeyDown(16)
                || GameEngine.isKeyDown(4096))
        {

            if (nameBuffer != null)
                if (nameBuffer.capacity() > 0)
                {
                    // Underscores become spaces so trim drops unused trailing slots. "AB____"
                    // becomes "AB", and "A_B___" becomes "A B".
                    for (int i = 0; i < nameBuffer.length(); i++)
                        if (nameBuffer.charAt(i) == '_')
                        {
                            nameBuffer.deleteCharAt(i);
                            nameBuffer.insert(i, ' ');
                        }
                    playerName = nameBuffer.toString().trim();
                }
            if (playerName == null || playerName.equals("")
                    || playerName.equals(" "))
                playerName = "PLAYER";

            // Reloads the stored table, then bubble-sorts it into descending order across four
            // passes. Names move with their scores, so the pairs stay together.
            loadScores();
            for (int j = 3; j >= 0; --j)
            {
                for (int k = 0; k <= j; k++)
                    if (scores[k] < scores[k + 1])
                    {
                        final int tempScore = scores[k];
                        scores[k] = scores[k + 1];
                        scores[k + 1] = tempScore;
                        final String tempName = playerNames[k];
                        playerNames[k] = playerNames[k + 1];
                        playerNames[k + 1] = tempName;
                    }
            }
            try
            {
                int i;
                // Finds the first row with a lower score. A tie goes below the existing entry, and
                // a score lower than every row is not inserted.
                for (i = 0; i < 5; i++)
                    if (scores[i] < GameData.score)
                        break;
                if (i < 5)
                {
                    // Shifts lower rows down one and drops the fifth. Inserting 120 into 500, 250,
                    // 100, 40, 20 gives 500, 250, 120, 100, 40.
                    for (int j = 3; j >= i; j--)
                    {
                        scores[j + 1] = scores[j];
                        playerNames[j + 1] = playerNames[j];
                    }
                    scores[i] = GameData.score;
                    playerNames[i] = playerName;
                }
                saveScores(playerNames, scores);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            game.gameScreen.statusText = null;
            // The status text becomes string 17 followed by the score. The score is then zeroed
            // before the table is shown.
            game.gameScreen.statusText = strings
                    .get(17)
                    + GameData.score;
            GameData.score = 0;
            setState(2);
        }
        GameEngine.endFrame();
    }

    /**
     * Handles the name text box commands by their labels, which must match the labels created in
     * onPointerReleased. Either command rewrites nameBuffer and switches the display back to the
     * game. Any other command returns without changing the display.
     */
    public final void commandAction(Command c, Displayable d)
    {
        if (c.getLabel().equals("Exit"))
        {
            nameBuffer.delete(0, nameBuffer.length());
            nameBuffer.append("PLAYER");
        }
        else if (c.getLabel().equals("Submit"))
        {
            nameBuffer.delete(0, nameBuffer.length());
            if (nameInput.getString() != null)
                nameBuffer.append(nameInput.getString());
            if ((nameInput.getString() == null)
                    || (nameInput.getString().equals("")))
                nameBuffer.append("PLAYER");
            // Pads with underscores up to six characters, so the cursor logic and drawNameEntry
            // see six positions. "Bo" becomes "Bo____".
            while (nameBuffer.length() < 6)
                nameBuffer.append('_');
        }
        else
        {
            return;
        }
        GameMIDlet.display.setCurrent(game);
        nameInput = null;
    }

    /**
     * Draws the name field as a white box with a black border at (115, 310). It also sets
     * nameBoxX, which the touch handler uses. The characters are spaced 20 pixels apart and each
     * one is centred in a char-box-wide cell.
     */
    private void drawNameEntry(Graphics g)
    {
        g.drawImage(background, 0, 0, 0);
        nameTitle.paint(g);
        nameBoxX = 115;
        // The text y is 310 - char box height - 2 + label height + 1, and 4 more is added when
        // each character is drawn.
        nameBoxY = 310 - charBoxImage.getHeight() - 2;
        g.setColor(0xffffff);
        g.fillRect(nameBoxX, 310, 130, TextRenderer.getFontHeight(1) + 4);
        g.setColor(0x000000);
        g.drawRect(nameBoxX, 310, 129, TextRenderer.getFontHeight(1) + 3);
        nameBoxY += labelImage.getHeight() + 1;
        nameBoxX += 5;
        for (int index = 0; index < nameBuffer.length(); ++index)
        {
            TextRenderer.drawChar(nameBuffer.charAt(index), (byte) 1, (nameBoxX + (charBoxImage.getWidth() - TextRenderer
                    .charWidth(nameBuffer.charAt(index), (byte) 1)) / 2) + (index * 20) + 3, (nameBoxY + 4));
        }
    }

    /**
     * Replaces both arrays with a fixed default table and writes it to the store. A save failure
     * that throws is printed, and the defaults stay in memory.
     */
    private void resetScores()
    {
        playerNames = new String[]{"Ace", "Blaze", "Comet", "Dash", "Echo"};
        scores = new int[]{500000, 250000, 100000, 40000, 20000};
        try
        {
            saveScores(playerNames, scores);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the whole high-score table as one record in the "score_rms" store. Each entry is
     * written as a UTF name followed by a 4-byte int score, in array order. names and scores must
     * have the same length, and loadScores reads the record back in exactly this order. Returns
     * false on an I/O or record-store failure and true otherwise.
     */
    private static boolean saveScores(String[] names, int[] scores)
    {
        RecordStore rs = null;
        try
        {
            // Data[name][score]
            String name = "score_rms";
            try
            {
                // Deleting the store first means the write always goes into a fresh store. A
                // missing store is not an error.
                RecordStore.deleteRecordStore(name);
            }
            catch (RecordStoreNotFoundException e)
            {
            }
            rs = RecordStore.openRecordStore(name, true);
            // write
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            for (int i = 0; i < names.length; i++)
            {
                dos.writeUTF(names[i]);
                dos.writeInt(scores[i]);
            }
            dos.flush();
            byte b[] = baos.toByteArray();

            try {
                // In a freshly created store record 1 does not exist yet, so setRecord throws and
                // addRecord creates the record, which gets ID 1 in a new store.
                rs.setRecord(1, b, 0, b.length);
            } catch (InvalidRecordIDException inv){
                rs.addRecord(b,0,b.length);}

            dos.close();
            baos.close();
        }
        catch (IOException e)
        {
            return false;
        }
        catch (RecordStoreException e)
        {
            return false;
        }
        finally
        {
            // The store is closed whether or not the write succeeded, and close failures are
            // ignored.
            try
            {
                if (rs != null)
                    rs.closeRecordStore();
            }
            catch (RecordStoreNotOpenException e)
            {
            }
            catch (RecordStoreException e)
            {
            }
        }
        return true;
    }

    /**
     * Reads the table from record 1 into the existing playerNames and scores arrays, one UTF name
     * and one int per entry. It reads as many entries as playerNames has. An empty store or a
     * short record returns false, and entries already read stay replaced.
     */
    public final boolean loadScores()
    {
        // Data[name][score]
        String name = "score_rms";
        RecordStore rs = null;
        // read
        try
        {
            // Opening with create true makes an empty store when none exists. getRecord(1) on that
            // store throws, so the method returns false and the arrays keep their values.
            rs = RecordStore.openRecordStore(name, true);
            byte b[] = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < playerNames.length; ++i)
            {
                playerNames[i] = dis.readUTF();
                scores[i] = dis.readInt();
            }
            dis.close();
            bais.close();
        }
        catch (IOException e)
        {
            return false;
        }
        catch (RecordStoreException e)
        {
            return false;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.closeRecordStore();
            }
            catch (RecordStoreNotOpenException e)
            {
            }
            catch (RecordStoreException e)
            {
            }
        }
        return true;
    }

    /**
     * Drops references to most menu images and asks Images to release its cache, then requests a
     * collection. background and softKeyLeftImage are kept, because the exit screen still draws
     * them.
     */
    private void releaseImages()
    {
        softKeyRightImage = null;
        softKeyLeftPressedImage = null;
        softKeyRightPressedImage = null;
        softKeyMiddleImage = null;
        softKeyMiddlePressedImage = null;

        charBoxImage = null;
        labelImage = null;

        cursorNormal = null;
        cursorActive = null;

        Images.release();
        System.gc();
    }

    /**
     * Clears the menu strings and a few references. initMenus must run again before state 0 is set
     * or painted.
     */
    public final void releaseMenu()
    {
        if (menuItems != null)
        {
            for (int i = 0; i < menuItems.length; ++i)
                menuItems[i] = null;
            menuItems = null;
        }
        message = null;
        layout = null;
        scoreText = null;
    }
}
