/*
 * Checks menu selection wrapping with arrow keys and digit keys, and that digit 5 opens the
 * selected item like fire.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: up/down (and 2/8) move the menu selection and wrap; fire opens the item. */
public class MainMenuTest {

    @Test
    public void selectionWrapsAndFireOpensTheItem() throws Exception {
        // The left soft key at the sound prompt turns sound on.
        GameScreen menu = GameDriver.toMainMenu(GameDriver.LEFT_SOFT);
        assertTrue(GameCanvas.soundOn);
        // Up from the first item wraps to the last one, index 5.
        GameDriver.press(GameDriver.UP);
        assertEquals(5, GameDriver.field(menu, "selected"));
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, GameDriver.field(menu, "selected"));
        // 8 moves down and 2 moves up: 0 to 1 to 2 and back to 1.
        GameDriver.press('8');
        GameDriver.press('8');
        GameDriver.press('2');
        assertEquals(1, GameDriver.field(menu, "selected"));
        // 5 acts as fire and opens item 1, whose screen state is 1.
        GameDriver.press('5');
        assertEquals(1, GameDriver.screenState());
    }
}
