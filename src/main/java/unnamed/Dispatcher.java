package unnamed;

import java.util.Vector;

import com.dorrevik.j2me.smspack.SMSPack;
import com.dorrevik.j2me.smspack.views.PayedCallback;

/**
 * Orders, features and texts, read from the settings resource "/dispatch.txt" (lines "text N
 * ...", "order N ...", "feature N"). texts[n] of a link entry is the address that send(n) asks the
 * phone to open. Orders go to the SMS billing service: 9 activates the selected hero, 7 revives
 * the fallen hero.
 */
public final class Dispatcher implements PayedCallback {
    public static boolean[] features = new boolean[8];
    public static String[] orderArgs = new String[10];
    public static String[] texts = new String[12];
    public static boolean[] purchased = new boolean[16];
    private static final Dispatcher callback = new Dispatcher();
    private static byte pendingOrder = -1;
    private static int pendingHero;

    public static void load() {
        Vector lines = Sprite.split(Game.readText("/dispatch.txt"), '\n');
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.elementAt(i)).trim();
            int space = line.indexOf(' ');
            int nextSpace = line.indexOf(' ', space + 1);
            if (space < 0 || line.startsWith("#")) {
                continue;
            }
            int n = Integer.parseInt(line.substring(space + 1, nextSpace < 0 ? line.length() : nextSpace));
            String value = nextSpace < 0 ? "" : line.substring(nextSpace + 1);
            if (line.startsWith("text ")) {
                texts[n] = value;
            } else if (line.startsWith("order ")) {
                orderArgs[n] = value;
            } else if (line.startsWith("feature ")) {
                features[n] = true;
            }
        }
    }

    /** Asks the phone to open the link of entry n. */
    public static void send(int n) {
        try {
            CMIDlet.instance.platformRequest(texts[n]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Hands the order to the billing service; one order at a time. */
    public static void sendOrder(byte order, String args) {
        if (pendingOrder != -1) {
            return;
        }
        pendingOrder = order;
        pendingHero = Game.heroId - 1;
        SMSPack.service.order(args, callback);
    }

    public void onPayed(boolean success) {
        byte order = pendingOrder;
        pendingOrder = -1;
        if (!success) {
            Game.message = "Thanh to\u00e1n kh\u00f4ng th\u00e0nh c\u00f4ng!";
            Game.messagePending = true;
            if (order == 7) {
                Game.changeScreen(5);
            }
            return;
        }
        if (order == 9) {
            purchased[pendingHero] = true;
            for (int i = 0; i < purchased.length; i++) {
                SaveStore.activeFlags[i] |= purchased[i];
            }
            SaveStore.save(SaveStore.activeStoreName, 1);
            Game.message = "K\u00edch ho\u1ea1t th\u00e0nh c\u00f4ng!";
            Game.messagePending = true;
        } else if (order == 7) {
            Hero h = Game.hero;
            h.clearFlag(16384);
            h.stats[2] = h.stats[3];
            h.setState((short) 0);
        }
    }
}
