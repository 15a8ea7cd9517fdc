package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: How to play shows the help text; the right soft key returns to the menu. */
public class HowToPlayTest {

    @Test(timeout = 60000)
    public void helpTextShowsAndRightSoftKeyReturns() throws Exception {
        GameScreen menu = GameDriver.toMainMenu(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, GameDriver.screenState());
        Object dialog = GameDriver.field(menu, "dialog");
        assertEquals(ResourceLoader.getInstance().getString(10), GameDriver.field(dialog, "text"));
        // a line too narrow for any letter still takes one letter a line
        assertEquals("b", TextWrapper.wrapText("ab", (byte) 1, 0).elementAt(1));
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, GameDriver.screenState());
    }
}
