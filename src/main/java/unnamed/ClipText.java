/*
 * Draws multi-line text into a clipped rectangle, and computes anchor points from boxes. Both
 * wrapping methods walk the string one character at a time and add up glyph widths from the
 * graphics context's current font. They cut a line at '&', at a width overflow, or at a space near
 * the limit, and draw each line centred in white through TextRenderer. The caller's clip is stored
 * in the static fields before drawing and put back afterwards, because every drawn line sets its
 * own clip.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Clip và vẽ text xuống hàng
 */

public final class ClipText {

    /**
     * Clip rectangle captured by saveClip; restoreClip puts exactly these values back, so the two
     * calls must be paired within one draw call.
     */
    private static int clipX, clipY, clipWidth, clipHeight;

    private static void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    private static void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Wraps text into a fixed box 88 pixels wide at x 20, y 16. Each line is centred at x 64 (20 +
     * 88/2) with anchor HCENTER|TOP, and lines are spaced by font height plus 6, starting from an
     * offset of 16. Returns the height the lines used: with a 12-pixel font and three lines the
     * offset goes 16, 34, 52, 70, so 54 is returned. Empty text leaves lineBottom at 0 and returns
     * -16.
     */
    public static int drawWrappedTextBox(Graphics g, String text, int scrollY, int unused1, int unused2, int unused3, int unused4, int unused5, int unused6, int unused7, int unused8) {
        saveClip(g);
        String curLine = null;
        int nHeight = 16;
        int lineBottom = 0;
        int curWidth = 0;
        int firstChar = 0, lastChar = 0;
        Font font = g.getFont();
        // A space ends the line early once the line is within one sample-word width of the limit,
        // so the next word tends to start on a fresh line instead of being cut by the hard
        // overflow.
        int maxSpace = 88 - font.stringWidth("nhung");

        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            curWidth += font.charWidth(c);
            // '&' forces a line break
            if (c == '&') {
                lastChar = k;
                curLine = text.substring(firstChar, lastChar);
                firstChar = k + 1;
                curWidth = 0;
            } else if (curWidth > 88 || (c == ' ' && curWidth > maxSpace)) {
                // A lone character wider than the limit leaves curLine empty, so that character is
                // skipped and an empty line is drawn.
                lastChar = k;
                curLine = text.substring(firstChar, lastChar);
                firstChar = k + 1;
                curWidth = 0;
                // A breaking space is dropped; any other character is read again to start the
                // next line.
                if (c != ' ' && curLine.length() > 0) firstChar = k--;
            } else if (k == text.length() - 1) {
                // Reached only when the final character caused no break, so the rest of the text,
                // including that character, becomes the last line.
                lastChar = k + 1;
                curLine = text.substring(firstChar, lastChar);
                curWidth = 0;
            }
            if (curLine != null) {
                g.setClip(20, 16, 88, 103);
                TextRenderer.drawText(g, curLine, 64, scrollY + nHeight, 17, 0xFFFFFF, -1);
                nHeight += font.getHeight() + 6;
                lineBottom = nHeight;
                curLine = null;
            }
        }
        restoreClip(g);
        return lineBottom - 16;
    }

    /**
     * Uses the same wrapping as drawWrappedTextBox, but into the caller's rectangle. Lines are
     * centred at x + width/2, the first is drawn at y + scrollY, and each next one is font height
     * plus 3 lower. Returns the distance from y to below the last line: for y 40, a 12-pixel font
     * and two lines, startY goes 40, 55, 70 and 30 is returned. Empty text returns -y.
     */
    public static int drawWrappedTextColumn(Graphics g, String text, int scrollY, int x, int y, int width, int height, int unused1, int unused2, int unused3) {
        saveClip(g);
        String curText = null;
        int curWidth = 0;
        int nHeight = 0;
        int startY = y;
        int firstChar = 0, lastChar = 0;
        Font font = g.getFont();
        int maxSpace = width - font.stringWidth("nhung");

        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            curWidth += font.charWidth(c);
            // '&' forces a line break
            if (c == '&') {
                lastChar = k;
                curText = text.substring(firstChar, lastChar);
                firstChar = k + 1;
                curWidth = 0;
            } else if (curWidth > width || (c == ' ' && curWidth > maxSpace)) {
                lastChar = k;
                curText = text.substring(firstChar, lastChar);
                curWidth = 0;
                firstChar = k + 1;
                if (c != ' ' && curText.length() > 0) firstChar = k--;
            } else if (k == text.length() - 1) {
                lastChar = k + 1;
                curText = text.substring(firstChar, lastChar);
                curWidth = 0;
            }
            if (curText != null) {
                g.setClip(x, y, width, height);
                TextRenderer.drawText(g, curText, x + (width >> 1), startY + scrollY, 17, 0xFFFFFF, -1);
                startY += font.getHeight() + 3;
                nHeight = startY;
                curText = null;
            }
        }
        restoreClip(g);
        return nHeight - y;
    }

    /**
     * Turns an x, y, width, height box into the point the Graphics anchor flags select. BOTTOM
     * adds the height; HCENTER adds half the width, or else RIGHT adds the full width; other flags
     * leave the top-left corner. For box {10, 20, 30, 40} with HCENTER|BOTTOM the result is {25,
     * 60}.
     */
    public static short[] getOffsetPoint(short[] bbox, int anchor, boolean flip) {
        short[] point = new short[2];
        point[0] = bbox[0];
        point[1] = bbox[1];
        if ((anchor & Graphics.BOTTOM) != 0) point[1] += bbox[3];
        if ((anchor & Graphics.HCENTER) != 0) point[0] += bbox[2] >> 1;
        else if ((anchor & Graphics.RIGHT) != 0) point[0] += bbox[2];
        return point;
    }

}
