package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Boxes {x, y, w, h} of the screens, by layout and item: 26 hero select (1 the panel, 6 the info
 * text, 7 the name, 8 the activation label), 29 to 31 the dialogs (0 the frame, 1 and 4 the text).
 */
public final class LabelRenderer {
    private static final short[][][] layouts = new short[32][][];

    static {
        layouts[26] = new short[][] {{0, 0, 240, 320}, {40, 0, 160, 320}, null, null, null, null,
                {20, 236, 200, 64}, {20, 196, 200, 18}, {20, 216, 200, 18}};
        short[][] dialog = {{10, 110, 220, 100}, {20, 125, 200, 60}, null, null, {20, 125, 200, 60}};
        layouts[29] = dialog;
        layouts[30] = dialog;
        layouts[31] = dialog;
    }

    public static short[] getBounds(int layout, int item) {
        return layouts[layout][item];
    }

    /** Draws text in the item's box, wrapped at its width and at '&', from line first on. */
    public static void draw(Graphics g, String text, int layout, int item, int anchor, int colour, int outline, int first) {
        short[] b = getBounds(layout, item);
        String[] lines = Codec.splitText(text, GameData.smallFont, b[2]);
        int x = (anchor & Graphics.HCENTER) != 0 ? b[0] + b[2] / 2 : b[0];
        int h = GameData.smallFont.getHeight();
        g.setClip(b[0], b[1], b[2], b[3]);
        for (int i = first; i < lines.length; i++) {
            TextRenderer.drawText(g, lines[i], x, b[1] + (i - first) * h, (anchor & ~Graphics.BASELINE) | Graphics.TOP, colour, outline);
        }
        g.setClip(0, 0, 240, 320);
    }

    public static void drawLines(Graphics g, String text, int x, int y, int w, int colour) {
        String[] lines = Codec.splitText(text, GameData.smallFont, w);
        for (int i = 0; i < lines.length; i++) {
            TextRenderer.drawText(g, lines[i], x + w / 2, y + i * GameData.smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP, colour);
        }
    }
}
