/*
 * Walks from the main menu to About, checks the dialog text there, then leaves with the right soft
 * key and expects the menu again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: About shows the about text with the suite's MIDlet-Version. */
public class AboutTest {

    @Test
    public void aboutShowsVersionFromSuite() throws Exception {
        GameScreen menu = GameDriver.toMainMenu(GameDriver.FIRE);
        // Four presses from item 0 select item 4, the About entry.
        for (int i = 0; i < 4; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        assertEquals(4, GameDriver.screenState());
        String text = (String) GameDriver.field(GameDriver.field(menu, "dialog"), "text");
        assertTrue(text.startsWith(ResourceLoader.getInstance().getString(22)));
        // The marker must sit after the start of the text, so the version is appended to the
        // string checked on the line above.
        assertTrue(text.indexOf("|v1.0.0") > 0);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, GameDriver.screenState());
    }
}
