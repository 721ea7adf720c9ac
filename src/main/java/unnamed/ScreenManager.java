/*
 * Lists the three save slots from SaveStore and moves a cursor over them with the keys; on confirm
 * it switches to screen 2 with the chosen slot, and mode picks new game or continue. While
 * Game.messagePending is set, update only waits for a key to close the message. The dialog part
 * keeps dialogId and draws frames from the LabelRenderer boxes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The save-slot screen behind GameMenu states 1 and 3 (mode 0 new game, 1 continue), and the
 * numbered dialogs: 29 activation, 30 and 31 back to the main menu.
 */
public final class ScreenManager {
    public static int mode;
    public static int saveSlot = 1;
    public static int dialogId;
    public static String[] labels = new String[3];
    private static int cursor;

    public static void init() {
        cursor = 0;
        for (int i = 0; i < 3; i++) {
            Hero h = SaveStore.slots[i];
            // A used slot's label shows entry 0 of the itemDescriptions row named by its
            // stats[20], then its stats[0].
            labels[i] = h != null ? "L\u01b0u tr\u1eef " + (i + 1) + ": " + GameData.itemDescriptions[h.stats[20]][0] + " C\u1ea5p " + h.stats[0]
                    : "L\u01b0u tr\u1eef n\u00e0y ch\u01b0a s\u1eed d\u1ee5ng!";
        }
    }

    public static void update() {
        if (Game.messagePending) {
            if (KeyInput.isAnyPressed()) {
                Game.messagePending = false;
                MessageBox.close();
            }
            return;
        }
        if (KeyInput.isPressed(10)) {
            cursor = (cursor + 1) % 3;
        } else if (KeyInput.isPressed(5)) {
            // Adding 2 modulo 3 steps back with wraparound: from 0 it gives 2.
            cursor = (cursor + 2) % 3;
        } else if (KeyInput.isPressed(131072)) {
            GameMenu.returnToPrevious();
        } else if (KeyInput.isPressed(327680)) {
            // Continue on an empty slot shows that slot's label as a message instead of switching
            // screens.
            if (mode == 1 && SaveStore.slots[cursor] == null) {
                Game.message = labels[cursor];
                Game.messagePending = true;
                return;
            }
            saveSlot = cursor + 1;
            SaveStore.currentSlot = (byte) saveSlot;
            if (mode == 0) {
                // A new game wipes the slot's store entry, Cells, the gold and the slot's
                // fullVersion flag before switching.
                SaveStore.clearStore("RMS_SJL_ROL", saveSlot);
                Cells.reset();
                Game.gold = 0;
                Game.fullVersion[cursor] = false;
            }
            // confirmStage carries the mode, and hero is cleared so screen 2 starts without the
            // previous hero.
            GameMenu.confirmStage = (byte) mode;
            Game.hero = null;
            Game.changeScreen(2);
        }
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        TextRenderer.drawText(g, GameMenu.menuItems[mode], 120, 60, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0);
        for (int i = 0; i < 3; i++) {
            int y = 100 + i * 50;
            Codec.fillRect(g, 20, y, 200, 40, i == cursor ? 0xC0A05000 : 0xC0303030);
            TextRenderer.drawText(g, labels[i], 120, y + 20, Graphics.HCENTER | Graphics.VCENTER, 0xFFFFFF);
        }
        Game.drawSoftKeys(g, "X\u00e1c \u0111\u1ecbnh", "Tr\u1edf v\u1ec1", 240895, 0xFFFFFFFF);
    }

    public static void openDialog(int id) {
        dialogId = id;
    }

    /** The dialog's frame; the back dialogs also their question and keys. */
    public static void drawDialog(Graphics g, int id) {
        short[] b = LabelRenderer.getBounds(id, 0);
        g.setClip(0, 0, 240, 320);
        Codec.fillRect(g, b[0], b[1], b[2], b[3], 0xE0102040);
        g.setColor(0xFFFFFF);
        // Width and height less one keep the outline inside the filled box.
        g.drawRect(b[0], b[1], b[2] - 1, b[3] - 1);
        if (id == 30 || id == 31) {
            LabelRenderer.draw(g, id == 30 ? "Tr\u1edf v\u1ec1 menu ch\u00ednh?"
                    : "Tr\u1edf v\u1ec1 menu ch\u00ednh?&Tr\u00f2 ch\u01a1i hay h\u01a1n t\u1ea1i trung t\u00e2m tr\u00f2 ch\u01a1i.",
                    id, 1, 17, 0xFFFFFF, -1, 0);
        }
        Game.drawSoftKeys(g, "X\u00e1c \u0111\u1ecbnh", "Tr\u1edf v\u1ec1", 240895, 0xFFFFFFFF);
    }
}
