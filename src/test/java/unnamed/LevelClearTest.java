package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 5: consecutive hits double the combo score; popping every bubble of the other side ends the
 * level in the tally, which adds 100 points a second left, and the next level starts.
 */
public class LevelClearTest {

    @Test
    public void clearingTheLevelAddsTimeBonusAndStartsTheNext() throws Exception {
        final GameMidlet level = GameDriver.toLevelOne();
        GameDriver.clearLevel();
        int seconds = ((Integer) GameDriver.field(level, "secondsLeft")).intValue();
        int before = ((Integer) GameDriver.field(level, "previousScore")).intValue();
        assertEquals(100 + 200 + 400 + 800 + 1600 + 3200, before);
        assertEquals(before + seconds * 100, BubbleScreen.totalScore);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return level.level == 2 && level.state == 14;
            }
        });
        assertEquals(10, level.rightPlayer.level);
    }
}
