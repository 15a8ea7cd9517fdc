/*
 * Draws text with ten bitmap fonts, each made of a strip image, a list of glyph characters and x
 * offsets into that strip. loadFonts must run first to fill the static tables. drawString and
 * drawChar set the shared static graphics, cursor and font fields, then pass each character to
 * drawGlyph, which clips the strip to one glyph and advances the cursor. stringWidth and charWidth
 * measure text from the same offset tables without drawing anything.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private static final Image[] fontImages;
    /**
     * Per font, entry k is the x position of glyph k in the strip, and one extra entry ends the
     * last glyph, so the width of glyph k is entry k+1 minus entry k.
     */
    private static final short[][] glyphOffsets;
    private static final char[][] glyphChars;
    /**
     * Filled with the current clip before each glyph is drawn.
     */
    private static Rect savedClip;
    /**
     * drawChar draws onto whichever Graphics the most recent drawString call stored.
     */
    private static int cursorX, cursorY, fontIndex;
    private static Graphics graphics;

    static {
        fontImages = new Image[10];
        glyphOffsets = new short[10][];
        glyphChars = new char[10][];
        savedClip = new Rect(0, 0, 0, 0);
    }

    public static final void loadFonts() {
        ByteArrayOutputStream baos = null;
        InputStream resourceAsStream = null;
        try {
            baos = new ByteArrayOutputStream();
            for (int i = 0; i < 10; ++i) {
                // An image that fails to load throws, and the catch then skips all later loading,
                // which leaves the remaining tables null.
                BitmapFont.fontImages[i] = Image.createImage("/font/font_" + i + ".png");
            }
            // font.bin holds, per font, one line of glyph characters followed by one line of comma-separated x offsets
            resourceAsStream = GameMIDlet.midlet.getClass().getResourceAsStream("/font/font.bin");
            int lineIndex = 0;
            int read;
            while ((read = resourceAsStream.read()) != -1) {
                // Byte 10 is a newline. A last line with no newline after it is never stored.
                if (read == 10) {
                    final String line = baos.toString();
                    if (lineIndex % 2 == 0) {
                        BitmapFont.glyphChars[lineIndex / 2] = line.toCharArray();
                    }
                    else {
                        BitmapFont.glyphOffsets[lineIndex / 2] = parseOffsets(line, BitmapFont.glyphChars[lineIndex / 2].length);
                    }
                    ++lineIndex;
                    baos.reset();
                }
                else {
                    baos.write(read);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (baos != null) baos.close();
                if (resourceAsStream != null) resourceAsStream.close();
            } catch (Exception ex) {
            }
        }
    }
    
    private static short[] parseOffsets(final String line, final int glyphCount) {
        // Example: characters "AB" with an offset line of "0,4,9" plus one trailing character give
        // offsets {0,4,9}, so the glyph widths are 4 and 5.
        final short[] offsets = new short[glyphCount + 1];
        int start = 0;
        for (int i = 0; i < line.length(); ++i) {
            final int commaIndex = line.indexOf(",", start);
            if (commaIndex == -1) {
                // the last value drops the line's trailing character
                offsets[i] = (short)Integer.parseInt(line.substring(start, line.length() - 1));
                break;
            }
            offsets[i] = (short)Integer.parseInt(line.substring(start, commaIndex));
            start = commaIndex + 1;
        }
        return offsets;
    }
    
    /**
     * The shared fields are set even when text is null. Each glyph advances the static cursorX,
     * not this parameter.
     */
    public static final void drawString(final Graphics graphics, final String text, int cursorX, final int cursorY, final int fontIndex) {
        BitmapFont.graphics = graphics;
        BitmapFont.cursorX = cursorX;
        BitmapFont.cursorY = cursorY;
        BitmapFont.fontIndex = fontIndex;
        if (text == null) {
            return;
        }
        for (int length = text.length(), i = 0; i < length; ++i) {
            drawGlyph(text.charAt(i), (byte)fontIndex);
        }
    }
    
    public static final int drawChar(final char c, final byte font, final int cursorX, final int cursorY) {
        BitmapFont.cursorX = cursorX;
        BitmapFont.cursorY = cursorY;
        // The font argument picks both the glyph table and the image.
        BitmapFont.fontIndex = font;
        drawGlyph(c, font);
        return 0;
    }
    
    private static final int drawGlyph(final char c, final byte font) {
        int glyphIndex = 0;
        boolean found = true;
        // This is a linear search, so the glyph list for the font must not be empty.
        while (c != BitmapFont.glyphChars[font][glyphIndex]) {
            if (++glyphIndex >= BitmapFont.glyphChars[font].length) {
                found = false;
                break;
            }
        }
        if (found) {
            final int width = BitmapFont.glyphOffsets[font][glyphIndex + 1] - BitmapFont.glyphOffsets[font][glyphIndex];
            final int clipX = BitmapFont.graphics.getClipX();
            final int clipY = BitmapFont.graphics.getClipY();
            final int clipWidth = BitmapFont.graphics.getClipWidth();
            final int clipHeight = BitmapFont.graphics.getClipHeight();
            BitmapFont.savedClip.x = clipX;
            BitmapFont.savedClip.y = clipY;
            BitmapFont.savedClip.width = clipWidth;
            BitmapFont.savedClip.height = clipHeight;
            // The clip is narrowed to the glyph's width at the cursor while the vertical clip is
            // kept. The image is drawn shifted left by the glyph's offset. Example: a glyph at
            // offset 4 with width 5 and the cursor at 20 draws the image at x=16 and clips x to
            // the range 20 to 25.
            BitmapFont.graphics.setClip(BitmapFont.cursorX, clipY, width, clipHeight);
            BitmapFont.graphics.drawImage(BitmapFont.fontImages[BitmapFont.fontIndex], BitmapFont.cursorX - BitmapFont.glyphOffsets[font][glyphIndex], BitmapFont.cursorY, 0);
            // Restoring the clip here keeps later drawing on this Graphics unaffected.
            BitmapFont.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            BitmapFont.cursorX += width;
            return 0;
        }
        // unknown character: advance by a fixed gap
        BitmapFont.cursorX += 5;
        return 1;
    }
    
    public static final int stringWidth(final String text, final byte font) {
        int width = 0;
        if (text == null) {
            return 0;
        }
        int i = 0;
        for (int length = text.length(); i < length; ++i) {
            int glyphIndex = 0;
            boolean found = true;
            final char ch = text.charAt(i);
            while (ch != BitmapFont.glyphChars[font][glyphIndex]) {
                if (++glyphIndex >= BitmapFont.glyphChars[font].length) {
                    // The 5 added for an unknown character matches the amount drawGlyph advances
                    // the cursor.
                    width += 5;
                    found = false;
                    break;
                }
            }
            if (found) {
                width += BitmapFont.glyphOffsets[font][glyphIndex + 1] - BitmapFont.glyphOffsets[font][glyphIndex];
            }
        }
        return width;
    }
    
    public static final int charWidth(final char c, final byte font) {
        int width = 0;
        int glyphIndex = 0;
        boolean found = false;
        // Unlike stringWidth, an unknown character here returns 0.
        if (c == BitmapFont.glyphChars[font][0]) {
            found = true;
        }
        while (c != BitmapFont.glyphChars[font][glyphIndex]) {
            found = true;
            if (++glyphIndex >= BitmapFont.glyphChars[font].length) {
                found = false;
                break;
            }
        }
        if (found) {
            return 0 + (width = BitmapFont.glyphOffsets[font][glyphIndex + 1] - BitmapFont.glyphOffsets[font][glyphIndex]);
        }
        return width;
    }
    
    public static final int getFontHeight(final int font) {
        // The font height is the height of the whole strip image.
        return BitmapFont.fontImages[font].getHeight();
    }
}
