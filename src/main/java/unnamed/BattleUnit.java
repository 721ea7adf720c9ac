/*
 * Game actor that picks its per-frame work inside render, then always hands drawing to Actor.
 * Outside the battle state it reapplies a fixed set of buffs. Inside it runs tick, updateTimers or
 * both, chosen by a flag bit in state[28] and the type in stats[3].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleUnit extends Actor {

    public final void initState() {
        state = new short[29];
    }

    public final boolean isReady() {
        return true;
    }

    public final void tick() {
        if (isAlive()) {
            applyBuffs();
        }
    }

    private void applyBuffs() {
        addBuff(16);
        addBuff(8);
        addEffect(8192);
    }

    public final void updateTimers() {
        // Stats advance by the old rates before the rates themselves grow. For example, with
        // state[21]=3 and state[23]=1, stats[8] gains 3 and state[21] becomes 4.
        stats[8] += state[21];
        stats[9] += state[22];
        state[21] += state[23];
        state[22] += state[24];
    }

    public final void reset() {
    }

    public final void useSkill() {
        switch (stats[3]) {
            case 8:
                // A stored slot of -1 means none, so type 8 then uses no skill at all.
                if (state[27] != -1) {
                    super.useSkillSlot(state[27]);
                    return;
                }
                break;
            default:
                super.useSkillSlot(stats[7]);
                break;
        }
    }

    public final void render(Graphics graphics, int x, int y) {
        if (!Checks.matches(getCurrentState(), Constants.battleState)) {
            applyBuffs();
        } else {
            // When bit 0x10 is clear, both steps run. When it is set, type 8 runs only tick and
            // every other type runs only updateTimers.
            switch ((state[28] & 0x10) != 0 ? 1 : 0) {
                case 0:
                    tick();
                    updateTimers();
                    break;
                default:
                    switch (stats[3]) {
                        case 8:
                            tick();
                            break;
                        default:
                            updateTimers();
                            break;
                    }
            }
        }
        super.render(graphics, x, y);
    }

    public final boolean isFinished() {
        return false;
    }

    public final byte[][] getMask() {
        return null;
    }
}
