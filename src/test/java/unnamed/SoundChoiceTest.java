/*
 * Walks the game down the no-sound path. GameDriver starts the game, and a right soft key press
 * must leave the static soundOn false and set gameState to 1. Each waitFor blocks until its
 * Condition holds: first for state 2, then for the private blinkOn field to change, then for state
 * 3 with a scene and screen state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 2: the right soft key starts without sound; the splash lasts 2.5 s, the press-any-key text
 * blinks, and any key opens the main menu.
 */
public class SoundChoiceTest {

    @Test
    public void rightSoftKeyStartsWithoutSoundThroughSplashToMenu() throws Exception {
        final GameCanvas canvas = GameDriver.start();
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertFalse(GameCanvas.soundOn);
        assertEquals(1, GameCanvas.gameState);
        // Timed from just after the key press, so the measured span covers the whole splash; the
        // check asks for more than 2000 ms, looser than the 2.5 s splash.
        long splashStart = System.currentTimeMillis();
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 2;
            }
        });
        assertTrue(System.currentTimeMillis() - splashStart > 2000);
        // Records the current blink phase by reflection; the next wait ends only once blinkOn
        // differs, showing the text toggles.
        final boolean blink = ((Boolean) GameDriver.field(canvas, "blinkOn")).booleanValue();
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return ((Boolean) GameDriver.field(canvas, "blinkOn")).booleanValue() != blink;
            }
        });
        // A plain digit key, to show that any key, not just a soft key, opens the menu.
        GameDriver.press('7');
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameCanvas.gameState == 3 && canvas.scene != null && GameDriver.screenState() == 0;
            }
        });
        // Sound must still be off in the menu, so the choice outlives the state changes.
        assertFalse(GameCanvas.soundOn);
    }
}
