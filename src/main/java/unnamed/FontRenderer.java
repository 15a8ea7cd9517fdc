package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font drawing from ten strip images; each glyph is cut out of its strip with a clip
 * rectangle.
 */
public final class FontRenderer {

    private static final Image[] fontImages;
    private static final short[][] glyphOffsets;
    private static final char[][] glyphChars;
    private static Rect clipState;
    private static int penX;
    private static int penY;
    private static int fontIndex;
    private static Graphics graphics;

    static {
        fontImages = new Image[10];
        glyphOffsets = new short[10][];
        glyphChars = new char[10][];
        clipState = new Rect(0, 0, 0, 0);
    }

    /**
     * Load all font resources
     */
    public static final void loadFonts() {
        ByteArrayOutputStream stream = null;
        InputStream is = null;

        try {
            stream = new ByteArrayOutputStream();

            // Load font images
            for (int i = 0; i < 10; i++) {
                // Files font_0 to font_9 are loaded in order; one missing file stops the whole
                // load, leaving later images and all glyph data unset.
                fontImages[i] = Image.createImage("/font/font_" + i + ".png");
            }

            // Load font data from binary resource
            is = GameMIDlet.midlet.getClass().getResourceAsStream("/font/font.bin");
            int byteValue = 0;
            int lineCount = 0;

            while ((byteValue = is.read()) != -1) {
                // A newline byte ends a line; each byte is appended as a single char, so the data
                // must be single-byte text.
                if (byteValue == 10) {
                    String line = stream.toString();

                    // Lines come in pairs: characters first, then their offsets, so pair n fills
                    // font n.
                    if (lineCount % 2 == 0) {
                        // Even lines contain character data
                        glyphChars[lineCount / 2] = line.toCharArray();
                    } else {
                        // Odd lines contain glyph offset data
                        glyphOffsets[lineCount / 2] =
                                parseOffsets(line, glyphChars[lineCount / 2].length);
                    }

                    lineCount++;
                    stream.reset();
                } else {
                    stream.write(byteValue);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Parse comma-separated offset values from a string
     */
    private static short[] parseOffsets(final String line, final int expectedCount) {
        // One extra slot holds the end offset of the last glyph, so each width is next offset
        // minus this one.
        short[] result = new short[expectedCount + 1];
        int commaIndex = 0;
        int startIndex = 0;

        for (int i = 0; i < line.length(); i++) {
            commaIndex = line.indexOf(",", startIndex);

            if (commaIndex == -1) {
                // The last value drops the final character of the line, which expects the line to
                // end in one extra character such as a carriage return.
                result[i] = (short) Integer.parseInt(line.substring(startIndex, line.length() - 1));
                break;
            }

            result[i] = (short) Integer.parseInt(line.substring(startIndex, commaIndex));
            startIndex = commaIndex + 1;
        }

        return result;
    }

    /**
     * Draw a string at the specified position
     */
    public static final void drawString(final Graphics p_g, final String p_str, final int p_x,
                                        final int p_y, final int p_fntIdx) {
        graphics = p_g;
        penX = p_x;
        penY = p_y;
        // The font argument is used as the font index for both the image and the glyph table.
        fontIndex = p_fntIdx;

        int stringLength = 0;

        if (p_str != null) {
            int i = 0;
            int length = p_str.length();

            while (length > i) {
                final char chr = p_str.charAt(i);
                drawGlyph(chr, (byte) p_fntIdx);
                i++;
            }
        }
    }

    /**
     * Draw a single character at the specified position
     */
    public static final int drawChar(final char p_char, final byte p_fntIdx, final int p_x,
                                     final int p_y) {
        penX = p_x;
        penY = p_y;
        // The font argument picks both the glyph table and the image.
        fontIndex = p_fntIdx;
        drawGlyph(p_char, p_fntIdx);
        return 0;
    }

    /**
     * Internal method to draw a glyph
     */
    private static final int drawGlyph(final char p_char, final byte p_fntIdx) {
        int charIndex = 0;
        boolean charFound = true;
        int charCount = 1;

        // Find character in font's character list
        while (p_char != glyphChars[p_fntIdx][charIndex]) {
            charIndex++;

            if (charIndex >= glyphChars[p_fntIdx].length) {
                charFound = false;
                break;
            }
        }

        if (charFound) {
            // Calculate character width from offsets
            final int charWidth = glyphOffsets[p_fntIdx][charIndex + 1] - glyphOffsets[p_fntIdx][charIndex];

            // Save current clip state
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipW = graphics.getClipWidth();
            final int clipH = graphics.getClipHeight();

            clipState.x = clipX;
            clipState.y = clipY;
            clipState.width = clipW;
            clipState.height = clipH;

            // Set clip to character bounds
            graphics.setClip(penX, clipY, charWidth, clipH);

            // Draw character from font image
            graphics.drawImage(fontImages[fontIndex], penX - glyphOffsets[p_fntIdx][charIndex],
                    penY, 0);

            // Restore clip
            graphics.setClip(clipX, clipY, clipW, clipH);

            // Advance pen position
            penX = penX + charWidth;
        } else {
            charCount = 0;
            penX += 5; // Default width for unknown characters
        }

        // Returns 0 when the glyph was found and 1 when it was replaced by a gap.
        return charCount == 1 ? 0 : 1;
    }

    /**
     * Calculate the width of a string when rendered with the specified font
     */
    public static final int stringWidth(final String p_str, final byte p_fntIdx) {
        int totalWidth = 0;

        if (p_str == null) {
            return 0;
        }

        int i = 0;
        int length = p_str.length();

        while (length > i) {
            int charWidth = 0;
            int charIndex = 0;
            boolean found = true;
            final char chr = p_str.charAt(i);

            // Find character in font
            while (chr != glyphChars[p_fntIdx][charIndex]) {
                charIndex++;

                if (charIndex >= glyphChars[p_fntIdx].length) {
                    // Unknown characters count 5 pixels, matching the gap that drawing leaves.
                    charWidth = 5; // Default width for unknown characters
                    totalWidth += 5;
                    found = false;
                    break;
                }
            }

            if (found) {
                charWidth = glyphOffsets[p_fntIdx][charIndex + 1] - glyphOffsets[p_fntIdx][charIndex];
                totalWidth += charWidth;
            }

            i++;
        }

        return totalWidth;
    }

    /**
     * Calculate the width of a single character
     */
    public static final int charWidth(final char p_char, final byte p_fntIdx) {
        int totalWidth = 0;
        boolean found = false;
        int index = 0;

        // Check if character is the first in the list
        if (p_char == glyphChars[p_fntIdx][0]) {
            found = true;
        }

        // Find character in font
        while (p_char != glyphChars[p_fntIdx][index]) {
            index++;
            found = true;

            if (index >= glyphChars[p_fntIdx].length) {
                found = false;
                break;
            }
        }

        if (found) {
            totalWidth = glyphOffsets[p_fntIdx][index + 1] - glyphOffsets[p_fntIdx][index];
        }

        return totalWidth;
    }

    /**
     * Get the height of the specified font
     */
    public static final int getFontHeight(final int p_index) {
        return fontImages[p_index].getHeight();
    }
}
