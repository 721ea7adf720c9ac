package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A thing on the map. attrs: [1] actor slot, [3] state, [4] height, [6] sprite, [7] animation,
 * [8] x, [9] y, [15] direction (0 left, 1 right, 2 up, 3 down, 4-7 diagonals), [16] facing
 * (0 left, 1 right), [23..27] the starting values Hero.initState copies. stats: [2] life,
 * [3] max life, [4] energy, [5] max energy, [6] attack, [7] defence, [13] dodge percent.
 */
public class Actor {
    private static final int[] DX = {-1, 1, 0, 0, -1, 1, -1, 1};
    private static final int[] DY = {0, 0, -1, 1, -1, -1, 1, 1};
    /** True while a level-up holds the world. */
    public static boolean frozen;
    /** True while the game is paused. */
    public static boolean paused;
    public static int returningCount;

    public short[] attrs = new short[28];
    public short[] stats = new short[34];
    public short[] extra;
    public short[] frameState = new short[2];
    public short wantedDirection;
    public short wantedFacing = 1;
    public int stateTicks;
    public short requestedState;
    public short stateBeforeChange;
    public short previousState;
    public short homeX;
    public short homeY;
    public short homeDirection;
    public int stepX;
    public int stepY;
    public int stuckSteps;
    /** True while this actor is held still (grabbed). */
    public boolean halted;
    public int flags;
    public short walkSpeed = 2;
    private boolean animDone;
    private int consumedFrame = -1;
    private int shotFrame = -1;

    public final void setFlag(int f) {
        flags |= f;
    }

    public final void clearFlag(int f) {
        flags &= ~f;
    }

    public final boolean hasFlag(int f) {
        return (flags & f) != 0;
    }

    public final void setPosition(short x, short y) {
        attrs[8] = x;
        attrs[9] = y;
    }

    public final void setDirection(short d) {
        attrs[15] = d;
    }

    public final void updateDirection() {
        attrs[15] = wantedDirection;
    }

    public final void updateFacing() {
        attrs[16] = wantedFacing;
    }

    public final short facingForDirection(short dir) {
        if (dir == 0 || dir == 4 || dir == 6) {
            return 0;
        }
        if (dir == 1 || dir == 5 || dir == 7) {
            return 1;
        }
        return attrs[16];
    }

    public static short directionForFacing(short facing) {
        return facing == 0 ? (short) 0 : (short) 1;
    }

    /** The direction that leads from fromX to x along the row. */
    public final short directionFrom(int x, int fromX) {
        return x < fromX ? (short) 0 : (short) 1;
    }

    public final short oppositeFacing(short facing) {
        return (short) (1 - facing);
    }

    /**
     * Steps dx, dy pixels in the direction. Returns false, without moving, where the map blocks
     * the new place; stepX and stepY hold the place tried.
     */
    public final boolean move(short dir, int dx, int dy) {
        stepX = attrs[8] + DX[dir] * dx;
        stepY = attrs[9] + DY[dir] * dy;
        if (!Codec.contains(stepX, stepY, Game.mapBounds) || Game.map.isBlocked(stepX, stepY)) {
            return false;
        }
        attrs[8] = (short) stepX;
        attrs[9] = (short) stepY;
        return true;
    }

    public final Sprite currentSprite() {
        return Game.sprites[attrs[6]];
    }

    public final void playAnimation(short anim) {
        attrs[7] = anim;
        frameState[0] = 0;
        frameState[1] = 0;
        animDone = false;
        consumedFrame = -1;
        shotFrame = -1;
    }

    /** Advances the animation by one tick (Game calls it for every live actor). */
    public final void advanceAnimation() {
        Sprite s = currentSprite();
        if (s == null) {
            return;
        }
        short frame = frameState[0];
        if (s.animate(attrs[7], frameState)) {
            animDone = true;
        }
        if (frame != frameState[0]) {
            consumedFrame = -1;
            shotFrame = -1;
        }
    }

    public final boolean isAnimationDone() {
        return animDone;
    }

    public final boolean isHitFrame() {
        Sprite s = currentSprite();
        return s != null && s.hitStrength(attrs[7], frameState[0]) > 0;
    }

    /** True once per hit frame, so a frame strikes only once. */
    public final boolean consumeHitFrame() {
        if (consumedFrame == frameState[0]) {
            return false;
        }
        consumedFrame = frameState[0];
        return true;
    }

    /** A hit frame of kind 3 throws a shot once. */
    public void onHitFrame() {
        if (shotFrame != frameState[0] && currentSprite().hitKind(attrs[7], frameState[0]) == 3) {
            shotFrame = frameState[0];
            Projectile.create("arrow", this instanceof Hero ? 0 : 1, attrs[16] == 0, attrs[8], attrs[9], 20, this);
        }
    }

    public final int frameStep() {
        return 1;
    }

    private short[] box(byte kind) {
        Sprite s = currentSprite();
        short[] b = s == null ? new short[4] : s.getBox(kind, attrs[7], frameState[0]);
        if (attrs[16] == 0) {
            b[0] = (short) (-b[0] - b[2]);
        }
        Codec.translate(b, attrs[8], attrs[9] - attrs[4]);
        return b;
    }

    public final short[] bodyBox() {
        return box((byte) 1);
    }

    public final short[] attackBox() {
        return box((byte) 2);
    }

    /** Beat-'em-up depth: only actors within 14 pixels of the same row reach each other. */
    public final boolean canReach(Actor other) {
        return Math.abs(attrs[9] - other.attrs[9]) <= 14;
    }

    public boolean isAttackable() {
        return !hasFlag(8192) && !hasFlag(16384);
    }

    public boolean canInteract() {
        return !hasFlag(8192) && !hasFlag(16384) && stats[2] > 0;
    }

    public boolean isReady() {
        return animDone;
    }

    public boolean takeDamage(Actor attacker, int damage) {
        stats[2] -= damage;
        if (stats[2] <= 0) {
            stats[2] = 0;
            setFlag(8192);
        }
        return true;
    }

    /** The state machine: attrs[3] takes the state and its animation starts. */
    public void setState(short state) {
        leaveState();
        previousState = attrs[3];
        attrs[3] = state;
        stateTicks = 0;
        tickPhase();
    }

    /** Entry work of a new state: plays the animation of the same number. */
    public void tickPhase() {
        playAnimation(attrs[3]);
    }

    public final void leaveState() {
        halted = false;
        animDone = false;
    }

    public final int baseSpeed() {
        return walkSpeed;
    }

    /** A knocked-down hero (states 23 and 24) is thrown up; other hits do not lift it. */
    public final int knockbackSpeed() {
        return attrs[3] == 24 ? -8 : attrs[3] == 23 ? -4 : 0;
    }

    public final int knockbackAccel() {
        return knockbackSpeed() != 0 ? 2 : 0;
    }

    public final void syncStats() {
        if (stats[2] > stats[3]) {
            stats[2] = stats[3];
        }
        if (stats[4] > stats[5]) {
            stats[4] = stats[5];
        }
        if (stats[4] < 0) {
            stats[4] = 0;
        }
    }

    public final void changeMana(int amount) {
        stats[4] += amount;
        syncStats();
    }

    /** The actor's own work each tick; returns true when it is to be removed. */
    public boolean update() {
        return hasFlag(8192);
    }

    public void render(Graphics g, int x, int y) {
        draw(g, x, y);
    }

    public void draw(Graphics g, int x, int y) {
        Sprite s = currentSprite();
        if (s != null) {
            s.draw(g, attrs[7], frameState[0], x, y - attrs[4], attrs[16] == 0, null);
        }
    }

    /** Life bar over the actor. */
    public final void drawHeadBar(Graphics g, int x, int y) {
        if (stats[3] <= 0) {
            return;
        }
        g.setColor(0x400000);
        g.fillRect(x - 15, y, 30, 4);
        g.setColor(0xFF2020);
        g.fillRect(x - 15, y, 30 * Math.max(0, stats[2]) / stats[3], 4);
    }
}
