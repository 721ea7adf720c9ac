package unnamed;

import java.util.Vector;

/**
 * A companion that follows the hero while active (Hero.companions, Hero.setCompanion), and the
 * base of the drop (Boss). serial is its key among the companions; title, description and
 * progress are the record that SaveStore keeps: its kind and level, and its earned marks.
 */
public class Entity extends Actor {
    /** The live drops. */
    public static Vector pickups = new Vector();
    public int serial;
    public short[] title = new short[1];
    public short[] description = new short[1];
    public boolean[] progress = new boolean[4];
    public boolean active;
    public int timer;
    public int phaseTick;

    /** A new companion of the kind (-1: the first kind). */
    public static Entity create(int kind) {
        Entity e = new Entity();
        e.title[0] = (short) (kind < 0 ? 0 : kind);
        e.description[0] = 1;
        return e;
    }

    /** True while the companion strikes. */
    public final boolean isBusy() {
        return active && attrs[3] == 5;
    }

    /** Follows the hero; strikes an enemy in reach. */
    public boolean update() {
        if (!active || Game.hero == null) {
            return false;
        }
        Hero h = Game.hero;
        attrs[6] = Game.companionSprite;
        stats[6] = (short) (5 * description[0]);
        if (attrs[3] == 5) {
            if (isHitFrame() && consumeHitFrame()) {
                for (int i = 0; i < Game.enemyCount; i++) {
                    Actor a = Game.actors[Game.enemyIds[i]];
                    if (a != null && canReach(a) && a.canInteract() && Codec.intersects(attackBox(), a.bodyBox())) {
                        a.takeDamage(this, stats[6]);
                    }
                }
            }
            if (isAnimationDone()) {
                setState((short) 0);
            }
            return false;
        }
        for (int i = 0; i < Game.enemyCount; i++) {
            Actor a = Game.actors[Game.enemyIds[i]];
            if (a != null && canReach(a) && Math.abs(a.attrs[8] - attrs[8]) < 30) {
                wantedFacing = a.attrs[8] < attrs[8] ? (short) 0 : (short) 1;
                updateFacing();
                setState((short) 5);
                return false;
            }
        }
        int dx = h.attrs[8] - 30 * (h.attrs[16] == 0 ? -1 : 1) - attrs[8];
        int dy = h.attrs[9] - 10 - attrs[9];
        if (Math.abs(dx) > 4 || Math.abs(dy) > 4) {
            attrs[8] += dx / 4;
            attrs[9] += dy / 4;
            if (attrs[3] != 1) {
                setState((short) 1);
            }
        } else if (attrs[3] != 0) {
            setState((short) 0);
        }
        return false;
    }
}
