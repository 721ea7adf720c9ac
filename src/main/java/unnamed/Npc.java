/*
 * An Npc starts in state 0 with its life in stats 2 and 3. takeDamage lowers that life and shows
 * state 1, and update turns state 1 back to 0 when its animation ends. Flag 8192 marks it broken:
 * further blows then miss and update returns true.
 */
package unnamed;

/** A breakable object on the map: blows take its life, and at none it breaks into gold. */
public final class Npc extends Actor {
    public static Npc create(int x, int y, int life) {
        Npc n = new Npc();
        n.attrs[6] = 7;
        n.stats[2] = (short) life;
        n.stats[3] = (short) life;
        n.flags = 16 | 8;
        n.setPosition((short) x, (short) y);
        n.setState((short) 0);
        return n;
    }

    public boolean takeDamage(Actor attacker, int damage) {
        if (hasFlag(8192)) {
            return false;
        }
        // Every blow takes at least 1, so a damage of 0 still hurts.
        stats[2] -= Math.max(1, damage);
        setState((short) 1);
        if (stats[2] <= 0) {
            setFlag(8192);
            Boss drop = new Boss();
            drop.reset();
            drop.attrs[6] = Game.dropSprite;
            drop.setPosition(attrs[8], attrs[9]);
            drop.gold = 5 + Codec.random(10);
            if (Game.addActor(drop) >= 0) {
                drop.setState((short) 1);
                Entity.pickups.addElement(drop);
            }
        }
        return true;
    }

    public boolean update() {
        if (attrs[3] == 1 && isAnimationDone()) {
            setState((short) 0);
        }
        return hasFlag(8192);
    }
}
