/*
 * From play, opens the pause menu, toggles sound and music, resumes and checks that play
 * continues, then reopens the menu and walks quit through its confirmation, first cancelled and
 * then accepted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 6: the right soft key in play opens the pause menu: resume returns to play where it was,
 * sound and music toggle, and quit asks before it returns to the main menu.
 */
public class PauseTest {

    @Test
    public void pauseMenuTogglesResumesAndQuits() throws Exception {
        final GameMidlet level = GameDriver.toLevelOne();
        GameDriver.press(GameDriver.RIGHT_SOFT);
        // The pause menu runs as screen 7 under canvas state 3, the state the menus use.
        assertEquals(3, GameCanvas.gameState);
        assertEquals(7, GameDriver.screenState());

        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // Fire on the sound item flips it each time: off, then on again.
        assertEquals(false, GameCanvas.soundOn);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(true, GameCanvas.soundOn);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(false, GameCanvas.musicOn);
        String[] items = (String[]) GameDriver.field(GameDriver.canvas.scene, "pauseItems");
        // The music item's label in pauseItems is replaced when music goes off.
        assertEquals(ResourceLoader.getInstance().getString(48), items[2]);

        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.UP);
        // Two ups go back to the first item, resume, which returns canvas state 4 with the level
        // still in its state 4.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(4, level.state);
        // Resuming brings the corner button back for the play screen.
        assertNotNull(GameDriver.field(level, "cornerButton"));
        int sliderX = level.sliderX;
        Thread.sleep(300);
        // A moving slider shows the level loop is running again.
        assertTrue(level.sliderX != sliderX);

        GameDriver.press(GameDriver.RIGHT_SOFT);
        // Up from the reopened menu selects quit, whose confirmation is screen 9.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(9, GameDriver.screenState());
        // The right soft key cancels the quit and returns to the pause menu.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(7, GameDriver.screenState());
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        // The first fire opens the quit confirmation and the second accepts it, which lands on the
        // main menu: screen 0 under canvas state 3.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, GameDriver.screenState());
        assertEquals(3, GameCanvas.gameState);
    }
}
