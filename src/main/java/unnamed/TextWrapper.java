/*
 * Splits a string into the lines that fit a pixel width in a font, breaking at spaces and at every
 * '|', and returns them in order as a Vector of Strings. Each character is assumed to be as wide
 * as 'w' in that font. Tab and carriage-return characters become spaces, and a word with no room
 * to break is cut where the scan stopped. Separators are not kept in the lines, and an empty input
 * gives an empty Vector.
 */
package unnamed;

import java.util.Vector;

public final class TextWrapper {

    /**
     * Its width serves as the estimated width of every character in wrapText.
     */
    private static char exampleCharacter = 'w';

    /**
     * Scans at most count characters starting at start. The c parameter is not used; the search is
     * always for '|'.
     */
    private static int findSeparator(char[] character, char c,
            int start, int count) {
        for (int i = start; i < character.length && i < (start + count); i++) {
            if (character[i] == '|') {

                return i;
            }
        }

        return -1;
    }

    public static Vector wrapText(String in, byte font, int lineWidth) {
        final String removeCharacters = "\t\r";
        Vector breakLines = new Vector();
        char[] inputCharacter = in.toCharArray();
        int size = FontRenderer.charWidth(exampleCharacter, font);
        int maxLetters = lineWidth;
        // For example, a lineWidth of 240 with a 'w' width of 8 gives 30 letters, and the result
        // is never below 1.
        maxLetters = Math.max(1, lineWidth / size);
        int printableStart = 0;
        // The first scan starts maxLetters in, but never past the last character and never below
        // 0, so an empty string skips the loop.
        int end = Math.max(Math.min(inputCharacter.length - 1, printableStart + maxLetters), 0);
        int strLen = inputCharacter.length;
        while (end < strLen) {

            if (end > strLen) {
                end = strLen;
            }

            String newString = "";
            int sepIndex = -1;
            int c = end;
            // Scans forward from end while the estimated width fits, turning tab and CR into
            // spaces in the array and remembering the last space. A '|' stops the scan at once.
            for (c = end; c < strLen; c++) {
                boolean checkLength = false;


                if (((c - printableStart) * size < lineWidth)) {

                    checkLength = true;
                } else {
                    checkLength = FontRenderer.stringWidth(new String(inputCharacter), font) < lineWidth;
                }


                if (checkLength) {
                    char currentCharacter = inputCharacter[c];
                    if (removeCharacters.indexOf(currentCharacter) > -1) {
                        inputCharacter[c] = ' ';
                        currentCharacter = ' ';
                    }
                    if (currentCharacter == ' ' || currentCharacter == '|') {
                        sepIndex = c;
                        if (currentCharacter == '|') {
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
            // A scan that reached the end of the string, or stopped on a space or '|', breaks
            // exactly there, so the last line takes the rest of the text.
            if (c == strLen || inputCharacter[c] == ' ' || inputCharacter[c] == '|') {
                sepIndex = c;
            }
            if (sepIndex != -1) {
                int pipeIndex;
                // An earlier '|' inside the line wins over the space found, so a forced break is
                // never passed over.
                if ((pipeIndex = findSeparator(inputCharacter, '|', printableStart, sepIndex - printableStart)) > -1 && pipeIndex < sepIndex) {
                    sepIndex = pipeIndex;
                }
                // The separator is dropped and the next line starts just after it.
                newString = new String(inputCharacter, printableStart, sepIndex - printableStart);
                printableStart = sepIndex + 1;


            } else {
                // Nothing was found scanning forward, so this searches backward from end for the
                // nearest space, '|' or tab to break at.
                int i = 0;
                for (i = end; sepIndex == -1 && i >= printableStart; i--) {
                    char cur = inputCharacter[i];
                    if (cur == ' ' || cur == '|' || cur == '\t') {
                        sepIndex = i;
                        int pipeIndex;
                        if ((pipeIndex = findSeparator(inputCharacter, '|', printableStart, i - printableStart)) > -1 && pipeIndex < sepIndex) {
                            sepIndex = pipeIndex;
                        }
                        newString = new String(inputCharacter, printableStart, sepIndex - printableStart);
                        printableStart = sepIndex + 1;
                    }
                }
                // No space at all: the word is hard-split at c. Forcing c past printableStart avoids
                // an empty, non-advancing line.
                if (sepIndex == -1) {
                    if (c <= printableStart) {
                        c = printableStart + 1;
                    }
                    i = c;
                    newString = new String(inputCharacter, printableStart, i - printableStart);
                    printableStart = i;
                }
            }
            breakLines.addElement(newString);
            // continue scanning from the start of the next line
            end = printableStart;
        }

        return breakLines;
    }
}
