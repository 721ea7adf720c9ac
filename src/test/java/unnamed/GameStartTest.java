/*
 * Starts a fresh game and checks that it shows the intro (state 1) until key mask 16 is pressed.
 * It then shows the main menu (state 0), which mask 32 wakes, and after 40 frames the menu is
 * ready.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameStartTest {
    @Test
    public void startShowsIntroThenMenu() throws Exception {
        CMIDlet m = Emu.start();
        assertSame(CMIDlet.screen, MIDletBridge.getMIDletAccess(m).getDisplayAccess().getCurrent());
        assertEquals(240, CMIDlet.screen.getWidth());
        assertEquals(320, CMIDlet.screen.getHeight());
        assertEquals(1, Game.state);
        Emu.frames(3);
        assertEquals(1, Game.state);
        Emu.press(16);
        assertEquals(0, Game.state);
        Emu.press(32);
        Emu.frames(40);
        assertTrue(GameMenu.ready);
        assertNotNull(Game.sprites[34]);
        int[] px = new int[1];
        Image img = Emu.frame();
        // A pixel at (120, 28) that is not pure black shows the highlight bar was painted.
        img.getRGB(px, 0, 1, 120, 28, 1, 1);
        assertTrue("the highlight bar is drawn", (px[0] & 0xFFFFFF) != 0);
    }
}
