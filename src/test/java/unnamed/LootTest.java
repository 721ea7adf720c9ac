/*
 * Runs single scenarios on a fresh game, usually with the map cleared by Emu.only, and checks the
 * hero's stats array against StatTable. It covers gold and item drops, worn equipment, potions,
 * level-ups, skills learned by level, companions and inventory stacking. Most tests build a drop
 * with collect, which places it under the hero and presses FIRE through pickUp.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue "Loot and progression": drops collected with '5', equipment, potions, levels, skills, companions. */
public class LootTest {
    /**
     * Key mask for '5', the key that collects a drop.
     */
    private static final int FIRE = 262144;

    /** The hero stands still on the drop and presses '5'. */
    private static void pickUp(Boss drop) {
        Hero h = Game.hero;
        // The hero stands on the drop's position (attrs 8 and 9) in state 0; Emu.press then ticks
        // twice, once for key down and once for key up.
        h.setPosition(drop.attrs[8], drop.attrs[9]);
        h.setState((short) 0);
        Emu.press(FIRE);
        assertFalse("collected", Entity.pickups.contains(drop));
    }

    /** A landed drop holding the loot under the hero, collected. */
    private static void collect(Equipment loot) {
        Boss drop = new Boss();
        drop.reset();
        drop.attrs[6] = Game.dropSprite;
        drop.loot = loot;
        drop.setPosition(Game.hero.attrs[8], Game.hero.attrs[9]);
        // The drop must be both an actor on the map and in Entity.pickups, the list pickUp checks
        // for removal.
        Game.addActor(drop);
        Entity.pickups.addElement(drop);
        pickUp(drop);
    }

    @Test
    public void aSlainEnemyDropsGoldThatFiveCollects() throws Exception {
        Hero h = Emu.play();
        short[] row = StatTable.enemies[0];
        Boss drop = null;
        // One drop in (row.length - 8) is gold: kill enemies until one leaves gold.
        for (int n = 0; n < 100 && (drop == null || drop.loot != null); n++) {
            Enemy e = Enemy.create(0, 300, 230);
            Emu.only(e);
            e.takeDamage(h, 9999);
            // Waits up to 80 frames for a drop to land. The type 0 row has 15 entries, so roughly
            // one drop in seven is gold, and the outer loop allows 100 kills.
            for (int i = 0; i < 80 && (drop = landed()) == null; i++) {
                Emu.frame();
            }
            assertNotNull("the enemy left a drop", drop);
        }
        assertNull(drop.loot);
        // For enemy type 0, row[6] is 10, so the gold is between 10 and 19.
        assertTrue(drop.gold >= row[6] && drop.gold < 2 * row[6]);
        pickUp(drop);
        // Emu.start zeroes Game.gold, so after one pickup the total equals the drop.
        assertEquals(drop.gold, Game.gold);
        assertEquals(drop.gold, h.stats[10]);
    }

    private static Boss landed() {
        Boss b = Entity.pickups.isEmpty() ? null : (Boss) Entity.pickups.elementAt(0);
        return b != null && b.attrs[3] == 0 ? b : null;
    }

    @Test
    public void aCollectedWeaponIsWornWithItsBonus() throws Exception {
        Hero h = Emu.play();
        Emu.only();
        int attack = h.stats[6];
        Equipment sword = Equipment.create((short) 0, (short) 0);
        collect(sword);
        // Basic item 0 goes in slot 0 (stats[22]) and adds 5 to the attack in stats[6].
        assertEquals(sword.getCode(), h.stats[22 + StatTable.basicInfo[0][3]]);
        assertEquals(attack + StatTable.basicEffects[0][4], h.stats[6]);
    }

    @Test
    public void aLifePotionHeals() throws Exception {
        Hero h = Emu.play();
        Emu.only();
        h.stats[2] = 10;
        collect(Equipment.create((short) 2, (short) 0));
        // Treasure 0 heals 50, so life goes from 10 to 60.
        assertEquals(10 + StatTable.treasureInfo[0][2], h.stats[2]);
    }

    @Test
    public void enoughXpLevelsUpOnPaintAndHoldsTheWorld() throws Exception {
        Hero h = Emu.play();
        Enemy e = Enemy.create(0, 300, 230);
        Emu.only(e);
        // Each kill adds XP until progress reaches the threshold; the level only rises on the next
        // frame.
        while (h.xpProgress < h.xpNeeded) {
            Enemy.create(0, 500, 230).takeDamage(h, 9999);
        }
        Emu.frame();
        assertEquals(2, h.stats[0]);
        assertEquals(2, h.stats[11]);
        assertTrue(Actor.frozen);
        // While Actor.frozen is set the kept enemy must stay put. Once the dialog ends, two frames
        // let it move again.
        int x = e.attrs[8];
        Emu.frame();
        assertEquals("the world holds", x, e.attrs[8]);
        for (int i = 0; i < 30 && Actor.frozen; i++) {
            Emu.frame();
        }
        assertFalse("the level-up dialog ended", Actor.frozen);
        Emu.frames(2);
        assertTrue(e.attrs[8] != x);
    }

    @Test
    public void levelTwoLearnsSkillSlotTwo() throws Exception {
        Hero h = Emu.play();
        Emu.only();
        // Energy is filled, so at level 1 only the unlearned skill can stop mask 2048 from
        // casting.
        h.stats[4] = h.stats[5];
        Emu.press(2048);
        assertEquals("'7' does nothing at level 1", 0, h.attrs[3]);
        assertEquals(h.stats[5], h.stats[4]);
        h.addXp(h.xpNeeded);
        for (int i = 0; i < 30 && (h.stats[0] == 1 || Actor.frozen); i++) {
            Emu.frame();
        }
        Emu.frame();
        assertTrue(h.skillSlots[2].isLearned());
        Emu.press(2048);
        // Slot 2 holds skill 2, learned at level 2. Casting it sets state 13 and takes its energy
        // cost.
        assertEquals(13, h.attrs[3]);
        assertEquals(h.stats[5] - h.skillSlots[2].manaCost(), h.stats[4]);
    }

    @Test
    public void learnedSlotsGainALevelEveryFiveLevels() throws Exception {
        Hero h = Emu.play();
        h.stats[0] = 7;
        // The expected levels fit (7 - learn level) / 5 + 1. Slot 0, learned at level 1, gives 2;
        // slot 2 at level 2 gives 2; slot 3 at level 3 gives 1. Slot 5 needs level 99.
        Game.learnSkills(h);
        assertEquals(2, h.skillSlots[0].level());
        assertEquals(2, h.skillSlots[2].level());
        assertEquals(1, h.skillSlots[3].level());
        assertFalse("level 99", h.skillSlots[5].isLearned());
    }

    @Test
    public void anEggHatchesTheFirstCompanionActive() throws Exception {
        Hero h = Emu.play();
        Emu.only();
        collect(Equipment.create((short) 1, (short) 0));
        Entity pet = h.activeCompanion;
        assertEquals(1, h.companions.size());
        assertNotNull(pet);
        assertTrue(pet.active);
        assertSame(pet, Game.actors[pet.attrs[1]]);
        collect(Equipment.create((short) 1, (short) 0));
        assertEquals(2, h.companions.size());
        // A second egg adds to the companion list but keeps the first companion active, at the
        // same actor index in later frames.
        assertSame("the first stays active", pet, h.activeCompanion);
        Emu.frames(5);
        assertSame(pet, Game.actors[pet.attrs[1]]);
    }

    @Test
    public void itemsStackByNameButKindTwoNeverDoes() throws Exception {
        Hero h = Emu.play();
        Equipment food = Equipment.create((short) 1, (short) 1);
        h.addItem(food, false);
        h.addItem(Equipment.create((short) 1, (short) 1), false);
        // Premier item 1 added twice makes one entry with a count of 2 in stats[2]. Basic item 2
        // added twice takes two more entries.
        assertEquals(1, h.inventory.size());
        assertEquals(2, food.stats[2]);
        h.addItem(Equipment.create((short) 0, (short) 2), false);
        h.addItem(Equipment.create((short) 0, (short) 2), false);
        assertEquals(3, h.inventory.size());
    }

    @Test
    public void aTakenSlotKeepsItsPieceAndCountsOneBonus() throws Exception {
        Hero h = Emu.play();
        Emu.only();
        int attack = h.stats[6];
        Equipment first = Equipment.create((short) 0, (short) 0);
        collect(first);
        collect(Equipment.create((short) 0, (short) 0));
        assertEquals(2, h.equippedItems.size());
        // The second sword is kept among the equipped items, but slot 0 keeps the first one and
        // the attack bonus counts once.
        assertEquals(first.getCode(), h.stats[22]);
        assertEquals(attack + StatTable.basicEffects[0][4], h.stats[6]);
    }

    @Test
    public void aPieceAboveTheHerosLevelIsNotWorn() throws Exception {
        Hero h = Emu.play();
        Emu.only();
        int life = h.stats[3];
        collect(Equipment.create((short) 0, (short) 2));
        // Basic item 2 needs level 2 and goes in slot 2 (stats[24]), where -1 means nothing is
        // worn. At level 2 it adds 20 life.
        assertEquals("the helmet needs level 2", -1, h.stats[24]);
        assertEquals(life, h.stats[3]);
        h.stats[0] = 2;
        h.recalcStats((byte) 0);
        life = h.stats[3];
        Equipment helmet = Equipment.create((short) 0, (short) 2);
        collect(helmet);
        assertEquals(helmet.getCode(), h.stats[24]);
        assertEquals(life + StatTable.basicEffects[2][1], h.stats[3]);
    }

    @Test
    public void theXpThresholdIsGrowthRowEleven() throws Exception {
        Hero h = Emu.play();
        Emu.only();
        short[] row = StatTable.growth[h.stats[20]][11];
        // Row 11 is {0, 1000, 2000, 2000}, so level 1 needs 0 + 10 + 20 + 20 = 50 XP and level 2
        // needs 0 + 40 + 40 + 20 = 100.
        assertEquals(cubic(row, 1), h.xpNeeded);
        h.addXp(h.xpNeeded - 1);
        Emu.frame();
        assertEquals(1, h.stats[0]);
        h.addXp(1);
        // 49 XP keeps level 1. One more reaches exactly 50, which levels up and resets progress to
        // 0.
        Emu.frame();
        assertEquals(2, h.stats[0]);
        assertEquals(0, h.xpProgress);
        assertEquals(cubic(row, 2), h.xpNeeded);
    }

    private static int cubic(short[] c, int lv) {
        // Each term is divided by 100 on its own, so fractions are dropped term by term.
        return lv * lv * lv * c[0] / 100 + lv * lv * c[1] / 100 + lv * c[2] / 100 + c[3] / 100;
    }
}
