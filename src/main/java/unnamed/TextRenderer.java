package unnamed;

import javax.microedition.lcdui.Graphics;

/** Draws text in the small bold font, with an optional one-pixel outline. */
public final class TextRenderer {
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int colour) {
        drawText(g, s, x, y, anchor, colour, -1);
    }

    /** An outline of -1 draws none. Anchor 3 (HCENTER | VCENTER) centres the text on y. */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int colour, int outline) {
        g.setFont(GameData.smallFont);
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= GameData.smallFont.getHeight() / 2;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        if (outline != -1) {
            g.setColor(outline);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }
}
