package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: the tally of level 9 ends the game: the final overlay, then the high score entry. */
public class LastLevelTest {

    @Test
    public void lastLevelEndsTheGame() throws Exception {
        final GameMidlet level = GameDriver.toLevelOne();
        GameDriver.clearLevel();
        // stands in for levels 2 to 8, cleared the same way
        level.level = 8;
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return level.level == 9;
            }
        });
        GameDriver.waitForPlayState(4);
        assertEquals(15, level.rightPlayer.bubbleCount);
        GameDriver.clearLevel();
        GameDriver.waitForPlayState(9);
        assertEquals(0, level.level);
        GameDriver.waitForScreen(10);
    }
}
