package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//scrolling interface
public final class TextPanel {

	// <ScrollerConstants>
	private int scrollRate = MathUtil.divide( 150, 1000 );
	// </ScrollerConstants>

	// <ScrollerVars>
	private int scrollAccum;

	int scrollDirection;

	private String text;

	private String lines[];

	private int lineSpacing = 6;

	private int x, y;
	int width, height;

	private byte fontType;

	private int scrollOrigin;
	private int scrollOffset;

	private int padding[] = new int[] { 2, 2, 2, 2 }; // insets or paddings

	public int alignment = 1;

	private Image upArrow;

	private Image downArrow;

	private int firstVisibleLine;

	private int lastVisibleLine;

	private int lineCount;

	private int contentHeight;
	// </ScrollerVars>

	public TextPanel( String text, byte fontId, int ls ) {
		// loads the arrow images
		loadArrows();
		// This constructor fixes width at 360 and font 1 and leaves x and y at 0 and scrollOrigin
		// at 0.
		this.width = 360;
		this.text = text;
		fontType = 1;
			// wraps the text
			Vector vec = TextWrapper.wrap( this.text, ( byte ) 1, ( width ) - ( padding[ 0 ] + padding[ 1 ] ) );
			// stores the lines in an array
			lines = new String[ vec.size() ];
			vec.copyInto( lines );
			lineCount = lines.length;
			contentHeight = lines.length * ( TextRenderer.getLineHeight( fontType ) + lineSpacing );
			// the panel is as tall as its whole text
			height = contentHeight;
		
			
	}

	// main ctor
	public TextPanel( String text, byte fontId, int x, int y, int w, int h ) {
		// loads the arrow images
		loadArrows();

		this.text = text;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.fontType = fontId;

		// wraps the text
		Vector vec = TextWrapper.wrap( this.text, fontId, ( width ) - ( padding[ 0 ] + padding[ 1 ] ) );

		// stores the lines in an array
		lines = new String[ vec.size() ];
		vec.copyInto( lines );
		lineCount = lines.length;
		contentHeight = lines.length * ( TextRenderer.getLineHeight( fontId ) + lineSpacing );
		// scrollOrigin takes x, and alignment 0 and the default add x again, so those lines start
		// at twice x.
		scrollOrigin = this.x;
	}

	public TextPanel( String text, byte fontId, int x, int y, int w, int h, Image up, Image down ) {
		// loads the arrow images
		loadArrows();
		// These replace the images just loaded by loadArrows(), so it only matters if up or down
		// is null.
		upArrow = up;
		downArrow = down;
		// <ScrollerConstructor>
		// stores our variables
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		// The font argument fontId is ignored here; font 9 is always used.
		this.fontType = 9;

		// wraps the text
		Vector vec = TextWrapper.wrap( this.text, ( byte ) 9, w - ( padding[ 0 ] + padding[ 1 ] ) );

		// stores the lines in an array
		lines = new String[ vec.size() ];
		vec.copyInto( lines );
		lineCount = lines.length;
		contentHeight = lines.length * ( TextRenderer.getLineHeight( 9 ) + lineSpacing );
		scrollOrigin = this.x;
	}

	private void loadArrows() {
		downArrow = Images.get( Images.ARROW_DOWN );
		upArrow = Images.get( Images.ARROW_UP );
	}

	public final void paint( Graphics g ) {
		// stores the clip
		int oldX = g.getClipX();
		int oldY = g.getClipY();
		int oldW = g.getClipWidth();
		int oldH = g.getClipHeight();

		// sets the new clip
		g.setClip( x, y, width, height );

		// finds out the starting and ending lines
		firstVisibleLine = scrollOffset / ( TextRenderer.getLineHeight( fontType ) + lineSpacing ) - 1;
		// One extra line is drawn above and below the visible range so partly shown lines are not
		// cut off.
		lastVisibleLine = ( ( Math.abs( scrollOffset ) + height ) / ( TextRenderer.getLineHeight( fontType ) + lineSpacing ) ) + 1;
		if ( lastVisibleLine > lineCount ) {
			lastVisibleLine = lineCount;
		}
		// Clamped after the computation because scrollOffset 0 gives -1.
		if ( ( firstVisibleLine ) < 0 ) {
			firstVisibleLine = 0;
		}

		// loops and draws each line
		int lineX;
		for ( int i = firstVisibleLine; i < lastVisibleLine; i++ ) {
			switch ( alignment ) {
				case 0:
					lineX = ( x + scrollOrigin );
					break;
				case 1:
					// lines starting with '~' are measured and drawn with font 0
					if ( lines[ i ].length() != 0 && lines[ i ].charAt( 0 ) == '~' )
						lineX = ( scrollOrigin + padding[ 0 ] + ( ( width ) - ( padding[ 0 ] + padding[ 1 ] ) - TextRenderer.getStringWidth( lines[ i ], ( byte ) 0 ) ) / 2 );
					else
						lineX = ( scrollOrigin + padding[ 0 ] + ( ( width ) - ( padding[ 0 ] + padding[ 1 ] ) - TextRenderer.getStringWidth( lines[ i ], fontType ) ) / 2 );
					break;
				case 2:
					lineX = ( scrollOrigin + width - padding[ 1 ] ) - TextRenderer.getStringWidth( lines[ i ], fontType );
					break;
				default:
					lineX = x + scrollOrigin;
					break;
			}

			// draws the line
			int lineY = ( y + i * ( TextRenderer.getLineHeight( fontType ) + lineSpacing ) - scrollOffset ); // lineY calculation
			if ( lines[ i ].length() != 0 && lines[ i ].charAt( 0 ) == '~' ) {
				TextRenderer.drawString( g, lines[ i ], lineX, lineY, 0 );
			}
			else {
				TextRenderer.drawString( g, lines[ i ], lineX, lineY, fontType );
			}
		}

		// draw the arrows to signalize that the screen can be scrolled
		// resets the clip
		g.setClip( oldX, oldY, oldW, oldH );
		if ( scrollOffset > 0 ) {
			g.drawImage( upArrow, ( x ) + ( ( width - upArrow.getWidth() ) ) / 2, y + height + 10, 0 );
		}
		if ( scrollOffset < contentHeight - height ) {
			// Position uses the up arrow's size, so both arrow images are expected to be the same
			// size.
			g.drawImage( downArrow, x + ( ( width - upArrow.getWidth() ) ) / 2, y + height + upArrow.getHeight() + 11, 0 );
		}
	}


	// <ScrollerFunctions>
	public final void update( long elapsedTime ) {
		// updates the scrollAccum
		scrollAccum += MathUtil.multiply( scrollRate, MathUtil.toFixed( ( int ) elapsedTime ) );
		int distanceTravelled = MathUtil.toInt( scrollAccum );
		// Scrolls only when content is at least as tall as the panel, so the lower clamp below is
		// never negative.
		if ( distanceTravelled > 0 && height <= contentHeight ) {
			scrollAccum = MathUtil.subtract( scrollAccum, MathUtil.toFixed( distanceTravelled ) );
			scrollOffset += distanceTravelled * scrollDirection;
			if ( scrollOffset <= 0 ) {
				scrollDirection = 0;
				scrollOffset = 0;
			}
			// Reaching either end stops scrolling until a key or arrow sets a direction again.
			if ( scrollOffset >= contentHeight - height ) {
				scrollDirection = 0;			
				scrollOffset = contentHeight - height;
			}
		}
	}

	// keys
	public final void handleKeys() {
		// sets the scroll direction from the pressed keys
		if ( ( GameEngine.isKeyPressed( 2 ) )
			|| ( GameEngine.isKeyPressed( 32768 ) ) ) {
			scrollDirection = 1;
		}
		else if ( ( GameEngine.isKeyPressed( 1 ) )
					|| ( GameEngine.isKeyPressed( 512 ) ) ) {
			scrollDirection = -1;
		}
		else
			scrollDirection = 0;
	}

	// touches
	public final void handlePointer( int x, int y ) {
		// scrolls when the pointer is on one of the arrow images
		if ( scrollOffset > 0 )
			if ( GameEngine.isPointInRect( x, y, this.x + ( width - upArrow.getWidth() ) / 2 - 1, this.y + this.height + 9, this.upArrow.getWidth() + 2, this.upArrow.getHeight() + 2 ) ) {
				scrollDirection = -1;
			}
		
		if ( scrollOffset < contentHeight - height )
			if ( GameEngine.isPointInRect( x, y, this.x + ( width - upArrow.getWidth() ) / 2 - 1, this.y + this.height + this.upArrow.getHeight() + 10, this.upArrow.getWidth() + 2, this.upArrow.getHeight() + 2 ) ) {
				scrollDirection = 1;
			}
	}
// setting the current x and y position
	public final void setPosition( int x, int y ) {
		this.x = x;
		this.y = y;
	}
	// </ScrollerFunctions>
}
