package unnamed;

import java.util.Vector;

/**
 * Static per-frame key state. Call update() once per frame before isHeld or isPressed, because
 * keysPressed is recomputed on every call.
 */
public final class KeyInput {
    /*
     * keysHeld         — Bitmask các phím đang giữ
     * keysPressed      — Bitmask các phím MỚI nhấn ở frame này
     * pendingPress     — Phím vừa được nhấn hai lần liên tiếp (double-tap)
     * lastPress        — Phím nhấn gần nhất, dùng để phát hiện double-tap
     * framesSincePress — Số frame kể từ lần nhấn gần nhất
     * currentKeys      — Trạng thái phím dùng khi hàng chờ rỗng
     */
    private static int keysHeld, keysPressed;
    private static int pendingPress, lastPress;
    private static int framesSincePress;
    public static int currentKeys;
    /**
     * This is a ring buffer of 6 slots. One slot always stays empty to tell full from empty, so at
     * most 5 masks can wait.
     */
    private static int[] queue = new int[6]; // Hàng chờ đầu vào
    private static int queueTail, queueHead;
    /*
     * Script đầu vào tự động — mỗi lệnh gồm 4 số:
     * <keycode>,<mode>,<delay>,<repeat>
     *
     * - keycode: chỉ số phím, được ánh xạ sang bitmask trong update()
     * - mode: 2 = xóa bit đang giữ để phím được tính là mới nhấn
     * - delay: số frame giữ phím trước khi nhả
     * - repeat: số frame reset đầu vào thêm trước khi bỏ lệnh
     */
    private static Vector script = new Vector();
    public static boolean scripted;

    /*
     * Xóa toàn bộ trạng thái phím và hàng chờ
     */
    public static void reset() {
        keysHeld = 0;
        keysPressed = 0;
        pendingPress = 0;
        lastPress = 0;
        framesSincePress = 0;
        currentKeys = 0;
        for (int idx = 0; idx < 6; idx++) {
            queue[idx] = 0;
        }
        queueHead = 0;
        queueTail = 0;
    }

    /*
     * Nhét phím vào hàng chờ đầu vào
     *
     * Params: mask — Mặt nạ bit từ keyToMask
     * Returns: false nếu hàng chờ đầy
     */
    public static boolean enqueue(int mask) {
        // The queue is full when the advanced tail would meet the head. For example, with head 0
        // and tail 5, (5+1)%6 = 0, so a sixth enqueue returns false.
        if ((queueTail + 1) % 6 == queueHead) {
            return false;
        }
        queue[queueTail] = mask;
        queueTail = (queueTail + 1) % 6;
        return true;
    }

    /*
     * Nạp script đầu vào — Mỗi 4 int = một lệnh: (keycode, mode, delay, repeat)
     */
    public static void loadScript(int[] commands) {
        // Values are kept as strings and parsed back in update(). Loading appends, so a second
        // script runs after the current one.
        scripted = true;
        for (int idx = 0; idx < commands.length; idx++) {
            script.addElement(String.valueOf(commands[idx]));
        }
    }

    /*
     * Cập nhật đầu vào mỗi frame — tính phím mới nhấn và phát hiện double-tap
     *
     * Nếu đang chạy script, thực thi lệnh đầu danh sách.
     * Nếu không, lấy đầu vào từ hàng chờ.
     *
     * keysPressed = ~keysHeld & mask  → phím MỚI nhấn frame này
     */
    public static void update() {
        if (scripted) {
            // Script đã hết? Dừng script
            if (script.size() == 0) {
                // When the script runs out while scene 8 is active, that scene is set again.
                scripted = false;
                if (Game.scene == 8) {
                    Game.setScene(Game.scene);
                }
                return;
            }
            // Only the head command (elements 0 to 3) is read. Each frame rewrites its delay or
            // repeat in place.
            int wait = Integer.parseInt((String) script.elementAt(2));
            int mode = Integer.parseInt((String) script.elementAt(1));
            int repeat = Integer.parseInt((String) script.elementAt(3));
            /*
             * Ánh xạ keycode (phần tử đầu) sang bitmask
             */
            int keyMask;
            // Script keycode n gives the same mask keyToMask gives for digit key n. Keycode 10
            // matches '*' (42) and 11 matches '#' (35).
            switch (Integer.parseInt((String) script.elementAt(0))) {
                case 0:
                    keyMask = 16;
                    break;
                case 1:
                    keyMask = 32;
                    break;
                case 2:
                    keyMask = 1;
                    break;
                case 3:
                    keyMask = 128;
                    break;
                case 4:
                    keyMask = 4;
                    break;
                case 5:
                    keyMask = 262144;
                    break;
                case 6:
                    keyMask = 8;
                    break;
                case 7:
                    keyMask = 2048;
                    break;
                case 8:
                    keyMask = 2;
                    break;
                case 9:
                    keyMask = 8192;
                    break;
                case 10:
                    keyMask = 16384;
                    break;
                case 11:
                    keyMask = 32768;
                    break;
                // An unknown keycode sets every bit.
                default:
                    keyMask = -1;
                    break;
            }
            int mask = keyMask;
            if (mode == 2) { // Bỏ bit đang giữ để phím được tính là mới nhấn
                keysHeld &= ~mask;
            }
            if (wait == 0) { // Hết delay: nhả phím
                // This always yields 0, so the frame where the delay reaches zero reports no key
                // held.
                mask &= ~mask;
                if (repeat > 0) { // Còn lần lặp, xóa đầu vào, giảm repeat
                    // reset() also clears keysHeld, so the next repeat of the same key counts as a
                    // fresh press.
                    reset();
                    repeat--;
                    script.removeElementAt(3);
                    script.insertElementAt(String.valueOf(repeat), 3);
                    return;
                }
                // Repeat hết, xóa lệnh script
                script.removeElementAt(3);
                script.removeElementAt(2);
                script.removeElementAt(1);
                script.removeElementAt(0);
            } else if (wait > 0) { // Giảm delay
                wait--;
                script.removeElementAt(2);
                script.insertElementAt(String.valueOf(wait), 2);
            }
            // Tính phím mới nhấn
            keysPressed = ~keysHeld & mask;
            keysHeld = mask;
        } else { // Chế độ người dùng nhấn phím
            // Lấy trạng thái từ hàng chờ, dùng currentKeys khi rỗng
            int nextKeys;
            // With an empty queue, currentKeys is used again, so a key kept down stays held
            // without counting as a new press.
            if (queueTail == queueHead) {
                nextKeys = currentKeys;
            } else {
                nextKeys = queue[queueHead];
                queueHead = (queueHead + 1) % 6;
            }
            keysPressed = ~keysHeld & nextKeys;
            keysHeld = nextKeys;
        }
        framesSincePress++;
        /*
         * Detect double-tap: nếu cùng phím được nhấn lại trong < 4 frame
         * kể từ lần nhấn trước thì ghi nhận double-tap
         */
        if (keysPressed != 0) {
            // A double-tap is the same mask pressed again while the counter is below 4, that is,
            // within 3 frames of the first press. Clearing lastPress means a third tap starts a
            // new pair.
            if (lastPress != 0 && framesSincePress < 4 && lastPress == keysPressed) {
                pendingPress = keysPressed;
                lastPress = 0;
                return;
            }
            framesSincePress = 0;
            pendingPress = 0;
            lastPress = keysPressed;
            return;
        }
        // pendingPress lasts one frame: the next frame either clears it or sets it again.
        if (pendingPress != 0) {
            pendingPress = 0;
        }
    }

    /* Kiểm tra phím đang giữ xuống */
    public static boolean isHeld(int mask) {
        if ((keysHeld & mask) != 0) {
            return true;
        }
        return false;
    }

    /* Kiểm tra có phím nào mới nhấn frame này */
    public static boolean isAnyPressed() {
        if (keysPressed != 0) {
            return true;
        }
        return false;
    }

    /*
     * Kiểm tra phím CỤ THỂ mới nhấn frame này.
     * Nếu mask == 0, trả về true khi không có phím nào mới nhấn.
     */
    public static boolean isPressed(int mask) {
        // Mask 0 asks whether nothing was pressed this frame.
        if (mask == 0 && keysPressed == 0) {
            return true;
        }
        if ((keysPressed & mask) != 0) {
            return true;
        }
        return false;
    }

    /*
     * Ánh xạ keycode của Canvas sang bitmask nội bộ.
     * Trả về 0 cho keycode không nhận.
     */
    public static int keyToMask(int keyCode) {
        switch (keyCode) {
            case -1:
                return 524288;
            case 1:
            case 50:
                return 1;
            case 2:
            case 56:
                return 2;
            case 3:
            case 52:
                return 4;
            case 4:
            case 54:
                return 8;
            case 5:
            case 53:
                return 262144;
            case 6:
                return 65536;
            case 7:
                return 131072;
            case 35:
                return 32768;
            case 42:
                return 16384;
            case 48:
                return 16;
            case 49:
                return 32;
            case 51:
                return 128;
            case 55:
                return 2048;
            case 57:
                return 8192;
            default:
                return 0;
        }
    }
}
