package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 7: a game that ends above the lowest stored score opens the name entry (letters with
 * up/down, cursor with left/right); the name and score are saved and the list is shown.
 */
public class HighScoreEntryTest {

    @Test
    public void newHighScoreIsEnteredAndSaved() throws Exception {
        final GameMidlet level = GameDriver.toLevelOne();
        // a table stored out of order is sorted before the new score takes its rank
        GameDriver.storeScores(new String[] {"Vic", "Zed", "Yan", "Xia", "Wes"}, new int[] {10, 50, 40, 30, 20});
        GameDriver.aimAndFire();
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return BubbleScreen.totalScore == 100;
            }
        });
        GameDriver.waitForPlayState(6);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(10);

        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.UP);
        assertEquals("Az____", GameDriver.field(GameDriver.canvas.scene, "nameBuffer").toString());
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameDriver.screenState());
        Object[] stored = GameDriver.storedScores();
        assertEquals("AB", stored[0]);
        assertEquals(new Integer(100), stored[1]);
        assertEquals("Zed", stored[2]);
        assertEquals("Wes", stored[8]);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, GameDriver.screenState());
    }
}
