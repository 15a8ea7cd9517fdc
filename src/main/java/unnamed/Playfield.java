package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Playfield {

	// <GameplayVariables>
	public int score = 0;
	/**
	 * Despite its name this field holds a PowerGauge.
	 */
	PowerGauge mapLayer;

	Sprite[] sprites;

	public int columns, rows, tileWidth, tileHeight;

	public int offset;

	public Image background;

	boolean paused = false;

	Owner owner;

	Vector enemies, bullets;
	
	Random random;
	/**
	 * Play starts with three lives; the other counters start at 0.
	 */
	int lives = 3, spawnCounter, wave, level, timer;
	// </GameplayVariables>

	public Playfield( Owner owner ) {
		this.owner = owner;
		// A fresh unseeded generator per playfield, so runs are not repeatable.
		random = new Random();
	}

}
