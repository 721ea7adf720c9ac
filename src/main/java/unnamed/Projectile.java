/*
 * Runs a fixed pool of 40 projectiles that fly, fall, bounce, may wait on a fuse, and then play an
 * explosion while damaging the heroes, enemies or npcs they touch. The public create picks the hit
 * mask and mirroring from the owner and direction, and takes motion values from typeTable; the
 * private create claims the lowest free slot. Each tick, updateAllPhysics advances every live slot
 * through animation, fuse, explosion, collision and movement. A live projectile marks its map cell
 * in layer 3 with -127 plus its slot id; movement and destroy clear the old cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p/>
 * 0: id, 1: status, 2: option, 3: spritesheet, 4/5: action (flying, explode), 6/7/8: x, y, h, 9/10: hspd, vspd,
 * 11: lift (initial vertical speed), 14: dmg, 15: levelDmg, 16: fuse in seconds (-1: none)
 * <p/>
 * option(bit): 0: fly freely, 1: fly until blocked by the map, 2: hits heroes, 3: hits enemies, 4: hits npcs,
 * 5: mirrored
 * <p/>
 * status: 0: normal, 1: explode
 */

public final class Projectile {
    public int[] state = new int[17];
    private Actor owner;
    /**
     * Fuse ticks left, or -1 when no fuse is running. Each tick counts as 50 ms, so a 3-second
     * fuse becomes 3 * 1000 / 50 = 60 ticks.
     */
    private int countdown;
    /**
     * Set to 1 for a grenade, which lets a projectile with zero lift still fall while it is above
     * the ground.
     */
    private int hasGrenadeFlag;
    /**
     * False until the first landing; that landing turns into a bounce, and only a later one ends
     * the flight.
     */
    private boolean hasStarted;
    /**
     * Animation offset written by Sprite.animate; entry 0 picks the frame that is painted and
     * whose box is tested.
     */
    private short[] offset = new short[2];
    /**
     * The type's damage bonus, added to the hit action of whatever this projectile strikes.
     */
    private int damageBonus = 0;
    /**
     * The row is chosen by the type argument, and hspeed is negated for the mirrored direction.
     * Only type 3 has lift and a fuse of 0, so it arcs, bounces, and explodes one tick after its
     * second landing.
     */
    private static byte[][] typeTable = {
            //{action, explode action, hspeed, vspeed, lift, fuse, unused, damage bonus}
            {0, 1, 12, 0, 0, -1, 127, 2},
            {2, 3, 12, 0, 0, -1, 0, 0},
            {4, 5, 12, 0, 0, -1, 0, 0},
            {6, 7, 12, 0, 4, 0, 20, 6},
            {8, 9, 12, 0, 0, -1, 0, 2},
    };
    /**
     * A slot whose state[0] is -1 is free. nextFreeSlot is the lowest free index, or pool.length
     * when all slots are taken; every slot below it is in use.
     */
    public static Projectile[] pool = new Projectile[40];
    private static int nextFreeSlot = 0;
    public static int activeCount = 0;
    /**
     * Ticks since the last setMotion; position and height changes are scaled by it.
     */
    private int step;
    /**
     * Candidate position for this tick, committed to state[6] and state[7] only if the wall checks
     * pass.
     */
    private int posX;
    private int posY;

    static {
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new Projectile();
            pool[i].state[0] = -1;
        }
    }

    /**
     * Frees every live slot through destroy, so activeCount, nextFreeSlot and the map markers are
     * updated too.
     */
    public static void destroyAll() {
        for (int i = 0; i < pool.length; i++)
            if (pool[i].state[0] >= 0)
                pool[i].destroy();
    }

    /**
     * The owner picks the mask from the documented option bits. An enemy's 21 sets fly freely,
     * hits heroes and hits npcs; a hero's 25 sets fly freely, hits enemies and hits npcs; any
     * other owner's 29 sets all three hit bits. Damage is owner.stats[6] plus 5, and null comes
     * back when no slot can be claimed.
     */
    public static Projectile create(String what, int type, boolean direction, int x, int y, int height, Actor owner) {
        //set option: fly freely and hit the other side
        int option;
        if (owner instanceof Enemy)
            option = 21;
        else if (owner instanceof Hero)
            option = 25;
        else
            option = 29;
        //set direction
        if (direction)
            option |= 0x20;
        int dmg = owner.stats[6] + 5;
        Projectile p = create(option, Game.projectileSprite, typeTable[type][0], typeTable[type][1],
                direction ? -typeTable[type][2] : typeTable[type][2], typeTable[type][3],
                typeTable[type][4], typeTable[type][5],
                what, dmg, x, y, height, owner);
        if (p != null)
            p.damageBonus = typeTable[type][7];
        return p;
    }

    /**
     * Returns null if the pool is full. It also returns null for projectiles that stop at map
     * blocks (bit 1) when map layer 1 holds a value of 0 or more at the start point. Otherwise it
     * resets every per-flight field of the claimed slot, since slots are reused.
     */
    private static Projectile create(int option, int sprite, int action, int explodeAction, int hspeed, int vspeed, int lift, int fuse, String what, int dmg, int x, int y, int height, Actor owner) {
        int id;
        Projectile p;
        if (nextFreeSlot == pool.length)
            return null;
        if ((option & (1 << 1)) == (1 << 1) && Game.map.getCell((byte) 1, x, y) >= 0)
            return null;
        (p = pool[id = nextFreeSlot]).state[0] = id;
        p.state[1] = 0;
        p.state[2] = option;
        p.state[3] = sprite;
        p.state[4] = action;
        p.state[5] = explodeAction;
        p.state[6] = x;
        p.state[7] = y;
        p.setMotion(height, hspeed, vspeed, lift);
        p.state[16] = fuse;
        p.owner = owner;
        p.countdown = -1;
        // Scan forward for the next free slot; slots below it stay in use because destroy lowers
        // nextFreeSlot.
        for (int a = ++nextFreeSlot; a < pool.length; a++) {
            if (pool[a].state[0] < 0) {
                nextFreeSlot = a;
                break;
            }
            nextFreeSlot++;
        }
        activeCount++;
        p.state[14] = dmg;
        p.state[15] = 1;
        p.hasGrenadeFlag = 0;
        p.hasStarted = false;
        if (what.equals("grenade"))
            p.hasGrenadeFlag = 1;
        return p;
    }

    /**
     * A projectile without an explosion action (-1) is freed at once. Otherwise it switches to
     * that action and to status 1, in which updateAllPhysics keeps testing hits until the
     * animation offset is back at 0, 0.
     */
    private void explode() {
        if (state[5] == -1)
            destroy();
        else {
            state[4] = state[5];
            state[1] = 1;
        }
    }

    /**
     * Lowering nextFreeSlot to this id keeps it at the lowest free index. The marker is cleared at
     * the current position, the same cell that movement last wrote.
     */
    private void destroy() {
        if (state[0] < nextFreeSlot) {
            nextFreeSlot = state[0];
            if (state[0] < 0) System.out.println("destroy(): error!");
        }
        state[0] = -1;
        owner = null;
        activeCount--;
        Game.map.setCell((byte) 3, state[6], state[7], (byte) 0);
    }

    /**
     * Draws the projectile raised by its height state[8], mirrored when bit 5 is set. While a fuse
     * runs, the remaining whole seconds are drawn in red above it with anchor HCENTER|BOTTOM: 45
     * ticks show 45 * 50 / 1000 = 2.
     */
    public final void render(Graphics g, int xs, int ys) {
        ys -= state[8];
        Sprite s = Game.sprites[state[3]];
        s.paint(g, state[4], offset[0], xs, ys, (state[2] & 0x20) == 0x20);
        if (countdown >= 0) {
            g.setColor(255, 0, 0);
            g.drawString(String.valueOf((countdown * 50) / 1000), xs, ys - 10, 33);
        }
    }

    /**
     * Resetting step to 0 makes the next tick's displacement start again from one step.
     */
    private void setMotion(int height, int hspeed, int vspeed, int lift) {
        state[8] = height;
        state[9] = hspeed;
        state[10] = vspeed;
        state[11] = lift;
        step = 0;
    }

    /**
     * Walks the pool from the last slot down. A running fuse only counts down, and an exploding
     * projectile only tests hits. A flying one that hits something explodes without moving this
     * tick.
     */
    public static void updateAllPhysics() {
        int a;
        Projectile p;
        boolean landed;
        for (a = pool.length - 1; a >= 0; a--) {
            if (pool[a].state[0] < 0)
                continue;
            //frame render
            Game.sprites[(p = pool[a]).state[3]].animate((short) p.state[4], p.offset);
            //physic
            if (p.countdown >= 0) {
                p.countdown--;
                if (p.countdown == -1)
                    p.explode();
            } else if (p.state[1] == 1) {
                checkCollision(p);
                if (p.offset[0] == 0 && p.offset[1] == 0)
                    p.destroy();
            } else if (checkCollision(p)) {
                p.explode();
            } else {
                // Displacement grows with step while state[6] is replaced each tick, so with
                // hspeed 12 the x coordinate moves by 12, then 24, then 36.
                p.posX = p.state[6];
                p.posY = p.state[7];
                p.step++;
                if (p.state[9] != 0)
                    p.posX += p.state[9] * p.step;
                if (p.state[10] != 0)
                    p.posY += p.state[10] * p.step;
                //if falling
                landed = false;
                // Height changes only when lift is set, or for a grenade that is still above
                // ground.
                if (p.state[11] != 0 || (p.state[8] > 0 && p.hasGrenadeFlag > 0)) {
                    // Height changes by lift * step - 4 * step^2 each tick; with lift 4, step 1
                    // gives 0 and step 2 gives -8.
                    p.state[8] += p.state[11] * p.step + ((-8 * p.step * p.step) >> 1);
                    // It lands when the height is at or below 0, or when applying the same change
                    // once more would take it there, which ends the fall a tick before the ground
                    // is reached.
                    if (p.state[8] <= 0 || p.state[11] * p.step + ((-8 * p.step * p.step) >> 1) + p.state[8] <= 0) {
                        p.setMotion(0, 0, 0, 0);
                        landed = true;
                    }
                }
                //if reach ground
                if (landed) {
                    // The first landing relaunches it as a bounce with height 30, speeds 2 and 2
                    // and lift 3. A later landing either explodes at once when the fuse is -1 or
                    // starts the countdown.
                    if (!p.hasStarted) {
                        p.hasStarted = true;
                        p.setMotion(30, 2, 2, 3);
                    } else if (p.state[16] == -1) {
                        p.explode();
                        // Skipping the wall test leaves the position unchanged once the projectile
                        // has exploded.
                        continue;
                    } else
                        p.countdown = (p.state[16] * 1000) / 50;
                }
                //if reach wall or obstacle
                if (!Codec.contains(p.posX, p.posY, Game.mapBounds))
                    p.explode();
                else if ((p.state[2] & 1) != 1 && ((p.state[2] & 2) != 2 || Game.map.isBlocked(p.posX, p.posY)))
                    p.explode();
                else {
                    // Reached only inside the map bounds, and only when bit 0 (fly freely) is set,
                    // or bit 1 is set and the new cell is not blocked; any other projectile
                    // explodes. Here the marker moves: the old cell is cleared, the new position
                    // is committed, and -127 plus the slot id is written at the new cell.
                    Game.map.setCell((byte) 3, p.state[6], p.state[7], (byte) 0);
                    p.state[6] = p.posX;
                    p.state[7] = p.posY;
                    Game.map.setCell((byte) 3, p.state[6], p.state[7], (byte) (-127 + p.state[0]));
                }
            }
        }
    }

    /**
     * Tests the current frame's box of type 2, moved to the projectile's position and raised by
     * its height, against bodies whose attrs[9] lies within half a tile height of the projectile's
     * y. Every matching hero is hit, but at most one enemy and one npc, and an npc hit returns at
     * once. Targets are turned by the sign of hspeed, and heroes and enemies enter state 23 or 13
     * plus damageBonus before taking state[14] damage from the owner.
     */
    private static boolean checkCollision(Projectile p) {
        boolean hit = false;
        short[] p0;
        Codec.translate(p0 = Game.sprites[p.state[3]].getBox((byte) 2, p.state[4], p.offset[0]), p.state[6], p.state[7] - p.state[8]);
        //damage heroes
        if ((p.state[2] & (1 << 2)) == (1 << 2))
            for (int a = 0; a < Game.heroes.length; a++) {
                short[] p1 = Game.heroes[a].bodyBox();
                if (Math.abs(Game.heroes[a].attrs[9] - p.state[7]) < (Game.map.getTileHeight() >> 1)
                        && Codec.intersects(p0, p1)
                        && Game.heroes[a].canInteract()) {
                    //calculate direction
                    if (p.state[9] > 0) Game.heroes[a].wantedDirection = Actor.directionForFacing((short) 1);
                    else Game.heroes[a].wantedDirection = Actor.directionForFacing((short) 0);
                    Game.heroes[a].setState((short) (23 + p.damageBonus));
                    Game.heroes[a].takeDamage(p.owner, p.state[14]);
                    hit = true;
                }
            }
        //damage enemies
        if ((p.state[2] & (1 << 3)) == (1 << 3)) {
            // Actors are visited in actorOrder, so the first overlapping enemy in that order takes
            // the hit. Actors with flag 8192 set or failing canInteract are passed over.
            Actor livingThing = null;
            for (int a = 0; a < Game.actorCount; a++)
                if ((livingThing = Game.actors[Game.actorOrder[a]]) != null
                        && !livingThing.hasFlag(8192)
                        && livingThing.canInteract()
                        && Math.abs(livingThing.attrs[9] - p.state[7]) < (Game.map.getTileHeight() >> 1)
                        && Codec.intersects(p0, livingThing.bodyBox())
                        && livingThing instanceof Enemy) {
                    //calculate direction
                    if (p.state[9] > 0) livingThing.wantedDirection = Actor.directionForFacing((short) 1);
                    else livingThing.wantedDirection = Actor.directionForFacing((short) 0);
                    livingThing.setState((short) (13 + p.damageBonus));
                    livingThing.takeDamage(p.owner, p.state[14]);
                    hit = true;
                    break;
                }
        }
        //damage npcs
        if ((p.state[2] & (1 << 4)) == (1 << 4)) {
            Actor livingThing = null;
            for (int a = 0; a < Game.actorCount; a++)
                if ((livingThing = Game.actors[Game.actorOrder[a]]) != null
                        && !livingThing.hasFlag(8192)
                        && livingThing.canInteract()
                        && Math.abs(livingThing.attrs[9] - p.state[7]) < (Game.map.getTileHeight() >> 1)
                        && Codec.intersects(p0, livingThing.bodyBox())
                        && livingThing instanceof Npc) {
                    //calculate direction
                    if (p.state[9] > 0) livingThing.wantedDirection = Actor.directionForFacing((short) 1);
                    else livingThing.wantedDirection = Actor.directionForFacing((short) 0);
                    // Npcs take damage without a state change.
                    livingThing.takeDamage(p.owner, p.state[14]);
                    return true;
                }
        }
        return hit;
    }
}
