package unnamed;

import javax.microedition.lcdui.Graphics;

/** A box with Game.message; enabled while it is on the screen. */
public final class MessageBox {
    public static boolean enabled;

    public static void paint(Graphics g, String text) {
        enabled = true;
        g.setClip(0, 0, 240, 320);
        Codec.fillRect(g, 10, 130, 220, 60, 0xC0000040);
        g.setColor(0xFFFFFF);
        g.drawRect(10, 130, 219, 59);
        LabelRenderer.drawLines(g, text, 20, 140, 200, 0xFFFFFF);
    }

    public static void close() {
        enabled = false;
    }
}
