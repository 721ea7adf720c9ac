/*
 * Models one equipment item as a kind code plus a row index into the StatTable arrays, which
 * supply its name, image, value and effects. create fills the kind, row and packed code into
 * stats. For the basic and premier kinds it also copies the row's effect values and sets starting
 * levels. The lookup methods switch on the kind in stats[0] and fall back to a placeholder name,
 * -1 or null for an unknown kind.
 */
package unnamed;

public final class Equipment {

    /**
     * Kind codes kept in stats[0]; each selects the basic, premier or treasure family of StatTable
     * arrays.
     */
    private static final byte BASIC = 0,
            PREMIER = 1, TREASURE = 2;

    /**
     * Per-item slots addressed by the KEY_ constants: kind, row index, packed code, level and size
     * level.
     */
    public short[] stats = new short[13];
    private static final int KEY_PROPERTY = 0;
    private static final int KEY_IMAGE_ID = 1;
    private static final int KEY_REAL_ID = 3;
    private static final int KEY_LEVEL = 4;
    private static final int KEY_SIZE_LEVEL = 5;
    /*Properties*/
    public short[] effects = new short[12];

    static {
        int[] ids = {1, 3};
        short[] limits = {0, 30};
        int[][] rates = {{15, 75}, {15, 75}, {10, 65}, {10, 55}, {10, 45}, {10, 35}};
        String[] gemNames = {"Công Kích Thạch", "Phòng Ngự Thạch",
                "Bạo Kích Thạch", "Chi Thạch Bảo rương", "Hạnh Vận Chi Thạch"};
        String[] propertyNames = {"Công kích", "Phòng ngự",
                "Tỷ số Bạo kích", "Đẳng Cấp Bảo rương", "Điểm may mắn"};
        String[] gemTexts = {"Công kích +10%", "Phòng ngự +5", "Bạo kích +1%",
                "Bảo rương thăng một cấp", "Điểm may mắn +1"};
        String[] upgradeMessages = {"Trang bị đạt mức cao nhất, không thể thăng cấp.",
                "Bảo thạch chưa đủ, không thể thăng cấp.",
                "Chúc mừng bạn, thăng cấp thành công!"};
    }

    public Equipment() {
        String[] labels = {"Điểm sinh mạng", "Sinh mạng đầy",
                "Điểm thể lực", "Thể lực đầy", "Công kích",
                "Phòng ngự", "Bạo kích", "Điểm may mắn",
                "Điểm kỹ xảo", "Công kích",
                "Lực phòng ngự toàn thân", "Thăng cấp kinh nghiệm"};
    }

    public final short getId() {
        return stats[KEY_IMAGE_ID];
    }

    /**
     * The name is column 0 of the kind's name table at the item's row; an unknown kind yields the
     * fixed fallback string.
     */
    public final String getName() {
        StringBuffer text = new StringBuffer();
        switch (stats[KEY_PROPERTY]) {
            case BASIC:
                text.append(StatTable.basicNames[stats[KEY_IMAGE_ID]][0]);
                break;

            case PREMIER:
                text.append(StatTable.premierNames[stats[KEY_IMAGE_ID]][0]);
                break;

            case TREASURE:
                text.append(StatTable.treasureNames[stats[KEY_IMAGE_ID]][0]);
                break;

            default:
                text.append("Không");
                break;
        }
        return text.toString();
    }

    /**
     * Basic and premier tables keep the image index in column 3, the treasure table in column 1.
     */
    public final short getImageIndex() {
        switch (stats[KEY_PROPERTY]) {
            case BASIC:
                return StatTable.basicInfo[stats[KEY_IMAGE_ID]][3];
            case PREMIER:
                return StatTable.premierInfo[stats[KEY_IMAGE_ID]][3];
            case TREASURE:
                return StatTable.treasureInfo[stats[KEY_IMAGE_ID]][1];
            default:
                return -1;
        }

    }

    /**
     * Two items are equal when they are the same object or their looked-up names match, so items
     * of different kinds or rows that share a name count as equal.
     */
    public final boolean equals(Object o) {
        if (!(o instanceof Equipment)) {
            return false;
        }
        if (this != o && !getName().equals(((Equipment) o).getName())) {
            return false;
        }
        return true;
    }

    /**
     * Reads column 2 of the info table for the item's kind and row.
     */
    public final short getValue(int key) {
        switch (stats[KEY_PROPERTY]) {
            case BASIC:
                return StatTable.basicInfo[stats[KEY_IMAGE_ID]][2];
            case PREMIER:
                return StatTable.premierInfo[stats[KEY_IMAGE_ID]][2];
            case TREASURE:
                return StatTable.treasureInfo[stats[KEY_IMAGE_ID]][2];
            default:
                return -1;
        }
    }

    /**
     * Basic items return their own effects copy. Premier and treasure items return the table row
     * itself, so writing into the result for those two kinds changes the shared row.
     */
    public final short[] getEffectValues() {
        switch (stats[KEY_PROPERTY]) {
            case BASIC:
                return effects;
            case PREMIER:
                return StatTable.premierEffects[stats[KEY_IMAGE_ID]];
            case TREASURE:
                return StatTable.treasureEffects[stats[KEY_IMAGE_ID]];
            default:
                return null;
        }
    }

    /**
     * The code packs the kind above the low 12 bits: kind 1, row 5 gives (1 << 12) | 5 = 4101, so
     * rows must stay below 4096 to keep codes distinct. The copy takes 12 entries, so each effects
     * row needs at least that many. Treasure items get no effect copy and keep level and size
     * level at 0.
     */
    public static Equipment create(short p, short i) {
        Equipment e = new Equipment();
        e.stats[KEY_PROPERTY] = p;
        e.stats[KEY_IMAGE_ID] = i;
        e.stats[KEY_REAL_ID] = (short) ((p << 12) | i);
        if (e.stats[KEY_PROPERTY] == Equipment.BASIC) {
            System.arraycopy(StatTable.basicEffects[e.stats[KEY_IMAGE_ID]], 0, e.effects, 0, e.effects.length);
            e.stats[KEY_LEVEL] = 1;
            e.stats[KEY_SIZE_LEVEL] = 10;
        } else if (e.stats[KEY_PROPERTY] == Equipment.PREMIER) {
            System.arraycopy(StatTable.premierEffects[e.stats[KEY_IMAGE_ID]], 0, e.effects, 0, e.effects.length);
            e.stats[KEY_LEVEL] = 1;
            e.stats[KEY_SIZE_LEVEL] = 5;
        }
        return e;
    }

    public final short getCode() {
        return stats[KEY_REAL_ID];
    }

    /**
     * Static form of the name comparison that equals uses, without the identity shortcut.
     */
    public static final boolean isSameName(Equipment a, Equipment b) {
        return a.getName().equals(b.getName());
    }
}
