/*
 * Holds shared fonts created once at class load, plus text metrics taken from the small font.
 * Static initializers run in source order, so fontSmall exists before lineHeight, charWidth and
 * baseline read it.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
    public static final Font fontSmall = Font.getFont(0, 1, 8);        // SYSTEM|BOLD|SMALL

    static {
        Font.getFont(0, 0, 8);
    }

    public static final Font fontBold = Font.getFont(0, 1, 0);         // SYSTEM|BOLD|MEDIUM
    public static final Font fontLarge = Font.getFont(64, 1, 16);      // PROPORTIONAL|BOLD|LARGE
    /**
     * Row step one pixel tighter than the small font's full height.
     */
    public static final int lineHeight = fontSmall.getHeight() - 1;
    public static final int charWidth = fontSmall.stringWidth("W");
    private static final int baseline = fontSmall.getBaselinePosition();

    static {
        int[] anchors = {20, 33, 17};
        int[] palette = {65535, 0, 255, 16711935, 8421504, 32768, 65280, 8388608, 128, 8421376, 8388736, 16711680, 12632256,
                32896, 16777215, 16776960};
    }

    public static final short[] frameOrder = {
        0,
        16,
        19,
        18,
        17,
        15,
        20,
        21
    };
}
