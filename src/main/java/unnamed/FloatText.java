package unnamed;

import javax.microedition.lcdui.Graphics;

/** A number or word that rises over the map for a second. kind picks the colour. */
public final class FloatText {
    private static final int[] COLOURS = {0x30FF30, 0x3090FF, 0xFFFFFF, 0xFFD700, 0xFFFFFF, 0x00FFFF, 0, 0, 0,
            0x9090FF, 0, 0, 0xFF8000, 0xFF3030};
    private final int kind;
    private final String text;
    private final int x;
    private int y;
    private int age;

    /** value -1 with kind 9 tells that energy is short. */
    public FloatText(int kind, int value, int x, int y) {
        this(kind, kind == 9 ? "Th\u1ec3 l\u1ef1c kh\u00f4ng \u0111\u1ee7!" : (kind == 2 || kind >= 12 ? "-" : "+") + value, x, y);
    }

    public FloatText(int kind, String text, int x, int y) {
        this.kind = kind;
        this.text = text;
        this.x = x;
        this.y = y - 40;
    }

    /** Rises; true when it is done. */
    public boolean update() {
        y--;
        return ++age > 20;
    }

    public void paint(Graphics g, int ox, int oy) {
        TextRenderer.drawText(g, text, x + ox, y + oy, Graphics.HCENTER | Graphics.BOTTOM, COLOURS[kind], 0);
    }
}
