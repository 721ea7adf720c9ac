/*
 * Each tick update runs one foe's state machine against Game.hero. In order it checks death, held,
 * attacking, dodge or hurt, and finally the approach, which either starts an attack or walks. An
 * enemy row in StatTable.enemies holds sprite [0], life [1], attack [2], defence [3], dodge [4],
 * XP [5], gold [6], a ranged marker [7], walk speed [8] and loot codes from [9] on. The rest timer
 * spaces out attacks. takeDamage feeds kills and XP to Game and Hero, and the drop joins
 * Game.actors and Entity.pickups.
 */
package unnamed;

/**
 * A foe: walks to the hero and strikes it (state 5) or shoots (state 6), dodges (9), is held
 * (10), hurt (13 and up) and dies (20, then flag 8192) leaving XP and a drop. Its stats come from
 * StatTable.enemies.
 */
public final class Enemy extends Actor {
    public boolean airborne;
    public short groundY;
    public boolean critHit;
    private int type;
    private int rest;

    public static Enemy create(int type, int x, int y) {
        short[] row = StatTable.enemies[type];
        Enemy e = new Enemy();
        e.type = type;
        e.attrs[6] = row[0];
        e.stats[3] = row[1];
        e.stats[2] = row[1];
        e.stats[6] = row[2];
        e.stats[7] = row[3];
        e.stats[13] = row[4];
        e.walkSpeed = row[8];
        e.flags = 16 | 8;
        e.setPosition((short) x, (short) y);
        e.groundY = (short) y;
        e.attrs[16] = 0;
        e.setState((short) 0);
        return e;
    }

    public boolean update() {
        if (hasFlag(8192)) {
            return true;
        }
        Hero h = Game.hero;
        short s = attrs[3];
        // The drop is made once, because flag 8192 makes every later call return at once.
        if (s == 20) {
            if (isAnimationDone()) {
                setFlag(8192);
                dropLoot();
            }
            return false;
        }
        if (s == 10) {
            halted = true;
            return false;
        }
        if (s == 5 || s == 6) {
            // A melee blow lands once per hit frame, and only on a hero on the same row whose body
            // box the attack box overlaps. The hero's direction is set pointing away from this
            // enemy before state 23 starts. Damage is attack minus hero defence, at least 1, so
            // attack 12 against defence 15 still deals 1.
            if (s == 5 && isHitFrame() && consumeHitFrame() && canReach(h) && h.canInteract()
                    && Codec.intersects(attackBox(), h.bodyBox())) {
                h.wantedDirection = directionFrom(h.attrs[8], attrs[8]);
                h.setState((short) 23);
                h.takeDamage(this, Math.max(1, stats[6] - h.stats[7]));
            } else if (s == 6 && isHitFrame()) {
                onHitFrame();
            }
            // A rest of 20 ticks, one second at 50 ms, keeps the enemy from attacking again at
            // once.
            if (isAnimationDone()) {
                rest = 20;
                setState((short) 0);
            }
            return false;
        }
        if (s == 9 || s >= 13) {
            if (s == 9) {
                // A dodge steps 3 pixels per tick directly away from the hero's x.
                move(directionFrom(attrs[8], h.attrs[8]), 3, 0);
            }
            if (isAnimationDone()) {
                setState((short) 0);
            }
            return false;
        }
        if (rest > 0) {
            rest--;
        }
        int dx = h.attrs[8] - attrs[8];
        int dy = h.attrs[9] - attrs[9];
        wantedFacing = dx < 0 ? (short) 0 : (short) 1;
        updateFacing();
        boolean ranged = StatTable.enemies[type][7] == 1;
        int range = ranged ? 140 : 34;
        // An attack starts only when the hero is within 6 pixels of the row and within range along
        // it (140 for a ranged foe, 34 otherwise), rest has run out, and the hero lacks flag
        // 16384.
        if (Math.abs(dy) <= 6 && Math.abs(dx) <= range && rest == 0 && !h.hasFlag(16384)) {
            setState(ranged ? (short) 6 : (short) 5);
            return false;
        }
        if (s != 1) {
            setState((short) 1);
        }
        // Walking stops 10 pixels short of range, so a melee foe holds at 24 pixels. The vertical
        // step is capped at the gap left: with speed 2 and dy 1 it moves 1 and does not overshoot.
        if (Math.abs(dx) > range - 10) {
            move(dx < 0 ? (short) 0 : (short) 1, walkSpeed, walkSpeed);
        }
        if (dy != 0) {
            move(dy < 0 ? (short) 2 : (short) 3, walkSpeed, Math.min(walkSpeed, Math.abs(dy)));
        }
        groundY = attrs[9];
        return false;
    }

    /** Defence takes off damage; at no life the enemy dies and gives the hero its XP. */
    public boolean takeDamage(Actor attacker, int damage) {
        // Flag 16384 is set by the killing blow, so a dying enemy takes no further hits and gives
        // its XP only once.
        if (hasFlag(16384) || hasFlag(8192)) {
            return false;
        }
        // Defence is taken off here, with at least 1 always landing. Damage 10 against defence 4
        // costs 6 life; against defence 12 it costs 1.
        int dmg = Math.max(1, damage - stats[7]);
        stats[2] -= dmg;
        Game.floatTexts.addElement(new FloatText(critHit ? 12 : 2, dmg, attrs[8], attrs[9]));
        if (stats[2] <= 0) {
            stats[2] = 0;
            setFlag(16384);
            setState((short) 20);
            Game.killCount++;
            Game.hero.addXp(StatTable.enemies[type][5]);
        }
        return true;
    }

    /** Leaves a drop: gold, or an item of the enemy's loot table. */
    private void dropLoot() {
        short[] row = StatTable.enemies[type];
        Boss drop = new Boss();
        drop.reset();
        drop.attrs[6] = Game.dropSprite;
        drop.setPosition(attrs[8], attrs[9]);
        // Roll 0 gives gold, and every other roll picks one loot code from row[9] on, all with
        // equal odds. A row of 11 entries gives 3 outcomes: gold, row[9] or row[10].
        int roll = Codec.random(row.length - 9 + 1);
        if (roll == 0) {
            // Gold ranges from row[6] to twice row[6] minus one, so 10 gives 10 to 19.
            drop.gold = row[6] + Codec.random(row[6]);
        } else {
            int code = row[8 + roll];
            // The top 4 bits of a code form the first argument and the low 12 bits the second, so
            // 0x2005 gives 2 and 5.
            drop.loot = Equipment.create((short) (code >> 12), (short) (code & 0xFFF));
        }
        // A drop is registered as a pickup only when a free actor slot took it; otherwise it is
        // lost.
        if (Game.addActor(drop) >= 0) {
            drop.setState((short) 1);
            Entity.pickups.addElement(drop);
        }
    }
}
