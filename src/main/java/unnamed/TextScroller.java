/*
 * Wraps a string into lines that fit a box and draws the visible part with vertical scrolling.
 * handleInput sets the scroll direction from held keys, update moves the offset by a fixed-point
 * rate times elapsed time and clamps it to the text, and draw clips to the box, draws only lines
 * near the window and shows arrows while more text lies above or below.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScroller {
    /**
     * Fixed-point pixels per millisecond; whole pixels are taken from scrollAccum and the fraction
     * carries over.
     */
    private int scrollRate = FixedMath.div(100, 1000);
    private int scrollAccum;
    private int scrollDir;
    private String text;
    private String[] lines;
    private int lineGap = 6;
    private int left;
    private int top;
    int width;
    int height;
    private byte fontIndex;
    private int textX;
    private int scrollOffset;
    private int[] padding = {2, 2, 2, 2};
    public int alignment = 1;
    private Image upArrow;
    private Image downArrow;
    private int firstLine;
    private int lastLine;
    private int lineCount;
    private int contentHeight;

    /**
     * Uses font 1 and width 240 whatever the arguments, with left and top at 0 and height equal to
     * the full text, so the offset stays 0.
     */
    public TextScroller(String aText, byte aFont, int startY) {
        loadImages();
        this.width = 240;
        this.text = aText;
        this.fontIndex = 1;
        // Wrap width is the width less left and right padding: 240 - 4 = 236.
        Vector v = TextWrapper.wrapText(this.text, (byte) 1, this.width - (this.padding[0] + this.padding[1]));
        this.lines = new String[v.size()];
        v.copyInto(this.lines);
        this.lineCount = this.lines.length;
        this.contentHeight = this.height = (this.lines.length * (FontRenderer.getFontHeight(1) + this.lineGap));
    }

    public TextScroller(String aText, byte aFont, int x, int y, int w, int h) {
        loadImages();
        this.text = aText;
        this.left = x;
        this.top = y;
        this.width = w;
        this.height = h;
        this.fontIndex = aFont;
        Vector v = TextWrapper.wrapText(this.text, this.fontIndex, this.width - (this.padding[0] + this.padding[1]));
        this.lines = new String[v.size()];
        v.copyInto(this.lines);
        this.lineCount = this.lines.length;
        this.contentHeight = (this.lines.length * (FontRenderer.getFontHeight(this.fontIndex) + this.lineGap));
        this.textX = this.left;
    }

    private void loadImages() {
        this.downArrow = ImageLoader.load(ImageLoader.DOWN_ARROW);
        this.upArrow = ImageLoader.load(ImageLoader.UP_ARROW);
    }

    public final void draw(Graphics g) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        g.setClip(this.left, this.top, this.width, this.height);
        this.firstLine = this.scrollOffset / (FontRenderer.getFontHeight(this.fontIndex) + this.lineGap) - 1;
        this.lastLine = 
                (Math.abs(this.scrollOffset) + this.height) / 
                (FontRenderer.getFontHeight(this.fontIndex) + this.lineGap) + 1;
        if(this.lastLine > this.lineCount) {
            this.lastLine = this.lineCount;
        }
        if(this.firstLine < 0) {
            this.firstLine = 0;
        }

        for(int i = this.firstLine; i < this.lastLine; ++i) {

            int lineY = this.top + i * (FontRenderer.getFontHeight(this.fontIndex) + this.lineGap) - this.scrollOffset;
            int lineX;
            switch(this.alignment) {
            case 0:
                lineX = this.left + this.textX;
                break;
            case 1:
                // lines starting with '~' are measured and drawn in font 0
                if(this.lines[i].length() != 0 && this.lines[i].charAt(0) == 126) {
                    // Centred within the padded width: width 240, padding 2 and a 100-pixel line
                    // give textX + 2 + (236 - 100) / 2 = textX + 70.
                    lineX = this.textX
                            + this.padding[0]
                            + (this.width - (this.padding[0] + this.padding[1]) - FontRenderer.stringWidth(this.lines[i],
                                    (byte) 0)) / 2;
                } else {
                    lineX = this.textX
                            + this.padding[0]
                            + (this.width - (this.padding[0] + this.padding[1]) - FontRenderer.stringWidth(this.lines[i],
                                    this.fontIndex)) / 2;
                }
                break;
            case 2:
                // Right edge of the line sits at the right padding.
                lineX = this.textX + this.width - this.padding[1] - FontRenderer.stringWidth(this.lines[i], this.fontIndex);
                break;
            default:
                lineX = this.left + this.textX;
            }

            if(this.lines[i].length() != 0 && this.lines[i].charAt(0) == 126) {
                FontRenderer.drawString( g, this.lines[i], lineX, lineY, 0);
            } else {
                FontRenderer.drawString( g, this.lines[i], lineX, lineY, this.fontIndex);
            }
        }

        // Clip restored first so the arrows, placed below the box, are not cut off.
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        if(this.scrollOffset > 0) {
            g.drawImage(this.upArrow, this.left + (this.width - this.upArrow.getWidth()) / 2, this.top + this.height + 10, 0);
        }

        // Down arrow shows while the offset is below its maximum and sits below the up arrow's
        // slot.
        if(this.scrollOffset < this.contentHeight - this.height) {
            g
                    .drawImage(this.downArrow, this.left + (this.width - this.upArrow.getWidth()) / 2, this.top + this.height + this.upArrow.getHeight()
                            + 11, 0);
        }

    }

    public final void update(long time) {
        this.scrollAccum += FixedMath.mul(this.scrollRate, FixedMath.toFixed((int)time));
        int moveTicks;
        if((moveTicks = FixedMath.fixedToInt(this.scrollAccum)) > 0) {
            // Text shorter than the box never scrolls.
            if(this.height > this.contentHeight) {
                return;
            }

            this.scrollAccum = FixedMath.subtract(this.scrollAccum, FixedMath.toFixed(moveTicks));
            this.scrollOffset += moveTicks * this.scrollDir;
            // Reaching either end clamps the offset and clears scrollDir, so movement waits for
            // the next handleInput.
            if(this.scrollOffset <= 0) {
                this.scrollDir = 0;
                this.scrollOffset = 0;
            }

            if(this.scrollOffset >= this.contentHeight - this.height) {
                this.scrollDir = 0;
                this.scrollOffset = this.contentHeight - this.height;
            }
        }

    }

    public final void handleInput() {
        // Key bits 2 or 32768 raise the offset, moving text up; 1 or 512 lower it; nothing held
        // stops scrolling.
        if(GameCanvas.isKeyDown(2) || GameCanvas.isKeyDown(32768)) {
            this.scrollDir = 1;
        } else if(GameCanvas.isKeyDown(1) || GameCanvas.isKeyDown(512)) {
            this.scrollDir = -1;
        } else {
            this.scrollDir = 0;
        }

    }

    /**
     * Moves the clip box and arrows; centred and right-aligned lines take their x from textX,
     * which stays as set.
     */
    public final void setPosition(int x, int y) {
        this.left = x;
        this.top = y;
    }
}
