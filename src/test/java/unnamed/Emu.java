package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Boots MicroEmulator headless once per JVM, so Font, Image and (memory) RecordStore work in
 * tests, and starts CMIDlet as the emulator does. The game's own tick thread is stopped, so a
 * test drives Game.tick() and paint itself.
 */
public final class Emu {
    private static boolean booted;

    private Emu() {
    }

    public static synchronized void boot() {
        if (booted) {
            return;
        }
        Headless.main(new String[] {"--quiet", "--resizableDevice", "240", "320", "--rms", "memory"});
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        booted = true;
    }

    /** A fresh CMIDlet on empty record stores, showing the intro. */
    public static CMIDlet start() throws Exception {
        boot();
        Game.running = false;
        Thread.sleep(120);
        ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
        CMIDlet.screen = null;
        Game.hero = null;
        GameMenu.resetBattle();
        GameMenu.returnToPrevious();
        java.util.Arrays.fill(SaveStore.flagsLoaded, false);
        java.util.Arrays.fill(Dispatcher.purchased, false);
        MIDletBridge.setThreadMIDletContext(null);
        CMIDlet m = new CMIDlet();
        MIDletBridge.getMIDletAccess(m).startApp();
        MIDletBridge.setThreadMIDletContext(null);
        Game.running = false;
        Thread.sleep(120);
        KeyInput.reset();
        return m;
    }

    /** One tick and one paint of the screen. */
    public static Image frame() {
        Game.tick();
        Image img = Image.createImage(240, 320);
        CMIDlet.screen.paint(img.getGraphics());
        return img;
    }

    /** Presses and releases the key mask, ticking and painting a frame for each. */
    public static void press(int mask) {
        KeyInput.enqueue(mask);
        KeyInput.enqueue(0);
        frame();
        frame();
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** From the intro to the main menu, with the items slid in. */
    public static void toMenu() throws Exception {
        start();
        press(16);
        for (int i = 0; i < 50 && GameMenu.loadFailed; i++) {
            Thread.sleep(20);
        }
        press(32);
        frames(40);
    }
}
