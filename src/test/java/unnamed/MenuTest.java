/*
 * Drives the main menu in the headless emulator and checks GameMenu's private statics, such as
 * state, cursor, scrolling and pendingAction, through reflection. Keys go in through Emu.press or
 * KeyInput, and frames are painted with Emu.frame. The highlight bar is found by comparing frame
 * pixels with the bar image, and choose waits out the slide-out that runs before an item's action.
 * A static listener gathers every message text the emulator shows, so opened links can be checked
 * by polling. All tests share the game's static state, so each one starts from Emu.toMenu().
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The main menu items (GameMenu.menuItems) as Game ticks and paints them; keys in through KeyInput. */
public class MenuTest {
    /**
     * Key values for Emu.press. The first test shows that 1 and 4 each move the cursor up one row,
     * and 2 and 8 each move it down one row.
     */
    private static final int OK = 327680, BACK = 131072, UP = 5, DOWN = 10;
    /** What the headless phone was asked to show: platformRequest ends up in Message.info. */
    private static final Vector shown = new Vector();

    static {
        // The listener is registered once, when the class loads, and it keeps every message of any
        // level. The vector therefore grows across tests until assertShown or a test clears it.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                shown.addElement(text);
            }
        });
    }

    /**
     * Reads a static field only, since it calls get(null), and reaches private fields through
     * setAccessible. Primitive fields come back boxed, which is why state() casts to Byte and
     * cursor() to Integer.
     */
    private static Object field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static Object menu(String name) throws Exception {
        return field(GameMenu.class, name);
    }

    private static int state() throws Exception {
        return ((Byte) menu("state")).intValue();
    }

    private static int cursor() throws Exception {
        return ((Integer) menu("cursor")).intValue();
    }

    private static int pixel(Image img, int x, int y) {
        int[] p = new int[1];
        // Scanlength 1 with a 1x1 region copies exactly one ARGB value into p[0].
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0];
    }

    /** The row whose bar shows the highlight image (zibeijing_c); fails if not exactly one. */
    private static int barRow(Image frame) {
        Image bar = Codec.loadImage("zibeijing_c");
        // x lies 4 pixels inside the left edge of a bar centred on x 120. Row r is sampled at y =
        // 28 + r * barHeight, so with a 30-pixel bar, row 2 is read at y 88.
        int x = 120 - bar.getWidth() / 2 + 4, row = -1;
        for (int r = 0; r < GameMenu.menuItems.length; r++) {
            // The frame pixel must match the bar image's own pixel at (4, half height). Any other
            // colour means that row is not highlighted.
            if (pixel(frame, x, 28 + r * bar.getHeight()) == pixel(bar, 4, bar.getHeight() / 2)) {
                // A second matching row fails here, because row is no longer -1. If no row
                // matches, -1 is returned.
                assertEquals("one highlight bar", -1, row);
                row = r;
            }
        }
        return row;
    }

    private static void moveTo(int item) throws Exception {
        // Eight presses are enough to reach any of the eight items, since DOWN wraps from 7 to 0.
        // If the item is never reached, the loop just stops, and the caller's asserts show the
        // failure.
        for (int i = 0; i < 8 && cursor() != item; i++) {
            Emu.press(DOWN);
        }
    }

    /** Moves to the item, presses OK and paints the slide-out until the item's action ran. */
    private static void choose(int item) throws Exception {
        moveTo(item);
        Emu.press(OK);
        assertTrue("OK slides the list out", ((Boolean) menu("scrolling")).booleanValue());
        // The item's action runs only after the slide ends, so up to 40 frames are painted until
        // both scrolling and pendingAction are false.
        for (int i = 0; i < 40 && (((Boolean) menu("scrolling")).booleanValue()
                || ((Boolean) menu("pendingAction")).booleanValue()); i++) {
            Emu.frame();
        }
    }

    private static void assertShown(String url) throws Exception {
        // Polls up to 100 times, 20 ms apart (about 2 s), because the message may not be there at
        // once. The list is cleared afterwards, so the next check starts empty.
        for (int i = 0; i < 100 && !shown.toString().contains(url); i++) {
            Thread.sleep(20);
        }
        assertTrue(shown + " holds " + url, shown.toString().contains(url));
        shown.removeAllElements();
    }

    @Test
    public void upAndDownMoveCursorAndBarAndWrap() throws Exception {
        Emu.toMenu();
        // The cursor may be left anywhere by an earlier test, so it is first walked to item 0.
        moveTo(0);
        assertEquals(0, barRow(Emu.frame()));
        Emu.press(2);
        Emu.press(8);
        assertEquals(2, cursor());
        assertEquals(2, barRow(Emu.frame()));
        // From row 2, the presses of 1, 4 and UP step to 1, then 0, then wrap to 7.
        Emu.press(1);
        Emu.press(4);
        Emu.press(UP);
        assertEquals(7, cursor());
        assertEquals(7, barRow(Emu.frame()));
        Emu.press(DOWN);
        assertEquals(0, cursor());
        assertEquals(0, barRow(Emu.frame()));
    }

    @Test
    public void optionsSwitchTheMusicAfterConfirmation() throws Exception {
        Emu.toMenu();
        // Item 3 opens the options screen (state 4), and BACK returns to the menu (state 0).
        choose(3);
        assertEquals(4, state());
        Emu.press(BACK);
        assertEquals(0, state());
        choose(3);
        Emu.press(UP);
        Emu.press(BACK);
        assertFalse("moving the cursor sets nothing", Game.soundOn);
        choose(3);
        Emu.press(UP);
        // The first OK only asks for confirmation: state stays 4 and no player exists yet. The
        // second OK applies the change and starts the music.
        Emu.press(OK);
        assertEquals("asks first", 4, state());
        assertFalse(Game.soundOn);
        assertNull(field(AudioController.class, "player"));
        Emu.press(OK);
        assertEquals(0, state());
        assertTrue(Game.soundOn);
        Player p = (Player) field(AudioController.class, "player");
        assertEquals(Player.STARTED, p.getState());

        choose(3);
        // Reopening the options puts the cursor on the current setting, which is 0 while the sound
        // is on.
        assertEquals("the cursor shows the choice", 0, cursor());
        Emu.press(DOWN);
        Emu.press(OK);
        Emu.press(BACK); // leaves the confirmation, not the options
        assertEquals(4, state());
        assertTrue(Game.soundOn);
        assertSame(p, field(AudioController.class, "player"));
        // Two OKs, one to choose and one to confirm, turn the sound off. The player is then closed
        // and its field cleared.
        Emu.press(OK);
        Emu.press(OK);
        assertEquals(0, state());
        assertFalse(Game.soundOn);
        assertNull(field(AudioController.class, "player"));
        assertEquals(Player.CLOSED, p.getState());
    }

    /** Line ix of a text page is drawn with its bottom at 90 + 25 * ix. */
    private static boolean inked(Image frame, int ix) {
        // Scans the band as tall as smallFont that ends at the line's bottom, counting any pixel
        // whose RGB (alpha ignored) is not black. For ix 5 the bottom is 215, so with a 16-pixel
        // font rows 199 to 214 are scanned.
        int bottom = 90 + 25 * ix;
        for (int y = bottom - GameData.smallFont.getHeight(); y < bottom; y++) {
            for (int x = 0; x < 240; x++) {
                if ((pixel(frame, x, y) & 0xFFFFFF) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void helpAndAboutShowPagesOfSixLines() throws Exception {
        Emu.toMenu();
        choose(4);
        assertEquals(5, state());
        assertArrayEquals(Codec.splitText(Game.helpTexts[0], GameData.smallFont, 220), Game.textLines);
        // pages is the line count divided by 6, rounded up, and last is the line count on the
        // final page. For 14 lines this gives 3 pages and 2 lines on the last one.
        int pages = (Game.textLines.length + 5) / 6, last = Game.textLines.length - (pages - 1) * 6;
        assertTrue(pages > 1);
        // With more than one page, the first page is full, so its sixth line (index 5) has ink.
        assertTrue(inked(Emu.frame(), 5));
        // Pressing 8 once more than needed checks that the page index, held in cursor, stops at
        // the last page instead of wrapping.
        for (int i = 0; i < pages; i++) {
            Emu.press(8);
        }
        assertEquals("stops at the last page", pages - 1, cursor());
        Image end = Emu.frame();
        assertTrue(inked(end, last - 1));
        // A short last page must leave the line after its final one blank.
        if (last < 6) {
            assertFalse(inked(end, last));
        }
        for (int i = 0; i < pages; i++) {
            Emu.press(4);
        }
        assertEquals(0, cursor());
        Emu.press(BACK);
        assertEquals(0, state());
        // BACK drops the text lines, so a later page starts without them.
        assertNull(Game.textLines);

        choose(5);
        assertEquals(6, state());
        assertArrayEquals(Codec.splitText(Game.infoTexts[0], GameData.smallFont, 220), Game.textLines);
        Emu.press(BACK);
        assertEquals(0, state());
    }

    @Test
    public void exitEndsTheMidletAfterConfirmation() throws Exception {
        Emu.toMenu();
        // Item 6 asks before exiting (state 7). The OK below is queued and handled by one tick.
        choose(6);
        assertEquals("asks first", 7, state());
        CMIDlet m = CMIDlet.instance;
        Game.running = true; // as if the tick thread ran
        KeyInput.enqueue(OK);
        Game.tick(); // no paint: the destroyed MIDlet has no screen
        assertFalse(Game.running);
        // MIDlet keeps its destroyed flag private, so it is read through reflection.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(m));
        assertNotSame(m, MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Measures the text as ClipText wraps it in smallFont on a scratch 240x320 image. The featured
     * page's scrollLimit must equal this height.
     */
    private static int textHeight(String text) {
        Graphics g = Image.createImage(240, 320).getGraphics();
        g.setFont(GameData.smallFont);
        return ClipText.drawWrappedTextColumn(g, text, 0, 20, 0, 200, 100, 0, 0, 0);
    }

    @Test
    public void featuredGamesShowImageAndTextAndOpenTheirLinks() throws Exception {
        Emu.toMenu();
        choose(7);
        assertEquals(8, state());
        // Checks both featured entries in turn: entry i shows wonderImages[i] and text 8 + 2i, and
        // opens link 7 + 2i.
        for (int i = 0; i < 2; i++) {
            Image shot = ((Image[]) menu("wonderImages"))[i];
            assertEquals(i, ((Integer) menu("frameIndex")).intValue());
            int y = ((Integer) menu("scrollY")).intValue();
            Image frame = Emu.frame();
            // Each painted frame moves the text up by one pixel.
            assertEquals("scrolls", y - 1, ((Integer) menu("scrollY")).intValue());
            assertEquals(textHeight(Dispatcher.texts[8 + 2 * i]), ((Integer) menu("scrollLimit")).intValue());
            // The screenshot's pixel (100, 50) appears at (120, 51), so the image is drawn with
            // its top-left corner at (20, 1).
            assertEquals(pixel(shot, 100, 50), pixel(frame, 120, 51));
            shown.removeAllElements();
            Emu.press(65536);
            assertShown(Dispatcher.texts[7 + 2 * i]);
            // 8 moves to the next entry. After the second entry it wraps to the first, and 4 steps
            // back, wrapping from 0 to 1.
            Emu.press(8);
        }
        assertEquals("right wraps to the first", 0, ((Integer) menu("frameIndex")).intValue());
        Emu.press(4);
        assertEquals(1, ((Integer) menu("frameIndex")).intValue());
        Emu.press(BACK);
        assertEquals(0, state());
    }

    @Test
    public void qqGameCentreOpensItsLink() throws Exception {
        Emu.toMenu();
        shown.removeAllElements();
        // The game-centre item has no screen of its own. It opens its link and leaves the menu in
        // state 0.
        choose(2);
        assertEquals(0, state());
        assertShown(Dispatcher.texts[1]);
    }

    @Test
    public void loadingThreadLoadsTheMissingMenuSprite() throws Exception {
        Emu.start();
        // Clears the sprite after start, so that entering the menu finds it missing and a loading
        // thread has to fetch it.
        Game.sprites[34] = null;
        Emu.press(16); // intro to the menu, which finds sprite 34 missing
        assertEquals(0, Game.state);
        // Polls up to 2 s for the loader to clear loadFailed.
        for (int i = 0; i < 100 && GameMenu.loadFailed; i++) {
            Thread.sleep(20);
        }
        assertFalse(GameMenu.loadFailed);
        assertNotNull(Game.sprites[34]);
    }
}
