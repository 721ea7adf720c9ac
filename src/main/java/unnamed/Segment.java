package unnamed;

/**
 * A skill slot of the hero: the skill id (its row of StatTable.skillData), its level, whether it
 * is learned, its rank, the cooldown left in ticks and the slot (its key in keyCodes). SaveStore
 * keeps them as start, end, visible, x, y and speed.
 */
public final class Segment {
    /** Key masks of the skill slots 0-3 ('1', '3', '7', '9'); the others have none. */
    public static final int[] keyCodes = {32, 128, 2048, 8192, 0, 0, 0, 0};
    private short skillId;
    private short level;
    private boolean learned;
    public short rank = 1;
    private short cooldown;
    private short slot;

    public Segment(int slot) {
        this.slot = (short) slot;
    }

    public Segment(short skillId, int slot) {
        this.skillId = skillId;
        this.slot = (short) slot;
    }

    public void reset() {
        level = 0;
        learned = false;
        rank = 1;
        cooldown = 0;
    }

    public boolean isLearned() {
        return learned;
    }

    public short level() {
        return level;
    }

    public short cooldown() {
        return cooldown;
    }

    public void setCooldown(int ticks) {
        cooldown = (short) Math.max(0, ticks);
    }

    private short[] row() {
        return StatTable.skillData[skillId];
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
            out[i] = (short) (row()[5] * level);
        }
        return out;
    }

    public int keySlot() {
        return slot;
    }

    public short getStart() {
        return skillId;
    }

    public void setStart(short v) {
        skillId = v;
    }

    public short getEnd() {
        return level;
    }

    public void setEnd(short v) {
        level = v;
    }

    public boolean isVisible() {
        return learned;
    }

    public void setVisible(boolean v) {
        learned = v;
    }

    public short getX() {
        return rank;
    }

    public void setX(short v) {
        rank = v;
    }

    public short getY() {
        return cooldown;
    }

    public void setY(short v) {
        cooldown = v;
    }

    public short getSpeed() {
        return slot;
    }

    public void setSpeed(short v) {
        slot = v;
    }
}
