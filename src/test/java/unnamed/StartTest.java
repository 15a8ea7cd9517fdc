/*
 * Checks start-up and string loading. The first test starts the game, then checks that
 * VservManager's startMainApp flag is set, gameState is 0, the soundPrompt scroller holds string 3
 * from ResourceLoader, both soft-key images are loaded and the canvas is shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralsano.midlet.VservManager;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Job 1: the MIDlet starts through the ad stand-in and the canvas shows the title screen. */
public class StartTest {

    @Test
    public void startShowsTitleScreen() throws Exception {
        GameCanvas canvas = GameDriver.start();
        assertTrue(VservManager.startMainApp);
        assertEquals(0, GameCanvas.gameState);
        TextScroller title = (TextScroller) GameDriver.field(canvas, "soundPrompt");
        assertEquals(ResourceLoader.getInstance().getString(3), GameDriver.field(title, "text"));
        assertNotNull(GameDriver.field(canvas, "leftButtonImage"));
        assertNotNull(GameDriver.field(canvas, "rightButtonImage"));
        assertTrue(canvas.isShown());
    }

    @Test
    public void lastStringWithoutLineBreakIsKept() throws Exception {
        // The input has no trailing newline, so entry 1 is found only if the parser keeps its
        // final line.
        TextBundle strings = TextBundle.load("en_US", new ByteArrayInputStream("0=Play\n1=Exit".getBytes()), "");
        assertEquals("Exit", strings.get(1));
    }
}
