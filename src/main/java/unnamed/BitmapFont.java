package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private static final Image[] fontImages;
    private static final short[][] glyphOffsets;
    private static final char[][] glyphChars;
    private static Rect savedClip;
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
            ByteArrayOutputStream os = baos;
            for (int i = 0; i < 10; ++i) {
                BitmapFont.fontImages[i] = Image.createImage("/font/font_" + i + ".png");
            }
            // font.bin holds, per font, one line of glyph characters followed by one line of comma-separated x offsets
            resourceAsStream = ((Object) GameMIDlet.midlet).getClass().getResourceAsStream("/font/font.bin");
            int n = 0;
            int read;
            while ((read = resourceAsStream.read()) != -1) {
                // Only byte 10 ends a line, so any other byte, including a carriage return, stays
                // in the collected text, and a last line with no trailing newline is never stored.
                if (read == 10) {
                    final String string = os.toString();
                    // Lines alternate per font: even lines hold the glyph characters, odd lines
                    // the offsets, so line n belongs to font n/2 and the character line must come
                    // first to size the offsets array.
                    if (n % 2 == 0) {
                        BitmapFont.glyphChars[n / 2] = string.toCharArray();
                    }
                    else {
                        BitmapFont.glyphOffsets[n / 2] = parseOffsets(string, BitmapFont.glyphChars[n / 2].length);
                    }
                    ++n;
                    os.reset();
                }
                else {
                    os.write(read);
                }
            }
        }
        catch (Exception ex2) {
            Exception ex = ex2;
            ex.printStackTrace();
        } finally {
            try {
                if (baos != null) baos.close();
                if (resourceAsStream != null) resourceAsStream.close();
            } catch (Exception ex) {
            }
        }
    }
    
    private static short[] parseOffsets(final String s, final int n) {
        // One slot more than there are glyphs, so glyph i spans offsets[i] to offsets[i+1]; with 3
        // glyphs and offsets 0,4,9,12 the second glyph is 5 pixels wide.
        final short[] array = new short[n + 1];
        int n2 = 0;
        for (int n3 = 0; n3 < s.length(); ++n3) {
            final int index = s.indexOf(",", n2);
            if (index == -1) {
                // the last value drops the line's trailing character
                array[n3] = (short)Integer.parseInt(s.substring(n2, s.length() - 1));
                break;
            }
            array[n3] = (short)Integer.parseInt(s.substring(n2, index));
            n2 = index + 1;
        }
        return array;
    }
    
    public static final void drawString(final Graphics graphics, final String s, int cursorX, final int cursorY, final int fontIndex) {
        BitmapFont.graphics = graphics;
        BitmapFont.cursorX = cursorX;
        BitmapFont.cursorY = cursorY;
        BitmapFont.fontIndex = fontIndex;
        int n = 0;
        if (s == null) {
            return;
        }
        for (int length = s.length(), i = n; i < length; ++i) {
            // Lookup uses the glyph tables of fontIndex truncated to a byte; the image drawn uses
            // the same index through the static field.
            drawGlyph(s.charAt(i), (byte)fontIndex);
        }
    }
    
    public static final int drawChar(final char c, final byte b, final int cursorX, final int cursorY) {
        BitmapFont.cursorX = cursorX;
        BitmapFont.cursorY = cursorY;
        // The font argument picks both the glyph table and the image.
        BitmapFont.fontIndex = b;
        drawGlyph(c, b);
        return 0;
    }
    
    private static final int drawGlyph(final char c, final byte b) {
        int n = 0;
        boolean b2 = true;
        while (c != BitmapFont.glyphChars[b][n]) {
            if (++n >= BitmapFont.glyphChars[b].length) {
                b2 = false;
                break;
            }
        }
        if (b2) {
            // Glyph width is the gap between this glyph's offset and the next one, which is why
            // the offsets array holds one more entry than the glyph list.
            final int n2 = BitmapFont.glyphOffsets[b][n + 1] - BitmapFont.glyphOffsets[b][n];
            final int clipX = BitmapFont.graphics.getClipX();
            final int clipY = BitmapFont.graphics.getClipY();
            final int clipWidth = BitmapFont.graphics.getClipWidth();
            final int clipHeight = BitmapFont.graphics.getClipHeight();
            BitmapFont.savedClip.x = clipX;
            BitmapFont.savedClip.y = clipY;
            BitmapFont.savedClip.width = clipWidth;
            BitmapFont.savedClip.height = clipHeight;
            // The clip keeps the caller's vertical bounds and narrows only the horizontal span to
            // the glyph, and the saved clip is restored right after drawing.
            BitmapFont.graphics.setClip(BitmapFont.cursorX, clipY, n2, clipHeight);
            // Glyphs for a font sit side by side in one strip image, so the strip is shifted left
            // by the glyph's start offset and the clip leaves only that glyph visible.
            BitmapFont.graphics.drawImage(BitmapFont.fontImages[BitmapFont.fontIndex], BitmapFont.cursorX - BitmapFont.glyphOffsets[b][n], BitmapFont.cursorY, 0);
            BitmapFont.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            BitmapFont.cursorX += n2;
            return 0;
        }
        // unknown character: advance by a fixed gap
        BitmapFont.cursorX += 5;
        return 1;
    }
    
    public static final int stringWidth(final String s, final byte b) {
        int n = 0;
        if (s == null) {
            return 0;
        }
        int i = 0;
        for (int length = s.length(); i < length; ++i) {
            int n2 = 0;
            boolean b2 = true;
            final char char1 = s.charAt(i);
            while (char1 != BitmapFont.glyphChars[b][n2]) {
                if (++n2 >= BitmapFont.glyphChars[b].length) {
                    // Characters missing from the font count as 5 pixels, matching the gap
                    // drawGlyph advances for them.
                    n += 5;
                    b2 = false;
                    break;
                }
            }
            if (b2) {
                n += BitmapFont.glyphOffsets[b][n2 + 1] - BitmapFont.glyphOffsets[b][n2];
            }
        }
        return n;
    }
    
    public static final int charWidth(final char c, final byte b) {
        int n = 0;
        int n2 = 0;
        boolean b2 = false;
        if (c == BitmapFont.glyphChars[b][0]) {
            b2 = true;
        }
        // A match at index 0 skips this loop and keeps the flag set earlier; a character not found
        // returns width 0.
        while (c != BitmapFont.glyphChars[b][n2]) {
            b2 = true;
            if (++n2 >= BitmapFont.glyphChars[b].length) {
                b2 = false;
                break;
            }
        }
        if (b2) {
            return 0 + (n = BitmapFont.glyphOffsets[b][n2 + 1] - BitmapFont.glyphOffsets[b][n2]);
        }
        return n;
    }
    
    public static final int getFontHeight(final int n) {
        // Every glyph of a font shares the strip image's height.
        return BitmapFont.fontImages[n].getHeight();
    }
}
