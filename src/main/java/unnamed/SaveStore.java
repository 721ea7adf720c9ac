/*
 * Saves and restores game state in RMS record stores, where the store name picks the byte layout
 * and the slot number is the record id. save turns the live state into bytes through serialize and
 * hands them to writeRecord. load reads the record back and deserialize fills the statics and the
 * slots cache in the same field order. The order of writes in serialize must match the order of
 * reads in deserialize exactly, since no field tags are stored. A record of one byte or less
 * counts as empty: clearStore and writeRecord's padding both leave a single zero byte.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

public final class SaveStore {
    /**
     * The hero layout is shared by this store and RMS_SJL_ROL; only RMS_SJL_ROL appends the unlock
     * flags and game time.
     */
    public static String slotEachName = "RMS_SJL_EACH";
    private static String battleStoreName = "RMS_SJL_BATTLE";
    public static String activeStoreName = "RMS_SJL_ACTIVE";
    /**
     * Picks which slots entry deserialize fills for hero stores. load's slot argument only selects
     * the record, so this must be set to the matching slot before loading.
     */
    public static byte currentSlot = 1;
    /**
     * Indexed by slot - 1, so valid slots run from 1 to 3; any other slot throws inside the
     * callers' try blocks.
     */
    public static Hero[] slots = new Hero[3];
    private static String[] pendingKeys = null;
    public static int[] pubCounters = new int[3];
    public static boolean[] activeFlags = new boolean[16];
    /**
     * Loading the active store fills this array, not activeFlags, and replaces it with a fresh
     * 16-entry array each time.
     */
    public static boolean[] flagsLoaded = new boolean[16];
    public static boolean menuShown;

    /**
     * Resets the slot's label and cached hero first, then overwrites the record with one zero
     * byte, which load rejects as empty. Any failure, such as a store that does not exist yet
     * (opened without create), is swallowed, but the label and cache change is already done.
     */
    public static void clearStore(String name, int slot) {
        try {
            ScreenManager.labels[slot - 1] = "Lưu trữ này chưa sử dụng!";
            slots[slot - 1] = null;
            // RMS_SJL_ROL and RMS_SJL_SEN form a pair: clearing either name clears this slot in
            // both stores.
            if (!name.equals("RMS_SJL_ROL") && !name.equals("RMS_SJL_SEN")) {
                RecordStore store;
                if ((store = RecordStore.openRecordStore(name, false)) != null) {
                    store.setRecord(slot, new byte[]{0}, 0, 1);
                }
                store.closeRecordStore();
                return;
            }
            RecordStore rolStore;
            if ((rolStore = RecordStore.openRecordStore("RMS_SJL_ROL", false)) != null) {
                rolStore.setRecord(slot, new byte[]{0}, 0, 1);
            }
            rolStore.closeRecordStore();
            RecordStore senStore;
            if ((senStore = RecordStore.openRecordStore("RMS_SJL_SEN", false)) != null) {
                senStore.setRecord(slot, new byte[]{0}, 0, 1);
            }
            senStore.closeRecordStore();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * out must wrap buffer, so everything written to out lands in the bytes returned. An unknown
     * name returns null, and writeRecord then fails and returns false.
     */
    private static byte[] serialize(String name, int slot, ByteArrayOutputStream buffer, DataOutputStream out) throws IOException {
        byte[] data;
        // Field order here is chapter, gold, stage, xp values, stats[5], sound, map position, then
        // length-prefixed arrays and maps; deserialize reads in exactly this order.
        if (name.equals("RMS_SJL_ROL") || name.equals(slotEachName)) {
            out.writeByte(Game.chapter);
            out.writeInt(Game.gold);
            out.writeShort(Game.stage);
            out.writeInt(Game.hero.xpProgress);
            out.writeInt(Game.hero.xpNeeded);
            // Written as an int although stats holds shorts; deserialize reads an int and casts
            // back.
            out.writeInt(Game.hero.stats[5]);
            out.writeBoolean(Game.soundOn);
            out.writeShort(Game.mapX);
            out.writeShort(Game.mapY);
            out.writeInt(Game.hero.skillLevels.length);
            for (int idx = 0; idx < Game.hero.skillLevels.length; idx++) {
                out.writeShort(Game.hero.skillLevels[idx]);
            }
            // Only values are written, not map keys; deserialize rebuilds each key from getCode,
            // so the enumeration order of the map does not matter.
            Enumeration keys = Game.hero.equippedItems.keys();
            out.writeInt(Game.hero.equippedItems.size());
            while (keys.hasMoreElements()) {
                Equipment eq;
                Codec.writeShorts((eq = (Equipment) Game.hero.equippedItems.get(keys.nextElement())).stats, out);
                Codec.writeShorts(eq.effects, out);
            }
            // Inventory entries keep only stats; their effects are not saved.
            Enumeration itemKeys = Game.hero.inventory.keys();
            out.writeInt(Game.hero.inventory.size());
            while (itemKeys.hasMoreElements()) {
                Codec.writeShorts(((Equipment) Game.hero.inventory.get(itemKeys.nextElement())).stats, out);
            }
            // The count comes from skillSlots, but ids come from skillIds at the same index, so
            // skillIds must be at least as long.
            out.writeInt(Game.hero.skillSlots.length);
            for (int idx = 0; idx < Game.hero.skillSlots.length; idx++) {
                out.writeShort(Game.hero.skillIds[idx]);
                Segment seg = Game.hero.skillSlots[idx];
                out.writeShort(seg.getStart());
                out.writeShort(seg.getEnd());
                out.writeBoolean(seg.isVisible());
                out.writeShort(seg.getX());
                out.writeShort(seg.getY());
                out.writeShort(seg.getSpeed());
            }
            out.writeInt(Game.hero.stats.length);
            for (int idx = 0; idx < Game.hero.stats.length; idx++) {
                out.writeShort(Game.hero.stats[idx]);
            }
            out.writeInt(Game.hero.derivedStats.length);
            for (int idx = 0; idx < Game.hero.derivedStats.length; idx++) {
                out.writeShort(Game.hero.derivedStats[idx]);
            }
            out.writeInt(Game.hero.itemBonus.length);
            for (int idx = 0; idx < Game.hero.itemBonus.length; idx++) {
                out.writeShort(Game.hero.itemBonus[idx]);
            }
            // Each companion key must parse as an int; a non-numeric key throws, and save returns
            // false.
            Enumeration companionKeys = Game.hero.companions.keys();
            out.writeInt(Game.hero.companionSerial);
            out.writeInt(Game.hero.companions.size());
            while (companionKeys.hasMoreElements()) {
                String key = (String) companionKeys.nextElement();
                Entity comp = (Entity) Game.hero.companions.get(key);
                out.writeInt(Integer.parseInt(key));
                Codec.writeShorts(comp.title, out);
                Codec.writeShorts(comp.description, out);
                out.writeInt(comp.progress.length);
                for (int idx = 0; idx < comp.progress.length; idx++) {
                    out.writeBoolean(comp.progress[idx]);
                }
            }
            // Zero stands for no active companion; on load the lookup of that id finds nothing
            // unless a companion is keyed by it.
            if (Game.hero.activeCompanion != null) {
                out.writeInt(Game.hero.activeCompanion.serial);
            } else {
                out.writeInt(0);
            }
            // No count is written for notes; the reader loops over a new Hero's notes length, so
            // both sides depend on that length being the same.
            for (int idx = 0; idx < Game.hero.notes.length; idx++) {
                Codec.writeShorts(Game.hero.notes[idx], out);
            }
            out.writeBoolean(Achievement.tutorialDone);
            out.writeBoolean(Game.musicOn);
            if (name.equals("RMS_SJL_ROL")) {
                for (int idx = 0; idx < Game.unlocked.length; idx++) {
                    out.writeBoolean(Game.unlocked[idx]);
                }
                out.writeInt(Game.gameTime);
            }
            data = buffer.toByteArray();
        } else if (name.equals("RMS_SJL_SEN")) {
            // Slot number first, then a count of 100 followed by exactly 100 counter shorts.
            out.writeInt(Game.saveSlot);
            out.writeInt(100);
            for (int idx = 0; idx < 100; idx++) {
                out.writeShort(Game.counters[idx]);
            }
            // The full cell count is written but only non-null cells add a value. For example,
            // four cells with cells[1] null write 4 then three shorts, so the same positions must
            // be null when loading or later values shift.
            out.writeInt(Cells.cells.length);
            for (int idx = 0; idx < Cells.cells.length; idx++) {
                if (Cells.cells[idx] != null) {
                    out.writeShort(Cells.cells[idx].value);
                }
            }
            // Caches the live hero for this slot; because the check below follows this assignment,
            // the label is reset only when Game.hero is null.
            slots[slot - 1] = Game.hero;
            int index = slot - 1;
            if (slots[index] == null) {
                ScreenManager.labels[index] = "Lưu trữ chưa sử dụng!";
            }
            data = buffer.toByteArray();
        } else if (name.equals("RMS_SJL_PUB")) {
            // Counter 52 is kept here rather than in the SEN store, followed by the three
            // pubCounters as ints.
            out.writeShort(Game.counters[52]);
            for (int idx = 0; idx < pubCounters.length; idx++) {
                out.writeInt(pubCounters[idx]);
            }
            Enumeration keys = GameMenu.pendingItems.keys();
            out.writeInt(GameMenu.pendingItems.size());
            while (keys.hasMoreElements()) {
                Codec.writeShorts(((Equipment) GameMenu.pendingItems.get(keys.nextElement())).stats, out);
            }
            // Saved items keep both stats and effects, unlike pendingItems, which keep stats only.
            Enumeration saveKeys = GameMenu.savedItems.keys();
            out.writeInt(GameMenu.savedItems.size());
            while (saveKeys.hasMoreElements()) {
                Equipment eq;
                Codec.writeShorts((eq = (Equipment) GameMenu.savedItems.get(saveKeys.nextElement())).stats, out);
                Codec.writeShorts(eq.effects, out);
            }
            data = buffer.toByteArray();
        } else if (name.equals("RMS_SJL_CFG")) {
            // Config and battle stores get an empty payload, so a later load sees no data and
            // returns false.
            data = buffer.toByteArray();
        } else if (name.equals(battleStoreName)) {
            data = buffer.toByteArray();
        } else if (name.equals(activeStoreName)) {
            for (int idx = 0; idx < activeFlags.length; idx++) {
                out.writeBoolean(activeFlags[idx]);
            }
            data = buffer.toByteArray();
        } else {
            data = null;
        }
        return data;
    }

    /**
     * Always returns true; read errors propagate to load. Values go straight into Game and the
     * slots cache as they are read, so a stream that ends midway leaves earlier fields already
     * changed.
     */
    private static boolean deserialize(String name, DataInputStream in) throws IOException {
        if (name.equals("RMS_SJL_ROL") || name.equals(slotEachName)) {
            int slotIndex = currentSlot - 1;
            Game.chapter = in.readByte();
            Game.gold = in.readInt();
            Game.stage = in.readShort();
            // A fresh Hero replaces whatever the cache held for currentSlot.
            slots[slotIndex] = new Hero();
            slots[slotIndex].xpProgress = in.readInt();
            slots[slotIndex].xpNeeded = in.readInt();
            slots[slotIndex].stats[5] = (short) in.readInt();
            Game.soundOn = in.readBoolean();
            Game.mapX = in.readShort();
            Game.mapY = in.readShort();
            int levelCount = in.readInt();
            // The array is only allocated when the new Hero has none, so a saved count larger than
            // an existing array throws and load returns false.
            if (slots[slotIndex].skillLevels == null) {
                slots[slotIndex].skillLevels = new short[levelCount];
            }
            for (int idx = 0; idx < levelCount; idx++) {
                slots[slotIndex].skillLevels[idx] = in.readShort();
            }
            int equipCount = in.readInt();
            for (int idx = 0; idx < equipCount; idx++) {
                Equipment eq;
                (eq = new Equipment()).stats = Codec.readShorts(in);
                eq.effects = Codec.readShorts(in);
                // Keyed by the item's code, so two saved entries with the same code end up as one.
                slots[slotIndex].equippedItems.put(String.valueOf(eq.getCode()), eq);
            }
            int invCount = in.readInt();
            for (int idx = 0; idx < invCount; idx++) {
                Equipment eq;
                (eq = new Equipment()).stats = Codec.readShorts(in);
                slots[slotIndex].inventory.put(String.valueOf(eq.getCode()), eq);
            }
            int skillCount;
            short[] ids = new short[skillCount = in.readInt()];
            Segment[] segments = new Segment[skillCount];
            for (int idx = 0; idx < skillCount; idx++) {
                ids[idx] = in.readShort();
                Segment seg;
                (seg = new Segment(idx)).setStart(in.readShort());
                seg.setEnd(in.readShort());
                seg.setVisible(in.readBoolean());
                seg.setX(in.readShort());
                seg.setY(in.readShort());
                seg.setSpeed(in.readShort());
                segments[idx] = seg;
            }
            slots[slotIndex].skillSlots = segments;
            slots[slotIndex].skillIds = ids;
            int baseCount = in.readInt();
            // The whole stats array is replaced here by the saved length and values.
            slots[slotIndex].stats = new short[baseCount];
            for (int idx = 0; idx < baseCount; idx++) {
                slots[slotIndex].stats[idx] = in.readShort();
            }
            int derivedCount = in.readInt();
            slots[slotIndex].derivedStats = new short[derivedCount];
            for (int idx = 0; idx < derivedCount; idx++) {
                slots[slotIndex].derivedStats[idx] = in.readShort();
            }
            int itemCount = in.readInt();
            slots[slotIndex].itemBonus = new short[itemCount];
            for (int idx = 0; idx < itemCount; idx++) {
                slots[slotIndex].itemBonus[idx] = in.readShort();
            }
            slots[slotIndex].companionSerial = in.readInt();
            int compCount = in.readInt();
            for (int idx = 0; idx < compCount; idx++) {
                int compId = in.readInt();
                Entity comp;
                (comp = new Entity()).serial = compId;
                comp.title = Codec.readShorts(in);
                comp.description = Codec.readShorts(in);
                int progressCount = in.readInt();
                for (int k = 0; k < progressCount; k++) {
                    // progress is not reallocated here, so progressCount must fit the array a new
                    // Entity already has.
                    comp.progress[k] = in.readBoolean();
                }
                slots[slotIndex].companions.put(String.valueOf(compId), comp);
            }
            int activeId = in.readInt();
            // A saved id of 0 or any id without a companion gives a null active companion.
            slots[slotIndex].activeCompanion = (Entity) slots[slotIndex].companions.get(String.valueOf(activeId));
            for (int idx = 0; idx < slots[slotIndex].notes.length; idx++) {
                slots[slotIndex].notes[idx] = Codec.readShorts(in);
            }
            Achievement.tutorialDone = in.readBoolean();
            Game.musicOn = in.readBoolean();
            if (name.equals("RMS_SJL_ROL")) {
                for (int idx = 0; idx < Game.unlocked.length; idx++) {
                    Game.unlocked[idx] = in.readBoolean();
                }
                Game.gameTime = in.readInt();
                // The loaded game time is also copied onto the hero so the slot keeps its own
                // value.
                slots[slotIndex].savedGameTime = Game.gameTime;
            }
        } else if (name.equals("RMS_SJL_SEN")) {
            // A positive slot number marks a session to resume; zero leaves Cells.lastSlot and
            // resumeMode unchanged.
            if ((Game.saveSlot = in.readInt()) > 0) {
                Cells.lastSlot = Game.saveSlot;
                Game.resumeMode = 2;
            }
            int counterCount = in.readInt();
            // The count comes from the stream (100 when written by serialize), so counters must
            // have at least that many entries.
            for (int idx = 0; idx < counterCount; idx++) {
                Game.counters[idx] = in.readShort();
            }
            int slotCount = in.readInt();
            for (int idx = 0; idx < slotCount; idx++) {
                // Null cells are skipped exactly as in serialize, keeping reads aligned with
                // writes.
                if (Cells.cells[idx] != null) {
                    Cells.cells[idx].value = in.readShort();
                }
            }
        } else if (name.equals("RMS_SJL_PUB")) {
            Game.counters[52] = in.readShort();
            for (int idx = 0; idx < pubCounters.length; idx++) {
                pubCounters[idx] = in.readInt();
            }
            int cacheCount;
            // Counts of zero or less skip the loop and add nothing.
            if ((cacheCount = in.readInt()) > 0) {
                for (int idx = 0; idx < cacheCount; idx++) {
                    Equipment eq;
                    (eq = new Equipment()).stats = Codec.readShorts(in);
                    GameMenu.pendingItems.put(String.valueOf(eq.getCode()), eq);
                }
            }
            int saveCount;
            if ((saveCount = in.readInt()) > 0) {
                for (int idx = 0; idx < saveCount; idx++) {
                    Equipment eq;
                    (eq = new Equipment()).stats = Codec.readShorts(in);
                    eq.effects = Codec.readShorts(in);
                    GameMenu.savedItems.put(String.valueOf(eq.getCode()), eq);
                }
            }
        } else if (!name.equals(battleStoreName)) {
            if (name.equals(activeStoreName)) {
                flagsLoaded = new boolean[16];
                for (int idx = 0; idx < activeFlags.length; idx++) {
                    flagsLoaded[idx] = false;
                    flagsLoaded[idx] = in.readBoolean();
                }
            }
        }
        return true;
    }

    /**
     * Any exception, including one thrown while serializing, is printed and turned into false.
     */
    public static boolean save(String name, int slot) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            boolean written = writeRecord(name, slot, serialize(name, slot, buffer, new DataOutputStream(buffer)));
            buffer.close();
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null data or a record of one byte or less is treated as an empty slot. deserialize's result
     * is ignored, and any exception gives false.
     */
    public static boolean load(String name, int slot) {
        try {
            byte[] data;
            if ((data = readRecord(name, slot)) == null || data.length <= 1) {
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            deserialize(name, in);
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * RMS record ids start at 1, so the store is padded with one-byte records until id slot
     * exists. For example, an empty store with slot 3 gets ids 1, 2 and 3, then id 3 is
     * overwritten.
     */
    private static boolean writeRecord(String name, int slot, byte[] data) {
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore(name, true)) == null) {
                return false;
            }
            while (store.getNumRecords() < slot) {
                store.addRecord(new byte[]{0}, 0, 1);
            }
            store.setRecord(slot, data, 0, data.length);
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            // Closing is attempted on failure; if the store was never opened the resulting
            // exception is swallowed here.
            try {
                store.closeRecordStore();
            } catch (Exception closed) {
            }
            return false;
        }
    }

    /**
     * Opens with create set, so reading from a store that does not exist creates an empty one and
     * then returns null because it has fewer records than slot.
     */
    private static byte[] readRecord(String name, int slot) {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(name, true)) == null) {
                return null;
            }
            if (store.getNumRecords() < slot) {
                store.closeRecordStore();
                return null;
            }
            byte[] record = store.getRecord(slot);
            store.closeRecordStore();
            return record;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
