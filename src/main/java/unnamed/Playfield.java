package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Playfield {

	// <GameplayVariables>
	public int roundPhase = 0;
	/**
	 * This field holds a PowerGauge.
	 */
	PowerGauge powerGauge;

	Sprite[] sprites;

	public int totalPieces, firstRowY, rowCount, pieceSpacing;

	public int offset;

	public Image background;

	boolean paused = false;

	Owner owner;

	Vector kindPool, piecePool;
	
	Random random;
	/**
	 * kindsLeft starts at 3; the other counters start at 0.
	 */
	int kindsLeft = 3, drawnKind, drawnPiece, kindSlot, pieceSlot;
	// </GameplayVariables>

	public Playfield( Owner owner ) {
		this.owner = owner;
		// A fresh unseeded generator per playfield, so runs are not repeatable.
		random = new Random();
	}

}
