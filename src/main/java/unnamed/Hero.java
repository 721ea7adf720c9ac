/*
 * Runs the player character each frame and keeps its stats, equipment, inventory and companions.
 * updateTick reads input through checkCombo and updateActionState into actionState, then switches
 * on the current state in attrs[3]. The chosen transitions go through setState, which charges
 * skill costs, sets lockTicks and plays the animation from actionTable via applyFrameAction. On
 * hit frames, attack states call resolveHits to damage actors from Game.actors, and incoming hits
 * arrive through takeDamage. recalcStats rebuilds the derived stats from growth tables, worn
 * equipment, passive skills and itemBonus, and initState, updateEquipped, unequip, levelUp and
 * refreshSkillRanks all call it. render draws the sprite and opens the level-up, crit and skill
 * dialogs that the state code queues through shared static flags.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player character entity.
 *
 * Extends {@link Actor} with key combo detection, a state machine for
 * movement, attacks and skills, equipment and inventory handling,
 * experience, and storage for up to six companions.
 */
public final class Hero extends Actor {

    /** Animation played for each action state; negative entries are not played. */
    public static final short[][] actionTable = {
            {0}, {1}, {2} , {3},
            {4}, {5}, {6}, {7},
            {8}, {9}, {10}, {12},
            {13}, {14}, {15}, {5},
            {6}, {7}, {16}, {17},
            {18}, {19} ,{20}, {24},
            {25}, {27}, {27}, {-24},
            {-25}, {-26}, {-27}, {-28},
            {-29}, {-30}, {28}, {29},
            {30}, {34}, {35}, {-36},
            {-37}, {-38}, {-20}, {-20},
            {32}, {11}
    };

    /**
     * The action chosen from input by updateActionState each tick. It is 0 for none, 1 to 4 for a
     * held direction mask, or the action column of a completed combo row. It is kept separate from
     * attrs[3], which holds the hero's current state.
     */
    private int actionState;
    /**
     * Set in updateTick only when the wanted direction is the exact opposite of the current
     * attrs[15]. When it is true, states 1 and 2 drop back to state 0.
     */
    private boolean moving;
    /**
     * Position in the three-hit chain of states 5, 6 and 7. setState seeds it with 0, 1 or 2 when
     * one of those states is entered.
     */
    private int comboCount;
    /**
     * Counts frames while the hero is not in state 20 and the game is neither paused nor halted.
     * Each landed hit adds 50 and rounds down to a multiple of 50, so frameCounter / 50 is the
     * running hit chain. If 49 frames pass without a hit, it reaches 49 modulo 50 and drops to 0.
     * For example, after two hits it is 100, and it resets once it reaches 149.
     */
    private int frameCounter;

    /** Lock timer set by skills and some states; while positive the hero cannot interact. */
    public static int lockTicks = -1;

    /**
     * Holds int values as decimal strings, so contains compares them by equality.
     */
    private Vector seenValues = new Vector();
    /**
     * Eight skill slots built by initState. Indices 0 to 3 are the active skills that setState
     * charges for states 11, 18, 13 and 14.
     */
    Segment[] skillSlots = null;
    short[] skillIds = null;
    /**
     * Twelve values rebuilt from scratch on every recalcStats call. Growth row 11 goes to xpNeeded
     * instead of this array.
     */
    public short[] derivedStats = new short[12];
    /**
     * Shared by every Hero. recalcStats adds entries 3, 5, 6 and 7 to maximum health, maximum
     * energy, crit chance and the attack percentage, and clearEquipBonus zeroes it.
     */
    public static short[] equipBonus = new short[12];
    /**
     * Added to every derivedStats entry as the last step of recalcStats.
     */
    public short[] itemBonus = new short[12];
    /**
     * render calls levelUp(1) as soon as this reaches xpNeeded. addXp only adds to it.
     */
    public int xpProgress;
    public int xpNeeded;
    /**
     * Starts one below the frame number. updateTick uses it to give energy every 30 ticks, and
     * health too while resting in state 21.
     */
    private int tickCounter = (int) (Game.frameNumber - 1L);
    int spareCount;
    /**
     * Running total of the damage applied in takeDamage, after the random substitute for
     * non-positive hits.
     */
    int damageTaken;
    /**
     * Highest value of frameCounter / 50 reached in any tick, that is, the longest hit chain.
     */
    int maxCombo;
    int spareValue;
    public static int sharedCount = 0;
    /**
     * While true, updateTick refills current health and energy to their maxima every unmounted
     * tick.
     */
    public static boolean infiniteStats = false;
    /**
     * Counts ticks of the current knockback. The vertical position changes only on even counts.
     */
    private int slideCounter;

    /**
     * State 44 needs its animation to finish twice before it moves on to state 22, and this
     * remembers the first finish.
     */
    private boolean waitedOnce;
    /**
     * Set when resolveHits damages something. updateTick advances frameState[1] by frameStep() on
     * a hit frame only while this is false.
     */
    private boolean hitLanded = false;
    /**
     * Attack presses buffered during states 5 to 7. Each finished animation spends one press to
     * advance the chain.
     */
    private int waitCounter = 0;
    /**
     * Width of three characters, used for the black box behind the stage label in render.
     */
    private static final int STAGE_LABEL_WIDTH = 3 * Fonts.charWidth;
    /**
     * Set by resolveHits on a critical hit. render opens the crit dialogs once dialog slot 5 is
     * free and then clears the flag.
     */
    private static boolean critPending;
    private boolean skillEffectShowing;
    private boolean critEffectShowing;
    private boolean levelUpEffectShowing;
    /**
     * Frames since the last level-up dialog was opened. render unfreezes the hero only after it is
     * nonzero and the dialog has finished.
     */
    private static int levelUpTicks;
    private static boolean skillEffectPending;
    /**
     * critX and critY are the position of the last actor struck, where the crit or hit effect is
     * drawn.
     */
    private static int critX;
    private static int critY;
    /**
     * One key sequence per combos row, stepped through by checkCombo. Row 0 is empty and stays
     * disabled by its step of -2. Rows 7 and 8 need the same key twice.
     */
    public int[][] comboKeys = {new int[0], {32}, {128}, {2048}, {8192}, {262656}, {262656}, {260, 260}, {1032, 1032}};

    /**
     * These six values are column indices into each combos row.
     */
    private static int stepCol = 0;
    private static int priorityCol = 1;
    private static int timerCol = 2;
    private static int holdCol = 3;
    private static int actionCol = 4;
    private static int timeoutCol = 5;

    /** Per combo: step, priority, timer, needs held key, resulting action, timeout. */
    private int[][] combos = {
            {-2, -1,  0,  1,  0, 1},
            {0,  1,   0,  0, 19, 6},
            {0,  1,   0,  0, 29, 6},
            {0,  1,   0,  0, 21, 6},
            {0,  1,   0,  0, 22, 6},
            {0,  2,   0,  0, 18, 1},
            {0,  2,   0,  1, 18, 1},
            {0,  1,   0,  1, 11, 6},
            {0,  1,   0,  1, 12, 6}
    };

    /**
     * While true, setState does not switch states. It only resolves hits and puts attrs[3] back to
     * 0 directly once the animation ends.
     */
    public static boolean actionLocked = false;
    /**
     * Makes the next skill cast cost no energy and have no cooldown. setState clears the flag
     * after that cast.
     */
    public static boolean freeSkill = false;
    /**
     * Game.actors index of the enemy held by the grab state 1, or -1 when none is held. Taking
     * damage releases it.
     */
    int grabbedIndex = -1;

    /**
     * The y the hero lands back on after a knockback. While no knockback is running, updateTick
     * sets it to the current y each tick.
     */
    private short groundY;
    private boolean knockedBack;
    /**
     * knockSpeed is the vertical step of a knockback, and knockAccel is added to it every other
     * tick.
     */
    private short knockSpeed;
    private short knockAccel;
    /**
     * Set by levelUp. render clears it, together with Actor.frozen, once the level-up dialog is
     * gone.
     */
    boolean awaitingLevelUp;
    public boolean flagged = false;
    /**
     * Worn and owned equipment, keyed by String.valueOf(getCode()). Stats slots 22 to 26 store
     * those codes.
     */
    public Hashtable equippedItems = new Hashtable();
    /**
     * Non-equipment items, also keyed by the string of their code. Stackable kinds keep their
     * count in stats[2].
     */
    public Hashtable inventory = new Hashtable();
    /**
     * Companions keyed by the string of their serial. addItem and addItems cap it at 6 entries.
     */
    public Hashtable companions = new Hashtable(7);
    public Entity activeCompanion = null;
    /**
     * Used by addItem to number new companions. Each new companion's serial is 7 above this value,
     * and the value then grows by 1.
     */
    public int companionSerial = 1;
    public short[] skillLevels = new short[8];
    public short[][] notes = {new short[0]};
    public int savedGameTime;
    public int goldRecord;
    public static boolean globalFlag;
    public int playTime;
    public boolean mounted;
    public short mountType;
    /**
     * Animation indices for mounted movement. updateTick reads only entries 0, 1 and 2.
     */
    private static short[] mountAnimations;

    static {
        String[] equipMessages = {"Trang b\u1ecb th\u00e0nh c\u00f4ng", "C\u1ea5p b\u1eadc kh\u00f4ng \u0111\u1ee7",
                "Trang b\u1ecb n\u00e0y c\u1ee7a v\u00f5 t\u01b0\u1edbng kh\u00e1c",
                "Trang b\u1ecb n\u00e0y \u0111\u00e3 s\u1eed d\u1ee5ng"};
        globalFlag = false;
        String[] useMessages = {"S\u1eed d\u1ee5ng th\u00e0nh c\u00f4ng!", "Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m n\u00e0y!",
                "Th\u1ec3 l\u1ef1c \u0111\u1ea7y!", "\u0110i\u1ec3m sinh m\u1ea1ng \u0111\u1ea7y!"};
        mountAnimations = new short[]{2, 1, 0, 0, 2, 1, 0, 0};
    }

    /**
     * Because values are kept as strings, a value already present is ignored and the Vector never
     * holds duplicates.
     */
    public final void addSeenValue(int value) {
        if (!this.seenValues.contains(String.valueOf(value))) {
            this.seenValues.addElement(String.valueOf(value));
        }
    }

    /**
     * Asks the current sprite for the hit kind of animation attrs[7] at frame frameState[0].
     * resolveHits and state 38 add it to 13 to choose the struck actor's reaction state.
     */
    public final int getAttackBonus() {
        return Game.sprites[this.attrs[6]].hitKind(this.attrs[7], this.frameState[0]);
    }

    /**
     * Rebuilds the hero from its spawn attributes into a fresh 34-entry stats array and starts at
     * level 1 with empty equipment slots. Because recalcStats runs with param 0, current health
     * and energy start full. The eight skill slots come from the even entries 0, 2, … 14 of the
     * StatTable.skills row.
     */
    public final void initState() {
        infiniteStats = false;
        this.stats = new short[34];
        this.stats[15] = this.attrs[23];
        this.stats[16] = this.attrs[24];
        this.stats[12] = this.attrs[25];
        this.stats[17] = this.attrs[26];
        this.stats[18] = this.attrs[27];
        this.stats[20] = 0;
        // Stats slots 22 to 26 hold worn item codes, and -1 marks a slot as empty.
        this.stats[22] = -1;
        this.stats[23] = -1;
        this.stats[24] = -1;
        this.stats[25] = -1;
        this.stats[26] = -1;
        this.goldRecord = Game.gold;
        this.skillSlots = new Segment[8];
        this.skillIds = new short[8];
        // stats[20] was just set to 0, so the skills row used here is row 0.
        short[] ss = StatTable.skills[this.stats[20]];
        for (int i = 0; i < 8; i++) {
            this.skillSlots[i] = new Segment(ss[i << 1], i);
            this.skillIds[i] = ss[i << 1];
            this.skillSlots[i].reset();
        }
        this.stats[0] = 1;
        if (this.stats[20] > GameData.itemDescriptions.length) {
            this.stats[20] = (short)(this.stats[20] - 1);
        }
        // Param 0 copies the new maxima into current health and energy.
        recalcStats((byte) 0);
        // Setting attrs[3] directly puts the hero in state 0 without running setState's leave,
        // animation or lock logic.
        this.attrs[3] = 0;
        this.wantedDirection = this.attrs[15];
        this.wantedFacing = this.attrs[16];
        // lockTicks only counts down while it is zero or more, so -1 leaves the hero free to
        // interact.
        lockTicks = -1;
    }

    /**
     * Every unequip and re-equip here calls recalcStats(1), which changes the maxima without
     * refilling current health or energy.
     */
    public final void updateEquipped() {
        for (int slot = 0; slot < 5; slot++) {
            // Each occupied slot is unequipped and then equipped again only if stats[20]'s type
            // list allows it and stats[0] meets getValue(2). stats[6] marks an item as worn.
            if (this.stats[slot + 22] == -1) continue;
            Equipment found = (Equipment) this.equippedItems.get(
                    String.valueOf(this.stats[slot + 22]));
            unequip(found.getCode());
            short itemId = found.getCode();
            Equipment match = (Equipment) this.equippedItems.get(String.valueOf(itemId));
            if (match.stats[6] == 1) continue;
            // The class row for stats[20] in StatTable.equipTypes lists the item types this hero
            // may wear. The match is on the item's stats[1].
            short[] validIds = StatTable.equipTypes[this.stats[20]];
            boolean matched = false;
            for (int i = 0; i < validIds.length; i++) {
                short validId = StatTable.equipTypes[this.stats[20]][i];
                matched |= match.stats[1] == validId;
                if (matched) break;
            }
            if (!matched || this.stats[0] < match.getValue(2)) continue;
            int equipSlot = -1;
            // The item kind from getImageIndex, 0 to 4, picks stats slot 22 to 26. The slot 5
            // above it keeps the item's stats[4].
            switch (match.getImageIndex()) {
                case 0: equipSlot = 22; break;
                case 1: equipSlot = 23; break;
                case 2: equipSlot = 24; break;
                case 3: equipSlot = 25; break;
                case 4: equipSlot = 26; break;
            }
            // Whatever already occupies the target slot is taken off first, so that each kind has
            // one worn item at most.
            if (this.stats[equipSlot] != -1) {
                unequip(this.stats[equipSlot]);
            }
            this.stats[equipSlot] = (short) itemId;
            this.stats[equipSlot + 5] = match.stats[4];
            recalcStats((byte) 1);
            match.stats[6] = 1;
        }
    }

    /**
     * Derives every stat in a fixed order: growth curves, worn equipment, passive skills,
     * itemBonus, then the copy into the stats array. Param 0 or 7 refills current health and
     * energy to the new maxima, and param 0 or 4 does the same under the counters[44] cap. Other
     * params, such as 1 and 2, leave the current values as they are.
     */
    public final void recalcStats(byte param) {
        this.derivedStats = new short[12];
        short level = this.stats[0];
        for (int i = 0; i < 12; i++) {
            short coeffA = StatTable.growth[this.stats[20]][i][0];
            short coeffB = StatTable.growth[this.stats[20]][i][1];
            short coeffC = StatTable.growth[this.stats[20]][i][2];
            short coeffD = StatTable.growth[this.stats[20]][i][3];
            // Each term is divided by 100 separately with integer truncation. For example, level 3
            // with coefficients 10, 50, 200 and 150 gives 27*10/100 = 2, 9*50/100 = 4, 3*200/100 =
            // 6 and 150/100 = 1, for 13 in total.
            int value = level * level * level * coeffA / 100
                    + level * level * coeffB / 100
                    + level * coeffC / 100
                    + coeffD / 100;
            if (i == 11) this.xpNeeded = value;
            else this.derivedStats[i] = (short) value;
        }
        for (int slot = 0; slot < 5; slot++) {
            short id = this.stats[slot + 22];
            if (id == -1) continue;
            // Only slots holding a code are read. The lookup assumes each worn code is still
            // present in equippedItems.
            Equipment eq = (Equipment) this.equippedItems.get(
                    String.valueOf(this.stats[slot + 22]));
            short[] bonus = eq.getEffectValues();
            for (int s = 0; s < 12; s++) {
                this.derivedStats[s] += bonus[s];
            }
        }
        // Only learned passive skills contribute. Slot 0 adds 2 per level to each of the 12
        // entries, slot 3 adds 20 per level, and slots 1 and 2 add 1 per level. For example, slot
        // 3 at level 2 adds 40 to every entry.
        for (int i = 0; i < this.skillSlots.length; i++) {
            if (this.skillSlots[i].level() == 0) continue;
            if (!this.skillSlots[i].isPassive()) continue;
            short[] skillStats = this.skillSlots[i].bonusStats();
            for (int s = 0; s < 12; s++) {
                if (i == 0) skillStats[s] += 2 * this.skillSlots[i].level();
                else if (i == 3) skillStats[s] += 20 * this.skillSlots[i].level();
                else if (i == 2 || i == 1) skillStats[s] += this.skillSlots[i].level();
                this.derivedStats[s] += skillStats[s];
            }
        }
        for (int i = 0; i < 12; i++) {
            this.derivedStats[i] += this.itemBonus[i];
        }
        this.stats[32] = this.derivedStats[7];
        // stats[3] and stats[5] are the caps that infiniteStats and the refill branches copy into
        // current health stats[2] and energy stats[4].
        this.stats[3] = (short)(this.derivedStats[1] + equipBonus[3]);
        this.stats[5] = (short)(this.derivedStats[3] + equipBonus[5]);
        if (param == 0 || param == 7) {
            this.stats[2] = this.stats[3];
            this.stats[4] = this.stats[5];
        }
        this.stats[6] = this.derivedStats[4];
        this.stats[7] = this.derivedStats[5];
        // Attack is raised by a percentage in integer math. For example, a base of 200 with
        // derivedStats[9] at 15 becomes 200 + 30 = 230.
        this.stats[6] += this.stats[6] * this.derivedStats[9] / 100;
        this.stats[7] += this.stats[7] * (this.derivedStats[10] + equipBonus[7]) / 100;
        // stats[8] is the chance that resolveHits passes to Codec.rollCrit.
        this.stats[8] = (short)(this.derivedStats[6] + equipBonus[6]);
        this.stats[21] = (short)(this.derivedStats[7] - this.stats[1]);
        // While Game.counters[44] is positive, both maxima are forced to 999, and param 0 or 4
        // also fills the current values.
        if (Game.counters[44] > 0) {
            this.stats[3] = 999;
            this.stats[5] = 999;
            if (param == 0 || param == 4) {
                this.stats[2] = this.stats[3];
                this.stats[4] = this.stats[5];
            }
        }
        syncStats();
    }

    /**
     * Plays the animation that belongs to the current action state.
     */
    public final void applyFrameAction() {
        if (this.attrs[3] == 100) {
            super.playAnimation((short) 1);
        } else if (this.attrs[3] == 33) {
            super.playAnimation((short) 28);
        } else {
            if (actionTable[this.attrs[3]][0] >= 0) {
                super.playAnimation(actionTable[this.attrs[3]][0]);
            }
        }
    }

    /**
     * Mounted heroes take a short path that only steers and moves. Otherwise the tick runs in this
     * order: knockback, energy regeneration, skill cooldowns, input, facing and direction,
     * hit-chain timing, lock countdown, the per-state switch and finally the frame step. Every
     * path shown returns false.
     */
    public final boolean updateTick() {
        if (this.mounted) {
            // While mounted, speed is fixed at 4 instead of the baseSpeed-derived value that
            // setState writes.
            this.stats[1] = 4;
            if (KeyInput.isAnyPressed()) {
                checkCombo();
            }
            updateActionState();
            switch (this.actionState) {
                // With no action, the mounted hero returns early and does not move this tick.
                case 0: return false;
                // Mounted steps take their animation from mountAnimations. Left and right share
                // entry 2.
                case 1: this.attrs[7] = mountAnimations[0]; this.wantedDirection = 2; break;
                case 2: this.attrs[7] = mountAnimations[1]; this.wantedDirection = 3; break;
                case 3: this.attrs[7] = mountAnimations[2]; this.wantedDirection = 0; this.wantedFacing = facingForDirection(this.wantedDirection); updateFacing(); break;
                case 4: this.attrs[7] = mountAnimations[2]; this.wantedDirection = 1; this.wantedFacing = facingForDirection(this.wantedDirection); updateFacing(); break;
            }
            if (this.attrs[15] != this.wantedDirection) updateDirection();
            move(this.attrs[15], this.stats[1], this.stats[1]);
            return false;
        }
        if (infiniteStats) {
            this.stats[2] = this.stats[3];
            this.stats[4] = this.stats[5];
        }
        // A knockback moves y only on even ticks. For example, speed -4 with acceleration 2 moves
        // y by -4, -2, 0, +2 and +4 on ticks 0, 2, 4, 6 and 8, and stops once y is back at groundY
        // or above. An acceleration of 0 ends the knockback at once.
        if (this.knockedBack) {
            if (this.slideCounter % 2 == 0) {
                this.attrs[9] = (short)(this.attrs[9] + this.knockSpeed);
                this.knockSpeed = (short)(this.knockSpeed + this.knockAccel);
            }
            if (this.attrs[9] >= this.groundY || this.knockAccel == 0) {
                this.attrs[9] = this.groundY;
                // A knockback that ends while the hero is in state 24 continues into state 44.
                if (this.attrs[3] == 24) setState((short) 44);
                this.attrs[4] = 0;
                this.knockedBack = false;
            }
            this.slideCounter++;
        } else {
            this.groundY = this.attrs[9];
        }
        this.tickCounter++;
        // The listed action states restart the counter each tick, so regeneration pauses during
        // them. In any other state, energy gains 1 every 30 ticks.
        switch (this.attrs[3]) {
            case 5: case 6: case 7: case 8: case 9: case 11: case 12:
            case 13: case 14: case 18: case 33: case 34:
                this.tickCounter = 0;
                break;
            default:
                if (this.tickCounter % 30 == 0) {
                    this.stats[4]++;
                    syncStats();
                    this.tickCounter = 0;
                }
                break;
        }
        // Cooldowns tick down once per frame for every learned skill, mounted or not excepted.
        // setState only lets a skill cast when its cooldown is 0.
        for (int i = 0; i < this.skillSlots.length; i++) {
            if (this.skillSlots[i].isLearned()) {
                this.skillSlots[i].setCooldown(this.skillSlots[i].cooldown() - 1);
            }
        }
        // checkCombo runs only on frames with a key press. Timeouts for partly entered combos
        // advance inside updateActionState instead.
        if (KeyInput.isAnyPressed()) checkCombo();
        updateActionState();
        this.moving = false;
        // Odd action states from 3 to 15 face 0, and even ones from 4 to 16 face 1. render draws
        // the sprite flipped when facing is 0.
        switch (this.actionState) {
            case 3: case 5: case 7: case 11: case 13: case 15:
                this.wantedFacing = 0; break;
            case 4: case 6: case 8: case 12: case 14: case 16:
                this.wantedFacing = 1; break;
        }
        // Action states n and n+8 share the same wanted direction.
        switch (this.actionState) {
            case 1: case 9: this.wantedDirection = 2; break;
            case 2: case 10: this.wantedDirection = 3; break;
            case 3: case 11: this.wantedDirection = 0; break;
            case 4: case 12: this.wantedDirection = 1; break;
            case 5: case 13: this.wantedDirection = 4; break;
            case 6: case 14: this.wantedDirection = 5; break;
            case 7: case 15: this.wantedDirection = 6; break;
            case 8: case 16: this.wantedDirection = 7; break;
        }
        // moving is set only for a reversal between opposite directions: 2 and 3, 0 and 1, 4 and
        // 7, or 5 and 6.
        if (this.wantedDirection == 2 && this.attrs[15] == 3) this.moving = true;
        else if (this.wantedDirection == 3 && this.attrs[15] == 2) this.moving = true;
        else if (this.wantedDirection == 0 && this.attrs[15] == 1) this.moving = true;
        else if (this.wantedDirection == 1 && this.attrs[15] == 0) this.moving = true;
        else if (this.wantedDirection == 4 && this.attrs[15] == 7) this.moving = true;
        else if (this.wantedDirection == 7 && this.attrs[15] == 4) this.moving = true;
        else if (this.wantedDirection == 5 && this.attrs[15] == 6) this.moving = true;
        else if (this.wantedDirection == 6 && this.attrs[15] == 5) this.moving = true;
        if (this.attrs[3] != 20 && !paused && !halted) {
            this.frameCounter++;
        }
        // For example, a frameCounter of 1530 gives a chain of 30, which becomes the new maxCombo
        // if it is higher than before.
        if (this.frameCounter / 50 > this.maxCombo) this.maxCombo = this.frameCounter / 50;
        if (this.frameCounter % 50 == 49) this.frameCounter = 0;
        if (isHitFrame()) onHitFrame();
        if (lockTicks >= 0) lockTicks--;
        // The transition table for each state. The same action number leads to different states
        // depending on the current state.
        switch (this.attrs[3]) {
            case 0: {
                switch (this.actionState) {
                    // After more than 40 idle ticks without input, the hero switches to the
                    // resting state 21.
                    case 0: this.stateTicks++;
                        if (this.stateTicks > 40) setState((short) 21); break;
                    case 1: case 2: case 3: case 4:
                        if (this.attrs[15] != this.wantedDirection) { updateFacing(); updateDirection(); setState((short) 1); }
                        else setState((short) 1); break;
                    case 9: case 10: case 11: case 12:
                        setState((short) 2); break;
                    case 17: setState((short) 3); break;
                    // Action 18 first tries to collect the first pickup that canCollect allows and
                    // removes only that one. If none is collected, it starts attack state 5.
                    case 18: {
                        boolean picked = false;
                        for (int i = 0; i < Entity.pickups.size(); i++) {
                            Pickup pickup = (Pickup) Entity.pickups.elementAt(i);
                            if (pickup != null && pickup.canCollect(this)) {
                                pickup.collect();
                                Entity.pickups.removeElementAt(i);
                                picked = true;
                                break;
                            }
                        }
                        setState(picked ? (short) 19 : (short) 5);
                        break;
                    }
                    // Actions 19 to 22 start skill states 11 to 14, and action 29 starts state 18.
                    case 19: setState((short) 11); break;
                    case 20: setState((short) 12); break;
                    case 21: setState((short) 13); break;
                    case 22: setState((short) 14); break;
                    case 29: setState((short) 18); break;
                }
                break;
            }
            case 1: findTarget(); break;
            // State 2 with no input counts stateTicks down from 0. It therefore returns to idle on
            // the sixth quiet tick, when stateTicks reaches -6.
            case 2: {
                if (this.moving) { setState((short) 0); break; }
                switch (this.actionState) {
                    case 0: if (this.stateTicks > 0) this.stateTicks = -1; else this.stateTicks--;
                            if (this.stateTicks < -5) setState((short) 0);
                            move(this.attrs[15], this.stats[1], this.stats[1]); break;
                    case 1: case 2: case 3: case 4:
                        if (this.attrs[15] != this.wantedDirection) { updateFacing(); updateDirection(); }
                        move(this.attrs[15], this.stats[1], this.stats[1]); break;
                    case 9: case 10: case 11: case 12:
                        if (this.attrs[15] != this.wantedDirection) { updateFacing(); updateDirection(); }
                        move(this.attrs[15], this.stats[1], this.stats[1]); break;
                    case 17: setState((short) 4); break;
                    case 18:
                        this.wantedDirection = directionForFacing(this.attrs[16]); updateDirection(); setState((short) 9); break;
                    case 19: setState((short) 11); break;
                    case 20: setState((short) 12); break;
                    case 21: setState((short) 13); break;
                    case 22: setState((short) 14); break;
                }
                break;
            }
            // On each hit frame, the attack first resolves hits and then turns the hero to face
            // forward.
            case 5: case 6: case 7: {
                if (isHitFrame()) { syncStats(); resolveHits(); this.wantedDirection = directionForFacing(this.attrs[16]); updateDirection(); }
                switch (this.actionState) {
                    // Without input, a finished hit spends one buffered press to go to the next of
                    // states 5, 6 and 7, and the third hit ends in idle. For example, a press
                    // during state 5 gives waitCounter 1, and when the animation ends comboCount
                    // becomes 1 and state 6 starts.
                    case 0:
                        if (isAnimationDone()) {
                            if (this.waitCounter > 0) {
                                this.waitCounter--;
                                this.comboCount++;
                                if (this.comboCount > 2) {
                                    this.comboCount = 0; setState((short) 0);
                                } else setState((short)(5 + this.comboCount));
                            } else setState((short) 0);
                        } break;
                    case 1: case 2: case 3: case 4:
                        if (isAnimationDone()) setState((short) 1);
                        if (this.attrs[15] != this.wantedDirection) { updateFacing(); updateDirection(); } break;
                    case 9: case 10: case 11: case 12:
                        if (isAnimationDone()) setState((short) 2);
                        if (this.attrs[15] != this.wantedDirection) { updateFacing(); updateDirection(); } break;
                    case 17: setState((short) 3); break;
                    // Each attack press buffers one more hit. Once the chain passes its third hit,
                    // it wraps back to state 5 instead of ending.
                    case 18: {
                        this.waitCounter++;
                        if (isAnimationDone()) {
                            if (this.waitCounter > 0) {
                                this.waitCounter--;
                                this.comboCount++;
                            } else this.comboCount = 0;
                            if (this.comboCount > 2) {
                                this.comboCount = 0; setState((short)(5 + this.comboCount));
                            } else setState((short)(5 + this.comboCount));
                        } break;
                    }
                    case 19: setState((short) 11); break;
                    case 20: setState((short) 12); break;
                    case 21: setState((short) 13); break;
                    case 22: setState((short) 14); break;
                } break;
            }
            // State 8 is entered when resolveHits finds energy short, and from state 12 when its
            // key is released. It plays out before idle.
            case 8: {
                consumeHitFrame(); resolveHits(); if (isAnimationDone()) setState((short) 0); break;
            }
            // State 9 keeps moving the hero while its attack animation runs. Any directional
            // action steers it, and other actions end it when the animation finishes.
            case 9: {
                resolveHits();
                switch (this.actionState) {
                    case 0: if (isAnimationDone()) setState((short) 0);
                            move(this.attrs[15], this.stats[1], this.stats[1]); break;
                    case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8:
                        if (isAnimationDone()) setState((short) 2);
                        if (this.attrs[15] != this.wantedDirection) { updateFacing(); updateDirection(); }
                        move(this.attrs[15], this.stats[1], this.stats[1]); break;
                    case 9: case 10: case 11: case 12: case 13: case 14: case 15: case 16:
                        if (isAnimationDone()) setState((short) 2);
                        if (this.attrs[15] != this.wantedDirection) { updateFacing(); updateDirection(); }
                        move(this.attrs[15], this.stats[1], this.stats[1]); break;
                    case 17: if (isAnimationDone()) setState((short) 0); break;
                    case 18: if (isAnimationDone()) setState((short) 0); break;
                    case 19: if (isAnimationDone()) setState((short) 0); break;
                    case 20: if (isAnimationDone()) setState((short) 0); break;
                    case 21: if (isAnimationDone()) setState((short) 0); break;
                } break;
            }
            case 11: this.stateTicks++; resolveHits(); if (isAnimationDone()) setState((short) 0); break;
            case 12:
                this.stateTicks++;
                switch (this.actionState) {
                    case 1: case 2: case 3: case 4:
                        if (this.attrs[15] != this.wantedDirection) { updateFacing(); updateDirection(); } break;
                }
                resolveHits();
                // State 12 repeats while the key of skill slot 1 stays down. The slot's keySlot
                // indexes Segment.keyCodes.
                if (isAnimationDone() && !KeyInput.isPressed(Segment.keyCodes[this.skillSlots[1].keySlot()]))
                    setState((short) 8);
                break;
            case 13:
                this.stateTicks++;
                switch (this.actionState) {
                    case 1: case 2: case 3: case 4:
                        if (this.attrs[15] != this.wantedDirection) { updateFacing(); updateDirection(); } break;
                }
                resolveHits(); if (isAnimationDone()) setState((short) 0); break;
            case 14:
                this.stateTicks++;
                switch (this.actionState) {
                    case 1: case 2: case 3: case 4:
                        if (this.attrs[15] != this.wantedDirection) { updateFacing(); updateDirection(); } break;
                }
                resolveHits(); if (isAnimationDone()) setState((short) 0); break;
            // State 18, which setState charges to skill slot 1, leads into the held state 12 when
            // it finishes.
            case 18: consumeHitFrame(); if (isAnimationDone()) setState((short) 12); break;
            case 19: if (isAnimationDone()) setState((short) 0); break;
            case 20: resolveHits(); if (isAnimationDone()) setState((short) 0); break;
            // The default branch above already resets tickCounter to 0 on every 30th tick, so the
            // check here is true on those same ticks. While resting, health therefore also gains 1
            // every 30 ticks. Any action ends the rest.
            case 21: {
                if (this.tickCounter % 30 == 0) {
                    this.stats[2]++; syncStats(); this.tickCounter = 0;
                }
                if (this.actionState > 0) setState((short) 0); break;
            }
            case 22: resolveHits(); if (isAnimationDone()) setState((short) 0);
                move(this.attrs[15], this.stats[1], this.stats[1]); break;
            case 23: case 24:
                // States 23 and 24 wait for both the animation and the knockback to finish, then
                // put y back on the ground.
                if (isAnimationDone() && !this.knockedBack) { this.attrs[9] = this.groundY; setState((short) 0); }
                move(this.attrs[15], this.stats[1], this.stats[1]); break;
            case 25: if (isAnimationDone()) setState((short) 22);
                move(this.attrs[15], this.stats[1], this.stats[1]); break;
            case 26: case 27: if (isAnimationDone()) setState((short) 22);
                move(this.attrs[15], this.stats[1], this.stats[1]); break;
            case 31: if (isAnimationDone()) setState((short) 22);
                move(this.attrs[15], this.stats[1], this.stats[1]); break;
            // State 33 is entered when health reaches zero, and state 34 shares the same handling.
            // Both hand off in useItemAction once the animation ends.
            case 33: useItemAction(); break;
            case 34: useItemAction(); break;
            // While state 36 lasts, attack is overwritten with 5000 for the hits it resolves. The
            // next recalcStats sets it back.
            case 36: this.stats[6] = 5000; resolveHits(); if (isAnimationDone()) setState((short) 0); break;
            // The dash moves at speed 12, and every action maps onto direction 1, 5 or 7.
            case 37: {
                switch (this.actionState) {
                    case 0:
                        this.stats[1] = 12; this.wantedDirection = 1; updateDirection(); break;
                    case 1: case 6: case 9: case 14:
                        this.stats[1] = 12; this.wantedDirection = 5; updateDirection(); break;
                    case 2: case 8: case 10: case 16:
                        this.stats[1] = 12; this.wantedDirection = 7; updateDirection(); break;
                    case 3: case 11:
                        this.stats[1] = 12; this.wantedDirection = 1; updateDirection(); break;
                    case 4: case 12:
                        this.stats[1] = 12; this.wantedDirection = 1; updateDirection(); break;
                    case 5: case 13:
                        this.stats[1] = 12; this.wantedDirection = 5; updateDirection(); break;
                    case 7: case 15:
                        this.stats[1] = 12; this.wantedDirection = 7; updateDirection(); break;
                    default: break;
                }
                resolveHits(); move(this.attrs[15], this.stats[1], this.stats[1]); break;
            }
            // State 38 keeps energy full and pins x to 64 right of the camera unless map layer 2
            // holds 1 at that point. Each hit frame strikes every attackable enemy without a box
            // test, for (power - 1) * 20 damage. For example, power 4 deals 60.
            case 38: {
                this.stats[4] = this.stats[5];
                if (Game.map.getCell((byte) 2, Game.cameraX + 64, this.attrs[9]) != 1)
                    this.attrs[8] = (short)(Game.cameraX + 64);
                if (isAnimationDone()) setState((short) 0);
                if (isHitFrame() && consumeHitFrame()) {
                    Game.shake(1, 400);
                    this.hitLanded = false;
                    for (int i = 0; i < Game.enemyCount; i++) {
                        Actor actor = Game.actors[Game.enemyIds[i]];
                        if (actor == null || !actor.isAttackable() || !actor.canInteract()) continue;
                        actor.wantedDirection = directionFrom((int) actor.attrs[8], (int) this.attrs[8]);
                        actor.setState((short)(13 + getAttackBonus()));
                        int attackPower = Game.sprites[this.attrs[6]].hitStrength(this.attrs[7], this.frameState[0]);
                        int damage = (attackPower - 1) * 20;
                        actor.takeDamage(this, damage);
                    }
                }
                break;
            }
            case 39: if (isAnimationDone()) setState((short) 0); break;
            case 40: if (isAnimationDone()) setState((short) 0); break;
            case 41: if (isAnimationDone()) setState((short) 0); break;
            case 44: {
                if (isAnimationDone()) {
                    if (this.waitedOnce) {
                        setState((short) 22); this.waitedOnce = false;
                    } else this.waitedOnce = true;
                }
                if (isHitFrame()) resolveHits();
                break;
            }
            case 100: moveToHome(); break;
        }
        // A hit frame that landed nothing advances frameState[1] by the frame step.
        if (isHitFrame() && !this.hitLanded) this.frameState[1] += frameStep();
        return false;
    }

    /**
     * Compares the hero's groundY with the enemy's y. For example, 100 and 112 are within 14, but
     * 100 and 115 are not. Anything other than an Enemy gives false.
     */
    public final boolean isNearEnemy(Actor other) {
        if (other instanceof Enemy) {
            Enemy enemy = (Enemy) other;
            if (Math.abs(this.groundY - enemy.attrs[9]) <= 14) return true;
        }
        return false;
    }

    /**
     * Drives the grab state 1. On a hit frame with nothing held, it takes the first enemy in
     * Game.enemyIds order that is reachable, attackable, able to interact and overlapping the
     * attack box. The grabbed enemy is put into state 10 facing the hero and placed 1 pixel ahead
     * and 1 pixel up.
     */
    public final void findTarget() {
        if (isHitFrame() && this.grabbedIndex == -1) {
            boolean found = false;
            this.grabbedIndex = -1;
            for (int i = 0; i < Game.enemyCount; i++) {
                if (Game.actors[Game.enemyIds[i]] == null) continue;
                if (!canReach(Game.actors[Game.enemyIds[i]])) continue;
                if (!Game.actors[Game.enemyIds[i]].isAttackable()) continue;
                if (!Game.actors[Game.enemyIds[i]].canInteract()) continue;
                if (!Codec.intersects(attackBox(), Game.actors[Game.enemyIds[i]].bodyBox())) continue;
                this.grabbedIndex = Game.enemyIds[i];
                found = true; break;
            }
            if (found) {
                Game.actors[this.grabbedIndex].wantedFacing = oppositeFacing(this.attrs[16]);
                Game.actors[this.grabbedIndex].setState((short) 10);
                if (this.attrs[16] == 0) Game.actors[this.grabbedIndex].attrs[8] = (short)(this.attrs[8] - 1);
                else Game.actors[this.grabbedIndex].attrs[8] = (short)(this.attrs[8] + 1);
                Game.actors[this.grabbedIndex].attrs[9] = (short)(this.attrs[9] - 1);
                return;
            }
        }
        // Without a grab this tick, input is handled much as in idle, but actions 9 to 12 are
        // ignored.
        if (this.moving) { setState((short) 0); return; }
        switch (this.actionState) {
            case 0: setState((short) 0); break;
            case 1: case 2: case 3: case 4:
                if (this.attrs[15] != this.wantedDirection) { updateFacing(); updateDirection(); }
                move(this.attrs[15], this.stats[1], this.stats[1]); break;
            case 9: case 10: case 11: case 12: break;
            case 17: setState((short) 3); break;
            case 18: {
                boolean picked = false;
                for (int i = 0; i < Entity.pickups.size(); i++) {
                    Pickup pickup = (Pickup) Entity.pickups.elementAt(i);
                    if (pickup != null && pickup.canCollect(this)) {
                        pickup.collect();
                        Entity.pickups.removeElementAt(i);
                        picked = true;
                        break;
                    }
                }
                setState(picked ? (short) 19 : (short) 5);
                break;
            }
            case 19: setState((short) 11); break;
            case 20: setState((short) 12); break;
            case 21: setState((short) 13); break;
            case 22: setState((short) 14); break;
        }
    }

    /**
     * Once the animation ends, this sends order 7 when Dispatcher feature 6 is on, and otherwise
     * changes to screen 5.
     */
    public final void useItemAction() {
        if (isAnimationDone()) {
            if (Dispatcher.features[6]) {
                Dispatcher.sendOrder((byte) 7, Dispatcher.orderArgs[7]);
            } else Game.changeScreen(5);
        }
    }

    /**
     * Walks back to homeX and homeY, closing the x gap before the y gap. For example, x 100 with
     * homeX 90 picks direction 0. The hero stops once home, or after 4 blocked moves, and then
     * takes the home direction.
     */
    public final void moveToHome() {
        int nextDir = 1;
        if (this.attrs[8] < this.homeX) nextDir = 1;
        else if (this.attrs[8] > this.homeX) nextDir = 0;
        else if (this.attrs[9] < this.homeY) nextDir = 3;
        else if (this.attrs[9] > this.homeY) nextDir = 2;
        if (nextDir != this.attrs[15]) setDirection((short) nextDir);
        this.wantedFacing = facingForDirection((short) nextDir);
        updateFacing();
        if (!move(this.attrs[15], 0, 0)) this.stuckSteps++;
        // If the tracked step position has passed home along the travel axis, the coordinate is
        // set to home exactly so that it does not overshoot.
        switch (this.attrs[15]) {
            case 0: if (this.stepX < this.homeX) this.attrs[8] = this.homeX; break;
            case 1: if (this.stepX > this.homeX) this.attrs[8] = this.homeX; break;
            case 2: if (this.stepY < this.homeY) this.attrs[9] = this.homeY; break;
            case 3: if (this.stepY > this.homeY) this.attrs[9] = this.homeY; break;
        }
        if (this.stuckSteps >= 4 || (this.attrs[8] == this.homeX && this.attrs[9] == this.homeY)) {
            setState((short) 0);
            setDirection(this.homeDirection);
            this.wantedFacing = facingForDirection(this.homeDirection);
            updateFacing();
            // Flag 2048 marks a hero on its way home. Clearing it lowers the shared
            // returningCount.
            if (hasFlag(2048)) { clearFlag(2048); returningCount--; }
        }
    }

    /**
     * Besides drawing, this advances play time and runs the level-up, crit and skill dialogs. A
     * mounted hero returns after drawing, so none of those dialog checks run while mounted.
     */
    public final void render(Graphics g, int screenX, int screenY) {
        if (this.stats[11] > 0) {
            if (Dialogs.slots[1] == null)
                Dialogs.open((byte) 1, Game.effects, (short) 74, 165, 30, null, (byte) -1);
        } else Dialogs.slots[1] = null;
        // Play time grows by the frame time, both on the hero and in the save counter of the
        // current slot. Slots are numbered from 1.
        int dt = Game.frameTime;
        this.playTime += dt;
        SaveStore.pubCounters[SaveStore.currentSlot - 1] += dt;
        if (this.mounted) { super.render(g, screenX, screenY); return; }
        Sprite sprite = currentSprite();
        if (sprite == null) return;
        sprite.draw(g, this.attrs[7], this.frameState[0], screenX, screenY, this.attrs[16] == 0, null);
        if (!hasFlag(8192)) drawHeadBar(g, screenX, screenY - 50);
        // Only one level is gained per frame, and any surplus experience is dropped. For example,
        // 250 of 100 needed gives one level and a progress of 0.
        if (this.xpProgress >= this.xpNeeded) {
            levelUp(1);
            Dialogs.open((byte) 0, Game.effects, (short) 62, 64, 80, null, (byte) 1);
            levelUpTicks = 0;
        }
        this.levelUpEffectShowing = Dialogs.slots[0] != null && !Dialogs.slots[0].isDone();
        // Requiring levelUpTicks to be nonzero keeps the hero frozen for at least the frame in
        // which the dialog opens.
        if (this.awaitingLevelUp && !this.levelUpEffectShowing && levelUpTicks != 0) { Actor.frozen = false; this.awaitingLevelUp = false; }
        levelUpTicks++;
        this.critEffectShowing = Dialogs.slots[5] != null && !Dialogs.slots[5].isDone();
        if (critPending && !this.critEffectShowing) {
            // The crit message index is 39 plus Codec.random(2). The crit dialog opens only after
            // the previous one in slot 5 has finished.
            int msgIdx = Codec.random(2) + 39;
            Dialogs.openAt((byte) 5, Game.effects, (short) msgIdx, critX, critY, (byte) 1);
            Dialogs.open((byte) 6, Game.effects, (short) 61, 64, 80, null, (byte) 1);
            Game.shake(4, 400); critPending = false;
        }
        this.skillEffectShowing = Dialogs.slots[2] != null && !Dialogs.slots[2].isDone();
        // The skill dialog queued by setState waits until dialog slot 2 is free, then follows the
        // hero's screen position.
        if (skillEffectPending && !this.skillEffectShowing) {
            Dialogs.open((byte) 2, Game.effects, (short) 67, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY, this, (byte) 1);
            skillEffectPending = false;
        }
        // The stage label appears only when the map defines property 34 as 1 and the stage is
        // below stageCount. It shows the stage as Game.stage + 1.
        if (Game.mapInfo.props.length > 34 && Game.mapInfo.props[34] == 1 && Game.stage < Game.mapInfo.stageCount) {
            g.setColor(0);
            g.fillRect(62, 17, STAGE_LABEL_WIDTH, Fonts.lineHeight);
            StringBuffer levelStr = new StringBuffer();
            levelStr.append("C\u1ea5p b\u1eadc");
            levelStr.append(Game.stage + 1);
            levelStr.append("\u0110\u1ed5i phi\u00ean");
            TextRenderer.drawText(g, levelStr.toString(),
                    62 + STAGE_LABEL_WIDTH / 2, 17 + Fonts.lineHeight / 2, 3, 7729884);
        }
    }

    public final byte[][] getCollision() {
        return null;
    }

    /**
     * Interaction also needs flags 16 and 8, needs flag 8192 clear, and is refused in the listed
     * states and while the active companion is busy.
     */
    public final boolean canInteract() {
        // stats[2] of -1 blocks interaction outright. lockTicks must also have counted down to
        // zero.
        if (this.stats != null && this.stats[2] == -1) return false;
        if (this.activeCompanion != null) {
            if (this.activeCompanion.isBusy()) return false;
        }
        return hasFlag(16) && hasFlag(8) && !hasFlag(8192)
                && this.attrs[3] != 33
                && this.attrs[3] != 20 && this.attrs[3] != 34
                && this.attrs[3] != 23 && this.attrs[3] != 27
                && this.attrs[3] != 11 && this.attrs[3] != 22
                && this.attrs[3] != 37 && this.attrs[3] != 39
                && this.attrs[3] != 40 && this.attrs[3] != 41
                && this.attrs[3] != 38
                && lockTicks <= 0;
    }

    /**
     * Outside Game.state 4, the result is always 0. The first held direction mask, in the order
     * shown, gives actionState 1 to 4, and a completed combo row can then replace it.
     */
    private void updateActionState() {
        if (Game.state != 4) { this.actionState = 0; return; }
        int best = 0;
        this.actionState = 0;
        if (KeyInput.isHeld(65)) {
            this.actionState = 1;
        } else if (KeyInput.isHeld(4098)) {
            this.actionState = 2;
        } else if (KeyInput.isHeld(260)) {
            this.actionState = 3;
        } else if (KeyInput.isHeld(1032)) {
            this.actionState = 4;
        }
        // A completed row takes over when nothing is chosen or when its priority beats the current
        // best. For example, holding a direction gives actionState 3. A completed row 1 then wins
        // with priority 1 over row 0's -1 and sets 19, and a completed row 5 wins with priority 2
        // and sets 18.
        for (int i = 0; i < this.combos.length; i++) {
            if (this.combos[i][stepCol] == -1) {
                if (this.actionState == 0) {
                    this.actionState = this.combos[i][actionCol];
                    best = i;
                    // A hold row whose last key is still down stays completed, so its action
                    // repeats on the next tick. Without Game.comboUnlocked, a hold row with action
                    // 18 yields 0 instead.
                    if (this.combos[i][holdCol] == 1 && KeyInput.isPressed(this.comboKeys[i][this.comboKeys[i].length - 1])) {
                        if (!Game.comboUnlocked && this.combos[i][actionCol] == 18) {
                            this.actionState = 0;
                            resetAction(i);
                        }
                    } else {
                        if (!Game.comboUnlocked && this.combos[i][holdCol] == 1 && this.combos[i][actionCol] == 18)
                            this.actionState = 0;
                        resetAction(i);
                    }
                } else if (this.combos[i][priorityCol] > this.combos[best][priorityCol]) {
                    resetAction(best);
                    this.actionState = this.combos[i][actionCol];
                    best = i;
                    if (this.combos[i][holdCol] == 1 && KeyInput.isPressed(this.comboKeys[i][this.comboKeys[i].length - 1])) {
                        if (!Game.comboUnlocked && this.combos[i][actionCol] == 18) {
                            this.actionState = 0;
                            resetAction(i);
                        }
                    } else {
                        if (!Game.comboUnlocked && this.combos[i][holdCol] == 1 && this.combos[i][actionCol] == 18)
                            this.actionState = 0;
                        resetAction(i);
                    }
                }
            } else if (this.combos[i][stepCol] >= 0) {
                // Rows in progress count ticks and reset when the count reaches a multiple of
                // their timeout. For example, rows 1 to 4 start over after 6 ticks without the
                // next key.
                this.combos[i][timerCol]++;
                if (this.combos[i][timerCol] % this.combos[i][timeoutCol] == 0) resetAction(i);
            }
        }
    }

    /**
     * An index of -1 resets every row. Rows at -2 are never touched, so row 0 stays disabled.
     */
    private void resetAction(int actionIdx) {
        if (actionIdx == -1) {
            for (int i = 0; i < this.combos.length; i++) {
                if (this.combos[i][stepCol] != -2) {
                    this.combos[i][stepCol] = 0; this.combos[i][timerCol] = 0;
                }
            }
            return;
        }
        if (this.combos[actionIdx][stepCol] != -2) {
            this.combos[actionIdx][stepCol] = 0; this.combos[actionIdx][timerCol] = 0;
        }
    }

    /**
     * When a row's next key is pressed, the row advances and its timer restarts, and reaching the
     * end of its sequence marks it -1. A row whose next key is not pressed starts over. For
     * example, row 7 completes on the second press of its key.
     */
    private void checkCombo() {
        for (int i = 0; i < this.combos.length; i++) {
            int step = this.combos[i][stepCol];
            if (step < 0) continue;
            if (KeyInput.isPressed(this.comboKeys[i][step])) {
                this.combos[i][stepCol]++;
                this.combos[i][timerCol] = 0;
                if (this.combos[i][stepCol] >= this.comboKeys[i].length) this.combos[i][stepCol] = -1;
            } else resetAction(i);
        }
    }

    /**
     * The loop exists so that a refused skill can retry as state 0 with continue. Order matters:
     * leaveState runs against the old state before attrs[3] changes, then the per-state setup, the
     * energy check, the animation and the speed follow.
     */
    public final void setState(short state) {
        while (true) {
            if (actionLocked) {
                resolveHits();
                if (isAnimationDone()) {
                    actionLocked = false; this.attrs[3] = 0;
                }
                return;
            }
            this.requestedState = state; this.stateBeforeChange = this.attrs[3];
            int skillIndex = 4;
            leaveState();
            this.previousState = this.attrs[3];
            this.attrs[3] = state; this.stateTicks = 0;
            updateFacing(); updateDirection();
            // Leaving idle restarts the hit chain count.
            switch (this.previousState) {
                case 0: this.comboCount = 0; break;
            }
            switch (this.attrs[3]) {
                case 1: this.grabbedIndex = -1; break;
                case 5: this.waitCounter = 0; this.comboCount = 0; this.grabbedIndex = -1; break;
                case 6: this.waitCounter = 0; this.comboCount = 1; this.grabbedIndex = -1; break;
                case 7: this.waitCounter = 0; this.comboCount = 2; this.grabbedIndex = -1; break;
                // Falling through maps states 11, 18, 13 and 14 to skill slots 0 to 3.
                case 11:
                    skillIndex--;
                case 18:
                    skillIndex--;
                case 13:
                    skillIndex--;
                case 14: {
                    skillIndex--;
                    this.wantedDirection = directionForFacing(this.attrs[16]);
                    updateDirection();
                    // The cast is refused and becomes idle if the skill is not learned, is still
                    // cooling down, or would take energy below zero. The cost is taken only when
                    // every check passes.
                    short energyCost = this.skillSlots[skillIndex].manaCost();
                    if (freeSkill) energyCost = 0;
                    if (!this.skillSlots[skillIndex].isLearned()) {
                        state = 0; continue;
                    }
                    if (this.skillSlots[skillIndex].cooldown() != 0) {
                        Game.floatTexts.addElement(new FloatText(13, "K\u1ef9 n\u0103ng \u0111\u00f3ng b\u0103ng!", this.attrs[8], this.attrs[9]));
                        state = 0; continue;
                    }
                    if (this.stats[4] - energyCost < 0) {
                        Game.floatTexts.addElement(new FloatText(9, -1, this.attrs[8], this.attrs[9]));
                        state = 0; continue;
                    }
                    changeMana(-energyCost);
                    // The cooldown restarts at the full cooldownTime, unless freeSkill zeroes it.
                    this.skillSlots[skillIndex].setCooldown(this.skillSlots[skillIndex].cooldownTime() * 100 / 100);
                    if (freeSkill) { this.skillSlots[skillIndex].setCooldown(0); freeSkill = false; }
                    lockTicks = 40;
                    break;
                }
                // lockTicks of 40 blocks interaction for 40 ticks through canInteract. States 23
                // and 27 clear the lock.
                case 20: lockTicks = 40; break;
                case 23:
                case 27: lockTicks = 0; break;
                case 33: lockTicks = 40; break;
                case 34:
                case 44: lockTicks = 40; break;
            }
            switch (this.attrs[3]) {
                case 5: case 6: case 7:
                    skillEffectPending = false;
                    // Entering attack states 5 to 7 only checks energy against stats[17].
                    // resolveHits charges it on each hit frame. When energy is short, the nested
                    // setState(0) replaces the attack and the animation below is skipped.
                    if (this.stats[4] < this.stats[17]) {
                        setState((short) 0);
                        Game.floatTexts.addElement(new FloatText(9, -1, this.attrs[8], this.attrs[9]));
                        return;
                    }
                    break;
                case 11: case 12: case 13: case 14:
                    // A skill effect is queued only on entering states 11 to 14 from a different
                    // state, and render opens it later.
                    if (this.previousState != state) skillEffectPending = true;
                    break;
                default:
                    skillEffectPending = false;
            }
            applyFrameAction();
            // Speed is twice baseSpeed after every state change, except that the mounted branch
            // forces 4.
            this.stats[1] = (short)(baseSpeed() << 1);
            return;
        }
    }

    /**
     * isHitFrame together with consumeHitFrame lets each hit frame resolve once. Energy is charged
     * first: stats[17] per hit frame for states 5, 6, 7 and 9, and slot 1's cost for state 12.
     * When energy is short, the hero switches to state 8, and the hit scan below still runs.
     */
    private void resolveHits() {
        if (isHitFrame() && consumeHitFrame()) {
            if (this.attrs[3] == 5 || this.attrs[3] == 6 || this.attrs[3] == 7 || this.attrs[3] == 9) {
                if (this.stats[4] < this.stats[17]) {
                    setState((short) 8);
                    Game.floatTexts.addElement(new FloatText(9, -1, this.attrs[8], this.attrs[9]));
                } else changeMana(-this.stats[17]);
            } else if (this.attrs[3] == 12) {
                if (this.stats[4] < this.skillSlots[1].manaCost()) {
                    setState((short) 8);
                    Game.floatTexts.addElement(new FloatText(9, -1, this.attrs[8], this.attrs[9]));
                } else changeMana(-this.skillSlots[1].manaCost());
            }
            this.hitLanded = false;
            for (int i = 0; i < Game.enemyCount; i++) {
                Actor actor = Game.actors[Game.enemyIds[i]];
                if (actor == null || !canReach(actor)) continue;
                if (!actor.isAttackable() || !actor.canInteract()) continue;
                if (!Codec.intersects(attackBox(), actor.bodyBox())) continue;
                boolean missed = false;
                // Targets in states 4 to 8 evade with a third of their stats[13] chance. For
                // example, 30 becomes a 10% chance.
                if (actor.attrs[3] == 4 || actor.attrs[3] == 5 || actor.attrs[3] == 6 || actor.attrs[3] == 7
                        || actor.attrs[3] == 8) missed = Codec.rollChance(actor.stats[13] / 3, 100);
                else missed = Codec.rollChance(actor.stats[13], 100);
                if (missed) {
                    // An evading target that is on the ground switches to state 9 and takes
                    // nothing. An airborne Enemy, or one off its groundY, still takes plain damage
                    // with no crit or chain bonus.
                    boolean fled = true;
                    if (actor instanceof Enemy && (((Enemy) actor).airborne || ((Enemy) actor).attrs[9] != ((Enemy) actor).groundY))
                        fled = false;
                    if (fled) actor.setState((short) 9);
                    else {
                        int attackPower = Game.sprites[this.attrs[6]].hitStrength(this.attrs[7], this.frameState[0]);
                        // Damage is attack plus a random share of it. For example, attack 200 with
                        // Codec.random(10) returning 7 gives 14 + 200 = 214.
                        int dmg = Codec.random(10) * this.stats[6] / 100 + this.stats[6];
                        actor.takeDamage(this, dmg);
                        if (attackPower > 4) Game.shake(5, 400);
                        this.hitLanded = true;
                    }
                    continue;
                }
                actor.wantedDirection = directionFrom((int) actor.attrs[8], (int) this.attrs[8]);
                boolean isHostile = false;
                // Bosses skip the reaction state and the +20% bonus. Other targets caught in
                // states 4 to 8 take the bonus, and effect 79 is spawned for them.
                if (!(actor instanceof Boss)) {
                    if (actor.attrs[3] == 4 || actor.attrs[3] == 5
                            || actor.attrs[3] == 6 || actor.attrs[3] == 7
                            || actor.attrs[3] == 8) {
                        isHostile = true;
                        Dialogs.spawnEffect(Game.effects, (short) 79, 64, 80, 0, 0, 0, 0, null, (byte) 1);
                    }
                    actor.setState((short)(13 + getAttackBonus()));
                }
                int attackPower = Game.sprites[this.attrs[6]].hitStrength(this.attrs[7], this.frameState[0]);
                int dmg = Codec.random(10) * this.stats[6] / 100 + this.stats[6];
                short critChance = this.stats[8];
                // critX and critY are static, so they always hold the last target struck.
                // render places the crit effect there later.
                critX = actor.attrs[8]; critY = actor.attrs[9];
                // A crit doubles damage and leaves the crit dialog for render. Otherwise a hit
                // message appears at once, using 38 for states 9 and 13.
                if (Codec.rollCrit(critChance)) {
                    dmg = dmg << 1; critPending = true;
                    if (actor instanceof Enemy) ((Enemy) actor).critHit = true;
                } else {
                    critPending = false;
                    int hitMessage = Codec.random(5) + 33;
                    if (this.attrs[3] == 9 || this.attrs[3] == 13) hitMessage = 38;
                    Dialogs.spawn(Game.effects, (short) hitMessage, critX, critY, (byte) 1);
                    if (actor instanceof Enemy) ((Enemy) actor).critHit = false;
                }
                // The hit chain multiplies damage. For example, frameCounter 1500 gives a chain of
                // 30, so 214 gains 214 / 3 = 71 and becomes 285.
                if (this.frameCounter / 50 >= 200) dmg = dmg * 5;
                else if (this.frameCounter / 50 >= 100) dmg = dmg * 5 / 2;
                else if (this.frameCounter / 50 >= 75) dmg = dmg << 1;
                else if (this.frameCounter / 50 >= 50) dmg += dmg * 3 / 2;
                else if (this.frameCounter / 50 >= 30) dmg += dmg / 3;
                else if (this.frameCounter / 50 >= 20) dmg += dmg / 10;
                else if (this.frameCounter / 50 >= 10) dmg += dmg / 20;
                // Skill states 11 to 14 read slots 0 to 3 and add the rank's flat bonus plus a
                // percent of attack. For example, attack 200 with bonus[2] at 50 adds 100.
                if (this.attrs[3] >= 11 && this.attrs[3] <= 14) {
                    short[] skillBonus = this.skillSlots[this.attrs[3] - 11]
                            .rankEffect(this.skillSlots[this.attrs[3] - 11].rank, true);
                    dmg += skillBonus[1];
                    dmg += this.stats[6] * skillBonus[2] / 100;
                }
                if (isHostile) dmg += dmg / 5;
                actor.takeDamage(this, dmg);
                if (attackPower > 4) Game.shake(5, 400);
                this.hitLanded = true;
                // Each landed hit adds one to the chain and rounds frameCounter down to a multiple
                // of 50, so the 49-frame window starts again.
                this.frameCounter += 50;
                this.frameCounter = this.frameCounter / 50 * 50;
            }
            // Non-Entity actors in objectIds take a fixed (power - 1) * 20 with no evasion, crit
            // or chain.
            for (int i = 0; i < Game.objectCount; i++) {
                Actor actor = Game.actors[Game.objectIds[i]];
                if (actor == null || actor instanceof Entity) continue;
                if (!canReach(actor)) continue;
                if (!actor.canInteract()) continue;
                if (!Codec.intersects(attackBox(), actor.bodyBox())) continue;
                int attackPower = Game.sprites[this.attrs[6]].hitStrength(this.attrs[7], this.frameState[0]);
                int baseDmg = 20;
                int dmg = (attackPower - 1) * baseDmg;
                actor.takeDamage(this, dmg);
                int faceMessage = Codec.random(5) + 33;
                if (this.attrs[3] == 9 || this.attrs[3] == 13) faceMessage = 38;
                Dialogs.spawn(Game.effects, (short) faceMessage, actor.attrs[8], actor.attrs[9], (byte) 1);
                this.hitLanded = true;
            }
        }
    }

    /**
     * Applies incoming damage, starts a knockback and enters the dying state
     * when health runs out. A non-positive amount deals a small random hit.
     */
    public final boolean takeDamage(Actor attacker, int rawDamage) {
        // Flag 8192 makes the hero immune, and such a hit does not count as taken.
        if (hasFlag(8192)) return false;
        this.knockSpeed = (short) knockbackSpeed();
        this.knockAccel = (short) knockbackAccel();
        // A running knockback is not restarted, and a knockback speed of 0 starts none.
        if (!this.knockedBack && this.knockSpeed != 0) {
            this.knockedBack = true; this.slideCounter = 0;
            this.attrs[4] = 100; this.groundY = this.attrs[9];
        }
        int dmg = rawDamage;
        // For example, a raw damage of 0 or less is replaced by Codec.random(6).
        if (rawDamage <= 0) dmg = Codec.random(6);
        // Under the cheat, a hit of the remaining stats[2] or more leaves it at 1 instead.
        if (Game.counters[44] > 0 && this.stats[2] <= dmg) this.stats[2] = 1;
        else this.stats[2] -= dmg;
        // This total grows by the damage applied, even when the counters[44] guard holds health at
        // 1.
        this.damageTaken += dmg;
        Game.floatTexts.addElement(new FloatText(13, dmg, this.attrs[8] - 20, this.attrs[9]));
        // Dropping to zero or below enters the death state 33 and sets flag 16384.
        if (this.stats[2] <= 0) { setState((short) 33); setFlag(16384); }
        // Taking damage releases the enemy still held (state 10) into its state 1; one that has
        // died meanwhile, or left its slot, stays as it is.
        if (this.grabbedIndex != -1) {
            Actor held = Game.actors[this.grabbedIndex];
            if (held != null && held.attrs[3] == 10) held.setState((short) 1);
            this.grabbedIndex = -1;
        }
        // The hero's hurt flag is set on the Game class for every hit that is not blocked by flag
        // 8192.
        Game.heroHurt = true;
        return true;
    }

    public final void instantKill(int unused) {
        // Like takeDamage, this does nothing while flag 8192 is set.
        if (hasFlag(8192)) return;
        this.stats[2] -= 50000;
        if (this.stats[2] <= 0) { setState((short) 33); setFlag(16384); }
    }

    /**
     * True only for states 5 through 17.
     */
    public final boolean isSpecialState() {
        return this.attrs[3] == 5 || this.attrs[3] == 6
                || this.attrs[3] == 7 || this.attrs[3] == 8 || this.attrs[3] == 9
                || this.attrs[3] == 10 || this.attrs[3] == 11 || this.attrs[3] == 12
                || this.attrs[3] == 13 || this.attrs[3] == 14 || this.attrs[3] == 15
                || this.attrs[3] == 16 || this.attrs[3] == 17;
    }

    /**
     * Each level also adds 2 to stats[11]. The hero stays frozen until render sees the
     * level-up dialog finish.
     */
    public final void levelUp(int levelDiff) {
        // Progress restarts at 0 whatever levelDiff is. recalcStats with param 0 then refills
        // health and energy.
        this.xpProgress = 0;
        this.stats[0] += levelDiff;
        this.stats[11] += levelDiff << 1;
        recalcStats((byte) 0);
        Actor.frozen = true;
        this.awaitingLevelUp = true;
    }

    /**
     * Rejects null or an already active companion, and retires the previous one by clearing flags
     * 16 and 8 and setting 8192. If the newcomer's actor index is out of range or does not point
     * to an Entity, it takes a free slot. When no slot is free, it stays the activeCompanion
     * without being activated, and the method still returns true.
     */
    public final boolean setCompanion(Entity comp) {
        if (comp == null || comp.active) return false;
        if (this.activeCompanion != null) {
            Hero h = this;
            if (h.activeCompanion != null) {
                h.activeCompanion.active = false;
                h.activeCompanion.clearFlag(16);
                h.activeCompanion.clearFlag(8);
                h.activeCompanion.setFlag(8192);
                h.activeCompanion = null;
            }
        }
        this.activeCompanion = comp;
        if (this.activeCompanion != null) {
            Hero h = this;
            if (h.activeCompanion.attrs[1] >= Game.actors.length
                    || !(Game.actors[h.activeCompanion.attrs[1]] instanceof Entity)) {
                int slot = Game.freeSlot();
                if (slot != -1) {
                    Game.actors[slot] = h.activeCompanion;
                    h.activeCompanion.attrs[1] = (short) slot;
                } else return true;
            }
            h.activeCompanion.clearFlag(8192);
            h.activeCompanion.active = true;
            if (!h.activeCompanion.hasFlag(16)) h.activeCompanion.setFlag(16);
            if (!h.activeCompanion.hasFlag(8)) h.activeCompanion.setFlag(8);
            h.activeCompanion.setState((short) 1);
            // The companion starts in state 1, placed 10 pixels above the hero.
            h.activeCompanion.setPosition(h.attrs[8], (short)(h.attrs[9] - 10));
        }
        return true;
    }

    /**
     * An amount of 0 is skipped. No cap against the maximum is applied here.
     */
    public final void heal(int amount) {
        if (amount != 0) {
            this.stats[2] += amount;
            Game.floatTexts.addElement(new FloatText(0, amount, this.attrs[8], this.attrs[9]));
            syncStats();
        }
    }

    /**
     * The float text is shown for every amount, including 0.
     */
    public final void restoreEnergy(int amount, boolean mute) {
        this.stats[4] += amount;
        Game.floatTexts.addElement(new FloatText(1, amount, this.attrs[8], this.attrs[9]));
        syncStats();
    }

    public final void addXp(int amount) {
        this.xpProgress += amount;
    }

    /**
     * stats[10] mirrors the gold total, capped at the short maximum. For example, 40000 gold
     * stores 32767 there, while goldRecord keeps 40000. Only gains show a float text.
     */
    public final void addGold(int amount) {
        if (this.goldRecord < this.stats[10]) this.goldRecord = this.stats[10];
        Game.gold += amount;
        if (Game.gold < Integer.MAX_VALUE) {
            if (Game.gold <= 32767) this.stats[10] = (short) Game.gold;
            else this.stats[10] = 32767;
            this.goldRecord = Game.gold;
        } else this.goldRecord = Integer.MAX_VALUE;
        if (amount > 0) {
            Game.floatTexts.addElement(new FloatText(3, amount, this.attrs[8], this.attrs[9]));
        }
    }

    /**
     * For example, if same-id items have codes 105 and 112, the largest is 112, so the new item's
     * stats[3] grows by 212. Its count is set to 1.
     */
    public final boolean addEquip(Equipment item, boolean notify) {
        short slotCount = 0;
        Enumeration e = this.equippedItems.elements();
        while (e.hasMoreElements()) {
            Equipment existing = (Equipment) e.nextElement();
            // stats[3] is raised by 100 plus the largest code among equipped items of the same
            // getId(). The item is then stored under its new getCode().
            if (existing.getId() != item.getId()) continue;
            slotCount = existing.getCode() > slotCount ? existing.getCode() : slotCount;
        }
        item.stats[3] += slotCount + 100;
        item.stats[2] = 1;
        this.equippedItems.put(String.valueOf(item.getCode()), item);
        Game.floatTexts.addElement(new FloatText(5, item.getName(), this.attrs[8], this.attrs[9]));
        return true;
    }

    /**
     * Precondition: the uid is present in equippedItems and its kind is 0 to 4. Slots 22 to 26
     * hold the equipped uid (-1 means empty), and slots 27 to 31 hold the matching stats[4].
     */
    private boolean unequip(int itemUid) {
        Equipment item = (Equipment) this.equippedItems.get(String.valueOf(itemUid));
        int equipSlot = -1;
        switch (item.getImageIndex()) {
            case 0: equipSlot = 22; break;
            case 1: equipSlot = 23; break;
            case 2: equipSlot = 24; break;
            case 3: equipSlot = 25; break;
            case 4: equipSlot = 26; break;
            default: break;
        }
        // Param 1 updates the maxima without refilling current health or energy. Clearing stats[6]
        // marks the item as no longer worn.
        this.stats[equipSlot] = -1;
        this.stats[equipSlot + 5] = 0;
        recalcStats((byte) 1);
        item.stats[6] = 0;
        return true;
    }

    /**
     * Routes by kind: companions, then unique kind 2 items, then stacking by name. Only the
     * companion path can return false.
     */
    public final boolean addItem(Equipment item, boolean notify) {
        // A kind 3 item with stats[0] == 1 becomes a companion of Game.heroes[0], up to 6. Serials
        // start 7 above companionSerial.
        if (item.stats[0] == 1 && item.getImageIndex() == 3) {
            // The companion cap and serial belong to Game.heroes[0], which need not be this hero.
            // For example, companionSerial 1 gives serial 8 and then becomes 2.
            Entity pet = Entity.create(-1);
            Hero hero = Game.heroes[0];
            if (pet == null) return false;
            if (hero.companions.size() >= 6) return false;
            pet.serial = hero.companionSerial + 7;
            hero.companions.put(String.valueOf(pet.serial), pet);
            hero.companionSerial++;
            return true;
        }
        if (item.getImageIndex() == 2) {
            // Kind 2 items never stack. Each one probes upward from 100 + stats[3] + 1 to the first
            // free key.
            short uid = (short)(100 + item.stats[3]);
            while (this.inventory.get(String.valueOf(++uid)) != null) {}
            item.stats[3] = uid;
            item.stats[2] = 1;
            this.inventory.put(String.valueOf(item.getCode()), item);
            if (notify) Game.floatTexts.addElement(new FloatText(4, item.getName(), this.attrs[8], this.attrs[9]));
            return true;
        }
        Enumeration e = this.inventory.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Equipment existing = (Equipment) this.inventory.get(key);
            if (Equipment.isSameName(existing, item)) {
                existing.stats[2]++;
                if (notify) Game.floatTexts.addElement(new FloatText(4, item.getName(), this.attrs[8], this.attrs[9]));
                return true;
            }
        }
        // Other kinds stack on the first existing entry for which isSameName matches. Otherwise the
        // item is added with its count raised by one.
        item.stats[2]++;
        this.inventory.put(String.valueOf(item.getCode()), item);
        if (notify) Game.floatTexts.addElement(new FloatText(4, item.getName(), this.attrs[8], this.attrs[9]));
        return true;
    }

    /**
     * Stacking kinds add count to the first entry with the same name, or are stored with their
     * count raised by count. Kinds 2 and 3 instead create count fresh items from stats[1] and add
     * each one silently through addItem.
     */
    public final boolean addItems(Equipment item, int count, boolean isFarmTool) {
        if (item.getImageIndex() != 3 && item.getImageIndex() != 2) {
            Enumeration e = this.inventory.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                Equipment existing = (Equipment) this.inventory.get(key);
                if (Equipment.isSameName(existing, item)) {
                    existing.stats[2] += count;
                    return true;
                }
            }
            item.stats[2] += count;
            this.inventory.put(String.valueOf(item.getCode()), item);
            return true;
        } else {
            for (int i = 0; i < count; i++) {
                Equipment dup = Equipment.create((short) 1, item.stats[1]);
                // When isFarmTool is set and the companion pen is full, item 46 is replaced by 10
                // of item 47 and a message is posted.
                if (isFarmTool && dup.getId() == 46) {
                    if (this.companions.size() >= 6) {
                        Game.messagePending = true;
                        Game.message = "B\u1edfi v\u00ec chu\u1ed3ng nu\u00f4i th\u00fa c\u01b0ng c\u1ee7a ng\u01b0\u01a1i \u0111\u00e3 \u0111\u1ea7y, \u0111\u01b0a ng\u01b0\u01a1i 10 kh\u1ea9u l\u01b0\u01a1ng th\u1ef1c cho th\u00fa c\u01b0ng!";
                        dup = Equipment.create((short) 1, (short) 47);
                        this.addItems(dup, 10, false);
                    } else this.addItem(dup, false);
                } else this.addItem(dup, false);
            }
        }
        return true;
    }

    /**
     * Returns false for an unknown id, logging its low 12 bits. The entry is removed once its
     * count falls to 0 or below. For example, a count of 3 minus 5 leaves -2 and removes the
     * entry.
     */
    public final boolean removeItem(int id, int count) {
        Equipment item = (Equipment) this.inventory.get(String.valueOf(id));
        if (item == null) {
            System.out.println("V\u1eadt ph\u1ea9m kh\u00f4ng t\u1ed3n t\u1ea1i, id ="
                    + (id & 0xFFF));
            return false;
        }
        int newCount = item.stats[2] - count;
        if (newCount > 0) item.stats[2] = (short) newCount;
        else {
            item.stats[2] = (short) newCount;
            this.inventory.remove(String.valueOf(id));
        }
        return true;
    }

    /**
     * Returns its argument as it is, including null.
     */
    public static Hero orNull(Hero h) {
        if (h == null) return null;
        return h;
    }

    /**
     * Mounting uses sprite 68 for mountType 2 and 75 otherwise, then sets the camera to follow the
     * hero. Dismounting goes back to sprite 0, and both ways end in state 0.
     */
    public final void setMounted(boolean mounted) {
        if (mounted) {
            this.mounted = true; setFlag(16); setFlag(8);
            this.attrs[6] = this.mountType == 2 ? (short) 68 : (short) 75;
            setState((short) 0); applyFrameAction(); this.attrs[7] = 0;
            Game.follow(this, 15);
            Game.centerOn(this.attrs[8] - 64, this.attrs[9] - 80);
        } else { this.mounted = false; this.attrs[6] = 0; setState((short) 0); }
    }

    /**
     * Re-applies ranks above 1, then recalcStats with param 2, which leaves current health and
     * energy unchanged.
     */
    public final void refreshSkillRanks() {
        if (this.skillSlots == null) return;
        for (int i = 0; i < this.skillSlots.length; i++) {
            if (this.skillSlots[i].rank > 1)
                this.skillSlots[i].rankEffect(this.skillSlots[i].rank, false);
        }
        recalcStats((byte) 2);
    }

    /**
     * equipBonus is static, so this clears the bonus for every Hero.
     */
    public static void clearEquipBonus() {
        for (int i = 0; i < equipBonus.length; i++) equipBonus[i] = 0;
    }
}
