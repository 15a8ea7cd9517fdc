/*
 * Walks Exit through its confirmation and closing text, then checks that the MIDlet has been
 * destroyed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralsano.midlet.GameMIDlet;

import org.junit.Test;

/** Job 12: Exit asks, shows the closing text with the version, and fire ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitConfirmsThenEndsTheMidlet() throws Exception {
        GameDriver.toMainMenu(GameDriver.FIRE);
        // Up from item 0 wraps to the last item, which is Exit.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(6, GameDriver.screenState());
        GameDriver.press(GameDriver.FIRE);
        assertEquals(12, GameDriver.screenState());
        // The closing screen's dialog text carries the version marker.
        assertTrue(((String) GameDriver.field(GameDriver.field(GameDriver.canvas.scene, "dialog"), "text")).indexOf("|v1.0.0") >= 0);
        GameDriver.press(GameDriver.FIRE);
        // Reads the MIDlet's private destroyed flag by reflection, since the MIDlet gives no other
        // sign here that it has ended.
        assertEquals(Boolean.TRUE, GameDriver.field(GameMIDlet.midlet, "destroyed"));
    }
}
