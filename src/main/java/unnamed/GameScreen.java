package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Menu screen state machine: setState picks the screen and prepares its data, advanceTimer,
 * handleInput and render branch on the same state number, and screens without a case in a switch
 * do nothing there.
 */
public final class GameScreen {

	// ---- Instance Data ----
	// ------------------------------------------------------------------------
	
	// Parent canvas
	private GameCanvas canvas;
	
	// List items
	private String[] menuItems  = null;
	private String[] optionItems = null;
		
	// Pause menu
	private String[] pauseItems = null;
	
	// Background image (reuse)
	private Image background     = null;

	// Menu item selector and its instances
	private Image selectorImage = null;
	private Image cursorArrow;	
	private Image cursorCell;
	private Image normalHighlight;
	private Image activeHighlight;

	// Footer hint
	private Image hintOne;
	private Image hintTwo;
	private Image hintThree;
	private Image hintFour;
	private Image hintFive;
	private Image hintSix;

	// Option menu data
	private static String sfxLabel;
	private static String musicLabel;

	
	// Message string
	private String message = "";
	
	// Footer hint indices
	private int leftHintIndex;
	private int rightHintIndex;
	
	// Various screen objects
	private TextScroller dialog;
	private ResourceLoader strings;
	
	
	// Current state
	private int state = -1;
	
	// Idle time
	private int idleTicks = 0;
	
	// Currently selected item
	private int selected = 0;
	
	// Item rendering data
	private int itemCount;
	private int lastVisible;
	private int scrollMode = 1000;
	private int textY;
	private int lastRowOffset;
	private int scrollOffset = 0;    
	
	// High Scores
	private String[] highNames = HighScoreScreenConfig.playerNames;
	public int[] highScores = HighScoreScreenConfig.highScoreValues;
	private int textOffset = 0;
	
	// Score entry data
	private StringBuffer nameBuffer;
	private int cursorPos;
	private int[] letterIndex = new int[6];
	private StringBuffer alphabet = new StringBuffer("_ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	
	// Text scroller objects
	private TextScroller titleBanner;
	private TextScroller doneButton;
	
	// Bounds reused for various lists
	private Rect layout;
	
	// Name of player (on new hi-score)
	private static String playerName;
	
	// Clock tick time (for hi-score duration)
	public long lastTickTime;
		
	
	// Hi-score variables
	private String scoreText = "";
	private int rowY;
	
	// Previously selected item
	private int prevSelected = 0;

	// Name buffer area
	private int valueY;
	private int valueX;
	
	// ---- Constructor ----
	// ------------------------------------------------------------------------
	
	/**
	 * Constructor
	 * 
	 * @param canvas Canvas object
	 */
	public GameScreen(GameCanvas canvas) {
		// Store parent canvas reference
		this.canvas = canvas;
	}
	
	// ---- Instance Methods ----
	// ------------------------------------------------------------------------
	
	/**
	 * Initialize method
	 */
	public final void init() {
		// Fetch resource loader instance
		strings = ResourceLoader.getInstance();
		
		// Load string resources
		strings.loadResources();
		
		// Pre-fetch option labels
		sfxLabel = strings.getString(20);
		musicLabel = strings.getString(21);
		
		// Load images
		loadImages();
		
		// Create menu items
		menuItems = new String[6];
		menuItems[2] = strings.getString(38);
		menuItems[5] = strings.getString(2);
		menuItems[0] = strings.getString(11);
		menuItems[1] = strings.getString(12);
		menuItems[3] = strings.getString(13);
		menuItems[4] = strings.getString(14);
		
		// The level lists are rebuilt with 0, 1 and 2 each time; restartGame does the same before
		// calling init again.
		canvas.level.firstLevelPatterns = new Vector();

		canvas.level.secondLevelPatterns = new Vector();

		canvas.level.thirdLevelPatterns = new Vector();
		for(int i=0;i<3;i++)
		{
			canvas.level.firstLevelPatterns.addElement (  new Integer(i));
		}
		for(int i=0;i<3;i++)
		{
			canvas.level.secondLevelPatterns.addElement (  new Integer(i));
		}
		for(int i=0;i<3;i++)
		{
			canvas.level.thirdLevelPatterns.addElement (  new Integer(i));
		}
		
		// Option menu data
		optionItems = new String[3];
		// Option labels follow the current sound and music flags so the menu shows the current
		// setting after a restart.
		if(GameCanvas.soundOn)
			sfxLabel = strings.getString(45);
		else 
			sfxLabel = strings.getString(46);
		if(GameCanvas.musicOn)
			musicLabel = strings.getString(47);
		else
			musicLabel = strings.getString(48);
		optionItems[0] = sfxLabel;
		optionItems[1] = musicLabel;
		optionItems[2] = strings.getString(41);
		
		// Pause menu
		pauseItems = new String[4];
		pauseItems[0] = strings.getString(24);
		pauseItems[1] = sfxLabel;
		pauseItems[2] = musicLabel;
		pauseItems[3] = strings.getString(9);
		
		// Layout is set here and again in setState(0), which recomputes the window for the menu
		// items.
		layout = HighScoreScreenConfig.menuBounds;
		
		
		// Main menu
		setState(0);
		
		// Garbage collector
		System.gc();
	}
	
	
	/**
	 * Load Images
	 */
	public final void loadImages() {	
		
		// Pre-load shared images
		ImageLoader.load( ImageLoader.MENU_ICONS );
		ImageLoader.load( ImageLoader.FONT_IMAGE );
		ImageLoader.load( ImageLoader.PAUSE_ICONS );
		ImageLoader.load( ImageLoader.SELECTOR_ICONS );
		
		// Load background
		background = ImageLoader.load( ImageLoader.BACKGROUND );
		
		// Text input images
		cursorCell = ImageLoader.load( ImageLoader.CURSOR_CELL );
		cursorArrow = ImageLoader.load( ImageLoader.CURSOR_ARROW );
		
		// Selectors 
		normalHighlight = ImageLoader.load( ImageLoader.NORMAL_HIGHLIGHT );
		activeHighlight = ImageLoader.load( ImageLoader.ACTIVE_HIGHLIGHT );
		// The active highlight is used only while the options screen is up when images reload.
		selectorImage = normalHighlight; // - default selector
		if(state == 3)
			selectorImage = activeHighlight;
		// Footer hint icons
		hintOne = ImageLoader.load( ImageLoader.HINT_ONE );
		hintTwo = ImageLoader.load( ImageLoader.HINT_TWO );
		hintThree = ImageLoader.load( ImageLoader.HINT_THREE );

		// Load additional footer hint icons for touch-screen 
		if (GameCanvas.pointerSupported == true) {
			hintFour = ImageLoader.load( ImageLoader.HINT_FOUR );
			hintFive = ImageLoader.load( ImageLoader.HINT_FIVE );
			hintSix = ImageLoader.load( ImageLoader.HINT_SIX );
		}
	}
	
	/**
	 * Advance internal timer
	 * 
	 * @param time Time in milliseconds
	 */
	public final void advanceTimer(long time) {
		switch (state) {
			case 0:
				return;
				
			case 1:
				// Update text scroller
				if (dialog != null) {
					dialog.update(time);
				}
				return;
				
			case 2:
				return;
			
			case 3:
				return;
				
			case 4:
				// Update text scroller
				if(dialog!=null)
					dialog.update(time);
				return;
			
			case 6:
				return;
				
			case 7:
				return;
				
			case 8:
				return;
				
			case 9:
				return;

			case 10:
				return;
				
			case 11:
				return;
				
			// Unlike the other scroller cases, this one does not check dialog for null; state 12
			// is entered only after a dialog has been created.
			case 12:
				dialog.update(time);
				return;
				
			case 13:
				if (dialog != null) {
					dialog.update(time);
				}
				break;
		}
	}
	
	/**
	 * Handle input state
	 */
	public final void handleInput() {
		// Check current state
		switch (state) {
			
			case 0: {
				// Check for dialog mode
				if (scrollMode == 1000) {
					// Up key pressed
					if (GameCanvas.wasKeyPressed(1) || GameCanvas.wasKeyPressed(512) ) {					
						// Decrement selector
						if (selected > 0) {
						// Decrement selected index
						selected--;
					
						// Scroll window
						scrollWindow();
					}
					
					// Lower bound reached
					else {
						// Jump to last entry
						selected = itemCount - 1;
					
						// Scroll window
						scrollWindow();
						}
					}
					
					// Down Key Pressed
					else if (GameCanvas.wasKeyPressed(2) || GameCanvas.wasKeyPressed(32768) ) {
						// Increment selector
						if (selected < itemCount - 1) {
							// Increment selected index
							selected ++;
							// Scroll Window
							scrollWindow();
						} else {
							selected = 0;
							scrollWindow();
						}
					} 
					
					// Fire key opens the selected entry
					else if ((GameCanvas.wasKeyPressed(16)) || (GameCanvas.wasKeyPressed(32)) || (GameCanvas.wasKeyPressed(4096))) {
						switch (selected) {
							case 0: {
								// New game intro
								setState(13);
								// Each screen swaps in its own bounds; setState(0) restores the
								// menu bounds on return.
								layout = HighScoreScreenConfig.listBounds;
								dialog = new TextScroller(strings.getString(50), (byte)2, layout.x+10, layout.y, layout.width-20, layout.height);
								dialog.alignment = 1;
								message = strings.getString(51);
								
								rightHintIndex = -1;
								leftHintIndex = 0;
							}
							break;
							
							case 1: {
								// How to Play instructions	
								setState(1);
								layout = HighScoreScreenConfig.listBounds;
								dialog = new TextScroller(strings.getString(10), (byte)2, layout.x+10, layout.y, layout.width-20, layout.height);
								message = strings.getString(12);	
								rightHintIndex = 2;
								leftHintIndex = -1;
							}
							break;
							
							case 2: {
								// High scores
								setState(2);								
								leftHintIndex = -1;
								rightHintIndex = 2;
								message = strings.getString(38);
								// Load RMS High Scores
								loadScores();
							}
							break;
							
							case 3: {
								// Audio Options
								setState(3);
								selectorImage = activeHighlight;
								// Set option page data			
								scrollMode = 1000;
								layout = HighScoreScreenConfig.dialogBounds;
								computeWindow(optionItems, layout);
								// The menu position is saved here so the options screen can return
								// to it.
								prevSelected = selected;
								selected = 0;
								itemCount = optionItems.length;
								leftHintIndex = 0;
								rightHintIndex = 2;
								message = strings.getString(13);
							}
							break;
							
							case 4: {
								// About
								setState(4);
								layout = HighScoreScreenConfig.promptBounds;
								String text = "" + strings.getString(22);
								String version = GameMIDlet.midlet.getAppProperty("MIDlet-Version");
								text += " |" + "v" + version + strings.getString(23);
								dialog = new TextScroller(text, (byte)2, layout.x, layout.y, layout.width, layout.height);
								message = strings.getString(14);
								leftHintIndex = -1;
								rightHintIndex = 2;
							}
							break;
							
							case 5: {
								// Exit confirm
								setState(6);
								dialog = new TextScroller(strings.getString(7), (byte)1, 240);
								// Centres the dialog on the 240 by 320 screen.
								dialog.setPosition((240 - dialog.width)/2,(320 - dialog.height)/2);
								leftHintIndex = 0;
								rightHintIndex = 1;
							}
							break;
							
						}
					}
				}
				
				// Consume input
				GameCanvas.clearKeys();
				GameCanvas.clearKeys();
				break;
			}
			
			case 1: {
				// Right soft key returns to main menu
				if (GameCanvas.wasKeyPressed(64)) {
					setState(0);
					GameCanvas.consumeKey(64);
				}
				dialog.handleInput();
				break;		
			}
			
			case 2: {
				// Fire key returns to main menu
				if ((leftHintIndex != -1) && ((GameCanvas.wasKeyPressed(32)) || (GameCanvas.wasKeyPressed(16)) || (GameCanvas.wasKeyPressed(4096)))) {
					// Return to main menu
					selectorImage = normalHighlight;
					setState(0);
				}
				
				// Right soft key returns to main menu
				if ((rightHintIndex != -1) && (GameCanvas.wasKeyPressed(64))) {
					// Return to main menu
					setState(0);
				}
					
				// Consume input
				GameCanvas.clearKeys();
				break;
			}
			
			case 3: {
				// Right soft key returns to the main menu
				if(GameCanvas.wasKeyPressed(64)) {
					selectorImage = normalHighlight;
					setState(0);
					// Returns to the menu with the selection moved past the saved position; since
					// prevSelected is 3 when entering options, this gives 6, outside the six menu
					// items.
					selected = prevSelected + 3;
				}					
				// Check for dialog mode
				else if (scrollMode == 1000 ) {
					// Up key pressed
					if (GameCanvas.wasKeyPressed(1) || GameCanvas.wasKeyPressed(512) ) {					
						// Decrement selector
						if (selected > 0) {
							// Decrement selected index
							selected--;
						
							// Scroll window
							scrollWindow();
						}
						// Lower bound reached
						else {
							// Jump to last entry
							selected = itemCount - 1;
						
							// Scroll window
							scrollWindow();
							}
						}
						
						// Down Key Pressed
						else if (GameCanvas.wasKeyPressed(2) || GameCanvas.wasKeyPressed(32768) ) {
							// Increment selector
							if (selected < itemCount - 1) {
								// Increment selected index
								selected ++;
								// Scroll Window
								scrollWindow();
							} else {
								selected = 0;
								scrollWindow();
							}
						} 
			
						// Use the fire key on Sounds: On/Off and Music On/Off
						else if ((GameCanvas.wasKeyPressed(16)) || (GameCanvas.wasKeyPressed(32)) || (GameCanvas.wasKeyPressed(4096))) {
							switch (selected) {
							case 0:
									if(GameCanvas.soundOn){
										GameCanvas.soundOn = false;
										sfxLabel = strings.getString(46);
										optionItems[0] = sfxLabel;
										break;
									}
									GameCanvas.soundOn = true;
									sfxLabel = strings.getString(45);
									optionItems[0] = sfxLabel;
									// The track is loaded before it is played, since turning
									// effects on is the first time it may be needed.
									canvas.soundPlayer.loadTrack((byte)1);
									canvas.soundPlayer.play((byte)1, 1);
								break;
							case 1:
								if(GameCanvas.musicOn){
										GameCanvas.musicOn= false;
										musicLabel = strings.getString(48);
										optionItems[1] = musicLabel;
										break;
								}
								GameCanvas.musicOn= true;
								musicLabel = strings.getString(47);
								optionItems[1] = musicLabel;
								GameUtils.vibrate();
								break;
							
								
							case 2: {
								// Confirm high score reset
								dialog = new TextScroller(strings.getString(39), (byte)1, 0, 30, 240, 80);
								dialog.setPosition((240 - dialog.width)/2,(320 - dialog.height)/2);
								leftHintIndex = 0;
								rightHintIndex = 1;
								setState(8);
								break;							
							}
								
						}
					}	
				}
				// Consume input
				GameCanvas.clearKeys();
				GameCanvas.clearKeys();
				break;
			}
			
			case 4: {
				// Right soft key returns to main menu
				if (GameCanvas.wasKeyPressed(64)) {
					// Return to main menu 
					setState(0);
				}
				dialog.handleInput();
				break;
			}
			
			case 6: {
				// Fire key shows the closing text before exit
				if (GameCanvas.wasKeyPressed(32) || GameCanvas.wasKeyPressed(16) || GameCanvas.wasKeyPressed(4096)) {
					String text = strings.getString(26);
					text = text + "|v";
					text = text + GameMIDlet.midlet.getAppProperty("MIDlet-Version");
					text = text + strings.getString(27);
					layout = HighScoreScreenConfig.promptBounds;
					dialog = new TextScroller(text, (byte)2, layout.x, layout.y, layout.width, layout.height);
					leftHintIndex = 0;
					rightHintIndex = -1;
					setState(12);
				}
				
				// Right soft key returns to main menu
				if (GameCanvas.wasKeyPressed(64)) {
					setState(0);
				}
				
				// Consume input
				GameCanvas.clearKeys();
				break;			
			}
			
			case 7: {
				// The pause list always uses the active selector, set again on every input tick.
				selectorImage = activeHighlight;
				
				// Handle FIRE to enter settings menu or change status
				if (scrollMode == 1000) {
					// Up key pressed
					if (GameCanvas.wasKeyPressed(1) || GameCanvas.wasKeyPressed(512) ) {					
						// Decrement selector
						if (selected > 0) {
						// Decrement selected index
						selected--;
					
						// Scroll window
						scrollWindow();
					}
					
					// Lower bound reached
					else {
						// Jump to last entry
						selected = itemCount - 1;
					
						// Scroll window
						scrollWindow();
						}
					} 
					// Down Key Pressed
					else if (GameCanvas.wasKeyPressed(2) || GameCanvas.wasKeyPressed(32768) ) {
						if (selected < itemCount - 1) {
							// Increment selected index
							selected ++;
							// Scroll Window
							scrollWindow();
						} else {
							selected = 0;
							scrollWindow();
						}
					} 
					
					// Use the select hot key on Sounds: On/Off and Music On/Off
					else if ((GameCanvas.wasKeyPressed(16)) || (GameCanvas.wasKeyPressed(32)) || (GameCanvas.wasKeyPressed(4096)) ) {
						switch (selected) {
							case 0: {
								// Resume Game
								releaseImages();
								canvas.level.resume();
								GameCanvas.gameState = 4;
								break;
							}
							
							case 1: {
								// Toggle SFX
								if(GameCanvas.soundOn){
									GameCanvas.soundOn = false;
									sfxLabel = strings.getString(46);
									pauseItems[1] = sfxLabel;
									break;
								}
								GameCanvas.soundOn = true;
								sfxLabel = strings.getString(45);
								pauseItems[1] = sfxLabel;
								canvas.soundPlayer.play((byte)1, 1);
								break;
							}
							
							case 2: {
								// Toggle music
								if(GameCanvas.musicOn)
								{
									GameCanvas.musicOn = false;
									musicLabel = strings.getString(48);
									pauseItems[2] = musicLabel;
									break;
								}
								GameCanvas.musicOn= true;
								musicLabel = strings.getString(47);
								pauseItems[2] = musicLabel;
								GameUtils.vibrate();
								break;
							}
						
							case 3: {
								// Quit
								dialog = new TextScroller(strings.getString(25), (byte)1, 240);
								dialog.setPosition((240 - dialog.width)/2,(320 - dialog.height)/2);
								leftHintIndex = 0;
								rightHintIndex = 1;
								setState(9);
								break;			
							}
						}
					}
				}
				// Consume input
				GameCanvas.clearKeys();
				break;			
			}
			
			case 8: {
				// Perform reset, go to hi-score list
				if (GameCanvas.wasKeyPressed(32) || (GameCanvas.wasKeyPressed(16)) || (GameCanvas.wasKeyPressed(4096)) ) {
					// Reset RMS scores with default settings
					resetHighScores();
					setState(2);
				}
				
				// Right soft key returns to options
				if (GameCanvas.wasKeyPressed(64)) {
					setState(3);
					leftHintIndex = 0;
					rightHintIndex = 2;
				}
				
				// Consume input
				GameCanvas.clearKeys();
				break;			
			}
			
			case 9: {
				// Quit to main menu confirmation
				restartGame();
				break;
			}
			
			case 10: {
				handleNameInput();
				
				// Consume input
				GameCanvas.clearKeys();
				break;
			}
			
			case 11: {
				// Fire key returns to main menu
				if (GameCanvas.wasKeyPressed(32) || GameCanvas.wasKeyPressed(16) || GameCanvas.wasKeyPressed(4096)) {
					setState(0);
				}
				
				// Consume input
				GameCanvas.clearKeys();
				break;
			}
			
			case 12: {
				// EXIT THE GAME
				if (GameCanvas.wasKeyPressed(32) || GameCanvas.wasKeyPressed(16) || GameCanvas.wasKeyPressed(4096) ) {
					canvas.stopLoop();
					GameMIDlet.midlet.exit();
					GameCanvas.clearKeys();
				}
				dialog.handleInput();
				break;			
			}
			
			case 13: {
				// Fire key starts a new game
				if (GameCanvas.wasKeyPressed(32) || GameCanvas.wasKeyPressed(16) || GameCanvas.wasKeyPressed(4096) ) {
					// Score and level counters are reset before startLevel so the new game starts
					// from zero, and the start time is taken right after.
					canvas.level.changeState(13);
					canvas.level.level = 1;
					
					canvas.level.leftFill = 0;
					
					canvas.level.rightFill = 0;
					
					BubbleScreen.totalScore = 0;
					canvas.level.scoreLine = null;
					canvas.level.scoreLine = "" + BubbleScreen.totalScore;
					BubbleScreen.comboScore = 100;
					BubbleScreen.baseScore = 100;
					BubbleScreen.comboCount = 0;
					
					canvas.startLevel();
					lastTickTime = System.currentTimeMillis();
					GameCanvas.clearKeys();

				}
				dialog.handleInput();
				
				break;			
			}
			
		}
	}
	
	
	/**
	 * Render screen
	 * 
	 * @param g Graphics object
	 */
	public final void render(Graphics g) {
		
		// Clear screen
		g.setColor(0);
		// Fixed 240 by 320 screen; all layout numbers below assume it.
		g.fillRect(0, 0, 240, 320);
		
		// Check current state
		switch (state) {
			
			case 0: {
				// Draw the menu background
				g.drawImage(ImageLoader.load( ImageLoader.TITLE_BACKGROUND ), 0, 0, 0);
				
				// Draw the menu items
				drawList(g, menuItems, scrollMode, 2, layout);
				
				// Footer hint	
				drawLeftHint(g);
				
				break;
			}

			case 1: { 
				// Background
				g.drawImage(background, 0, 0, 0);
				
				// Scroll text
				dialog.draw(g);
				
				// Message
				FontRenderer.drawString(g, message, (240 - FontRenderer.stringWidth(message, (byte)3))/2, 10, 3);
					
				// Footer hints
				drawLeftHint(g);
				drawRightHint(g);
				
				break;
			}
			
			case 2: {
				// Background
				g.drawImage(background, 0, 0, 0);
				
				// Message
				FontRenderer.drawString(g, message, (240 - FontRenderer.stringWidth(message, (byte)3))/2, 10, 3);
				
				// Current vertical position
				rowY = 76;
				
				// Exactly five rows are drawn, so both score arrays need at least five entries.
				for( int itemNo = 0; itemNo < 5; itemNo++) {
					// Draw the contents of highNames[] and highScores[]
					FontRenderer.drawString(g, highNames[itemNo], 30, rowY, 1);
					// Reset string
					scoreText = "";
					// Append score
					scoreText += highScores[itemNo];
					FontRenderer.drawString(g, scoreText, 210 - FontRenderer.stringWidth(scoreText, (byte)1), rowY, 1);
				
					// Update y-offset for next item
					rowY += FontRenderer.getFontHeight(1) + 28;
				}
				
				// Footer hints
				drawLeftHint(g);
				drawRightHint(g);
				
				break;
			}
			
			case 3: {
				// Draw the menu background
				g.drawImage(background, 0, 0, 0);
				
				// Draw message
				FontRenderer.drawString(g, message, (240 - FontRenderer.stringWidth(message, (byte)3))/2, 10, 3);
				
				// Draw options list
				drawList(g, optionItems, scrollMode, 2, layout);
				
				// Footer hint
				drawLeftHint(g);
				drawRightHint(g);
				
				break;
			}
			
			case 4: { 
				// Background
				g.drawImage(background, 0, 0, 0);
				
				// Scroll text
				try {
					dialog.draw(g);
				} catch ( Exception e) {
					e.printStackTrace();
				}
				
				// Message
				FontRenderer.drawString(g, message, (240 - FontRenderer.stringWidth(message, (byte)3))/2, 10, 3);
					
				// Footer hints
				drawRightHint(g);
				
				break;
			}
			
			case 6: {
				// Clear screen
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				
				g.drawImage(background, 0, 0, 0);
				dialog.draw(g);
				
				// Footer hints
				drawLeftHint(g);
				drawRightHint(g);

				break;
			}			
			
			case 7: {
				// Draw the menu background
				g.drawImage(background, 0, 0, 0);
				
				// Draw message
				FontRenderer.drawString(g, message, (240 - FontRenderer.stringWidth(message, (byte)3))/2, 10, 3);
				
				// Draw the menu items
				drawList(g, pauseItems, scrollMode, 2, layout);
				
				// Footer hint
				drawLeftHint(g);
				
				break;
			}
			
			case 8: {
				// Clear screen
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				
				g.drawImage(background, 0, 0, 0);
				dialog.draw(g);
				
				// Footer hints
				drawLeftHint(g);
				drawRightHint(g);

				break;
			}
			
			case 9: {
				// Clear screen
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				
				g.drawImage(background, 0, 0, 0);
				dialog.draw(g);
				
				// Footer hints
				drawLeftHint(g);
				drawRightHint(g);

				break;
			}
			
			case 10: {
				drawNameEntry(g);
				drawLeftHint(g);
				drawRightHint(g);
				
				break;
			}
			
			case 11: {
				// Clear screen
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				
				g.drawImage(background, 0, 0, 0);
				dialog.draw(g);
				
				// Footer hints
				drawLeftHint(g);
				drawRightHint(g);

				break;
			}
			
			case 12: {
				// Clear screen
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				
				g.drawImage(background, 0, 0, 0);
				dialog.draw(g);
				
				// Footer hints
				drawLeftHint(g);
				drawRightHint(g);
				
				break;
			}
			
			case 13: {
				// Background
				g.drawImage(background, 0, 0, 0);
					
				// Scroll text
				dialog.draw(g);
				
				// Message
				FontRenderer.drawString(g, message, (240 - FontRenderer.stringWidth(message, (byte)3))/2, 10, 3);
				
				// Footer hints
				drawLeftHint(g);
				drawRightHint(g);
				
				break;
			}
		}
	}
	
	/**
	 * Confirm quitting to the main menu; resets the level and menus
	 */
	 private void restartGame()
		{
		
	 	// Fire confirms: the level is reset, its lists rebuilt and init reloads strings, images
	 	// and menus before returning to the main menu.
	 	if (GameCanvas.wasKeyPressed(32) || (GameCanvas.wasKeyPressed(16)) || (GameCanvas.wasKeyPressed(4096)) ) {
			optionItems[0] = sfxLabel;
			optionItems[1] = musicLabel;
			selected = 0;
			selectorImage =  normalHighlight;
			canvas.level.releaseResources();
			canvas.level.firstLevelPatterns = new Vector();
	
			canvas.level.secondLevelPatterns = new Vector();
	
			canvas.level.thirdLevelPatterns = new Vector();
			for(int i=0;i<3;i++)
			{
				canvas.level.firstLevelPatterns.addElement (  new Integer(i));
			}
			for(int i=0;i<3;i++)
			{
				canvas.level.secondLevelPatterns.addElement (  new Integer(i));
			}
			for(int i=0;i<3;i++)
			{
				canvas.level.thirdLevelPatterns.addElement (  new Integer(i));
			}
			
			init();
			
			setState(0);
			
		}
		// Right soft key returns to the pause menu
		if (GameCanvas.wasKeyPressed(64)) {
			// The right soft key goes back to pause without any reset.
			setState(7);
		}
		GameCanvas.clearKeys();
	}
	
	/**
	 * Scroll window
	 */
	private void scrollWindow() {
		// Scroll down
		if (((lastVisible < itemCount -1) && (GameCanvas.wasKeyPressed(2) || GameCanvas.wasKeyPressed(32768) ))) {
			if (selected == (lastVisible + 1)) {
				scrollOffset ++;
				lastVisible++;
			}	
		}
		// Scroll up
		else if (((scrollOffset > 0) && (GameCanvas.wasKeyPressed(1) || GameCanvas.wasKeyPressed(512))) ) {
			if (selected == (scrollOffset - 1)) {
				scrollOffset --;
				lastVisible--;
			}
		}
		
		// Test if upper limit is reached
		if ((selected == 0) && ((GameCanvas.wasKeyPressed(2) || GameCanvas.wasKeyPressed(32768) ))) {
			scrollOffset = 0;
			lastVisible = lastRowOffset;
			return;
		}
		// Test if lower limit is reached
		if ((selected == (itemCount - 1)) && ((GameCanvas.wasKeyPressed(1) || GameCanvas.wasKeyPressed(512)) )) {
			lastVisible = itemCount - 1;
			scrollOffset = lastVisible - lastRowOffset;
		}
	}
	
	/**
	 * Draw list
	 * 
	 * @param g Graphics object
	 * @param items List items
	 * @param scrollable Scrollability of the list
	 * @param shiftDir Text alignment mode (not used)
	 * @param layout List bounds
	 */
	private void drawList(Graphics g, String[] items, int scrollable, int shiftDir, Rect layout) {
		if (items == null) return;
		
		try {
			// Justification x-offset
			int justifyOffsetR = 0;
			int justifyOffsetC = 0;
			
			// Current vertical offset
			textY = layout.y;
			
			// Check for scrollability of list
			if (scrollable == 1000) {
				// Iterate through window items
				for (int i = scrollOffset; i <= scrollOffset + lastRowOffset; i++) {
					// Centre horizontally in window
					textOffset = 0;
					textOffset = layout.width - FontRenderer.stringWidth(items[i], (byte)1);
					textOffset /= 2;
					
					// Draw selector at the left edge (not for option and pause lists)
					if (state != 3 && state != 7 && i == selected && selectorImage != null && GameCanvas.pointerSupported == false) 
					{
						g.drawImage(selectorImage, layout.x, textY + (FontRenderer.getFontHeight(3) - selectorImage.getHeight())/2, 0);
					}
					
					if (selectorImage != null) {
						if (state != 3 && state != 7)
						{
							// Row pitch is half the selector height plus 10, but at least 18
							// pixels; the text is drawn at the top of that step. Example: a
							// 20-pixel selector gives a 20-pixel pitch.
							textY += Math.max(selectorImage.getHeight() / 2 + 10, 18);
							
							int xPos = layout.x + textOffset;
							int yPos = textY - Math.max(selectorImage.getHeight() / 2 + 10, 18);
							
							// Draw menu text
							if (state == 0) {
								FontRenderer.drawString(g, items[i], xPos , yPos, 3);
							}																
						}
						else
						{
							// Option and pause lists use a taller pitch, the full selector height
							// (at least 18) plus 10. Items whose width plus the selector width
							// does not fit in the layout are skipped.
							textY += Math.max(selectorImage.getHeight(), 18) +10;
							
							int xPos = layout.x + textOffset;
							int yPos = textY - (Math.max(selectorImage.getHeight(), 18) + 10 );
							
							// Draw menu text
							if( (FontRenderer.stringWidth(items[i], (byte)1) + selectorImage.getWidth() ) < layout.width ) {
								FontRenderer.drawString(g, items[i], xPos , yPos, 1);
								
								// Draw selector
								if ((i == selected) && (selectorImage != null) && (GameCanvas.pointerSupported == false)) {
									// The selector goes to the left of the text; Math.abs keeps
									// the x position non-negative when the selector is wider than
									// the text offset.
									g.drawImage(selectorImage, Math.abs(selectorImage.getWidth() -xPos ) - 5, yPos + (FontRenderer.getFontHeight(1) - selectorImage.getHeight())/2, 0);
								}
							}				
						}
					}
					
					// Draw the normal text (without selector)
					else {
						this.textY = textY;
						int xPos = layout.x + textOffset;
						int yPos = textY;
						FontRenderer.drawString(g,  items[i], xPos, yPos, 1);					
					}
				}
			}
		}
		catch (Exception e) {
			// Could be a null pointer exception or runtime exception,
			// but don't want to crash the game
			e.printStackTrace();
		}
	}
	
	/**
	 * Compute offset
	 * 
	 * @param items Menu items
	 * @param layout List bounds
	 */
	private void computeWindow(String[] items, Rect layout) {
		int windowHeight = 0;
		scrollOffset = 0;
		
		for (int i = 0; i < items.length; i++) {
			// Increment height
			// Consider selector Image as well
			if (selectorImage != null)
				windowHeight += Math.max(selectorImage.getHeight(), FontRenderer.getFontHeight(1));
			else 
				windowHeight += FontRenderer.getFontHeight(1);
			// Add index to window if less than height
			if ((windowHeight <= layout.height)) {
				lastVisible = i;
				lastRowOffset = i;				
			}
		}
	}
	
	/**
	 * Set current state
	 * 
	 * @param state State to set
	 */
	public final void setState(int state) {
		// The state is assigned before the switch so any code run while preparing the new state
		// already sees it. States without a case here keep whatever layout, hints and dialog the
		// caller set.
		this.state = state;
		
		// Prepare data for the new state
		switch (this.state) {
			
			case 0: {
				scrollMode = 1000;
				layout = HighScoreScreenConfig.menuBounds;	
				// menuItems must already be built, so init must run before setState(0).
				computeWindow(menuItems, layout);
				itemCount = menuItems.length;
				leftHintIndex = 0;
				rightHintIndex = -1;
				message = "";
				break;
			}

			case 2: {
				leftHintIndex = 0;
				rightHintIndex = -1;
				message = strings.getString(38);
				break;
			}
			
			case 3: {
				scrollMode = 1000;
				// Compute layout
				layout = HighScoreScreenConfig.optionListBounds;
				// Set default selector
				selectorImage = activeHighlight;				
				computeWindow(optionItems, layout);
				// Set option items
				optionItems[0] = sfxLabel;
				optionItems[1] = musicLabel;
				optionItems[2] = strings.getString(41);
				// Set Selected index
				selected = 0;
				itemCount = optionItems.length;
				leftHintIndex = 0;
				rightHintIndex = 2;
				break;
			}
			
			case 7: {
				scrollMode = 1000;
				// Compute layout
				layout = HighScoreScreenConfig.optionListBounds;
				// Set default selector
				selectorImage = activeHighlight;				
				computeWindow(pauseItems, layout);
				pauseItems[1] = sfxLabel;
				pauseItems[2] = musicLabel;
				
				// Set Selected index
				selected = 0;
				itemCount = pauseItems.length;
				leftHintIndex = 0;
				rightHintIndex = -1;
				message = "";
				break;
			}			
			
			case 10: {
				// Name entry data
				alphabet = new StringBuffer("_ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
				letterIndex = new int[6];

				titleBanner = new TextScroller(strings.getString(43), (byte)1, 240);
				// Centred horizontally on the 240-pixel screen.
				titleBanner.setPosition(120 - (titleBanner.width/2), 50);
				
				doneButton = new TextScroller(strings.getString(44), (byte)1, 240);
				doneButton.setPosition(120 - (doneButton.width/2), 214);
				
				// Six placeholder cells, matching the six slots of letterIndex and the cursor
				// limit of 5.
				nameBuffer = new StringBuffer(6);
				nameBuffer.append("______");
				
				cursorPos = 0;
				leftHintIndex = 0;
				rightHintIndex = -1;
				break;
			}
			
			case 11: {
				// Draw Dialogue box
				dialog = new TextScroller(strings.getString(42), (byte)1, 240);
				dialog.setPosition((240 - dialog.width)/2,(320 - dialog.height)/2);
				leftHintIndex = 0;
				rightHintIndex = -1;
				break;
			}
		}
	}
	
	/**
	 * Draw left hint
	 * 
	 * @param g Graphics reference
	 */
	private void drawLeftHint(Graphics g) {
		// Check for valid hint index
		if (leftHintIndex != -1) {
			switch (leftHintIndex) {
				case 0: {    
					g.drawImage(hintOne, 2 , 320 - hintOne.getHeight() - 2, 0);
					break;
				}
			case 1: {    
					g.drawImage(hintTwo, 2 , 320 - hintTwo.getHeight() - 2, 0);
					break;
				}
			case 2: {    
					g.drawImage(hintThree, 2 , 320 - hintThree.getHeight() - 2, 0);
					break;
				}
			}
		}
	}
	
	/**
	 * Draw right hint
	 * 
	 * @param g Graphics reference
	 */
	private void drawRightHint(Graphics g) {
		// Check for valid hint index
		if (rightHintIndex != -1) {
			switch (rightHintIndex) {
				case 0: {    
					g.drawImage(hintOne, 240 - hintOne.getWidth() - 2, 320 - hintOne.getHeight() - 2, 0);
					break;
				}
			case 1: {     
				g.drawImage(hintTwo, 240 - hintTwo.getWidth() - 2, 320 - hintTwo.getHeight() - 2, 0);
				break;
			}
			
			case 2: {    
				g.drawImage(hintThree, 240 - hintThree.getWidth() - 2, 320 - hintThree.getHeight() - 2, 0);
    
				break;
			}
			}
		}
	}
	
	/**
	 * Draw highscore name entry screen
	 * 
	 * @param g Graphics object
	 */
	private void drawNameEntry(Graphics g) {
		g.drawImage(background, 0, 0, 0);
		
		
		titleBanner.draw(g);
		
		valueX = 75;
// The arrow sits 2 pixels above the text box at y 150; the cell marker sits below it.
valueY = 150 - cursorCell.getHeight() - 2;
		g.drawImage(cursorCell, valueX + cursorPos * (cursorCell.getWidth() ) , 150 + FontRenderer.getFontHeight(1) + 6, 0);
		g.drawImage(cursorArrow, valueX + cursorPos * (cursorArrow.getWidth()  ), valueY  , 0);

		g.setColor(0xffffff);
		g.fillRect(valueX,150, 90 , FontRenderer.getFontHeight(1) + 4);
		g.setColor(0x000000);
		g.drawRect(valueX,150, 89 , FontRenderer.getFontHeight(1) + 3);
		//Value area
		valueY += cursorArrow.getHeight() + 1;
		//Name Buffer String
		
		for(int i=0; i<nameBuffer.length(); i++) {
			// Letters are spaced 14 pixels apart and centred in a cell-sized slot, offset 3 pixels
			// into the box.
			FontRenderer.drawChar(nameBuffer.charAt(i),(byte)1, valueX + (cursorCell.getWidth() - FontRenderer.charWidth(nameBuffer.charAt(i),(byte)1))/2+i*14+3, valueY + 4);
		}
		doneButton.draw(g);
	}
    
	/**
	 * Handle text input
	 */
	private void handleNameInput() {
		if (GameCanvas.wasKeyPressed(1) || GameCanvas.wasKeyPressed(512) ) {					
				// The buffer starts as underscores and the name is never turned to spaces until
				// Fire, so this space check only matters for a buffer already holding spaces.
				if (nameBuffer.charAt(cursorPos) == ' ') {	
					letterIndex[cursorPos] = alphabet.length() - 1;			
				nameBuffer.setCharAt(cursorPos, alphabet.charAt(letterIndex[cursorPos]));
				}
				else {	
					// Up steps backwards through the alphabet and wraps from index 0 to the last
					// letter; down wraps the other way. With the 53-character alphabet set in
					// state 10 the index ranges 0 to 52.
					letterIndex[cursorPos]--;			
					if(letterIndex[cursorPos]<0)
					{
						letterIndex[cursorPos]=alphabet.length() - 1;
					}
				nameBuffer.setCharAt(cursorPos, alphabet.charAt((letterIndex[cursorPos])));
				}
			}
			else if (GameCanvas.wasKeyPressed(2) || GameCanvas.wasKeyPressed(32768) ) {
				if (nameBuffer.charAt(cursorPos) == ' ') {	
					
					letterIndex[cursorPos] = 0;
				nameBuffer.setCharAt(cursorPos, alphabet.charAt(letterIndex[cursorPos]));
				}
				else {	
					letterIndex[cursorPos]++;			
					if(letterIndex[cursorPos]>=alphabet.length())
					{
						letterIndex[cursorPos]=0;
					}
				nameBuffer.setCharAt(cursorPos, alphabet.charAt(letterIndex[cursorPos]));
				}
			}

			else if (GameCanvas.wasKeyPressed(8) || GameCanvas.wasKeyPressed(2048) ) {
				// Go back a cell
				cursorPos--;
				if (cursorPos < 0) cursorPos = 0;
			}
			else if (GameCanvas.wasKeyPressed(4) || GameCanvas.wasKeyPressed(8192) ) {
				// The cursor only moves right when the current cell is not a space, and stops at
				// the sixth cell, index 5, matching the six-cell buffer.
				if (nameBuffer.charAt(cursorPos) != ' ') {
				cursorPos++;
				if (cursorPos >= 6) cursorPos = 5;
				
				}
			}
			else if (GameCanvas.wasKeyPressed(131072)) {
				nameBuffer.setCharAt(cursorPos, '_');				
				cursorPos--;
				if (cursorPos < 0) cursorPos = 0;
			}
			
			// Done / Fire
		else if ((GameCanvas.wasKeyPressed(32)) || (GameCanvas.wasKeyPressed(16)) || (GameCanvas.wasKeyPressed(4096))) {
				//name truncation
				
				if ((nameBuffer != null) && (nameBuffer.capacity() > 0)) {
					// Placeholder underscores become spaces so trim drops trailing unused cells;
					// spaces inside the name stay.
					for (int i = 0; i < nameBuffer.length(); i++) {
						if (nameBuffer.charAt(i) =='_') {
							nameBuffer.deleteCharAt(i);
							nameBuffer.insert(i, ' ');
						}
					}
					
					playerName = nameBuffer.toString().trim();
				}
				// An empty entry falls back to a default name so the table never stores an empty
				// string.
				if(playerName == null || playerName.equals("") || playerName.equals(" ")){
					playerName = "PLAYER";	
				}
				loadScores();
				
				//sorting algorithm in descending order
				for(int i=3;i>=0;i--)
				{
					for(int j=0;j<=i;j++)
					{
						if(highScores[j]<highScores[j+1])
						{
							int tempScore = highScores[j];
							highScores[j]=highScores[j+1];
							highScores[j+1]=tempScore;
							String tempName = highNames[j];
							highNames[j]=highNames[j+1];
							highNames[j+1]=tempName;
						}
					}
				}

				try {
					// Insert the new score at its rank
					for(int i=0;i<5;i++)
					{
						if(highScores[i]<BubbleScreen.totalScore)
						{
							// Shift from the bottom so no entry is overwritten before it has been
							// copied; k starts at 3 so k+1 never passes index 4.
							for(int k=3;k>=i;k--)
							{
								highScores[k+1]= highScores[k];
								highNames[k+1]= highNames[k];
							}
							highScores[i]=BubbleScreen.totalScore;
							highNames[i]=playerName;	
							break;
						}						
					}
					// Save to persistent storage
					saveScores(highNames, highScores);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				 
				//Going from Input to hiscores
				canvas.level.scoreLine = null;
				// The label is built before totalScore is cleared on the next line; swapping them
				// would show a score of zero.
				canvas.level.scoreLine = strings.getString(17) + BubbleScreen.totalScore;
				BubbleScreen.totalScore = 0;//reset totalscore
				setState(2);
			}
		GameCanvas.clearKeys();
	}
	
	/**
	 * Release game screen references
	 */
	public final void releaseImages() {
		// Release background instances
		background = null;
		
		// Release footer hint instances
		hintThree = null;
		hintFour = null;
		hintSix = null;
		hintTwo = null;
		hintFive = null;
		
		// Release selector instances
		cursorCell = null;
		cursorArrow = null;
	
		normalHighlight = null;		
		activeHighlight = null;
				
		// Release image references
		ImageLoader.release();
		
		// Force GC
		System.gc();
	}
	
	/**
	 * Destroy method
	 */
	public final void destroy() {
		releaseImages();
		
		// Release menu lists
		
		if (menuItems != null) {
			for (int i = 0; i < menuItems.length; i++) {
				menuItems[i] = null;
			}
			menuItems = null;
		}
		
		message = null;
		
		// Release layout
		layout = null;
		
		
		// Release other objects
		
		scoreText = null;

		// Force garbage collection to free up memory
		System.gc();
	}
	
	/**
	 * Resets the high score tables
	 */
	private void resetHighScores() {
		// Load default names and scores
		highNames = new String[] { "Ace", "Blaze", "Comet", "Dash", "Echo"};
		highScores = new int[] {500000, 250000, 100000, 40000, 20000};
		
		try {
			// Write default scores to persistent storage
			saveScores(highNames, highScores);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Rewrites the whole store: it is deleted first, so on a fresh store record 1 does not exist
	  * yet and setRecord falls through to addRecord. Returns false on any I/O or record store
	  * failure, leaving no scores stored if the delete already ran.
	  */
	 private static boolean saveScores(String[] names, int[] scores) {
		final String storeName = "score_rms";
		RecordStore rs = null;
		 
		try {
				try {
					// A missing store is the normal first-run case, so only that exception is
					// swallowed here.
					RecordStore.deleteRecordStore(storeName); // clear it
				} catch (RecordStoreNotFoundException rsnfe) { }
				rs = RecordStore.openRecordStore(storeName, true); // create it
				
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				DataOutputStream os = new DataOutputStream(bo);
				
				// Record layout is name then score per entry, in array order; loadScores reads
				// back exactly this order, so both must change together.
				for (int i = 0; i < names.length; i++) {
				// Write name and score
				os.writeUTF(names[i]);
				os.writeInt(scores[i]); 
				}
				
				os.flush();
				byte[] b = bo.toByteArray(); // get bytes
				 
				try { // add the record
				rs.setRecord(1, b, 0, b.length);
				} 
				catch (InvalidRecordIDException e) {
				rs.addRecord(b, 0, b.length);
				}
		os.close();
		bo.close();
		
		} catch (IOException ie) {
		return false;
		} catch (RecordStoreException rse) {
		return false;
		}
		finally {
			try {
				if (rs != null) {
				rs.closeRecordStore();
				}
				} catch
	       (RecordStoreNotOpenException e) {
	       } catch (RecordStoreException e) {
	      }
		}
		
		return true;
		}
		 
		 /**
		  * Reads into the existing arrays entry by entry, so a failure midway leaves earlier slots
		  * overwritten and later ones unchanged. Opening with create=true means an empty store
		  * makes getRecord(1) throw, and the method returns false with the arrays untouched.
		  */
		 public final boolean loadScores() {
		final String storeName = "score_rms";
		RecordStore rs = null;
		
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			ByteArrayInputStream bin = new ByteArrayInputStream(rs.getRecord(1));
			DataInputStream is = new DataInputStream(bin);
			
			// The number of entries read is highNames.length, so the stored record must hold at
			// least that many name and score pairs or readUTF hits end of stream.
			for (int i = 0; i < highNames.length; i++) {
				// Load name and score
				highNames[i] = is.readUTF();
				highScores[i] = is.readInt(); 
			}
			
			is.close();
			bin.close();
		} catch (IOException ie) {
			return false;
		} catch (RecordStoreException rse) {
			return false;
		}
		finally{
			try {
			if (rs != null) {
			rs.closeRecordStore();
			}
			} catch
			(RecordStoreNotOpenException e) {
			} catch (RecordStoreException e) {
			}
		}	
		
		return true;
		}
	    
}
