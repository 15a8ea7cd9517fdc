/*
 * Opens the high score list twice: first with an empty record store, where the defaults appear,
 * and again after a table has been stored, where the list is read back from the store each time it
 * opens.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: the high score list is read from the record store, or shows the five defaults. */
public class HighScoresTest {

    @Test
    public void listShowsDefaultsThenStoredScores() throws Exception {
        GameScreen menu = GameDriver.toMainMenu(GameDriver.FIRE);
        // Two presses from item 0 select item 2, the high score list.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameDriver.screenState());
        // Names are private and read by reflection, while highScores is read directly.
        assertArrayEquals(new String[] {"Alex", "Maya", "Nora", "Kenji", "Oscar"}, (String[]) GameDriver.field(menu, "highNames"));
        assertArrayEquals(new int[] {500000, 250000, 100000, 40000, 20000}, menu.highScores);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, GameDriver.screenState());

        // Written while the menu is showing; the list picks it up on the next open.
        GameDriver.storeScores(new String[] {"Zed", "Yan", "Xia", "Wes", "Vic"}, new int[] {900, 800, 700, 600, 500});
        // The menu keeps item 2 selected after returning, so fire alone reopens the list.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameDriver.screenState());
        assertArrayEquals(new String[] {"Zed", "Yan", "Xia", "Wes", "Vic"}, (String[]) GameDriver.field(menu, "highNames"));
        assertArrayEquals(new int[] {900, 800, 700, 600, 500}, menu.highScores);
    }
}
