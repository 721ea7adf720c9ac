/*
 * Builds a grid of four byte layers from a line-based stage text and answers cell lookups by world
 * pixel. parse must run first, because it sets the tile size, the column and row counts and the
 * layers that every other method reads. It also writes each prop line into the given MapInfo and
 * returns the wave lines as a Vector of actor arrays. Cell (col, row) sits at index row * cols +
 * col in each layer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The stage's tile layers, read from the stage file: 0 ground, 1 free (-1), 2 walls (1 blocks),
 * 3 the projectile marks. Cells are addressed by world pixels.
 */
public final class TileMap {
    /**
     * Side of a square cell in pixels. The layers are built only after every line is read, so a
     * tile line takes effect wherever it stands.
     */
    private int tile = 24;
    private int cols;
    private int rows;
    private byte[][] layers;

    /**
     * Reads "tile N", "prop I V", "row" lines ('#' wall, '.' ground) and "wave" lines of actors
     * (e TYPE X Y, n X Y LIFE, m X Y VX VY AX AY); returns the waves.
     */
    public Vector parse(String text, MapInfo info) {
        Vector rowLines = new Vector();
        Vector waves = new Vector();
        Vector lines = Sprite.split(text, '\n');
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.elementAt(i)).trim();
            if (line.startsWith("tile ")) {
                tile = Integer.parseInt(line.substring(5).trim());
            } else if (line.startsWith("prop ")) {
                int[] v = numbers(line.substring(5));
                info.props[v[0]] = (short) v[1];
            } else if (line.startsWith("row ")) {
                rowLines.addElement(line.substring(4));
            } else if (line.startsWith("wave ")) {
                Vector actors = new Vector();
                String rest = line.substring(5);
                // Each actor starts at a kind character and runs up to the next 'e', 'm' or 'n'.
                // Its array keeps that character's code at [0] and the numbers after it from [1].
                int k = 0;
                while (k < rest.length()) {
                    char kind = rest.charAt(k);
                    int next = k + 1;
                    while (next < rest.length() && "emn".indexOf(rest.charAt(next)) < 0) {
                        next++;
                    }
                    int[] v = numbers(rest.substring(k + 1, next));
                    int[] a = new int[v.length + 1];
                    a[0] = kind;
                    System.arraycopy(v, 0, a, 1, v.length);
                    actors.addElement(a);
                    k = next;
                }
                waves.addElement(actors);
            }
        }
        rows = rowLines.size();
        // The width comes from the first row line, so at least one row line is needed. The c <
        // row.length() check pads shorter rows with ground, and longer rows are cut.
        cols = ((String) rowLines.elementAt(0)).length();
        layers = new byte[4][cols * rows];
        for (int r = 0; r < rows; r++) {
            String row = (String) rowLines.elementAt(r);
            for (int c = 0; c < cols; c++) {
                boolean wall = c < row.length() && row.charAt(c) == '#';
                // Layer 0 alternates 0 and 1 in a checkerboard, which paint turns into two ground
                // shades.
                layers[0][r * cols + c] = (byte) ((r + c) & 1);
                layers[1][r * cols + c] = -1;
                layers[2][r * cols + c] = (byte) (wall ? 1 : 0);
            }
        }
        return waves;
    }

    private static int[] numbers(String s) {
        Vector out = Sprite.split(s, ' ');
        int[] v = new int[out.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = Integer.parseInt((String) out.elementAt(i));
        }
        return v;
    }

    public int width() {
        return cols * tile;
    }

    public int height() {
        return rows * tile;
    }

    public int getTileHeight() {
        return tile;
    }

    /** The cell under the pixel; outside the map a wall (layer 2) or 0. */
    public byte getCell(byte layer, int x, int y) {
        if (x < 0 || y < 0 || x >= width() || y >= height()) {
            // Off the map, layer 2 reads as a wall, so isBlocked treats the map edges as blocked.
            return (byte) (layer == 2 ? 1 : 0);
        }
        // With tile 24, pixel (50, 30) falls in row 1, column 2, which is index cols + 2.
        return layers[layer][(y / tile) * cols + x / tile];
    }

    public void setCell(byte layer, int x, int y, byte value) {
        // Writes that fall off the map are dropped without effect.
        if (x >= 0 && y >= 0 && x < width() && y < height()) {
            layers[layer][(y / tile) * cols + x / tile] = value;
        }
    }

    public boolean isBlocked(int x, int y) {
        return getCell((byte) 2, x, y) == 1;
    }

    /** Paints the cells in view. */
    public void paint(Graphics g, int camX, int camY) {
        g.setClip(0, 0, 240, 320);
        // Rows and columns run up to and including the cell under the view's far edge, so a cell
        // cut by the right or bottom edge is still drawn.
        for (int r = camY / tile; r <= (camY + 320) / tile && r < rows; r++) {
            for (int c = Math.max(0, camX / tile); c <= (camX + 240) / tile && c < cols; c++) {
                int i = r * cols + c;
                g.setColor(layers[2][i] == 1 ? 0x4A3520 : (layers[0][i] == 0 ? 0x6B8E3A : 0x63853A));
                g.fillRect(c * tile - camX, r * tile - camY, tile, tile);
            }
        }
    }
}
