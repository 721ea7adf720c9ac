/*
 * Walks the new-game and continue flows, from slot choice and hero select through hero activation
 * to the start of play. Rec, a Graphics subclass, records the strings drawn and whether the hero
 * preview was drawn, so screens are checked by text instead of pixels. menu() and the @After
 * method clear the statics that carry over between tests. Tests that need billing swap in their
 * own SMSPack.service, and restore puts back the service and channel list captured when the class
 * loaded.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import com.dorrevik.j2me.smspack.SMSPack;
import com.dorrevik.j2me.smspack.views.PayedCallback;

/** New game and Continue: lock, save slots, hero select, activation, start of play. */
public class NewGameTest {
    /**
     * Here the menu moves with 1 and 2, unlike the UP and DOWN values in MenuTest. LEFT and RIGHT
     * browse heroes.
     */
    private static final int OK = 327680, BACK = 131072, UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8;
    /**
     * Captured once, when the class loads, so restore can undo the replacements made by tests.
     */
    private static final SMSPack STAND_IN = SMSPack.service;
    private static final String[] CHANNELS = Game.channelIds;

    /** Records the strings drawn and the preview drawn at (120, 185); draws nothing. */
    static final class Rec extends Graphics {
        final StringBuffer text = new StringBuffer();
        boolean preview;
        public void drawString(String s, int x, int y, int a) { text.append(s); }
        /**
         * The |= keeps preview true once any region in the paint lands at (120, 185).
         */
        public void drawRegion(Image i, int a, int b, int w, int h, int t, int x, int y, int n) { preview |= x == 120 && y == 185; }
        public void drawImage(Image i, int x, int y, int a) { }
        public void drawRGB(int[] r, int o, int s, int x, int y, int w, int h, boolean p) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void setClip(int x, int y, int w, int h) { }
        public void setColor(int c) { }
        public void setFont(Font f) { }
    }

    private static Rec paint() {
        // A fresh recorder on each call means each check sees one paint only.
        Rec r = new Rec();
        CMIDlet.screen.paint(r);
        return r;
    }

    /** Whether the screen shows the text (line breaks and spaces ignored). */
    private static boolean shows(String s) {
        // Whitespace is stripped from the drawn text, and whitespace and '&' from the needle. A
        // label wrapped over two lines still matches this way.
        return paint().text.toString().replaceAll("\\s", "").contains(s.replaceAll("[\\s&]", ""));
    }

    private static int menuState() throws Exception {
        Field f = GameMenu.class.getDeclaredField("state");
        f.setAccessible(true);
        // getByte fits the byte-typed field, so no boxed cast is needed.
        return f.getByte(null);
    }

    /** The main menu of a fresh game; statics that a real phone starts clean are cleared first. */
    private static void menu() throws Exception {
        // Clears what earlier tests left behind (previous screen, battle and loaded flags) before
        // reaching the menu.
        GameMenu.returnToPrevious();
        GameMenu.resetBattle();
        Arrays.fill(SaveStore.flagsLoaded, false);
        Emu.toMenu();
    }

    /** Moves down the menu and presses OK, until the slide ends. */
    private static void open(int downs) throws Exception {
        for (int i = 0; i < downs; i++) {
            Emu.press(DOWN);
        }
        Emu.press(OK);
        // Waits up to 30 frames for the slide to end and the menu state to leave 0. If the item
        // opens nothing, as when the game is locked, the loop just runs out.
        for (int i = 0; i < 30 && menuState() == 0; i++) {
            Emu.frame();
        }
    }

    /** New game in slot 1, hero select shown. */
    private static void heroSelect() throws Exception {
        menu();
        // open(0) is New game. The OK then takes the preselected first slot and moves to hero
        // select (state 2), and 10 frames let that screen settle.
        open(0);
        Emu.press(OK);
        assertEquals(2, Game.state);
        Emu.frames(10);
    }

    @After
    public void restore() {
        SMSPack.service = STAND_IN;
        Game.channelIds = CHANNELS;
        GameMenu.returnToPrevious();
        GameMenu.resetBattle();
        Arrays.fill(SaveStore.flagsLoaded, false);
    }

    @Test
    public void lockedGameRefusesNewGame() throws Exception {
        menu();
        // Locking needs every fullVersion flag set, and buying hero 5 lifts it again.
        assertFalse("a new player is not locked", Game.isLocked());
        Arrays.fill(Game.fullVersion, true);
        assertTrue(Game.isLocked());
        Dispatcher.purchased[5] = true;
        assertFalse("a bought hero unlocks", Game.isLocked());
        Dispatcher.purchased[5] = false;
        open(0);
        assertEquals(0, Game.state);
        assertEquals("New game refused", 0, menuState());
        Emu.press(UP);
        // If the refusal had left a choice pending, the move would open that screen instead of
        // leaving state 0.
        assertEquals("the refusal leaves no pending choice: moving opens nothing", 0, menuState());
    }

    @Test
    public void freeHeroKeepsTheLockAfterExitAndStart() throws Exception {
        heroSelect();
        for (int slot = 1; slot <= 3; slot++) {
            // Cell 0 is set to 1 before each save, so all three slots are stored with that value.
            Cells.cells[0].value = 1;
            SaveStore.save("RMS_SJL_SEN", slot);
        }
        Emu.press(BACK);
        Emu.press(OK);
        assertEquals(0, menuState());
        // Stops the tick flag before the MIDlet is destroyed and relaunched, so the next start
        // reads the saved stores.
        Game.running = false;
        CMIDlet.instance.destroyApp(true);
        Emu.relaunch();
        Emu.menu();
        // After the relaunch the lock comes back from the saved data, so New game is refused
        // again.
        assertTrue(Game.isLocked());
        open(0);
        assertEquals("New game refused", 0, menuState());
    }

    @Test
    public void newGameChoosesSlot() throws Exception {
        menu();
        open(0);
        assertEquals(1, menuState());
        assertEquals(0, ScreenManager.mode);
        assertTrue(shows("Bắt đầu chơi"));
        // The selection starts on slot 1. After UP and two DOWNs it ends on slot 2, which is both
        // the saved slot and the screen's slot.
        Emu.press(UP);
        Emu.press(DOWN);
        Emu.press(DOWN);
        Emu.press(OK);
        assertEquals(2, ScreenManager.saveSlot);
        assertEquals(2, SaveStore.currentSlot);
        assertEquals(2, Game.state);
    }

    @Test
    public void continueRefusesEmptySlotAndBackReturns() throws Exception {
        menu();
        // open(1) is Continue: menu state 3 with the screen in mode 1. A fresh store shows the
        // empty-slot label.
        open(1);
        assertEquals(3, menuState());
        assertEquals(1, ScreenManager.mode);
        assertTrue(shows("Lưu trữ này chưa sử dụng!"));
        // Choosing an empty slot does not leave the menu. It raises the message, which key 16
        // dismisses.
        Emu.press(OK);
        assertEquals(0, Game.state);
        assertTrue(Game.messagePending);
        assertEquals("Lưu trữ này chưa sử dụng!", Game.message);
        Emu.press(16);
        assertFalse(Game.messagePending);
        Emu.press(BACK);
        assertEquals(0, Game.state);
        assertEquals(0, menuState());
    }

    @Test
    public void heroSelectBrowsesHeroes() throws Exception {
        // The first hero is previewed and shown as active. RIGHT moves to hero 1, whose name,
        // description and inactive label come from itemDescriptions[1].
        heroSelect();
        assertTrue(paint().preview);
        assertTrue(shows("Quan Vũ"));
        assertTrue(shows("Đã kích hoạt"));
        Emu.press(RIGHT);
        assertTrue(shows(GameData.itemDescriptions[1][0]));
        assertTrue(shows("Chưa kích hoạt"));
        assertTrue(shows(GameData.itemDescriptions[1][1]));
        Emu.press(LEFT);
        // From hero 0, UP reaches hero 15, whose description is then shown with its preview.
        Emu.press(UP);
        assertTrue(shows(GameData.itemDescriptions[15][0]));
        assertTrue(paint().preview);
    }

    @Test
    public void trialRefusesOtherHeroes() throws Exception {
        heroSelect();
        Emu.press(RIGHT);
        // Picking an inactive hero during the trial raises the message, and the game stays on hero
        // select.
        Emu.press(OK);
        assertEquals(2, Game.state);
        assertTrue(Game.messagePending);
        assertEquals("Cửa ải chơi thử chưa hoàn thành!", Game.message);
        assertTrue(shows(Game.message));
        Emu.press(16);
        assertFalse(Game.messagePending);
        assertEquals(2, Game.state);
    }

    @Test
    public void activationOrderRefused() throws Exception {
        final String[] sent = new String[1];
        // Records the order's argument, then hands the order to the captured service, whose
        // outcome here is a failed payment.
        SMSPack.service = new SMSPack() {
            public void order(String a, PayedCallback cb) {
                sent[0] = a;
                STAND_IN.order(a, cb);
            }
        };
        heroSelect();
        // With fullVersion[0] set, the inactive label is not drawn for hero 1. OK then asks
        // whether to activate.
        Game.fullVersion[0] = true;
        Emu.press(RIGHT);
        assertFalse(shows("Chưa kích hoạt"));
        Emu.press(OK);
        assertTrue(shows("Võ tướng chưa kích hoạt, kích hoạt ngay?"));
        // BACK declines the question before any order is sent.
        Emu.press(BACK);
        assertFalse(shows("Võ tướng chưa kích hoạt, kích hoạt ngay?"));
        assertNull(sent[0]);
        // The first OK asks and the second confirms. That sends orderArgs[9], and the failed
        // payment changes no purchase or activation flag.
        Emu.press(OK);
        Emu.press(OK);
        assertEquals(Dispatcher.orderArgs[9], sent[0]);
        assertEquals("Thanh toán không thành công!", Game.message);
        assertTrue(Game.messagePending);
        assertFalse(Dispatcher.purchased[1]);
        assertFalse(SaveStore.activeFlags[1]);
        assertEquals(2, Game.state);
    }

    @Test
    public void activationPaidInTest() throws Exception {
        // This stub reports success at once, inside order, so the activation completes within the
        // key press.
        SMSPack.service = new SMSPack() {
            public void order(String a, PayedCallback cb) {
                cb.onPayed(true);
            }
        };
        heroSelect();
        Game.fullVersion[0] = true;
        Emu.press(RIGHT);
        Emu.press(OK);
        Emu.press(OK);
        assertEquals("Kích hoạt thành công!", Game.message);
        assertTrue(Dispatcher.purchased[1]);
        RecordStore rs = RecordStore.openRecordStore(SaveStore.activeStoreName, false);
        // Byte 1 of record 1 in the activation store is 1 after hero 1 is bought.
        assertEquals(1, rs.getRecord(1)[1]);
        rs.closeRecordStore();
        Emu.press(16);
        assertTrue("the label follows the activation", shows("Đã kích hoạt"));
        // With the hero active, OK starts play (state 4), and the hero's stats[20] is 1.
        Emu.press(OK);
        assertEquals(4, Game.state);
        assertEquals(1, Game.hero.stats[20]);
    }

    @Test
    public void backDialogReturnsToMenu() throws Exception {
        heroSelect();
        // BACK opens dialog 30 in scene 17, and a second BACK dismisses it, leaving hero select.
        Emu.press(BACK);
        assertEquals(17, Game.scene);
        assertEquals(30, ScreenManager.dialogId);
        assertTrue(shows("Trở về menu chính?"));
        Emu.press(BACK);
        assertEquals(0, Game.scene);
        assertEquals(2, Game.state);
        // Gives the game a single channel id, so the next BACK shows dialog 31, and its OK returns
        // to the main menu.
        Game.channelIds = new String[] {"123"};
        Game.channelIndex = 0;
        Emu.press(BACK);
        assertEquals(31, ScreenManager.dialogId);
        assertTrue(shows("Trò chơi hay hơn tại trung tâm trò chơi."));
        Emu.press(OK);
        assertEquals(0, Game.state);
        assertEquals(0, menuState());
        // After this return, New game opens its slot screen again.
        open(0);
        assertEquals(1, menuState());
    }

    @Test
    public void continueResumesSavedHeroAndNewGameStartsOver() throws Exception {
        heroSelect();
        Emu.press(OK);
        // changeScreen(5) ends the stage with stats[0] set to 7. BACK and OK then return to the
        // main menu.
        Game.hero.stats[0] = 7;
        Game.changeScreen(5);
        Emu.press(BACK);
        Emu.press(OK);
        open(1);
        // Slot 1's Continue label shows the saved level.
        assertTrue(shows("Quan Vũ Cấp 7"));
        Emu.press(OK);
        Emu.frames(10);
        Emu.press(OK);
        assertEquals(4, Game.state);
        assertEquals(7, Game.hero.stats[0]);
        Game.changeScreen(5);
        Emu.press(BACK);
        Emu.press(OK);
        // New game on the same slot resets the hero, so stats[0] is back to 1.
        open(0);
        assertEquals(0, ScreenManager.mode);
        Emu.press(OK);
        Emu.frames(10);
        Emu.press(OK);
        assertEquals(4, Game.state);
        assertEquals("a new game starts the hero fresh", 1, Game.hero.stats[0]);
    }
}
