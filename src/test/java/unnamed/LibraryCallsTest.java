package unnamed;

import static org.junit.Assert.*;

import com.dorrevik.j2me.smspack.util.RmsUtil;
import com.dorrevik.j2me.smspack.util.SMSPackInfoVO;
import com.dorrevik.j2me.smspack.util.TextAjust;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.util.MemoryRecordStoreManager;

/** The library classes (RMS info, text width, IDEA, text wrapping, key input) through their own code. */
public class LibraryCallsTest {
    @BeforeClass
    public static void boot() {
        Emu.boot();
    }

    @Before
    public void clean() {
        ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
        KeyInput.scripted = false;
        KeyInput.reset();
    }

    private static Font font() {
        return Font.getFont(0, 0, Font.SIZE_SMALL);
    }

    @Test
    public void rmsSavesAndReadsBackByVersionRule() throws Exception {
        assertNull(RmsUtil.readInfo("A", "B", null, null, 3)); // new, empty store
        SMSPackInfoVO in = new SMSPackInfoVO();
        in.setVersion(2); // 2 < 3: every field is stored
        in.setPrice(15); in.setFeeCode("8x77"); in.setFeeContent("PAY"); in.setReminder("r");
        in.setCountdown(4); in.setFreeCode("1"); in.setFreeContent("F");
        in.setFlag(true); in.setCount(7); in.setTimestamp(123456789L);
        RmsUtil.saveInfo(in, "A", "B", null, "x", 3);
        SMSPackInfoVO out = RmsUtil.readInfo("A", "B", "00", null, 3); // null orderId is "00"
        assertEquals(in.toString(), out.toString());
        assertTrue(out.getVersion() == 2 && out.getFlag() && out.getCount() == 7 && out.getTimestamp() == 123456789L);
        RecordStore rs = RecordStore.openRecordStore("dcnAB003", false);
        byte[] rec = rs.getRecord(1);
        rec[3] = 3; // stored version 3 = argument: the other fields are not read
        rs.setRecord(1, rec, 0, rec.length);
        rs.closeRecordStore();
        assertEquals(0, RmsUtil.readInfo("A", "B", null, null, 3).getPrice());

        in.setVersion(3); // equal version: only the version is stored
        RmsUtil.saveInfo(in, "A", "C", "", null, 3);
        rs = RecordStore.openRecordStore("dcnAC003", false);
        assertEquals(4, rs.getRecordSize(1));
        rs.setRecord(1, new byte[] {0, 0, 0, 1}, 0, 4); // version 1 < 3, but no other field
        rs.closeRecordStore();
        out = RmsUtil.readInfo("A", "C", null, null, 3);
        assertTrue(out.getVersion() == 1 && out.getPrice() == 0 && out.getFeeCode().equals(""));
    }

    @Test
    public void textWidthSumsChars() {
        Font f = font();
        assertEquals(0, TextAjust.measureText("", f));
        assertEquals(f.charWidth('W') * 2 + f.charWidth('i'), TextAjust.measureText("WiW", f));
    }

    @Test
    public void ideaDecryptsKnownVectors() {
        IdeaCipher c = new IdeaCipher();
        // Published IDEA vector (Lai): key 0001..0008, plaintext 0000000100020003 -> 11FBED2B01986DE5
        c.setKey("\0\1\0\2\0\3\0\4\0\5\0\6\0\7\0\b");
        assertTrue(c.decrypt("11FBED2B01986DE5").startsWith("\0\0\0\1\0\2\0\3"));
        // From BouncyCastle's IDEAEngine: "HeroSword+Shield" under this key; the added padding
        // block 0808080808080808 decrypts to "6STY>W>t", then the last six characters are dropped.
        c.setKey("LibCallsKey01612");
        assertEquals("HeroSword+Shield6S", c.decrypt("04cc5c9df44001dfe107b02876c2363c"));
        assertEquals("", c.decrypt("04cc5c9df44001dfe107b02876c2363")); // odd length
        assertEquals("", c.decrypt("zzcc5c9df44001df")); // not hex
    }

    private static int box(Graphics g, String t) {
        g.setFont(font());
        return ClipText.drawWrappedTextBox(g, t, 5, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    private static int column(Graphics g, String t, int width) {
        g.setFont(font());
        return ClipText.drawWrappedTextColumn(g, t, 7, 10, 30, width, 100, 0, 0, 0);
    }

    @Test
    public void wrappedTextHeightGrowsWithLines() {
        Graphics g = Image.createImage(240, 320).getGraphics();
        int h = font().getHeight(), w = font().charWidth('W');
        String wide = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW"; // 30 chars, wider than the 88 px box
        g.setClip(1, 2, 50, 60);
        assertEquals(h + 6, box(g, "A"));
        assertEquals("1,2,50", g.getClipX() + "," + g.getClipY() + "," + g.getClipWidth()); // restored
        assertEquals(3 * (h + 6), box(g, "A&B&C"));
        assertEquals(-16, box(g, ""));
        int b = box(g, wide);
        assertTrue(b >= 2 * (h + 6) && b % (h + 6) == 0);

        assertEquals(2 * (h + 3), column(g, "one&two", 200));
        assertEquals(-30, column(g, "", 200));
        assertEquals(h + 3, column(g, wide, 31 * w));
        int c = column(g, wide, 60);
        assertTrue(c >= 3 * (h + 3) && c % (h + 3) == 0);
        // The letter that overflows a line starts the next one: 2n + 1 letters take three lines.
        int n = 88 / w;
        assertEquals(3 * (h + 6), box(g, wide.substring(0, 2 * n + 1)));
        assertEquals(3 * (h + 3), column(g, wide.substring(0, 21), 10 * w));
    }

    @Test
    public void offsetPointFollowsAnchor() {
        short[] bbox = {10, 20, 30, 40};
        assertArrayEquals(new short[] {25, 60}, ClipText.getOffsetPoint(bbox, Graphics.HCENTER | Graphics.BOTTOM, false));
        assertArrayEquals(new short[] {40, 20}, ClipText.getOffsetPoint(bbox, Graphics.RIGHT | Graphics.TOP, false));
        assertArrayEquals(new short[] {25, 20}, ClipText.getOffsetPoint(bbox, Graphics.HCENTER | Graphics.RIGHT, true));
        assertArrayEquals(new short[] {10, 20, 30, 40}, bbox);
    }

    @Test
    public void scriptDrivesKeysFrameByFrame() {
        // key 8 (mask 2) for 2 frames plus 1 repeat frame; key 11 ('#') in mode 2 for 2 frames
        KeyInput.loadScript(new int[] {8, 0, 2, 1, 11, 2, 2, 0});
        String[] got = new String[7]; // the whole script runs before asserting, so none is left over
        for (int i = 0; i < got.length; i++) {
            KeyInput.update();
            got[i] = (KeyInput.isHeld(2) ? "H" : ".") + (KeyInput.isPressed(2) ? "P" : ".")
                    + (KeyInput.isHeld(32768) ? "H" : ".") + (KeyInput.isPressed(32768) ? "P" : ".");
        }
        // held / pressed for mask 2, then for mask 32768
        assertArrayEquals(new String[] {"HP..", "H...", "....", "....", "..HP", "..HP", "...."}, got);
        assertTrue(KeyInput.isPressed(0)); // nothing new pressed
    }

    @Test
    public void keyToMaskMatchesScriptKeycodes() {
        int[] codes = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35};
        for (int n = 0; n < codes.length; n++) {
            KeyInput.loadScript(new int[] {n, 0, 1, 0});
            KeyInput.update();
            boolean pressed = KeyInput.isPressed(KeyInput.keyToMask(codes[n]));
            KeyInput.update(); // ends the command
            assertTrue("script key " + n, pressed);
        }
        assertEquals(KeyInput.keyToMask(50), KeyInput.keyToMask(1));
        assertEquals(524288, KeyInput.keyToMask(-1));
        assertEquals(0, KeyInput.keyToMask(99));
    }

    @Test
    public void queueHoldsFiveMasksInOrder() {
        for (int i = 1; i <= 5; i++) {
            assertTrue(KeyInput.enqueue(1 << i));
        }
        assertFalse(KeyInput.enqueue(64)); // full
        KeyInput.update();
        assertTrue(KeyInput.isPressed(2) && KeyInput.enqueue(64));
        KeyInput.update();
        assertTrue(KeyInput.isPressed(4) && !KeyInput.isHeld(2));
        KeyInput.reset();
        KeyInput.currentKeys = 8; // empty queue: a key kept down stays held, not pressed again
        KeyInput.update();
        KeyInput.update();
        assertTrue(KeyInput.isHeld(8) && !KeyInput.isPressed(8));
    }
}
