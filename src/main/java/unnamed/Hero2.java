package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Hero2 — đối tượng di chuyển theo vận tốc và gia tốc, kế thừa từ Actor.
 *
 * extra schema (29 phần tử):
 *   [21] - Vận tốc X (attrX += extra[21])
 *   [22] - Vận tốc Y (attrY += extra[22])
 *   [23] - Gia tốc X
 *   [24] - Gia tốc Y
 *   [27] - Hướng dùng khi action = 8 (-1 = không đổi)
 *   [28] - Cờ trạng thái (bit 0x10 đổi chế độ cập nhật)
 */
public final class Hero2 extends Actor {
    /**
     * Khởi tạo mảng extra 29 phần tử
     */
    public final void init() {
        // 29 entries, so indices up to 28, used by move, updateAnim and draw, exist.
        extra = new short[29];
    }

    public final boolean canFall() {
        return true;
    }

    /**
     * checkAttack — Nếu isReady() thì kích hoạt triggerAttack()
     */
    public final void checkAttack() {
        if (isReady()) {
            triggerAttack();
        }
    }

    /**
     * triggerAttack — Đặt cờ 16 và 8, rồi setFlag(8192)
     */
    private void triggerAttack() {
        setFlag(16);
        setFlag(8);
        setFlag(8192);
    }

    /**
     * move — Di chuyển mỗi frame:
     * attrX += extra[21], attrY += extra[22], extra[21] += extra[23], extra[22] += extra[24]
     */
    public final void move() {
        // Velocity is applied before acceleration, so each step uses the old velocity. For
        // example, vx 3 and ax -1 move by 3, then vx becomes 2.
        attrs[8] += extra[21];
        attrs[9] += extra[22];
        extra[21] += extra[23];
        extra[22] += extra[24];
    }

    /**
     * idle - Không làm gì
     */
    public final void idle() {
    }

    /**
     * updateAnim — action = 8 → dùng extra[27] (nếu khác -1)
     * Ngược lại dùng attrs[7]
     */
    public final void updateAnim() {
        switch (attrs[3]) {
            case 8:
                // -1 keeps the current direction during action 8.
                if (extra[27] != -1) {
                    super.setDirection(extra[27]);
                    return;
                }
                break;
            default:
                super.setDirection(attrs[7]);
                break;
        }
    }

    /**
     * draw — Nếu nằm ngoài viewport: triggerAttack().
     * Ngược lại:
     *   bit 0x10 của extra[28] tắt -> checkAttack() rồi move()
     *   bit 0x10 bật + action = 8 -> checkAttack()
     *   bit 0x10 bật, action khác -> move()
     * Cuối cùng: super.draw(graphics, x, y)
     */
    public final void draw(Graphics graphics, int x, int y) {
        // Outside the viewport, the attack flags and state are set on every draw, and no movement
        // happens that frame.
        if (!Codec.intersects(bodyBox(), Game.viewport)) {
            // Ra ngoài viewport
            triggerAttack();
        } else {
            // Rẽ nhánh theo bit 0x10
            // The 0x10 bit of extra[28] decides whether check and move both run, or only one of
            // them.
            if ((extra[28] & 0x10) == 0) {
                checkAttack();
                move();
            } else {
                switch (attrs[3]) {
                    case 8:
                        checkAttack();
                        break;
                    default:
                        move();
                        break;
                }
            }
        }
        super.draw(graphics, x, y);
    }

    /**
     * Never blocks other movement.
     */
    public final boolean blocksMovement() {
        return false;
    }

    /**
     * getHitboxes — Không có hitbox
     */
    public final byte[][] getHitboxes() {
        // null means the object has no hitboxes.
        return null;
    }
}
