/*
 * Drives the screen flow of a fixed 360x640 display: run() loops on its own thread, handling input
 * for the current state, advancing timed logic with a fixed 80 ms delta, repainting and sleeping
 * 10 ms. The static state field selects the sound prompt, splash, title, main menu, MenuScreen or
 * a loading bar, and paint draws the matching screen directly or through a back buffer. Key input
 * is packed into static bit masks by pressKey and releaseKey, which the pointer handlers feed and
 * each state reads and clears. hideNotify and showNotify stop and restart the thread and sound
 * through pause and resume.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Settings extends Canvas implements Runnable, Layouts {

   private int fps;
   private long lastFpsTime = 0;
   private long frameStartTime;
   private long lastFrameTime;
   private long stateStartTime = 0;
   private volatile Thread gameThread;
   private String loadingText;

   private boolean doubleBuffered;

   private Graphics backBufferGraphics;

   private Image backBuffer;

   private Image splashImage;
   private Image titleImage;

   private Image leftButtonImage;

   private Image rightButtonImage;
   private Image leftButtonPressedImage;

   private Image rightButtonPressedImage;

   /**
    * Mask of the latest key passed to pressKey; each press replaces it, so one key is held at a
    * time.
    */
   private static int keyState;

   /**
    * Masks pressed since the last clearKeys, less those removed by releaseKey.
    */
   private static int keyPressedMask;

   private static int keyReleasedMask;

   private TextPanel soundPrompt;

   /**
    * Current screen: 0 sound prompt, 1 splash, 2 title, 3 main menu, 4 MenuScreen, 5 to 8 loading
    * bar, 9 blank.
    */
   public static int state = 0;

   private Strings resources;

   SoundPlayer sound;

   public static boolean soundEnabled;

   public static boolean visible = true;

   public static boolean leftPressed = false;

   public static boolean rightPressed = false;

   MainMenuScreen mainMenu;

   MenuScreen menuScreen;

   private long logicAccumulator; // Accumulates elapsed time for fixed timestep ticks

   private boolean blinkToggle; // Toggles the prompt blink each tick

   public static boolean pointerSupported;

   private boolean readyToStart; // Set after the first prompt tick; taps are ignored until then

   private int frameRows;

   private int frameCols;

   /**
    * Splash sheet cell shown in state 1, advanced up to 5.
    */
   private int frameCounter = 0;

   private int progressSteps;

   /**
    * Loop time carried over between splash steps of 200.
    */
   private int progressRemainder;

   /**
    * Set while sizeChanged last reported a size other than 360x640; rendering then shows only
    * loadingText.
    */
   private boolean wrongSize = false;

   private int prevX;

   private int prevY;

   private int lastX;

   private int lastY;

   /**
    * Key codes last pressed by dragging, released at the next drag event; 0 until a drag presses
    * one.
    */
   private int dragKeyX;

   private int dragKeyY;

   public Settings() {
      setFullScreenMode(true);
      this.doubleBuffered = isDoubleBuffered();
      // Without platform double buffering, frames are drawn into a 360x640 image and copied to the
      // screen in paint.
      if (!this.doubleBuffered) {
         this.backBuffer = Image.createImage(360, 640);
         this.backBufferGraphics = this.backBuffer.getGraphics();
      }

      pointerSupported = hasPointerEvents();

      TextRenderer.init();

      this.resources = Strings.getInstance();
      this.resources.load();

      this.sound = new SoundPlayer();

      // The sound prompt panel is centered on the 360x640 area.
      this.soundPrompt = new TextPanel(resources.get(3), (byte) 1, 20, 320, 320, 70);
      soundPrompt.setPosition((360 - this.soundPrompt.width) / 2, (640 - this.soundPrompt.height) / 2);

      // MenuScreen is built here, while this class creates MainMenuScreen only on leaving the
      // title state.
      this.menuScreen = new MenuScreen(this);

      this.leftButtonImage = Images.load(Images.LEFT_BUTTON);
      this.rightButtonImage = Images.load(Images.RIGHT_BUTTON);

      this.leftButtonPressedImage = Images.load(Images.LEFT_BUTTON_PRESSED);
      this.rightButtonPressedImage = Images.load(Images.RIGHT_BUTTON_PRESSED);

      this.loadingText = resources.get(56);
   }

   public final void resume() {
      // Restores per-state audio and images when the canvas is shown again: title music restarts
      // in state 2, and menu images reload in state 3 unless the menu is in state 7.
      if (state == 2) {
         if (soundEnabled && sound != null) {
            sound.loadSound((byte) 0);
            sound.play((byte) 0, -1);
         }
      } else if (state == 3) {
         if (mainMenu.state != 7) {
            mainMenu.loadImages();
         }
      } else if (state == 4 && (menuScreen.mode == 13 || menuScreen.mode == 14 || menuScreen.mode == 6 || menuScreen.mode == 9)) {
         sound.stop();
      }

      // A thread is started only when none is running; lastFpsTime 0 makes the first loop reset
      // the fps count.
      if (gameThread == null) {
         gameThread = new Thread(this);
         lastFrameTime = System.currentTimeMillis();
         lastFpsTime = 0;
         gameThread.start();
      }
   }

   public final void pause() {
      // In state 4, modes 10, 13 and 14 only stop the sound, modes 6 and 9 change nothing, and all
      // other modes switch to the main menu's state 7.
      if (state == 4 && menuScreen.mode != 10 && menuScreen.mode != 13 && menuScreen.mode != 14) {
         if (menuScreen.mode != 9 && menuScreen.mode != 6) {
            mainMenu.loadImages();
            mainMenu.setState(7);
            state = 3;
         }
      } else if (state == 2) {
         if (soundEnabled && sound != null) {
            sound.pause();
            sound.release();
         }
      } else if (state == 4) {
         sound.stop();
      }

      // Clearing gameThread makes the running loop fail its identity check and end after its
      // current pass.
      gameThread = null;
   }

   /**
    * Called from the loop, paint and renderState when play in state 4 loses the screen or the
    * right size.
    */
   public final void showPauseMenu() {
      if (soundEnabled) {
         sound.stop();
      }

      mainMenu.loadImages();
      mainMenu.setState(7);
      state = 3;
   }

   /**
    * releaseMenu runs before menuScreen.start, so the main menu's resources are freed before
    * MenuScreen takes over.
    */
   public final void startMenu() {
      mainMenu.releaseMenu();

      menuScreen.start();
      state = 4;
   }

   public final void run() {
      Thread currentThread = Thread.currentThread();

      // Each pass handles input for the state, then advances timed logic; exceptions are printed
      // and the loop continues.
      while (currentThread == gameThread) {
         try {
            frameStartTime = System.currentTimeMillis();

            System.currentTimeMillis();
            switch (state) {
               case 0:
                  // Masks 16, 32 and 4096 come from key codes -5, -6 and key 5 and turn sound on,
                  // while 64 from -7 turns it off. Either choice starts the splash timer.
                  if (isKeyHeld(16) || isKeyHeld(32) || isKeyHeld(4096)) {
                     Settings.soundEnabled = true;
                     splashImage = Images.load(Images.SPLASH);
                     Settings.state = 1;
                     stateStartTime = System.currentTimeMillis();
                     soundPrompt = null;
                  } else if (isKeyHeld(64)) {
                     Settings.soundEnabled = false;
                     splashImage = Images.load(Images.SPLASH);
                     Settings.state = 1;
                     stateStartTime = System.currentTimeMillis();
                     soundPrompt = null;
                  }

                  Settings.clearKeys();
                  break;

               case 1:
                  Settings.clearKeys();
                  break;

               case 2:
                  // toKeyMask sets the sign bit on every key, so this test matches any key.
                  if (isKeyHeld(Integer.MIN_VALUE)) {
                     stopAllAudio();
                     Settings.state = 3;
                     mainMenu = new MainMenuScreen(this);
                     mainMenu.initMenus();
                  }

                  Settings.clearKeys();
                  break;

               case 3:
                  mainMenu.handleInput();
                  break;

               case 4:
                  menuScreen.handleInput();
                  break;

               case 5:
               case 6:
               case 7:
               case 8:
                  Settings.clearKeys();
                  break;

               case 9:
                  Settings.clearKeys();
                  break;
            }

            // Timed logic assumes 80 ms per pass regardless of real time, while the splash still
            // ends by the real clock.
            long deltaTime = 80L;

            switch (state) {
               case 1:
                  // Steps of 200 are counted with the remainder carried: remainders go 80, then
                  // 160, then 240 gives one step and leaves 40.
                  progressSteps = (int) (deltaTime + progressRemainder) / 200;
                  progressRemainder = (int) (progressRemainder + (deltaTime - progressSteps * 200));
                  if (progressSteps > 0 && frameCounter < 5) {
                     ++frameCounter;
                  }

                  titleImage = Images.load(Images.TITLE);
                  // After 2.5 s of real time the splash is unloaded and the title starts, with
                  // music only when sound is on and the size is right.
                  if (System.currentTimeMillis() - stateStartTime > 2500L) {
                     splashImage = null;
                     Images.unload(Images.SPLASH);
                     state = 2;
                     readyToStart = false;
                     if (soundEnabled && !wrongSize) {
                        sound.loadSound((byte) 0);
                        sound.play((byte) 0, -1);
                     }
                  }
                  break;

               case 2:
                  logicAccumulator += deltaTime;
                  // Ticks of 300 come from the accumulator: 80, 160, 240, then 320 gives one tick
                  // and leaves 20, so the prompt blinks about every fourth pass.
                  long ticks = logicAccumulator / 300L;
                  logicAccumulator -= ticks * 300L;
                  if (ticks <= 0L) {
                     break;
                  }

                  if (!readyToStart) {
                     readyToStart = true;
                  }

                  if (blinkToggle) {
                     blinkToggle = false;
                  } else {
                     blinkToggle = true;
                  }
                  break;

               case 3:
                  mainMenu.tick(deltaTime);
                  break;

               case 4:
                  menuScreen.tick(deltaTime);
                  break;

               default:
                  break;
            }

            repaint();
            // Losing the screen during play opens the pause menu, except in MenuScreen modes 6, 9,
            // 13 and 14; on the title it pauses the music.
            if (!this.isShown() && state == 4 && menuScreen.mode != 13 && menuScreen.mode != 14 && menuScreen.mode != 9 && menuScreen.mode != 6) {
               showPauseMenu();
            }

            if (!this.isShown() && state == 2) {
               sound.pause();
            }

            // fps counts passes within each second and restarts at 0 once a second has passed.
            if (System.currentTimeMillis() - lastFpsTime > 1000L) {
               lastFpsTime = System.currentTimeMillis();
               fps = 0;
            } else {
               ++fps;
            }

            lastFrameTime = System.currentTimeMillis();
            System.currentTimeMillis();
            Thread.sleep(10L);
         } catch (Exception error) {
            error.printStackTrace();
         }
      }

   }

   public final void paint(Graphics g) {
      try {
         // The back buffer path renders offscreen and copies the whole image at the origin; errors
         // in this first render are ignored.
         if (doubleBuffered) {
            renderState(g);
         } else {
            renderState(backBufferGraphics);
            g.drawImage(backBuffer, 0, 0, 0);
         }
      } catch (Exception ignored) {
      }

      // When hidden, title music stops and play switches to the pause menu, and the screen is then
      // rendered again to show the result.
      if (!this.isShown()) {
         if (state == 2 && (soundEnabled || sound.isStarted())) {
            if (sound != null) {
               sound.stop();
            }
         }

         if (state == 4 && menuScreen.mode != 13 && menuScreen.mode != 14 && menuScreen.mode != 9 && menuScreen.mode != 6) {
            this.showPauseMenu();
         }
      }

      if (doubleBuffered) {
         renderState(g);
      } else {
         renderState(backBufferGraphics);
         g.drawImage(backBuffer, 0, 0, 0);
      }

   }

   private void renderState(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 360, 640);
      // Each pass starts from a black fill; the wrong-size case draws only the loading text,
      // centered on the real canvas size.
      if (!wrongSize) {
         try {
            switch (state) {
               case 0:
                  soundPrompt.paint(g);
                  if (!leftPressed) {
                     // Soft buttons sit 2 px from the bottom corners, swapping to pressed images
                     // while the pointer is over them.
                     g.drawImage(leftButtonImage, 2, 640 - leftButtonImage.getHeight(), 0);
                  } else {
                     g.drawImage(leftButtonPressedImage, 2, 640 - leftButtonImage.getHeight(), 0);
                  }

                  if (!rightPressed) {
                     g.drawImage(rightButtonImage, 360 - rightButtonImage.getWidth() - 2, 640 - rightButtonImage.getHeight(), 0);
                  } else {
                     g.drawImage(rightButtonPressedImage, 360 - rightButtonImage.getWidth() - 2, 640 - rightButtonImage.getHeight(), 0);
                  }
                  break;

               case 1:
                  int frameYOffset = 250;
                  int frameXOffset = 22;
                  g.setColor(16777215);
                  g.fillRect(0, 0, 360, 640);
                  // The splash image is a grid of 317x141 cells; clipping to one cell at (22, 250)
                  // and shifting the image shows cell frameCounter. With 2 columns, cell 3 is
                  // column 1, row 1, drawn at (22 - 317, 250 - 141).
                  frameRows = splashImage.getHeight() / 141;
                  frameCols = splashImage.getWidth() / 317;
                  g.setClip(frameXOffset, frameYOffset, 317, 141);
                  g.drawImage(splashImage, frameXOffset - frameCounter % frameCols * 317, frameYOffset - frameCounter / frameCols % frameRows * 141, 0);
                  g.setClip(0, 0, 360, 640);
                  break;

               case 2:
                  g.drawImage(titleImage, 0, 0, 0);
                  if (blinkToggle) {
                     // The blinking prompt is centered horizontally and placed 10 px above the
                     // bottom.
                     TextRenderer.drawString(g, resources.get(6), (360 - TextRenderer.stringWidth(resources.get(6), (byte) 1)) / 2, 640 - TextRenderer.fontHeight(1) - 10, 1);
                  }
                  break;

               case 3:
                  mainMenu.paint(g);
                  break;

               case 4:
                  menuScreen.paint(g);
                  break;

               case 5:
               case 6:
               case 7:
               case 8:
                  g.setColor(0);
                  g.fillRect(122, 250, 120, 10);
                  // Loading screens draw a label above a red rounded bar frame at (122, 250).
                  TextRenderer.drawString(g, Strings.getInstance().get(36), 127, 250 - 2 * TextRenderer.fontHeight(0), 0);
                  g.setColor(16711680);
                  g.fillRoundRect(122, 250, 120, 10, 15, 15);
                  g.setColor(0);
                  g.fillRoundRect(124, 252, 116, 6, 13, 13);
                  g.setColor(16711680);
                  g.fillRoundRect(126, 253, -8, 4, 7, 7);
                  break;

               case 9:
                  break;
            }
         } catch (Exception error) {
            error.printStackTrace();
         }
      } else {
         // Shown while the screen is not 360x640
         g.setColor(0);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
         TextRenderer.drawString(g, loadingText, (this.getWidth() - TextRenderer.stringWidth(loadingText, (byte) 1)) / 2, (this.getHeight() - TextRenderer.fontHeight(1)) / 2, 1);
         // The wrong-size screen also moves play to the pause menu, with the same mode exceptions.
         if (state == 4 && menuScreen.mode != 13 && menuScreen.mode != 14 && menuScreen.mode != 9 && menuScreen.mode != 6) {
            this.showPauseMenu();
         }
      }

   }

   protected final void hideNotify() {
      System.currentTimeMillis();
      pause();
   }

   protected final void showNotify() {
      // Keys are cleared first so input from before hiding is not acted on after resuming.
      clearKeys();
      resume();
   }

   public final void sizeChanged(int width, int height) {
      // Any size but 360x640 stops sound and blocks rendering; returning to it restarts title
      // music in state 2 and releases sound in MenuScreen modes 6, 9, 13 and 14.
      if (width != 360 || height != 640) {
         wrongSize = true;
         if (soundEnabled && sound != null) {
            sound.stop();
         }

      } else {
         wrongSize = false;
         if (state == 2) {
            if (soundEnabled && sound != null) {
               sound.loadSound((byte) 0);
               sound.play((byte) 0, -1);
            }
         }

         if (state == 4 && (menuScreen.mode == 13 || menuScreen.mode == 14 || menuScreen.mode == 9 || menuScreen.mode == 6) && soundEnabled) {
            sound.stop();
            sound.release();
         }
      }
   }

   /**
    * Maps a key code to one bit: -1 to -7 give 1, 2, 8, 4, 16, 32 and 64, digits 0 to 9 give 128
    * up to 65536, star gives 131072 and pound 262144. The sign bit is always added, so an unmapped
    * code still yields Integer.MIN_VALUE.
    */
   private static int toKeyMask(int keyCode) {
      int keyMask = 0;
      switch (keyCode) {
         case -7:
            keyMask = 64;
            break;
         case -6:
            keyMask = 32;
            break;
         case -5:
            keyMask = 16;
            break;
         case -4:
            keyMask = 4;
            break;
         case -3:
            keyMask = 8;
            break;
         case -2:
            keyMask = 2;
            break;
         case -1:
            keyMask = 1;
            break;
         case KEY_POUND:
            keyMask = 262144;
            break;
         case KEY_STAR:
            keyMask = 131072;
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
      }

      return keyMask | Integer.MIN_VALUE;
   }

   public static boolean wasKeyPressed(int keyMask) {
      return (keyPressedMask & keyMask) != 0;
   }

   public static boolean isKeyHeld(int keyMask) {
      return (keyState & keyMask) != 0;
   }

   public static void clearKeyHeld(int keyMask) {
      keyState &= ~keyMask;
   }

   public static void clearKeys() {
      keyState = 0;
      keyPressedMask = 0;
      keyReleasedMask = 0;
   }

   /**
    * Because keyState is replaced, a drag that moves on both axes leaves only the vertical key
    * held, though both stay in keyPressedMask.
    */
   public static void pressKey(int keyCode) {
      keyState = toKeyMask(keyCode);
      keyPressedMask |= keyState;
   }

   private static void releaseKey(int keyCode) {
      // Removing the mask also removes the shared sign bit from keyPressedMask.
      keyReleasedMask = toKeyMask(keyCode);
      keyPressedMask &= ~keyReleasedMask;
   }

   protected final void pointerDragged(int x, int y) {
      // Dragging is mapped to directional key presses
      releaseKey(dragKeyX);
      releaseKey(dragKeyY);
      // Deltas are measured from the previous drag point. After pointerPressed, lastX and lastY
      // hold the press point, so the first delta is taken from there.
      prevX = lastX;
      prevY = lastY;
      lastX = x;
      lastY = y;
      // Dragging left presses -4 and right presses -3. With dragDeltaY taken as prevY - lastY,
      // dragging down 10 px gives -10 and presses -1, and dragging up presses -2.
      if (dragDeltaX() < 0) {
         dragKeyX = -4;
         pressKey(-4);
      } else if (dragDeltaX() > 0) {
         dragKeyX = -3;
         pressKey(-3);
      }

      if (dragDeltaY() < 0) {
         dragKeyY = -1;
         pressKey(-1);
      } else if (dragDeltaY() > 0) {
         dragKeyY = -2;
         pressKey(-2);
      }

      // The soft-button highlight follows the pointer while dragging.
      leftPressed = isInLeftButton(x, y);
      rightPressed = isInRightButton(x, y);
      switch (state) {
         case 0:
            break;
         case 1:
            break;
         case 2:
            break;
         case 3:
            // Only main menu states 1, 4 and 12 pass drags to the menu dialog.
            switch (mainMenu.state) {
               case 1:
               case 4:
               case 12:
                  mainMenu.dialog.handlePointer(x, y);
               case 2:
               case 3:
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
               default:
                  break;
            }
         case 4:
            break;
      }

   }

   protected final void pointerPressed(int x, int y) {
      prevX = x;
      prevY = y;
      lastX = x;
      lastY = y;
      leftPressed = isInLeftButton(x, y);
      rightPressed = isInRightButton(x, y);
      switch (state) {
         case 0:
            break;
         case 1:
            break;
         case 2:
            break;
         case 3:
            // Among states, only the main menu receives the press position; the others act on
            // release.
            this.mainMenu.setTouchPosition(x, y);
            break;
         case 4:
            break;
      }

   }

   public final boolean isInLeftButton(int x, int y) {
      // The hit area extends 14 px past the button image's width and height, measured from the
      // bottom-left; the bounds are strict, so x = 0 misses.
      return leftButtonImage != null && 0 < x && leftButtonImage.getWidth() + 14 > x && 640 - leftButtonImage.getHeight() - 14 < y && 640 > y;
   }

   public final boolean isInRightButton(int x, int y) {
      // The right zone mirrors the left one against the right edge, using the left button image's
      // size.
      return leftButtonImage != null && 360 - (leftButtonImage.getWidth() + 14) < x && 360 > x && 640 - leftButtonImage.getHeight() - 14 < y && 640 > y;
   }

   public static boolean isInRect(int x, int y, int rectX, int rectY, int rectWidth, int rectHeight) {
      // All bounds are exclusive, so the full-screen test (0, 0, 360, 640) misses points on x = 0
      // or y = 0.
      return rectX < x && rectX + rectWidth > x && rectY < y && rectY + rectHeight > y;
   }

   private int dragDeltaX() {
      return lastX - prevX;
   }

   private int dragDeltaY() {
      return prevY - lastY;
   }

   protected final void pointerReleased(int x, int y) {
      leftPressed = false;
      rightPressed = false;
      // A release in the top-left 50x50 corner asks the MIDlet to destroy the app, whatever the
      // state.
      if (isInRect(x, y, 0, 0, 50, 50)) {
         GameMIDlet.instance.destroyApp(true);
      }

      switch (state) {
         case 0:
            // The sound prompt's buttons map to -6 (sound on) and -7 (sound off), which run reads
            // on its next pass.
            if (isInLeftButton(x, y)) {
               pressKey(-6);
            } else if (isInRightButton(x, y)) {
               pressKey(-7);
            }
            break;
         case 1:
            break;
         case 2:
            // Taps on the title start the main menu only after the first blink tick has set
            // readyToStart.
            if (isInRect(x, y, 0, 0, 360, 640) && readyToStart) {
               stopAllAudio();
               state = 3;
               mainMenu = new MainMenuScreen(this);
               mainMenu.initMenus();
               mainMenu.selectedIndex = 0;
               clearKeys();
            }
            break;
         case 3:
            mainMenu.onPointerReleased(x, y);
            break;
         case 4:
            // The right button presses -7 outside modes 6, 9 and 10, opening the pause menu first
            // while the level runs; MenuScreen modes 4 and 16 treat other taps as -5.
            if (menuScreen.canvas.isInRightButton(x, y) && menuScreen.mode != 10 && menuScreen.mode != 6 && menuScreen.mode != 9) {
               if (menuScreen.level.running) {
                  menuScreen.canvas.showPauseMenu();
               }

               pressKey(-7);
            } else if (menuScreen.canvas.isInLeftButton(x, y)) {
               pressKey(-6);
            }

            if (menuScreen.mode == 16 && !menuScreen.canvas.isInRightButton(x, y) && isInRect(x, y, 0, 0, 360, 640)) {
               pressKey(-5);
            }

            if (menuScreen.mode == 4 && !menuScreen.canvas.isInRightButton(x, y) && isInRect(x, y, 0, 0, 360, 640)) {
               pressKey(-5);
            }

            // In mode 13 an open popup clears pending keys before the soft buttons are pressed
            // again.
            if (menuScreen.mode == 13) {
               if (menuScreen.popup != null) {
                  clearKeys();
               }

               if (menuScreen.canvas.isInLeftButton(x, y)) {
                  pressKey(-6);
               } else if (menuScreen.canvas.isInRightButton(x, y)) {
                  pressKey(-7);
               }
            }
            break;
      }

   }

   public final void stopAllAudio() {
      // Called when leaving the title, so it frees both the music and the title image.
      sound.pause();
      sound.release();
      Images.unload(Images.TITLE);
   }
}
