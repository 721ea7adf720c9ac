package unnamed;

/**
 * A skill slot of the hero. start is the skill id (its row of StatTable.skillData), end its
 * level, visible whether it is learned, x its rank, y the cooldown left in ticks, speed the slot
 * (its key in keyCodes).
 */
public final class Segment {
    /** Key masks of the skill slots 0-3 ('1', '3', '7', '9'); the others have none. */
    public static final int[] keyCodes = {32, 128, 2048, 8192, 0, 0, 0, 0};
    private short start;
    private short end;
    private boolean visible;
    public short rank = 1;
    private short y;
    private short speed;

    public Segment(int slot) {
        speed = (short) slot;
    }

    public Segment(short skillId, int slot) {
        start = skillId;
        speed = (short) slot;
    }

    public void reset() {
        end = 0;
        visible = false;
        rank = 1;
        y = 0;
    }

    public boolean isLearned() {
        return visible;
    }

    public short level() {
        return end;
    }

    public short cooldown() {
        return y;
    }

    public void setCooldown(int ticks) {
        y = (short) Math.max(0, ticks);
    }

    private short[] row() {
        return StatTable.skillData[start];
    }

    public boolean isPassive() {
        return row()[0] == 1;
    }

    public short manaCost() {
        return row()[1];
    }

    public int cooldownTime() {
        return row()[2];
    }

    /** {0, flat damage, percent of attack} at the rank. */
    public short[] rankEffect(int atRank, boolean forHit) {
        return new short[] {0, (short) (row()[3] * atRank), (short) (row()[4] * atRank)};
    }

    /** The 12 stat bonuses of a passive skill at its level. */
    public short[] bonusStats() {
        short[] out = new short[12];
        for (int i = 0; i < 12; i++) {
            out[i] = (short) (row()[5] * end);
        }
        return out;
    }

    public int keySlot() {
        return speed;
    }

    public short getStart() {
        return start;
    }

    public void setStart(short v) {
        start = v;
    }

    public short getEnd() {
        return end;
    }

    public void setEnd(short v) {
        end = v;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public short getX() {
        return rank;
    }

    public void setX(short v) {
        rank = v;
    }

    public short getY() {
        return y;
    }

    public void setY(short v) {
        y = v;
    }

    public short getSpeed() {
        return speed;
    }

    public void setSpeed(short v) {
        speed = v;
    }
}
