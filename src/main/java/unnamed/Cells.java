package unnamed;

/** The stage records of the save slot: cells[0] counts the clears of the trial stage. */
public final class Cells {
    public static Cells[] cells = new Cells[1];
    public static int lastSlot;
    public short value;

    static {
        reset();
    }

    public static void reset() {
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new Cells();
        }
    }
}
