/*
 * Holds the data of one round: phase, pause flag, the rotor, the bubble array with its row layout,
 * pools of kinds and slots, and picking indexes; the constructor sets only the owner and a new
 * Random, leaving speed at 3 and phase at 0.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GameState {

        public int phase=0;
        boolean paused = false;

        Rotor rotor;
        Bubble[] items;
        public int bubbleCount;
        public int firstRowY;
        public int rowCount;
        public int columnStep;
        public int rowGap;
        public Image bubbleImage;

        GameMidlet owner;
        Vector kindPool, slotPool;
        Random random;
        int speed = 3;
        int pickedKind, pickedSlot, kindPickIndex, slotPickIndex;

        public GameState(GameMidlet midlet) {
                this.owner = midlet;
                random = new Random();
        }
}
