package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * attrs[3] holds the state (0 idle, 1 bounce, 2 blinking, 3 hidden), and attrs[8] and attrs[9]
 * hold X and Y.
 */
public final class Boss extends Entity implements Pickup {
    /** The content: gold when loot is null. */
    public Equipment loot;
    public int gold;
    private int speed;       // Vận tốc theo trục Y
    private int accel;       // Gia tốc theo trục Y
    private int targetY;     // Tọa độ Y dừng lại khi rơi
    private int swing = 2;   // Độ dịch ngang mỗi frame

    public final void reset() {
        extra = new short[15];
        // extra[14] keeps a copy of attrs[15].
        extra[14] = attrs[15];
        setFlag((short) 0);
        attrs[3] = 0;        // Trạng thái 0
    }

    public final void tickPhase() {
        if (attrs[3] == 1) { // Trạng thái 1 = giai đoạn nảy/rơi
            timer = 0;
            int roll = Codec.random(9);
            // Speed is roll minus 18, so it starts negative (upward) for any roll below 18.
            speed = roll - 18;  // Vận tốc ban đầu âm = đi lên
            accel = 2;
            int magnitude = Codec.random(5);
            // Hướng dịch ngang phụ thuộc vào roll
            swing = roll > 4 ? magnitude : -magnitude;
            if (speed != 0) {
                // The target is the Y at launch, so the arc lands back at its starting height.
                targetY = attrs[9];  // Tọa độ Y đích = tọa độ Y hiện tại
            }
        }
        if (3 != attrs[3]) {
            setDirection((short) 0);
        }
    }

    public final void beginIdle() {
        Game.pauseFrames = 0;
        setFlag(16);
        setState((short) 3);
    }

    /*
     * Vẽ Boss theo trạng thái (attrs[3]):
     *   0, 1 — Vẽ bình thường
     *   2    — Chỉ vẽ khi phaseTick chia hết cho 3 (nhấp nháy)
     *   3    — Không vẽ
     */
    public final void draw(Graphics graphics, int x, int y) {
        switch (attrs[3]) {
            case 0:
                super.draw(graphics, x, y);
                return;
            case 1:
                super.draw(graphics, x, y);
                return;
            case 2:
                if (phaseTick % 3 == 0) {
                    super.draw(graphics, x, y);
                }
                break;
            case 3:
                return;
            default:
                break;
        }
    }


    /*
     * Cập nhật Boss mỗi frame:
     *   Sau 400 frame, chuyển sang trạng thái 2 (nếu chưa).
     *   1 — Quỹ đạo: attrX -= swing; attrY += speed; speed += accel.
     *       Khi attrY >= targetY: attrY = targetY, về trạng thái 0.
     *   2 — Sau hơn 10 tick và khi isReady(): đặt cờ 16, 8 và setFlag(8192).
     */
    public final boolean update() {
        // Once timer reaches 400, the boss is put into state 2. timer is reset only when state 1
        // starts.
        if (timer >= 400 && attrs[3] != 2) {
            setState((short) 2);
        }
        timer++;
        switch (attrs[3]) {
            case 1:
                // A step that would make Y negative is skipped for that frame.
                if (attrs[9] + speed >= 0) {
                    attrs[8] -= swing;
                    attrs[9] += speed;
                    speed += accel;
                }
                // Đạt tọa độ đích? Khóa Y, về trạng thái 0.
                if (attrs[9] >= targetY) {
                    // Clamping stops an overshoot. For example, target 100, Y 96 and speed 8 would
                    // give 104, which is clamped to 100.
                    attrs[9] = (short) targetY;
                    setState((short) 0);
                }
                break;
            case 2:
                // phaseTick advances only in state 2, and draw blinks on it.
                if (phaseTick++ > 10 && isReady()) {
                    setFlag(16);
                    setFlag(8);
                    setFlag(8192);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** The hero stands on it. */
    public final boolean canCollect(Hero hero) {
        return attrs[3] != 3 && canReach(hero) && Codec.intersects(hero.bodyBox(), bodyBox());
    }

    /**
     * Gives the content to the hero: gold, an equipment piece (worn in its empty slot when the
     * level allows), a potion (treasure kind 0 heals, 1 restores energy) or an item, where a
     * companion egg makes a companion, the first one active.
     */
    public final void collect() {
        Hero h = Game.hero;
        if (loot == null) {
            h.addGold(gold);
        } else if (loot.stats[0] == 0) {
            h.addEquip(loot, true);
            if (h.stats[22 + loot.getImageIndex()] == -1) {
                h.stats[22 + loot.getImageIndex()] = loot.getCode();
            }
            h.updateEquipped();
        } else if (loot.stats[0] == 2) {
            if (loot.getImageIndex() == 0) {
                h.heal(loot.getValue(2));
            } else {
                h.restoreEnergy(loot.getValue(2), false);
            }
        } else {
            h.addItem(loot, true);
            if (h.activeCompanion == null && !h.companions.isEmpty()) {
                h.setCompanion((Entity) h.companions.elements().nextElement());
            }
        }
        beginIdle();
        setFlag(8192);
    }
}
