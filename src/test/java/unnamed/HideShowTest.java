/*
 * Hides the canvas during play by making a Form current, then shows it again. The loop thread must
 * stop while hidden and restart on return, with play left paused behind the pause menu until fire
 * resumes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralsano.midlet.GameMIDlet;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 13: when the canvas is hidden mid-play, play stops and the pause menu shows on return. */
public class HideShowTest {

    @Test
    public void hiddenCanvasComesBackToPauseMenu() throws Exception {
        final GameMidlet level = GameDriver.toLevelOne();
        GameMIDlet.display.setCurrent(new Form("call"));
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // The canvas drops its game thread when hidden, so a null field means the loop has
                // stopped.
                return GameDriver.field(GameDriver.canvas, "gameThread") == null;
            }
        });
        assertFalse(GameDriver.canvas.isShown());
        // The slider moves only while the loop runs, so an unchanged position after 300 ms shows
        // play is frozen.
        int sliderX = level.sliderX;
        Thread.sleep(300);
        assertEquals(sliderX, level.sliderX);

        GameMIDlet.display.setCurrent(GameDriver.canvas);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.field(GameDriver.canvas, "gameThread") != null;
            }
        });
        // On return the canvas is in state 3 showing screen 7, the pause menu, rather than back in
        // play.
        assertEquals(3, GameCanvas.gameState);
        assertEquals(7, GameDriver.screenState());
        // Fire on the first pause item resumes play: the state goes back to 4 and the slider moves
        // again.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(4, GameCanvas.gameState);
        Thread.sleep(300);
        assertTrue(level.sliderX != sliderX);
    }
}
