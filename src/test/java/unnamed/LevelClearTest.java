package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 5: consecutive hits double the combo score; popping every bubble of the other side (or
 * filling the bar) ends the level in the tally, which adds 100 points a second left, and the next
 * level starts.
 */
public class LevelClearTest {

    @Test
    public void clearingTheLevelAddsTimeBonusAndStartsTheNext() throws Exception {
        final GameMidlet level = GameDriver.toLevelOne();
        GameDriver.clearLevel();
        int seconds = ((Integer) GameDriver.field(level, "secondsLeft")).intValue();
        int before = ((Integer) GameDriver.field(level, "previousScore")).intValue();
        // 100, 200, 400, ... for hits in a row; a bonus bubble can fill the bar before the last
        int hits = 6 - level.leftPlayer.bubbleTotal;
        assertEquals(100 * ((1 << hits) - 1), before);
        assertEquals(before + seconds * 100, BubbleScreen.totalScore);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return level.level == 2 && level.state == 14;
            }
        });
        assertEquals(10, level.rightPlayer.bubbleCount);
    }
}
