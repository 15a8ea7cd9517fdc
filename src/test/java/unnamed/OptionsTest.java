/*
 * Starts with sound off, opens Options and checks each toggle and its relabelled item, then walks
 * the high score reset through cancel and confirm.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 10: Options toggle sound (a beep when turned on) and music, and reset the high scores after
 * a confirmation.
 */
public class OptionsTest {

    @Test
    public void optionsToggleAndResetHighScores() throws Exception {
        // The right soft key at the sound prompt leaves sound off, so the first toggle below turns
        // it on.
        GameScreen menu = GameDriver.toMainMenu(GameDriver.RIGHT_SOFT);
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameDriver.screenState());
        // The array is fetched once and checked after each toggle, so the screen must relabel its
        // items in this same array.
        String[] items = (String[]) GameDriver.field(menu, "optionItems");
        ResourceLoader strings = ResourceLoader.getInstance();

        GameDriver.press(GameDriver.FIRE);
        assertEquals(true, GameCanvas.soundOn);
        assertEquals(strings.getString(45), items[0]);
        // Turning sound on plays a beep, seen as the player's track index set to 1.
        assertEquals(Byte.valueOf((byte) 1), GameDriver.field(GameDriver.canvas.soundPlayer, "trackIndex"));
        GameDriver.press(GameDriver.DOWN);
        // Music starts on, so two fires turn it off and back on.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(false, GameCanvas.musicOn);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(true, GameCanvas.musicOn);
        assertEquals(strings.getString(47), items[1]);

        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // The reset item opens a confirmation, screen 8; the right soft key cancels back to
        // Options, screen 3.
        assertEquals(8, GameDriver.screenState());
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(3, GameDriver.screenState());
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        // After a confirmed reset the high score list shows, screen 2.
        assertEquals(2, GameDriver.screenState());
        Object[] stored = GameDriver.storedScores();
        // The reset writes a new table to the store: Ace first, 20000 as the last score.
        assertEquals("Ace", stored[0]);
        assertEquals(new Integer(20000), stored[9]);
    }
}
