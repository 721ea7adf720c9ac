/*
 * Plays a stage through Emu.play and checks walking, running, the fire chain, grabbing, skills,
 * enemy shots, waves, death, hit frames, boxes, wall rows and the projectile pool. The hero's
 * attrs[8] and attrs[9] are its x and y as the movement tests read them, and attrs[3] is the
 * action state compared against fixed numbers. hold sends real press and release events to the
 * canvas, while other tests queue KeyInput values or call Emu.press. Emu.only leaves just the
 * given actors on the field, so one effect can be watched at a time.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import com.dorrevik.j2me.smspack.SMSPack;
import com.dorrevik.j2me.smspack.views.PayedCallback;

/** Issue "Play a stage": the hero, enemies, shots, waves and the stage end, driven by keys. */
public class PlayTest {
    private static final int FIRE = 262144;

    /** Holds a phone key for some frames, then lets it go. */
    private static void hold(int keyCode, int frames) {
        // The extra frame after the release lets the game handle it before the caller reads
        // positions.
        CMIDlet.screen.keyPressed(keyCode);
        Emu.frames(frames);
        CMIDlet.screen.keyReleased(keyCode);
        Emu.frame();
    }

    @Test
    public void digitAndArrowKeysWalkAndADoubleTapRuns() throws Exception {
        Hero h = Emu.play();
        Emu.only();
        int x = h.attrs[8];
        int y = h.attrs[9];
        // '4' and '2' are digit keys, and -4 and -2 are arrow codes. Each is held for 6 frames.
        hold('4', 6);
        assertTrue("4 walks left", h.attrs[8] < x);
        x = h.attrs[8];
        hold(-4, 6);
        assertTrue("right arrow walks right", h.attrs[8] > x);
        hold('2', 6);
        assertTrue("2 walks up", h.attrs[9] < y);
        y = h.attrs[9];
        hold(-2, 6);
        assertTrue("down arrow walks down", h.attrs[9] > y);
        Emu.frames(8);
        x = h.attrs[8];
        // The 0 between the two 8s is a queued value with no key, so the 8s count as two separate
        // taps. Running is action state 2.
        KeyInput.enqueue(8);
        KeyInput.enqueue(0);
        KeyInput.enqueue(8);
        Emu.frames(3);
        assertEquals("6 tapped twice runs", 2, h.attrs[3]);
        Emu.frames(3);
        // Three more frames of running cover at least 12 pixels.
        assertTrue(h.attrs[8] >= x + 12);
    }

    @Test
    public void fireChainsThreeHitsThatHurtTheEnemy() throws Exception {
        Hero h = Emu.play();
        // The enemy starts 24 pixels to the right of the hero.
        Enemy e = Enemy.create(0, h.attrs[8] + 24, h.attrs[9]);
        e.stats[13] = 0;
        Emu.only(e);
        // Pressing 8 first makes the hero face the enemy.
        Emu.press(8);
        boolean[] heroStates = new boolean[8];
        boolean hurt = false;
        for (int i = 0; i < 30; i++) {
            // Fire on every third frame keeps the chain going. Hero states are clamped into the
            // 8-slot array, so 5, 6 and 7 mark the three hits.
            KeyInput.enqueue(i % 3 == 0 ? FIRE : 0);
            Emu.frame();
            heroStates[Math.min(h.attrs[3], 7)] = true;
            hurt |= e.attrs[3] >= 13 && e.attrs[3] <= 19;
        }
        assertTrue(heroStates[5] && heroStates[6] && heroStates[7]);
        assertTrue("the enemy was put in its hurt state 13+k", hurt);
        // The damage shows as stats[2] dropping below stats[3].
        assertTrue(e.stats[2] < e.stats[3]);
    }

    @Test
    public void walkingIntoAFoeHoldsItForTheNextBlow() throws Exception {
        Hero h = Emu.play();
        Enemy foe = grabFirstFoe(h);
        // A grabbed foe is in state 10, and one fire press lowers its stats[2].
        int life = foe.stats[2];
        Emu.press(FIRE);
        Emu.frames(6);
        assertTrue(foe.stats[2] < life);
    }

    @Test
    public void aHeldFoeKilledBySkillDoesNotBreakTheNextHit() throws Exception {
        Hero h = Emu.play();
        Enemy foe = grabFirstFoe(h);
        // The slot is kept because the dead foe's actor entry is cleared to null.
        int slot = h.grabbedIndex;
        Game.spawnWave(1); // foes of the next wave are on the field
        foe.stats[2] = 1;
        Emu.press(32); // skill 1 does not end the hold
        for (int i = 0; i < 40 && Game.actors[slot] != null; i++) {
            Emu.frame();
        }
        assertNull(Game.actors[slot]);
        assertTrue(h.takeDamage(null, 1)); // the hit of one of them
        assertEquals(-1, h.grabbedIndex);
    }

    private static Enemy grabFirstFoe(Hero h) {
        Enemy foe = null;
        // Takes the first Enemy in actors. The loop expects one to exist.
        for (int i = 0; foe == null; i++) {
            foe = Game.actors[i] instanceof Enemy ? (Enemy) Game.actors[i] : null;
        }
        // Holds the right arrow for up to 60 frames until the hero's grabbedIndex is set.
        CMIDlet.screen.keyPressed(-4);
        for (int i = 0; i < 60 && h.grabbedIndex == -1; i++) {
            Emu.frame();
        }
        CMIDlet.screen.keyReleased(-4);
        assertSame(foe, Game.actors[h.grabbedIndex]);
        assertEquals(10, foe.attrs[3]);
        return foe;
    }

    @Test
    public void skillOnePaysEnergyAndCoolsDown() throws Exception {
        Hero h = Emu.play();
        Emu.only();
        // Full energy, so the skill's manaCost is the only change to stats[4].
        h.stats[4] = h.stats[5];
        Emu.press(32);
        assertEquals(11, h.attrs[3]);
        assertEquals(h.stats[5] - h.skillSlots[0].manaCost(), h.stats[4]);
        // One frame has already passed by the time Emu.press returns, hence cooldownTime - 1.
        assertEquals(h.skillSlots[0].cooldownTime() - 1, h.skillSlots[0].cooldown());
        for (int i = 0; i < 20 && h.attrs[3] != 0; i++) {
            Emu.frame();
        }
        // Waits for the skill's action state 11 to end, up to 20 frames.
        int energy = h.stats[4];
        Game.floatTexts.removeAllElements();
        Emu.press(32);
        assertEquals("no skill while it cools", 0, h.attrs[3]);
        assertTrue(h.stats[4] >= energy);
        // A refused skill adds this float text and takes no energy.
        assertTrue(hasFloatText("K\u1ef9 n\u0103ng \u0111\u00f3ng b\u0103ng!"));
        Emu.frames(h.skillSlots[0].cooldown());
        Emu.press(32);
        Emu.press(32); // the first press may only get a resting hero (state 21) up
        assertEquals("cooled down, it works again", 11, h.attrs[3]);
    }

    @Test
    public void enemyShotHitsTheHero() throws Exception {
        Hero h = Emu.play();
        Game.spawnWave(1); // the stage's second wave brings an archer
        Enemy archer = null;
        // Scans actors until it finds an Enemy whose attrs[6] is 9.
        for (int i = 0; archer == null || archer.attrs[6] != 9; i++) {
            archer = Game.actors[i] instanceof Enemy ? (Enemy) Game.actors[i] : null;
        }
        archer.setPosition((short) (h.attrs[8] + 130), h.attrs[9]); // where it stops walking in
        Emu.only(archer);
        int life = h.stats[2];
        boolean knocked = false;
        for (int i = 0; i < 40 && !knocked; i++) {
            Emu.frame();
            knocked = h.attrs[3] == 23;
        }
        assertTrue(knocked);
        // The loss equals the archer's stats[6] plus 5, and the hit puts the hero in state 23.
        assertEquals(life - (archer.stats[6] + 5), h.stats[2]);
    }

    @Test
    public void clearingEveryWaveWinsAndSavesTheStage() throws Exception {
        Emu.play();
        assertEquals(0, Cells.cells[0].value);
        // Each wave's enemies are killed with 9999 damage, then up to 20 frames let the stage
        // advance or end.
        for (int wave = 0; wave < Game.mapInfo.stageCount; wave++) {
            assertEquals(wave, Game.stage);
            for (int i = 0; i < Game.actors.length; i++) {
                if (Game.actors[i] instanceof Enemy) {
                    Game.actors[i].takeDamage(Game.hero, 9999);
                }
            }
            for (int i = 0; i < 20 && Game.state == 4 && Game.stage == wave; i++) {
                Emu.frame();
            }
        }
        // After the last wave the stage returns to hero select (state 2). Cell 0 becomes 1,
        // fullVersion[0] is set, and slot 1 is saved.
        assertEquals(2, Game.state);
        assertEquals(1, Cells.cells[0].value);
        assertTrue(Game.fullVersion[0]);
        assertTrue(SaveStore.load("RMS_SJL_ROL", 1));
    }

    @Test
    public void deathOffersTheReviveAndARefusalEndsTheStage() throws Exception {
        Hero h = Emu.play();
        final String[] ordered = new String[1];
        SMSPack real = SMSPack.service;
        SMSPack.service = new SMSPack() {
            public void order(String args, PayedCallback callback) {
                ordered[0] = args;
                // Records the argument and keeps the base class's ordering.
                super.order(args, callback);
            }
        };
        try {
            assertTrue(Dispatcher.features[6]);
            // Damage equal to the remaining life puts the hero in state 33, and no order is sent
            // on the first frame.
            h.takeDamage(Game.actors[1], h.stats[2]);
            assertEquals(33, h.attrs[3]);
            Emu.frame();
            assertNull("the fall plays first", ordered[0]);
            for (int i = 0; i < 30 && Game.state == 4; i++) {
                Emu.frame();
            }
            // The revive order uses orderArgs[7]. Its refusal ends the stage in state 2 and saves
            // slot 1.
            assertEquals(Dispatcher.orderArgs[7], ordered[0]);
            assertEquals(2, Game.state);
            assertTrue(SaveStore.load("RMS_SJL_ROL", 1));
        } finally {
            // Restored even on failure, so later tests get the real billing service.
            SMSPack.service = real;
        }
    }

    @Test
    public void hitFramesStrikeOncePerFrame() throws Exception {
        Emu.play();
        Sprite hero = Game.loadSprite(0);
        // Sprite 0's hit strength is 0 at (5, 0), 2 at (5, 1), 5 at (15, 1) and 0 at (99, 0).
        assertEquals(0, hero.hitStrength(5, 0));
        assertEquals(2, hero.hitStrength(5, 1));
        assertEquals(5, hero.hitStrength(15, 1));
        assertEquals(0, hero.hitStrength(99, 0));
        Enemy e = Enemy.create(0, 300, 230);
        e.setState((short) 5);
        for (int cycle = 0; cycle < 2; cycle++) {
            while (!e.isHitFrame()) {
                e.advanceAnimation();
            }
            // A hit frame can be used once: the second call fails, and so does a call after
            // advancing while still on the same frame.
            assertTrue(e.consumeHitFrame());
            assertFalse(e.consumeHitFrame());
            e.advanceAnimation();
            assertFalse("still the same frame", e.consumeHitFrame());
            // Leaving the hit frame makes the next cycle's hit frame count again.
            while (e.isHitFrame()) {
                e.advanceAnimation();
            }
        }
    }

    @Test
    public void boxesFollowFacingAndMeetByIntersects() throws Exception {
        Emu.play();
        Enemy e = Enemy.create(0, 100, 230);
        e.attrs[16] = 1;
        // Facing 1 at (100, 230), the body box is {x - 12, y - 40, 24, 40}, which gives {88, 190,
        // 24, 40}.
        assertArrayEquals(new short[] {88, 190, 24, 40}, e.bodyBox());
        assertEquals("no attack box off hit frames", 0, e.attackBox()[2]);
        e.setState((short) 5);
        while (!e.isHitFrame()) {
            e.advanceAnimation();
        }
        // On a hit frame the attack box is 30x24 at y - 34. It starts at x (100) when facing 1 and
        // at x - 30 (70) when facing 0.
        assertArrayEquals(new short[] {100, 196, 30, 24}, e.attackBox());
        e.attrs[16] = 0;
        assertArrayEquals(new short[] {70, 196, 30, 24}, e.attackBox());
        // Boxes must overlap by at least one pixel. {0,0,10,10} and {9,9,5,5} share the pixel (9,
        // 9), while starting at x 10 or y 10 only touches.
        assertTrue(Codec.intersects(new short[] {0, 0, 10, 10}, new short[] {9, 9, 5, 5}));
        assertFalse("edges only touch", Codec.intersects(new short[] {0, 0, 10, 10}, new short[] {10, 0, 5, 5}));
        assertFalse(Codec.intersects(new short[] {10, 0, 5, 5}, new short[] {0, 0, 10, 10}));
        assertFalse(Codec.intersects(new short[] {0, 0, 10, 10}, new short[] {0, 10, 5, 5}));
    }

    @Test
    public void wallRowsOfTheStageBlockTheHero() throws Exception {
        Hero h = Emu.play();
        int tile = Game.map.getTileHeight();
        // Placed 2 pixels below the top of row 7. A move in direction 2 would enter row 6 and is
        // refused, so y is unchanged.
        h.setPosition((short) 60, (short) (7 * tile + 2));
        assertFalse("row 6 is a wall", h.move((short) 2, 4, 4));
        assertEquals(7 * tile + 2, h.attrs[9]);
        assertTrue(h.move((short) 3, 4, 4));
        // 2 pixels above row 13, a move in direction 3 is refused, and y is unchanged.
        h.setPosition((short) 60, (short) (13 * tile - 2));
        assertFalse("row 13 is a wall", h.move((short) 3, 4, 4));
        assertEquals(13 * tile - 2, h.attrs[9]);
    }

    @Test
    public void theShotPoolIsBoundedAndReusesFreedSlots() throws Exception {
        Hero h = Emu.play();
        Emu.only();
        // The first shot is created at x 4, and the rest at x 480. Together they fill every slot
        // of the pool.
        Projectile out = Projectile.create("arrow", 1, true, 4, 230, 20, h);
        for (int i = 1; i < Projectile.pool.length; i++) {
            assertNotNull(Projectile.create("arrow", 1, false, 480, 230, 20, h));
        }
        assertNull("full", Projectile.create("arrow", 1, false, 480, 230, 20, h));
        // Up to 10 physics steps move the first shot off the map, where its state[0] becomes -1.
        for (int i = 0; i < 10 && out.state[0] >= 0; i++) {
            Projectile.updateAllPhysics();
        }
        assertEquals("left the map and was freed", -1, out.state[0]);
        // The freed slot is the next one handed out, so the same object comes back.
        assertSame(out, Projectile.create("arrow", 1, false, 480, 230, 20, h));
        // Empties the pool, so later tests start with free slots.
        Projectile.destroyAll();
    }

    private static boolean hasFloatText(String text) throws Exception {
        // FloatText keeps its text private. Matches are found by equals over all current float
        // texts.
        Field f = FloatText.class.getDeclaredField("text");
        f.setAccessible(true);
        for (int i = 0; i < Game.floatTexts.size(); i++) {
            if (text.equals(f.get(Game.floatTexts.elementAt(i)))) {
                return true;
            }
        }
        return false;
    }
}
