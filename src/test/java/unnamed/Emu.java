package unnamed;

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
        return launch();
    }

    /**
     * Starts CMIDlet again on the record stores as they are, with the statics a new JVM would
     * have empty.
     */
    public static CMIDlet launch() throws Exception {
        Game.running = false;
        Thread.sleep(120);
        Game.gold = 0;
        Game.soundOn = false;
        Game.hero = null;
        Game.heroes[0] = null;
        Game.fullVersion = new boolean[3];
        Actor.frozen = false;
        SaveStore.slots = new Hero[3];
        SaveStore.pubCounters = new int[3];
        SaveStore.flagsLoaded = new boolean[16];
        Dispatcher.purchased = new boolean[16];
        GameMenu.pendingItems.clear();
        GameMenu.savedItems.clear();
        GameMenu.resetBattle();
        GameMenu.returnToPrevious();
        CMIDlet.screen = null;
        return relaunch();
    }

    /** Starts CMIDlet again with the statics kept, as an emulator may in the same JVM. */
    public static CMIDlet relaunch() throws Exception {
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
        menu();
    }

    /** Skips the intro and wakes the menu. */
    public static void menu() throws Exception {
        press(16);
        for (int i = 0; i < 50 && GameMenu.loadFailed; i++) {
            Thread.sleep(20);
        }
        press(32);
        frames(40);
    }

    /** A fresh start straight into play: slot 1, hero 1. */
    public static Hero play() throws Exception {
        start();
        SaveStore.currentSlot = 1;
        Game.heroId = 1;
        Game.changeScreen(4);
        return Game.hero;
    }

    /** Leaves the hero and the given actors on the map, no drops and no waves to come. */
    public static void only(Actor... keep) {
        Game.stageWon = true;
        for (int i = 0; i < Game.actors.length; i++) {
            if (Game.actors[i] != Game.hero) {
                Game.actors[i] = null;
            }
        }
        Entity.pickups.removeAllElements();
        for (int i = 0; i < keep.length; i++) {
            Game.addActor(keep[i]);
        }
        Game.sortActors();
    }
}
