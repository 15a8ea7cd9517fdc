/*
 * A positioned image that draws itself with its top-left corner at positionX, positionY until
 * popped is set; kind starts at -1, which the screen code treats as a plain bubble.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bubble {
	public Image image;
	public int positionX;
	public int positionY;
	public boolean popped;
	public int width;
	public int height;
	public int kind = -1;

	public final void setPosition(int x,int y) {
		positionX = x;
		positionY = y;
	}

	public final void draw(Graphics graphics) {
		if(popped) return;
		graphics.drawImage(image,positionX,positionY,0);
	}
}
