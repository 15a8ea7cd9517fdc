/*
 * Beats every stored score in one shot, then confirms the name entry without typing and checks
 * what was saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: a high score entered with no name is saved as PLAYER. */
public class EmptyNameTest {

    @Test
    public void emptyNameIsSavedAsPlayer() throws Exception {
        GameDriver.toLevelOne();
        // The lowest stored score is 10, so the single hit ranks the new score first.
        GameDriver.storeScores(new String[] {"Zed", "Yan", "Xia", "Wes", "Vic"}, new int[] {50, 40, 30, 20, 10});
        GameDriver.aimAndFire();
        GameDriver.waitForPlayState(6);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(10);
        // Fire with no letters entered confirms an empty name.
        GameDriver.press(GameDriver.FIRE);
        assertEquals("PLAYER", GameDriver.storedScores()[0]);
    }
}
