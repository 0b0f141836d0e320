/*
 * Draws numbers, wrapped text and images on a MIDP Graphics, and also provides rectangle hit tests
 * and a bounded random integer. drawNumber lays out digit frames of a FrameSprite using the
 * per-size advances in digitWidths. It pads with the zero frame and shifts the start for centre or
 * right anchors. drawWrappedText, drawShadowedText and countLines all go through splitLines, which
 * breaks text on a fixed per-character width rather than font metrics. Because of that, countLines
 * returns exactly the number of lines drawWrappedText draws for the same text, charWidth and
 * charsPerLine.
 */
package GalvoLia;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
    /**
     * Maps a tile's transform code 0 to 5 to the MIDP Sprite transform: none, mirror, mirror and
     * rotate 180, rotate 180, rotate 90 and rotate 270.
     */
    public static final int[] tileTransforms = new int[]{0, 2, 1, 3, 5, 6};
    /**
     * Face 0, style 0 and size 8 are the MIDP constants FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
     */
    public static final Font font = Font.getFont(0, 0, 8);
    /**
     * splitLines moves a chosen break back while the character right after it appears in this
     * string.
     */
    private static String noBreakBeforeChars = "";
    /**
     * Characters treated as digits when splitLines avoids breaking inside a number.
     */
    private static String digitChars = "1234567890";
    /**
     * One row per size argument of drawNumber (0 to 3) and one column per digit value 0 to 9,
     * giving how far in pixels the next digit starts after this one; only row 3 differs from digit
     * to digit.
     */
    private static int[][] digitWidths = new int[][]{
            {5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
            {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
            {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
            {31, 20, 31, 32, 35, 32, 31, 31, 31, 32}
    };
    /**
     * Shared by every randomInt call.
     */
    private static final Random random = new Random();

    /**
     * Inclusive range from min to max, which needs max >= min.
     */
    public static final int randomInt(int min, int max) {
        // Example: min 3 and max 5 give a modulus of 3; nextInt() % 3 lies in -2 to 2, Math.abs
        // maps that to 0 to 2, and adding min gives 3 to 5.
        return Math.abs(random.nextInt() % (max - min + 1)) + min;
    }

    /**
     * Draws number (0 to 9999) from sprite actions whose index equals the digit value; action 0
     * also serves as the leading-zero pad, and values outside the range draw nothing. Each branch
     * below works the same way: sum the digit advances, add one zero advance per pad digit beyond
     * the number's own digits, shift the start for the anchor, draw the pads, then the digits left
     * to right. Anchor 17 (HCENTER|TOP) centres the number on x, 24 (RIGHT|TOP) ends it at x, and
     * any other value starts it at x; y is passed through unchanged.
     */
    public static final void drawNumber(Graphics g, FrameSprite sprite, int size, int padDigits, int number, int x, int y, int anchor) {
        if (number < 0 || number > 9999) {
            return;
        }

        int drawX;
        int digitCount;
        int totalWidth;
        drawX = x;
        // Example: size 1, number 7, padDigits 3 and anchor 24 give a width of 9 plus two zero
        // advances of 9, so 27. drawX becomes x - 27, the zeros go at x-27 and x-18, and the 7 at
        // x-9.
        if (number < 10) {
            digitCount = 1;
            totalWidth = digitWidths[size][number];
            // A padDigits at or below the number's own digit count adds nothing, so 0 and 1 both
            // mean no padding here.
            if (padDigits > 1) {
                digitCount = padDigits;
                totalWidth += (padDigits - 1) * digitWidths[size][0];
            }

            if (anchor == 17) {
                drawX = x - totalWidth / 2;
            } else if (anchor == 24) {
                drawX = x - totalWidth;
            }

            // Runs once per pad digit, and each pad moves the pen by the zero width.
            for (int i = 0; i < digitCount - 1; i++) {
                sprite.setAction(0, false, true);
                sprite.draw(g, drawX, y);
                drawX += digitWidths[size][0];
            }

            sprite.setAction(number, false, true);
            sprite.draw(g, drawX, y);
            return;
        }

        // Example: size 3, number 10 and anchor 17 give advances of 20 for the 1 and 31 for the 0,
        // so 51. drawX becomes x - 25 by integer division, the 1 lands at x-25 and the 0 at x-5.
        if (number < 100) {
            int tens = number / 10;
            int ones = number % 10;
            digitCount = 2;
            totalWidth = digitWidths[size][tens] + digitWidths[size][ones];
            if (padDigits > 2) {
                digitCount = padDigits;
                totalWidth += (padDigits - 2) * digitWidths[size][0];
            }

            if (anchor == 17) {
                drawX = x - totalWidth / 2;
            } else if (anchor == 24) {
                drawX = x - totalWidth;
            }

            for (int i = 0; i < digitCount - 2; i++) {
                sprite.setAction(0, false, true);
                sprite.draw(g, drawX, y);
                drawX += digitWidths[size][0];
            }

            sprite.setAction(tens, false, true);
            sprite.draw(g, drawX, y);
            sprite.setAction(ones, false, true);
            // The ones digit starts after the tens digit's own advance, so the uneven widths of
            // row 3 still sit flush.
            sprite.draw(g, drawX + digitWidths[size][tens], y);
            return;
        }

        if (number < 1000) {
            int hundreds = number / 100;
            // number % 100 / 10 isolates the tens digit; for example, 357 gives 57, then 5.
            int tens = number % 100 / 10;
            int ones = number % 10;
            digitCount = 3;
            totalWidth = digitWidths[size][hundreds] + digitWidths[size][tens] + digitWidths[size][ones];
            if (padDigits > 3) {
                digitCount = padDigits;
                totalWidth += (padDigits - 3) * digitWidths[size][0];
            }

            if (anchor == 17) {
                drawX = x - totalWidth / 2;
            } else if (anchor == 24) {
                drawX = x - totalWidth;
            }

            for (int i = 0; i < digitCount - 3; i++) {
                sprite.setAction(0, false, true);
                sprite.draw(g, drawX, y);
                drawX += digitWidths[size][0];
            }

            sprite.setAction(hundreds, false, true);
            sprite.draw(g, drawX, y);
            sprite.setAction(tens, false, true);
            sprite.draw(g, drawX + digitWidths[size][hundreds], y);
            sprite.setAction(ones, false, true);
            sprite.draw(g, drawX + digitWidths[size][hundreds] + digitWidths[size][tens], y);
            return;
        }

        if (number < 10000) {
            int thousands = number / 1000;
            // Example: 2048 gives thousands 2, hundreds 2048 % 1000 / 100 = 0, tens 4 and ones 8.
            int hundreds = number % 1000 / 100;
            int tens = number % 100 / 10;
            int ones = number % 10;
            digitCount = 4;
            totalWidth = digitWidths[size][thousands] + digitWidths[size][hundreds] + digitWidths[size][tens] + digitWidths[size][ones];
            if (padDigits > 4) {
                digitCount = padDigits;
                totalWidth += (padDigits - 4) * digitWidths[size][0];
            }

            if (anchor == 17) {
                drawX = x - totalWidth / 2;
            } else if (anchor == 24) {
                drawX = x - totalWidth;
            }

            for (int i = 0; i < digitCount - 4; i++) {
                sprite.setAction(0, false, true);
                sprite.draw(g, drawX, y);
                drawX += digitWidths[size][0];
            }

            sprite.setAction(thousands, false, true);
            sprite.draw(g, drawX, y);
            sprite.setAction(hundreds, false, true);
            sprite.draw(g, drawX + digitWidths[size][thousands], y);
            sprite.setAction(tens, false, true);
            sprite.draw(g, drawX + digitWidths[size][thousands] + digitWidths[size][hundreds], y);
            sprite.setAction(ones, false, true);
            sprite.draw(g, drawX + digitWidths[size][thousands] + digitWidths[size][hundreds] + digitWidths[size][tens], y);
        }
    }

    /**
     * Draws one character at a time on a fixed charWidth grid instead of using font metrics. The
     * result is the number of lines drawn, each line dropping by GameMain.lineHeight.
     */
    public static final int drawWrappedText(Graphics g, String text, int x, int y, int anchor, int charWidth, int charsPerLine) {
        Vector vector = splitLines(text, charWidth, charsPerLine, "");
        int size = vector.size();

        for (int i = 0; i < size; i++) {
            String lineText = (String) vector.elementAt(i);
            int drawX = x;
            // The width is charWidth times the character count, so alignment ignores the real
            // glyph widths.
            int textWidth = charWidth * lineText.length();
            if (anchor == 17) {
                drawX = x - textWidth / 2;
            } else if (anchor == 24) {
                drawX = x - textWidth;
            }

            int charIndex = 0;
            // Each pass draws the first character and strips it, until the line is empty.
            while (!lineText.equals("")) {
                if (lineText.length() > 0) {
                    // Anchor 17 (HCENTER|TOP) centres each glyph in its cell; with charWidth 12,
                    // charIndex 2 is centred at drawX + 24 + 6 = drawX + 30. Line i drops by i *
                    // GameMain.lineHeight.
                    g.drawString(lineText.substring(0, 1), drawX + charWidth * charIndex + charWidth / 2, y + i * GameMain.lineHeight, 17);
                    lineText = lineText.substring(1);
                    charIndex++;
                }
            }
        }
        // Empty text yields no lines, so nothing is drawn and 0 is returned.
        return size;
    }

    /**
     * The anchor, charsPerLine and colour arguments are ignored: text is always drawn left-aligned
     * at x, wrapped at 12 cells, in white over a 5579298 shadow.
     */
    public static final int drawShadowedText(Graphics g, String text, int x, int y, int anchor, int charWidth, int charsPerLine, int textColor, int shadowColor) {
        Vector vector = splitLines(text, charWidth, 12, "");
        int size = vector.size();

        for (int i = 0; i < size; i++) {
            String lineText = (String) vector.elementAt(i);
            int charIndex = 0;
            while (!lineText.equals("")) {
                if (lineText.length() > 0) {
                    String charText = lineText.substring(0, 1);
                    // The shadow copy goes first, one pixel right and down, so the face copy drawn
                    // next covers all but its lower-right edge.
                    g.setColor(5579298);
                    g.drawString(charText, x + charWidth * charIndex + charWidth / 2 + 1, y + i * GameMain.lineHeight + 1, 17);
                    // g is left set to this colour after the call, not to whatever colour it held
                    // before.
                    g.setColor(16777215);
                    g.drawString(charText, x + charWidth * charIndex + charWidth / 2, y + i * GameMain.lineHeight, 17);
                    lineText = lineText.substring(1);
                    charIndex++;
                }
            }
        }
        // Because the split uses 12 per line, this equals countLines(text, charWidth, 12).
        return size;
    }

    public static final void drawImage(Graphics g, Image image, int x, int y, int anchor, int transform) {
        if (image == null) {
            return;
        }
        // The anchor argument is not used: the whole image is drawn with the given transform at
        // anchor 20 (TOP|LEFT), so x,y is the top-left corner of the transformed image. A null
        // image draws nothing.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 20);
    }

    public static final void drawImageRegion(Graphics g, Image image, int x, int y, int width, int height, int transform, int destX, int destY) {
        if (image == null) {
            return;
        }
        // x, y, width and height select the source region, and drawRegion treats anchor 0 as
        // TOP|LEFT at destX, destY.
        g.drawRegion(image, x, y, width, height, transform, destX, destY, 0);
    }

    public static final boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges are inclusive, so rectangles that only touch count as intersecting: (0,0,10,10)
        // and (10,0,5,5) intersect because 10 <= 0 + 10. Any zero width or height gives false.
        return w1 != 0 && h1 != 0 && w2 != 0 && h2 != 0
                && y2 + h2 >= y1 && y2 <= y1 + h1
                && x2 + w2 >= x1 && x2 <= x1 + w1;
    }

    public static final boolean rectInsideRect(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        // True only when all four corners of the first rectangle lie in the second, edges
        // included; for example, (2,2,8,8) fits in (0,0,10,10) because its far corner 10,10 lies
        // on the edge.
        return w != 0 && h != 0 && w2 != 0 && h2 != 0
                && pointInRect(x, y, x2, y2, w2, h2)
                && pointInRect(x + w, y, x2, y2, w2, h2)
                && pointInRect(x, y + h, x2, y2, w2, h2)
                && pointInRect(x + w, y + h, x2, y2, w2, h2);
    }

    private static boolean pointInRect(int px, int py, int x, int y, int w, int h) {
        // Both bounds are inclusive, so a point exactly at x + w or y + h still counts as inside.
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }

    public static final int countLines(String text, int charWidth, int charsPerLine) {
        // Counts lines without drawing anything; empty text gives 0.
        return splitLines(text, charWidth, charsPerLine, "").size();
    }

    // Breaks text into lines no wider than charWidth * charsPerLine, honouring "\n" and keeping digit runs together
    private static Vector splitLines(String text, int charWidth, int charsPerLine, String breakChars) {
        Vector lines = new Vector();
        String remaining = text;
        // The length of the previous line becomes the first guess for the next one, so the search
        // only moves a few steps from there.
        int guessLength = 1;
        int maxWidth = charWidth * charsPerLine;

        try {
            while (!remaining.equals("")) {
                int lineEnd = remaining.indexOf("\n");
                // Measures the lineEnd - 1 characters before the newline; when that reaches
                // maxWidth, the newline is ignored and the width search picks the break instead.
                // Example: with charWidth 10 and charsPerLine 5, "ab\ncd" breaks at the newline
                // and gives "ab". A newline at index 0 gives an empty line.
                if (lineEnd > 0) {
                    int lineLength = remaining.substring(0, lineEnd - 1).length();
                    if (lineLength * charWidth >= maxWidth) {
                        lineEnd = -1;
                    }
                }

                if (lineEnd == -1) {
                    // When the previous line's length is longer than what is left, the rest of the
                    // text becomes the last line.
                    if (guessLength > remaining.length()) {
                        lineEnd = remaining.length();
                    } else {
                        lineEnd = guessLength;
                        // A guess that is already too wide steps down one character at a time;
                        // otherwise the search steps up.
                        boolean tooLong = remaining.substring(0, lineEnd).length() * charWidth > maxWidth;
                        int step = tooLong ? -1 : 1;

                        if (lineEnd < remaining.length()) {
                            boolean boundaryFound = false;
                            // Stops at the longest prefix that fits. With charWidth 10 and
                            // charsPerLine 5 (maxWidth 50), lineEnd 5 passes because 50 <= 50 and
                            // 60 > 50, so a guess of 1 steps up four times.
                            while (!boundaryFound) {
                                boolean atLimit = remaining.substring(0, lineEnd).length() * charWidth <= maxWidth;
                                boolean exceedsLimit = remaining.substring(0, lineEnd + 1).length() * charWidth > maxWidth;
                                boundaryFound = atLimit && exceedsLimit;
                                if (boundaryFound) {
                                    break;
                                }

                                lineEnd += step;
                                // Reaching the end of the remaining text ends the search, and the
                                // rest is taken whole.
                                if (lineEnd == remaining.length()) {
                                    break;
                                }
                            }
                        }
                    }

                    if (lineEnd < remaining.length()) {
                        // Moves the break back while the character just after it is in
                        // noBreakBeforeChars, stopping at index 0.
                        while (noBreakBeforeChars.indexOf(remaining.substring(lineEnd, lineEnd + 1)) >= 0 && --lineEnd != 0) {
                        }
                    }

                    if (lineEnd < remaining.length()) {
                        // Moves the break back while it would split between two digits, so a
                        // number is not split across lines. If a run of digits fills the whole
                        // line, the break stays where it was and the number is split.
                        int digitLineEnd = lineEnd;
                        // Example: in "ab 12345", a break at 5 (just before the 3) moves back to
                        // 3, so the line is "ab " and "12345" starts the next line.
                        while (digitChars.indexOf(remaining.substring(lineEnd, lineEnd + 1)) >= 0
                                && digitChars.indexOf(remaining.substring(lineEnd - 1, lineEnd)) >= 0
                                && --lineEnd != 0) {
                        }
                        if (lineEnd == 0) {
                            lineEnd = digitLineEnd;
                        }
                    }

                    // Runs only for a non-empty breakChars. The break moves back until the
                    // character before it is one of breakChars, and it returns to the earlier
                    // break if none is found before the start.
                    if (!breakChars.equals("")) {
                        int savedLineEnd = lineEnd;
                        if (lineEnd < remaining.length()) {
                            do {
                                if (breakChars.indexOf(remaining.substring(lineEnd - 1, lineEnd)) != -1) {
                                    break;
                                }

                                if (--lineEnd == 0) {
                                    lineEnd = savedLineEnd;
                                    break;
                                }
                            } while (true);
                        }
                    }
                }

                // The next line's search starts from this length.
                guessLength = lineEnd;
                lines.addElement(remaining.substring(0, lineEnd));
                if (lineEnd == remaining.length()) {
                    remaining = "";
                } else {
                    remaining = remaining.substring(lineEnd);
                    // Drops the newline that ended this line so the next line does not begin with
                    // it.
                    if (remaining.substring(0, 1).equals("\n")) {
                        remaining = remaining.substring(1);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the split, including the NullPointerException a null text raises
            // at the first equals call. The message is printed and the lines gathered so far are
            // returned.
            System.out.println("getSubSection:" + e);
        }

        return lines;
    }
}
