package unnamed;

import java.util.Vector;

/** What the stage file tells besides the tiles: props (0, 1 the hero's start) and the waves. */
public final class MapInfo {
    public short[] props = new short[35];
    public short stageCount;
    /** One Vector of int[] actor lines per wave. */
    public Vector waves;
}
