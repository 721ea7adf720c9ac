/*
 * Checks that stage progress is saved to the record stores and comes back after a relaunch.
 * playStage builds a hero with gold, experience, a level, skills, dropped items and a companion,
 * then ends the stage, which saves the slot. dump turns every saved hero field into one string,
 * sorting table keys with TreeMaps, so one string comparison before and after the restart covers
 * them all. restart relaunches on the kept stores, and the @After method puts the billing service
 * back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;

import com.dorrevik.j2me.smspack.SMSPack;
import com.dorrevik.j2me.smspack.views.PayedCallback;

public class SaveTest {
    /**
     * Captured when the class loads, so tests that install a paying stub can undo it.
     */
    private static final SMSPack BILLING = SMSPack.service;
    /**
     * The label of a slot with no save.
     */
    private static final String UNUSED = "L\u01b0u tr\u1eef n\u00e0y ch\u01b0a s\u1eed d\u1ee5ng!";

    @After
    public void realBilling() {
        SMSPack.service = BILLING;
    }

    @Test
    public void stageEndSavesSlotAndContinueBringsTheHeroBack() throws Exception {
        Emu.start();
        // Slot 1 at level 3. After restarting, Continue shows level 3 on the first label and the
        // empty label on the second.
        String saved = playStage(1, 3);
        restart();
        continueSlot();
        assertTrue(ScreenManager.labels[0], ScreenManager.labels[0].endsWith(" C\u1ea5p 3"));
        assertEquals(UNUSED, ScreenManager.labels[1]);
        Emu.press(327680);
        assertEquals(2, Game.state);
        // OK opens hero select, whose text shows the saved level. The next OK plays with
        // heroes[0].
        assertTrue(infoText().indexOf("C\u1ea5p b\u1eadc:3") >= 0);
        Emu.press(327680);
        assertEquals(4, Game.state);
        assertSame(Game.hero, Game.heroes[0]);
        assertEquals(saved, dump(Game.hero));
        // A known store saves, and an unknown store name returns false.
        assertTrue(SaveStore.save("RMS_SJL_ROL", 1));
        assertFalse("an unknown store is not saved", SaveStore.save("RMS_SJL_X", 1));
    }

    @Test
    public void activatedHeroIsActiveAfterRestart() throws Exception {
        Emu.start();
        SMSPack.service = new SMSPack() {
            public void order(String args, PayedCallback callback) {
                callback.onPayed(true);
            }
        };
        Game.fullVersion[0] = true;
        SaveStore.currentSlot = 1;
        // Hero select for slot 1. 8 moves to hero 1, and the two OKs ask and confirm, which the
        // stub pays at once.
        Game.changeScreen(2);
        Emu.press(8);
        Emu.press(327680);
        Emu.press(327680);
        assertTrue(Dispatcher.purchased[1]);
        restart();
        // After the relaunch, only hero 1's active flag is loaded.
        assertTrue(SaveStore.flagsLoaded[1]);
        assertFalse(SaveStore.flagsLoaded[2]);
        assertTrue(Dispatcher.purchased[1]);
    }

    @Test
    public void playTimeComesBack() throws Exception {
        Emu.start();
        SaveStore.currentSlot = 2;
        // Clearing the hero makes changeScreen(4) start fresh. After 3 frames, counter 1 has run.
        Game.hero = null;
        Game.changeScreen(4);
        Emu.frames(3);
        int[] time = (int[]) SaveStore.pubCounters.clone();
        assertTrue(time[1] > 0);
        Game.changeScreen(5);
        restart();
        continueSlot();
        // The played time from slot 2 is restored unchanged.
        assertEquals(time[1], SaveStore.pubCounters[1]);
    }

    @Test
    public void missingShortAndClearedRecordsLoadNothing() throws Exception {
        Emu.start();
        assertFalse(SaveStore.load("RMS_SJL_ROL", 1));
        playStage(2, 1);
        // Ending a stage in slot 2 writes slot 1's record as a single byte, which load rejects.
        assertFalse("record 1 is a one-byte pad", SaveStore.load("RMS_SJL_ROL", 1));
        restart();
        // OK opens New game. After 30 frames, slot 2 shows its saved label.
        Emu.press(327680);
        Emu.frames(30);
        assertTrue(ScreenManager.labels[1].startsWith("L\u01b0u tr\u1eef 2:"));
        // Starting a new game over slot 2 clears both of its stores, so its label becomes the
        // empty one and neither load succeeds.
        Emu.press(10);
        Emu.press(327680);
        assertEquals(2, Game.state);
        assertEquals(UNUSED, ScreenManager.labels[1]);
        assertFalse(SaveStore.load("RMS_SJL_ROL", 2));
        assertFalse(SaveStore.load("RMS_SJL_SEN", 2));
    }

    /** Plays a stage in the slot with hero 1, gives it progress up to the level, ends it. */
    private static String playStage(int slot, int level) {
        // Sets the slot, hero 1 and zero gold, then starts a stage with no hero, so a new hero is
        // built.
        SaveStore.currentSlot = (byte) slot;
        Game.heroId = 1;
        Game.gold = 0;
        Game.hero = null;
        Game.changeScreen(4);
        Hero h = Game.hero;
        // Gives gold 300 + slot, fills one level's experience, raises level - 1 levels and adds 10
        // + slot points. Each slot therefore saves different numbers.
        drop(null, 300 + slot);
        h.addXp(h.xpNeeded);
        h.levelUp(level - 1);
        h.addXp(10 + slot);
        Game.learnSkills(h); // the skills of the level, as startStage gives them on load
        // Four drops, two of them the same item, so both worn and inventory tables get entries.
        drop(Equipment.create((short) 1, (short) 1), 0);
        drop(Equipment.create((short) 1, (short) 1), 0);
        drop(Equipment.create((short) 1, (short) 0), 0);
        drop(Equipment.create((short) 0, (short) 0), 0);
        Game.soundOn = true;
        String saved = dump(h);
        // The save must include stats[22] above 0 and an active companion.
        assertTrue(saved, h.stats[22] > 0 && h.activeCompanion != null);
        // changeScreen(5) ends the stage and saves. It returns to hero select (state 2).
        Game.changeScreen(5);
        assertEquals(2, Game.state);
        return saved;
    }

    private static void drop(Equipment loot, int gold) {
        // A reset Boss given the drop sprite, loot and gold. collect applies them to the hero as a
        // real drop would.
        Boss d = new Boss();
        d.reset();
        d.attrs[6] = Game.dropSprite;
        d.loot = loot;
        d.gold = gold;
        d.collect();
    }

    /** The hero's saved fields, with gold and the sound setting. */
    private static String dump(Hero h) {
        // Gold and the sound setting are part of the compared string, so a lost setting fails the
        // equality.
        StringBuffer b = new StringBuffer("gold " + Game.gold + " sound " + Game.soundOn);
        b.append(" xp " + h.xpProgress + "/" + h.xpNeeded + " serial " + h.companionSerial);
        b.append(" stats " + join(h.stats) + " derived " + join(h.derivedStats) + " bonus " + join(h.itemBonus));
        for (int i = 0; i < h.skillSlots.length; i++) {
            Segment s = h.skillSlots[i];
            b.append(" skill " + h.skillIds[i] + ":" + s.getStart() + "," + s.getEnd() + "," + s.isVisible());
        }
        b.append(" worn " + items(h.equippedItems, true) + " items " + items(h.inventory, false));
        // Hashtable key order can differ after reloading, so sorting keeps equal saves equal as
        // strings.
        TreeMap pets = new TreeMap();
        for (java.util.Enumeration e = h.companions.keys(); e.hasMoreElements();) {
            Object k = e.nextElement();
            Entity c = (Entity) h.companions.get(k);
            pets.put(k, c.serial + " " + join(c.title) + join(c.description) + java.util.Arrays.toString(c.progress));
        }
        b.append(" pets " + pets + " active " + (h.activeCompanion == null ? -1 : h.activeCompanion.serial));
        return b.toString();
    }

    private static String items(Hashtable t, boolean effects) {
        TreeMap m = new TreeMap();
        for (java.util.Enumeration e = t.keys(); e.hasMoreElements();) {
            Object k = e.nextElement();
            Equipment q = (Equipment) t.get(k);
            // Effects are added only for worn items, matching the effects flag.
            m.put(k, join(q.stats) + (effects ? join(q.effects) : ""));
        }
        return m.toString();
    }

    private static String join(short[] a) {
        return java.util.Arrays.toString(a);
    }

    /** The hero-select text (private to GameMenu). */
    private static String infoText() throws Exception {
        Field f = GameMenu.class.getDeclaredField("infoText");
        f.setAccessible(true);
        // String.valueOf turns a null field into "null", so indexOf on the result cannot throw.
        return String.valueOf(f.get(null));
    }

    /** Leaves the program and starts it again on the kept record stores, up to the main menu. */
    private static void restart() throws Exception {
        Emu.launch();
        Emu.menu();
    }

    /** Main menu: Continue, to the slot screen. */
    private static void continueSlot() {
        // 10 moves the menu down to Continue, and 30 frames let its slide finish before mode 1 is
        // checked.
        Emu.press(10);
        Emu.press(327680);
        Emu.frames(30);
        assertEquals(1, ScreenManager.mode);
    }
}
