/*
 * Shared static data for the game's screens: three cached MIDP fonts, a baseline offset taken from
 * the small font, two nested text tables, and three short arrays whose smaller ones repeat the
 * start of the largest. Everything is built once at class initialization. Field initializers and
 * static blocks run in source order, so a field may only read fields declared above it.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class GameData {
    /**
     * Font.getFont may return the closest available font rather than an exact match, so measured
     * sizes can differ between devices.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    static {
        // result is not used
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Only this font uses the proportional face; the other two use the system face.
     */
    public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Reads smallFont, which is declared above and so is already set. Moving this line above it
     * would call getBaselinePosition on null during class initialization. Holds the pixel distance
     * from the font's top to its baseline.
     */
    private static final int TEXT_TOP_OFFSET = smallFont.getBaselinePosition();

    static {
        // unused anchor and colour tables
        int[] anchors = {20, 33, 17};
        int[] colors = {65535, 0, 255, 16711935, 8421504, 32768, 65280, 8388608, 128, 8421376, 8388736, 16711680, 12632256,
                32896, 16777215, 16776960};
    }

    /**
     * Eight rows: the first seven hold five entries each and the last holds two, so row lengths
     * are not uniform and callers must not assume five columns. Every entry starts with a
     * two-character code and a space, followed by the title.
     */
    public static final String[][] skillNames = {{"11 L\u1ed9 d\u0129nh t\u1ea1i kim tri\u1ec1u", "12 Gi\u1ea3i v\u00e2y th\u00e0nh Thanh Ch\u00e2u", "13 Cu\u1ed9c chi\u1ebfn t\u1ea1i Uy\u1ec3n Th\u00e0nh", "14 Qu\u1ea3ng T\u00f4ng t\u1eadp k\u00edch Tr\u01b0\u01a1ng L\u01b0\u01a1ng", "15 Kh\u00fac D\u01b0\u01a1ng gi\u1ebft Tr\u01b0\u01a1ng B\u1ea3o"}, {"21 Huy binh v\u00e0o Tr\u01b0\u1eddng An", "22 H\u00e2m r\u01b0\u1ee3u ch\u00e9m Hoa H\u00f9ng", "23 \u0110\u1ea1i ph\u00e1 D\u0129 Th\u1ee7y quan", "24 Tam anh chi\u1ebfn L\u1eef B\u1ed1", "25 D\u1eabn binh v\u00e0o H\u1ed5 Lao quan"}, {"31 L\u1ea7u B\u1ea1ch M\u00f4n treo c\u1ed5 L\u1eef B\u1ed1", "32 B\u1ea1ch M\u00e3 ch\u00e9m Nhan L\u01b0\u01a1ng", "33 Lo\u1ea1n qu\u00e2n gi\u1ebft V\u0103n X\u00fa", "34 K\u1ef3 binh t\u1eadp k\u00edch \u00d4 S\u00e0o", "35 Xu\u00f4i nam d\u00f2 qu\u00e2n t\u00ecnh"}, {"41 \u0110\u01a1n m\u00e3 \u0111i ng\u00e0n d\u1eb7m", "42 Lui binh kh\u1ecfi T\u00e2n D\u00e3", "43 Li\u00ean h\u1ecfa thi\u00eau X\u00edch B\u00edch", "44 \u00d4 L\u00e2m kh\u00e9o mai ph\u1ee5c", "45 Hoa Dung \u0111\u1ea1o v\u00ec ngh\u0129a th\u1ea3 T\u00e0o"}, {"01 Khi\u00eau chi\u1ebfn Ph\u00e1c \u0111ao binh", "01 Khi\u00eau chi\u1ebfn Cung ti\u1ebfn th\u1ee7", "01 Khi\u00eau chi\u1ebfn Thu\u1eabn b\u00e0i binh", "01 Khi\u00eau chi\u1ebfn Tr\u01b0\u1eddng th\u01b0\u01a1ng binh", "01 Khi\u00eau chi\u1ebfn N\u1eef th\u00edch kh\u00e1ch"}, {"01 Khi\u00eau chi\u1ebfn Thi\u1ebft ch\u00f9y binh", "01 Khi\u00eau chi\u1ebfn Gi\u00e1p ti\u1ec3u t\u01b0\u1edbng", "01 Khi\u00eau chi\u1ebfn \u1ea4t ti\u1ec3u t\u01b0\u1edbng", "01 M\u1ed9t trong t\u00e1m h\u1ed5", "01 M\u00e3nh h\u1ed5 ng\u00e0y x\u01b0a"}, {"01 H\u1ed5 si H\u1ee9a Ch\u1eed", "01 H\u1ed5 b\u01b0\u1edbc Quan T\u00e2y", "01 M\u00e3nh t\u01b0\u1edbng \u0110\u00f4ng Ng\u00f4", "01 \u0110\u1ea1i hi\u1ec1n l\u01b0\u01a1ng s\u01b0", "01 Nh\u00e2n trung L\u1eef B\u1ed1"}, {"00 C\u1eeda \u1ea3i ch\u01a1i th\u1eed", "0A C\u1eeda \u1ea3i t\u00e2m ma"}};
    /**
     * Sixteen pairs of a name and a second line of text. The first pair's second string is empty,
     * so drawing it produces no text.
     */
    public static final String[][] itemDescriptions = {{"Quan V\u0169", ""}, {"Tr\u01b0\u01a1ng C\u00e1p", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: ph\u00e1 \u0111\u1ea3o t\u1ea5t c\u1ea3 c\u00e1c tr\u1eadn chi\u1ebfn \u0111\u01a1n gi\u1ea3n"}, {"Tr\u01b0\u01a1ng Li\u00eau", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: Tr\u01b0\u01a1ng C\u00e1p c\u1ea5p b\u1eadc \u0111\u1ea1t t\u1edbi 60 c\u1ea5p"}, {"H\u1ee9a Ch\u1eed", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: Tr\u01b0\u01a1ng Li\u00eau c\u1ea5p b\u1eadc \u0111\u1ea1t t\u1edbi 60 c\u1ea5p"}, {"H\u1ea1 H\u1ea7u Uy\u00ean", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: H\u1ee9a Ch\u1eed c\u1ea5p b\u1eadc \u0111\u1ea1t t\u1edbi 60 c\u1ea5p"}, {"Cam Ninh", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: H\u1ea1 H\u1ea7u Uy\u00ean c\u1ea5p b\u1eadc \u0111\u1ea1t t\u1edbi 60 c\u1ea5p"}, {"Tr\u01b0\u01a1ng Gi\u00e1c", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: khi\u00eau chi\u1ebfn c\u1ee7a \u1ea3i t\u00e2m ma th\u00e0nh c\u00f4ng"}, {"L\u1eef B\u1ed1", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: khi\u00eau chi\u1ebfn c\u1eeda \u1ea3i ph\u00e1 \u0111\u1ea3o"}, {"Gi\u00e1p ti\u1ec3u t\u01b0\u1edbng", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: ph\u00e1 \u0111\u1ea3o t\u1ea5t c\u1ea3 c\u00e1c tr\u1eadn chi\u1ebfn th\u00f4ng th\u01b0\u1eddng"}, {"\u1ea4t ti\u1ec3u t\u01b0\u1edbng", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: ph\u00e1 \u0111\u1ea3o t\u1ea5t c\u1ea3 c\u00e1c tr\u1eadn chi\u1ebfn kh\u00f3 kh\u0103n"}, {"Ph\u00e1c \u0111ao binh", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: khi\u00eau chi\u1ebfn c\u1eeda \u1ea3i k\u00edch ho\u1ea1t"}, {"Cung ti\u1ebfn th\u1ee7", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: khi\u00eau chi\u1ebfn c\u1eeda \u1ea3i k\u00edch ho\u1ea1t"}, {"Thu\u1eabn b\u00e0i binh", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: khi\u00eau chi\u1ebfn c\u1eeda \u1ea3i k\u00edch ho\u1ea1t"}, {"Tr\u01b0\u1eddng th\u01b0\u01a1ng binh", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: khi\u00eau chi\u1ebfn c\u1eeda \u1ea3i k\u00edch ho\u1ea1t"}, {"N\u1eef th\u00edch kh\u00e1ch", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: ph\u00e1 \u0111\u1ea3o t\u1ea5t c\u1ea3 c\u00e1c tr\u1eadn chi\u1ebfn th\u00f4ng th\u01b0\u1eddng"}, {"Thi\u1ebft ch\u00f9y binh", "\u0110i\u1ec1u ki\u1ec7n k\u00edch ho\u1ea1t: ph\u00e1 \u0111\u1ea3o t\u1ea5t c\u1ea3 c\u00e1c tr\u1eadn chi\u1ebfn kh\u00f3 kh\u0103n"}};
    /**
     * Holds 0 and each value from 9 through 23 exactly once, sixteen entries in all.
     */
    public static final short[] sequenceFull = {0, 16, 19, 18, 17, 15, 20, 21, 22, 23, 9, 11, 10, 12, 13, 14};

    static {
        // unused
        short[] sequenceShort = {0, 16, 19, 18, 17, 15};
    }

    /**
     * Has the same first eight values as sequenceFull, and sequenceLong below matches its first
     * ten. Changing the shared prefix therefore means editing all three arrays.
     */
    public static final short[] sequenceMid = {0, 16, 19, 18, 17, 15, 20, 21};
    public static final short[] sequenceLong = {0, 16, 19, 18, 17, 15, 20, 21, 22, 23};
}
