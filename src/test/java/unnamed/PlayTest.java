package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 5: a level opens with its intro image and title card; the slider and strip aim the shot,
 * which pops a bubble of the other side and scores; then the other side throws and the countdown
 * runs.
 */
public class PlayTest {

    @Test
    public void aimedShotPopsABubbleAndScores() throws Exception {
        GameDriver.toMainMenu(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        final GameMidlet level = GameDriver.canvas.level;
        // as on level 4, an earlier pick has left the pool without pattern 0
        level.firstLevelPatterns.removeElementAt(0);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForPlayState(13);
        assertNotNull(GameDriver.field(level, "introImage1"));
        GameDriver.press(GameDriver.FIRE);
        assertEquals(14, level.state);
        GameDriver.waitForPlayState(4);
        final int cups = level.leftPlayer.bubbleTotal;
        // the other side aims by the offsets of the pattern that was laid out
        int[] offsets = (int[]) GameDriver.field(level.leftPlayer, "pattern1X" + level.leftPlayer.pickedPattern);
        for (int slot = 0; slot < offsets.length; slot++) {
            assertEquals(offsets[slot], level.leftPlayer.getPatternOffset(slot));
        }
        int seconds = ((Integer) GameDriver.field(level, "secondsLeft")).intValue();

        GameDriver.aimAndFire();
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return level.leftPlayer.bubbleTotal == cups - 1;
            }
        });
        assertEquals(100, BubbleScreen.totalScore);
        assertEquals(ResourceLoader.getInstance().getString(17) + "100", level.scoreLine);
        Bubble hit = null;
        for (int i = 0; i < level.rightPlayer.items.length; i++) {
            if (level.rightPlayer.items[i].popped) {
                hit = level.rightPlayer.items[i];
            }
        }
        // a special bubble of kind 2 adds a bonus to the fill bar
        assertEquals(hit.kind == 2 ? 12 + 2 * level.fillStep : level.fillStep, level.rightFill);

        // the other side takes its turn: its throw starts from its own rotor
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return level.rightPlayer.phase == 0 || level.state == 4;
            }
        });
        assertTrue(((Integer) GameDriver.field(level, "secondsLeft")).intValue() < seconds);
    }
}
