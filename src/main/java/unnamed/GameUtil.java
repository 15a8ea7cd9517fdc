package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class GameUtil {

	static {
		new Random();
	}

	// returns if two rectangles collide
	// TRECTANGLE: x1, y1, w1, h1, x2, y2, w2, h2
	public static final boolean isColliding( int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2 ) {
		// Touching edges count as a collision because the comparisons are strict; e.g. x1=0,w1=10
		// and x2=10 collide.
		if ( ( ( y2 + h2 ) < ( y1 ) ) || ( ( y2 ) > ( y1 + h1 ) ) ) return false;	//SE CALCULAN COLISIONES EN Y
		if ( ( ( x2 + w2 ) < ( x1 ) ) || ( ( x2 ) > ( x1 + w1 ) ) ) return false;	//SE CALCULAN COLISIONES EN X
		return true; 
	}
	
	// returns if the point lies inside the rectangle, edges included
	public static final boolean isPointInside(int x, int y, int sx, int sy, int sw, int sh)
	{
		// With sw=10, both x=sx and x=sx+10 count as inside, so the hit area is one pixel wider
		// than sw.
		if(x >= sx && x <= (sx + sw) && y >= sy && y <= (sy + sh))
			return true;
		return false;
	}

	// increments the size of the array by one and return
	public static final int[] growIntArray( int[] array, int num ) {
		// creates a new array
		int newArray[] = new int[ array.length + 1 ];
		// copies the contents
		System.arraycopy( array, 0, newArray, 0, array.length );
		// The new last slot is left as 0; num is not stored.
		return newArray;
	}

	// increments the size of the image array by one and return
	public static final Image[] growImageArray( Image[] array, int num ) {
		// creates a new array
		Image[] newArray = new Image[ array.length + 1 ];
		// copies the contents
		System.arraycopy( array, 0, newArray, 0, array.length );
		// The new last slot is null; callers must fill it before painting.
		return newArray;
	}

	public static final int[][] growIntMatrix(int[][] array, int num)
	{
		// The added row is null, not an empty array.
		int newArray[][] = new int[array.length + 1][];
		System.arraycopy(array, 0, newArray, 0, array.length);
		return newArray;
	}
	
	public static void vibrate() {
		try
		{
			if(GameEngine.vibrationEnabled)
			{
				// Vibrates for 700 ms; any failure from the display is printed and swallowed.
				GameMIDlet.display.vibrate(700);
			} 
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	
	}
}
