package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation sheet read from "/sprite&lt;id&gt;.txt", one line per entry:
 * <pre>
 * img NAME              image drawn for every frame, anchored bottom centre
 * box KIND X Y W H      box relative to the anchor, facing right (1 body, 2 attack)
 * a IDS [@NAME] FRAME... animations: IDS is "n", "n-m" or "n,m"; NAME their own image;
 *                       FRAME is ticks[:hitKind:hitStrength]
 * </pre>
 * A frame with a hit strength above 0 is a hit frame: its attack box strikes.
 */
public final class Sprite {
    private static Hashtable data = new Hashtable();
    private Image image;
    private final Hashtable boxes = new Hashtable();
    /** Per animation id: frames of {ticks, hitKind, hitStrength}. */
    private final Hashtable anims = new Hashtable();
    /** Per animation id, an image other than the sheet's. */
    private final Hashtable animImages = new Hashtable();

    public static void setData(Hashtable table) {
        data = table;
    }

    /** Returns the sheet, loading it once into the data table; null when it has no file. */
    public static Sprite load(int id) {
        Sprite s = (Sprite) data.get(new Integer(id));
        if (s != null) {
            return s;
        }
        String text = Game.readText("/sprite" + id + ".txt");
        if (text.length() == 0) {
            return null;
        }
        s = new Sprite();
        s.parse(text);
        data.put(new Integer(id), s);
        return s;
    }

    private void parse(String text) {
        Vector lines = split(text, '\n');
        for (int i = 0; i < lines.size(); i++) {
            Vector w = split(((String) lines.elementAt(i)).trim(), ' ');
            if (w.size() < 2 || ((String) w.elementAt(0)).startsWith("#")) {
                continue;
            }
            String key = (String) w.elementAt(0);
            if (key.equals("img")) {
                image = Codec.loadImage((String) w.elementAt(1));
            } else if (key.equals("box")) {
                short[] box = new short[4];
                for (int k = 0; k < 4; k++) {
                    box[k] = Short.parseShort((String) w.elementAt(2 + k));
                }
                boxes.put(w.elementAt(1), box);
            } else if (key.equals("a")) {
                Image own = null;
                if (((String) w.elementAt(2)).startsWith("@")) {
                    own = Codec.loadImage(((String) w.elementAt(2)).substring(1));
                    w.removeElementAt(2);
                }
                short[][] frames = new short[w.size() - 2][];
                for (int k = 0; k < frames.length; k++) {
                    Vector f = split((String) w.elementAt(2 + k), ':');
                    frames[k] = new short[3];
                    for (int j = 0; j < f.size(); j++) {
                        frames[k][j] = Short.parseShort((String) f.elementAt(j));
                    }
                }
                Vector ids = split((String) w.elementAt(1), ',');
                for (int k = 0; k < ids.size(); k++) {
                    String id = (String) ids.elementAt(k);
                    int dash = id.indexOf('-');
                    int from = Integer.parseInt(dash < 0 ? id : id.substring(0, dash));
                    int to = dash < 0 ? from : Integer.parseInt(id.substring(dash + 1));
                    for (int n = from; n <= to; n++) {
                        anims.put(new Integer(n), frames);
                        if (own != null) {
                            animImages.put(new Integer(n), own);
                        }
                    }
                }
            }
        }
    }

    /** The non-empty parts of s between the separators. */
    static Vector split(String s, char sep) {
        Vector out = new Vector();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == sep) {
                if (i > start) {
                    out.addElement(s.substring(start, i));
                }
                start = i + 1;
            }
        }
        return out;
    }

    private short[] frame(int anim, int frame) {
        short[][] frames = (short[][]) anims.get(new Integer(anim));
        if (frames == null || frame < 0 || frame >= frames.length) {
            return null;
        }
        return frames[frame];
    }

    /**
     * Advances state {frame, tick} by one tick. Returns true when the animation has played to its
     * end; the state is then back at (0, 0).
     */
    public boolean animate(short anim, short[] state) {
        short[][] frames = (short[][]) anims.get(new Integer(anim));
        if (frames == null) {
            state[0] = 0;
            state[1] = 0;
            return true;
        }
        if (state[0] >= frames.length) {
            state[0] = 0;
        }
        if (++state[1] >= frames[state[0]][0]) {
            state[1] = 0;
            if (++state[0] >= frames.length) {
                state[0] = 0;
                return true;
            }
        }
        return false;
    }

    public int hitKind(int anim, int frame) {
        short[] f = frame(anim, frame);
        return f == null ? 0 : f[1];
    }

    public int hitStrength(int anim, int frame) {
        short[] f = frame(anim, frame);
        return f == null ? 0 : f[2];
    }

    /** A copy of box kind (1 body, 2 attack) relative to the anchor; the attack box only on hit frames. */
    public short[] getBox(byte kind, int anim, int frame) {
        short[] box = (short[]) boxes.get(String.valueOf(kind));
        if (box == null || (kind == 2 && hitStrength(anim, frame) <= 0)) {
            return new short[4];
        }
        return new short[] {box[0], box[1], box[2], box[3]};
    }

    public void paint(Graphics g, int anim, short[] state, int x, int y, boolean flip, Object unused) {
        draw(g, anim, state[0], x, y, flip, unused);
    }

    public void paint(Graphics g, int anim, short frame, int x, int y, boolean flip) {
        draw(g, anim, frame, x, y, flip, null);
    }

    /** Draws the frame with its bottom centre at (x, y), mirrored when flip is set. */
    public void draw(Graphics g, int anim, int frame, int x, int y, boolean flip, Object unused) {
        Image img = (Image) animImages.get(new Integer(anim));
        if (img == null) {
            img = image;
        }
        if (img == null || frame(anim, frame) == null) {
            return;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                flip ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE,
                x, y, Graphics.HCENTER | Graphics.BOTTOM);
    }
}
