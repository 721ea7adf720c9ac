package unnamed;

public final class Fonts {
    /**
     * One pixel less than the font height packs lines one pixel tighter.
     */
    public static final int lineHeight = GameData.smallFont.getHeight() - 1;
    public static final int charWidth = GameData.smallFont.stringWidth("W");
}
