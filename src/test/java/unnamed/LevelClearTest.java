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
        int hits = 0;
        while (level.state != 12) {
            final int cups = level.leftPlayer.bubbleTotal;
            GameDriver.aimAndFire();
            GameDriver.waitFor(new GameDriver.Condition() {
                public boolean holds() {
                    return level.leftPlayer.bubbleTotal < cups;
                }
            });
            hits++;
            if (hits == 2) {
                assertEquals(100 + 200, BubbleScreen.totalScore);
            }
            GameDriver.waitFor(new GameDriver.Condition() {
                public boolean holds() {
                    return level.state == 4 || level.state == 12;
                }
            }, 30000);
        }
        int seconds = ((Integer) GameDriver.field(level, "secondsLeft")).intValue();
        int before = ((Integer) GameDriver.field(level, "previousScore")).intValue();
        assertEquals(before + seconds * 100, BubbleScreen.totalScore);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return level.level == 2 && level.state == 14;
            }
        });
        assertEquals(10, level.rightPlayer.level);
    }
}
