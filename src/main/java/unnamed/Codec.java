/*
 * Shared static helpers whose only state is an image cache and one random generator. Images load
 * once per name. fillRect blends a colour over the screen one row at a time. splitText wraps text
 * to a font width. Boxes are short arrays that Actor and Enemy move and test for overlap.
 * writeShorts and readShorts frame an array with its length, so a record reads back as it was
 * written.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers: images, translucent fills, text splitting, boxes {x, y, w, h}, random numbers
 * and the short-array records that SaveStore writes.
 */
public final class Codec {
    public static Hashtable imageCache = new Hashtable();
    private static final Random rnd = new Random();

    /** Loads "/name.png" once and keeps it in imageCache. */
    public static Image loadImage(String name) {
        // A cache set to null is rebuilt here, so later loads still work.
        if (imageCache == null) {
            imageCache = new Hashtable();
        }
        Image img = (Image) imageCache.get(name);
        if (img == null) {
            try {
                // A missing resource is logged and null is returned. Nothing is cached, so the
                // next call tries the resource again.
                img = Image.createImage("/" + name + ".png");
                imageCache.put(name, img);
            } catch (IOException e) {
                System.out.println("missing image " + name);
            }
        }
        return img;
    }

    public static Image reloadImage(String name, Image img) {
        return img != null ? img : loadImage(name);
    }

    public static void fillScreen(Graphics g, int argb) {
        fillRect(g, 0, 0, 240, 320, argb);
    }

    /** Fills with an ARGB colour; the alpha byte blends it over what is drawn. */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // One row of w pixels is built once and drawn h times with alpha processing on. For
        // example, a 3 by 2 fill draws two 3-pixel rows at y and y+1.
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    /** Splits text into lines no wider than width; '&' forces a break. */
    public static String[] splitText(String text, Font font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int lastSpace = -1;
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            if (c == '&') {
                // The '&' itself is not kept, and an '&' at the very start adds an empty line.
                lines.addElement(line.toString());
                line.setLength(0);
                lastSpace = -1;
                continue;
            }
            line.append(c);
            if (c == ' ') {
                // lastSpace indexes the current line buffer and is reset after each break.
                lastSpace = line.length() - 1;
            }
            if (font.stringWidth(line.toString()) > width) {
                // The cut falls at the last space past index 0, else before the character just
                // added, so that character moves to the next line. For example, when "ab cde" gets
                // too wide, "ab" is emitted and the trimmed " cde" carries on as "cde".
                int cut = lastSpace > 0 ? lastSpace : line.length() - 1;
                lines.addElement(line.toString().substring(0, cut));
                String rest = line.toString().substring(cut).trim();
                line.setLength(0);
                line.append(rest);
                lastSpace = -1;
            }
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    public static int random(int n) {
        // The unsigned shift clears the sign bit, so the remainder lies in 0..n-1. An n of zero or
        // less gives 0 instead of dividing by zero.
        return n <= 0 ? 0 : (rnd.nextInt() >>> 1) % n;
    }

    public static boolean rollChance(int chance, int range) {
        // rollChance(30, 100) is true for draws 0 to 29, so 30 times in 100.
        return random(range) < chance;
    }

    public static boolean rollCrit(short chance) {
        return rollChance(chance, 100);
    }

    public static boolean intersects(short[] a, short[] b) {
        // The tests are strict, so boxes that only share an edge do not intersect: {0,0,10,10} and
        // {10,0,5,5} give false.
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    public static boolean contains(int x, int y, short[] box) {
        // The box is half-open, so its right and bottom edges lie outside it.
        return x >= box[0] && y >= box[1] && x < box[0] + box[2] && y < box[1] + box[3];
    }

    public static void translate(short[] box, int dx, int dy) {
        // Only the origin moves; width and height stay.
        box[0] += dx;
        box[1] += dy;
    }

    /** Writes a count and the shorts; readShorts reads them back. */
    public static void writeShorts(short[] data, DataOutputStream out) throws IOException {
        // The length goes ahead of the data as an int, so readShorts can size its array before
        // reading.
        out.writeInt(data.length);
        for (int i = 0; i < data.length; i++) {
            out.writeShort(data[i]);
        }
    }

    public static short[] readShorts(DataInputStream in) throws IOException {
        short[] data = new short[in.readInt()];
        for (int i = 0; i < data.length; i++) {
            data[i] = in.readShort();
        }
        return data;
    }
}
