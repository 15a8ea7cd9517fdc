/*
 * Holds one image and its position, and draws it on each paint unless hidden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// simple sprite class
public final class Sprite {

	public Image image;
	public int width, height;
	public int x, y;
	public boolean hidden;
	public int selectedIndex = -1;

	public final void setPosition( int x, int y ) {
		this.x = x;
		this.y = y;
	}

	public final void paint( Graphics g ) {
		if ( hidden )
			return;

		// MIDP treats anchor 0 as top-left, so x and y mark the image's top-left corner.
		g.drawImage( image, x, y, 0 );
	}

}
