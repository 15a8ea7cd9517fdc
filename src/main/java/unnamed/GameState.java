package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Holds the shared state of one game session; fields are set by the code that owns the session.
 */
public class GameState {

        public int counter=0;
        boolean paused = false;

        Rotor rotor;
        Bubble[] items;
        public int level;
        public int lives;
        public int bonus;
        public int coins;
        public int round;
        public Image background;

        GameMidlet owner;
        Vector entities, effects;
        Random random;
        int speed = 3;
        int scrollX, scrollY, spawnX, spawnY;

        public GameState(GameMidlet midlet) {
                this.owner = midlet;
                random = new Random();
        }
}
