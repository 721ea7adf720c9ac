package unnamed;

/**
 * The tables of heroes, skills, items and enemies. An item code is kind << 12 | id (kind 0 basic,
 * 1 premier, 2 treasure).
 */
public final class StatTable {
    /**
     * Per hero type, 12 rows of cubic growth coefficients over the level: row 1 life, 3 energy,
     * 4 attack, 5 defence, 6 crit; row 11 is the XP to the next level.
     */
    public static final short[][][] growth = new short[16][][];
    /** Per hero type, 8 slots of {skill id, level that learns it}. */
    public static final short[][] skills = new short[16][];
    /** Per hero type, the basic item ids it can wear. */
    public static final short[][] equipTypes = new short[16][];
    /** Per skill id: {passive, energy cost, cooldown ticks, flat damage, damage percent, bonus per level}. */
    public static final short[][] skillData = {
            {0, 10, 60, 10, 20, 0}, {0, 15, 80, 5, 10, 0}, {0, 20, 100, 20, 30, 0}, {0, 30, 160, 40, 50, 0},
            {1, 0, 0, 0, 0, 1}, {1, 0, 0, 0, 0, 2}, {1, 0, 0, 0, 0, 3}, {1, 0, 0, 0, 0, 4}};

    static {
        short[][] row = {{0, 0, 0, 0}, {0, 0, 2000, 8000}, {0, 0, 0, 0}, {0, 0, 1000, 4000}, {0, 0, 300, 1000},
                {0, 0, 100, 200}, {0, 0, 0, 500}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                {0, 1000, 2000, 2000}};
        short[] slots = {0, 1, 1, 1, 2, 2, 3, 3, 4, 1, 5, 99, 6, 99, 7, 99};
        short[] wear = {0, 1, 2, 3, 4, 5};
        for (int i = 0; i < 16; i++) {
            growth[i] = row;
            skills[i] = slots;
            equipTypes[i] = wear;
        }
    }

    public static final String[][] basicNames = {{"\u0110ao s\u1eaft"}, {"Gi\u00e1p da"}, {"M\u0169 \u0111\u1ed3ng"},
            {"Gi\u00e0y v\u1ea3i"}, {"Ng\u1ecdc b\u1ed9i"}, {"Thanh long \u0111ao"}};
    /** {unused, unused, level needed, equipment slot 0-4}. */
    public static final short[][] basicInfo = {{0, 0, 1, 0}, {0, 0, 1, 1}, {0, 0, 2, 2}, {0, 0, 1, 3}, {0, 0, 3, 4},
            {0, 0, 5, 0}};
    /** The 12 bonuses recalcStats adds: [1] life, [3] energy, [4] attack, [5] defence, [6] crit. */
    public static final short[][] basicEffects = {
            {0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0},
            {0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0},
            {0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0}};
    public static final String[][] premierNames = {{"Tr\u1ee9ng th\u00fa c\u01b0ng"}, {"L\u01b0\u01a1ng th\u1ef1c"}};
    /** {unused, unused, level needed, kind: 3 a companion egg}. */
    public static final short[][] premierInfo = {{0, 0, 1, 3}, {0, 0, 1, 4}};
    public static final short[][] premierEffects = {new short[12], new short[12]};
    public static final String[][] treasureNames = {{"B\u00ecnh m\u00e1u"}, {"B\u00ecnh th\u1ec3 l\u1ef1c"}};
    /** {unused, kind: 0 heals, 1 restores energy, amount}. */
    public static final short[][] treasureInfo = {{0, 0, 50}, {0, 1, 30}};
    public static final short[][] treasureEffects = {new short[12], new short[12]};
    /**
     * Per enemy type: {sprite, life, attack, defence, dodge percent, XP, gold, ranged, speed,
     * item codes it may drop...}.
     */
    public static final short[][] enemies = {
            {8, 40, 8, 1, 10, 20, 10, 0, 2, 0, 1, 2, 8192, 8193, 4096},
            {9, 30, 6, 0, 5, 25, 12, 1, 1, 3, 4, 5, 8192, 8193, 4096}};
}
