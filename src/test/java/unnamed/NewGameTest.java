package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: New game shows the intro text; fire starts level 1 with score and counters reset. */
public class NewGameTest {

    @Test
    public void newGameStartsLevelOneFromZero() throws Exception {
        GameScreen menu = GameDriver.toMainMenu(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(13, GameDriver.screenState());
        assertEquals(ResourceLoader.getInstance().getString(50), GameDriver.field(GameDriver.field(menu, "dialog"), "text"));

        // what a game before this one left behind
        final GameMidlet level = GameDriver.canvas.level;
        level.level = 5;
        level.rightFill = 100;
        BubbleScreen.totalScore = 4200;
        BubbleScreen.comboCount = 3;

        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForPlayState(13);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(1, level.level);
        assertEquals(0, level.rightFill);
        assertEquals(0, BubbleScreen.totalScore);
        assertEquals(0, BubbleScreen.comboCount);
        assertEquals(6, level.leftPlayer.bubbleCount);
        assertEquals("0", level.scoreLine);
    }
}
