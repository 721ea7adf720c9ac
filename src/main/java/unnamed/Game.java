/*
 * Runs the whole game on one Canvas. The constructor loads settings and saves, shows the intro and
 * starts a thread that calls tick, repaint and serviceRepaints, then sleeps out the rest of 50 ms.
 * tick and paint dispatch on state to GameMenu or the play code. During play, updatePlay steps the
 * hero and every actor in the shared actors array, rebuilds the draw and enemy lists, eases the
 * camera toward the followed actor and brings in the next wave once no enemy is left. Nearly all
 * state is static and shared with the other classes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Canvas that CMIDlet shows. A thread ticks every 50 ms: KeyInput.update(), the screen's
 * update, then a repaint. Screens (state): 0 main menu, 1 intro, 2 hero select, 4 play, 5 stage
 * end. scene is a mode within a screen (17: the back dialog of hero select).
 */
public final class Game extends Canvas implements Runnable {
    /**
     * Tick length in ms. shake also turns its duration into ticks with it.
     */
    public static final int TICK = 50;
    public static int state = -1;
    public static int scene;
    public static int nextScreen;
    public static boolean running;
    public static long frameNumber;
    /**
     * Added to gameTime on each play tick, paused or not.
     */
    public static int frameTime = TICK;
    public static int gameTime;

    /**
     * Indexed by sprite id and filled lazily by loadSprite. Actor.attrs[6], Dialogs and Projectile
     * look sprites up here, and an empty entry means nothing is drawn.
     */
    public static Sprite[] sprites = new Sprite[80];
    public static Hashtable spriteData = new Hashtable();
    /**
     * Fixed sprite ids that startStage loads before any actor needs them.
     */
    public static final int effects = 2;
    public static final int projectileSprite = 3;
    public static final int dropSprite = 4;
    public static final int companionSprite = 5;
    public static Image dialogCover;
    public static Image sliderImage;
    public static String sliderLabel = "";
    public static int sliderColor = 0xFFFFFF;

    // settings and menus
    public static boolean soundOn;
    public static boolean musicOn;
    public static String[] helpTexts = new String[1];
    public static String[] infoTexts = new String[1];
    public static String[] textLines;
    public static String[] channelIds = {"QQ"};
    public static int channelIndex;
    public static boolean lockEnabled = true;
    public static boolean centerPending;
    public static boolean centerRequested;
    public static boolean inGame;
    public static String message;
    public static boolean messagePending;

    // progress of the save slots
    public static boolean[] fullVersion = new boolean[3];
    public static int slotIndex;
    public static int[] slotValues = new int[3];
    public static int[] savedSlotValues = new int[3];
    public static boolean[] slotFlags = new boolean[3];
    public static boolean[] savedSlotFlags = new boolean[3];
    public static int[] slotLevels = new int[3];
    public static int[] savedSlotLevels = new int[3];
    public static short[] counters = new short[100];
    public static boolean[] unlocked = new boolean[8];
    public static short heroId = 1;
    public static int killCount;
    public static byte chapter;
    public static int gold;
    public static short stage;
    public static short mapX;
    public static short mapY;
    public static int saveSlot;
    public static int resumeMode;

    // play
    public static Hero hero;
    public static Hero[] heroes = new Hero[1];
    public static TileMap map;
    public static MapInfo mapInfo;
    public static short[] mapBounds = new short[4];
    /**
     * A copy of the camera position, refreshed each play tick; the size stays that of the screen.
     */
    public static short[] viewport = {0, 0, 240, 320};
    public static int cameraX;
    public static int cameraY;
    private static Actor followed;
    private static int followSpeed = 1;
    private static int shakeAmount;
    private static int shakeTicks;
    /**
     * A null entry is a free slot, and each actor keeps its own index in attrs[1]. With 40
     * entries, addActor can fail once all are taken.
     */
    public static Actor[] actors = new Actor[40];
    public static int actorCount;
    /**
     * Only the first actorCount entries are valid. They are slot indexes sorted by y, rebuilt each
     * tick by sortActors.
     */
    public static short[] actorOrder = new short[40];
    public static int enemyCount;
    public static short[] enemyIds = new short[40];
    public static int objectCount;
    public static short[] objectIds = new short[40];
    public static Vector floatTexts = new Vector();
    public static boolean heroHurt;
    public static boolean comboUnlocked;
    public static int pauseFrames;
    public static boolean stageWon;
    private static int learnedLevel;

    public Game() {
        setFullScreenMode(true);
        Sprite.setData(spriteData);
        // Settings are read first because help and info take their texts from entries 2 and 3.
        Dispatcher.load();
        helpTexts[0] = Dispatcher.texts[2];
        infoTexts[0] = Dispatcher.texts[3];
        prepareStart();
        SaveStore.currentSlot = 1;
        SaveStore.load(SaveStore.activeStoreName, 1);
        SaveStore.load("RMS_SJL_PUB", 1);
        // The 16 purchase flags loaded from the public store become Dispatcher.purchased, which
        // isLocked reads.
        System.arraycopy(SaveStore.flagsLoaded, 0, Dispatcher.purchased, 0, 16);
        changeScreen(1);
        running = true;
        // The thread starts last, so the first tick sees saves and the intro already set up.
        new Thread(this).start();
    }

    /** Reads the stage records of a slot; false when the slot has none. */
    public static boolean loadCells(int slot) {
        // Counts are reset first, so a slot with no record reads as zero clears rather than
        // keeping the counts of the last slot read.
        Cells.reset();
        return SaveStore.load("RMS_SJL_SEN", slot);
    }

    /**
     * The licence lock: the game is locked once the trial stage is cleared in every save slot
     * and no hero has been bought (hero 0 is free), so a new player still plays the trial with hero 0.
     */
    public static boolean isLocked() {
        // Any purchase from index 1 on unlocks the game, whatever the slots hold.
        for (int i = 1; i < Dispatcher.purchased.length; i++) {
            if (Dispatcher.purchased[i]) {
                return false;
            }
        }
        return fullVersion[0] && fullVersion[1] && fullVersion[2];
    }

    /** Before the slot screen: which slots hold a save, and their stage records. */
    public static void prepareStart() {
        messagePending = false;
        for (int i = 0; i < 3; i++) {
            SaveStore.currentSlot = (byte) (i + 1);
            // The slot's hero is cleared first, so a slot with no saved record stays null.
            SaveStore.slots[i] = null;
            SaveStore.load("RMS_SJL_ROL", i + 1);
            // A slot counts as cleared only when its record exists and its trial count is above 0.
            fullVersion[i] = loadCells(i + 1) && Cells.cells[0].value > 0;
        }
    }

    public static void changeScreen(int screen) {
        state = screen;
        // Each screen starts at scene 0, so an old dialog such as scene 17 does not carry over.
        scene = 0;
        switch (screen) {
            case 0:
                GameMenu.loadResources();
                break;
            case 1:
                nextScreen = 0;
                GameMenu.loadDialogCover();
                GameMenu.resetIntro();
                break;
            case 2:
                GameMenu.loadResources();
                GameMenu.initBattle();
                break;
            case 4:
                startStage();
                break;
            case 5:
                endStage();
                break;
        }
    }

    public static void setScene(int s) {
        scene = s;
    }

    /** Starts play with the hero of the slot's saved record. */
    public static void enterGame(int screen) {
        // SaveStore.currentSlot is 1-based while slots is 0-based. A null hero makes startStage
        // build a new one.
        hero = SaveStore.slots[SaveStore.currentSlot - 1];
        changeScreen(screen);
    }

    public static void exitGame() {
        running = false;
        CMIDlet.instance.destroyApp(true);
    }

    protected void hideNotify() {
        // run skips tick and repaint while this is set, but keeps looping and sleeping.
        Actor.paused = true;
    }

    protected void showNotify() {
        Actor.paused = false;
    }

    protected void keyPressed(int keyCode) {
        // Negative key codes are made positive before mapping. The queue then gets a snapshot of
        // all held keys, not just the new one.
        int mask = KeyInput.keyToMask(keyCode < 0 ? -keyCode : keyCode);
        KeyInput.currentKeys |= mask;
        KeyInput.enqueue(KeyInput.currentKeys);
    }

    protected void keyReleased(int keyCode) {
        KeyInput.currentKeys &= ~KeyInput.keyToMask(keyCode < 0 ? -keyCode : keyCode);
        KeyInput.enqueue(KeyInput.currentKeys);
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (!Actor.paused) {
                tick();
                repaint();
                serviceRepaints();
            }
            long spent = System.currentTimeMillis() - start;
            try {
                // The sleep covers the rest of the 50 ms, so a tick of 30 ms sleeps 20. An
                // over-long tick still sleeps 1 ms. An interrupt ends the loop.
                Thread.sleep(spent < TICK ? TICK - spent : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One 50 ms step of the current screen. */
    public static void tick() {
        // Keys are read first, so the screen's update sees this tick's input.
        KeyInput.update();
        switch (state) {
            case 0:
                GameMenu.update();
                break;
            case 1:
                GameMenu.updateIntro();
                break;
            case 2:
                // The back dialog takes only two keys: one resets the selection and returns to the
                // main menu, the other closes the dialog.
                if (scene == 17) {
                    if (KeyInput.isPressed(327680)) {
                        GameMenu.resetBattle();
                        GameMenu.returnToPrevious();
                        changeScreen(0);
                    } else if (KeyInput.isPressed(131072)) {
                        scene = 0;
                    }
                } else {
                    GameMenu.handleInput();
                }
                break;
            case 4:
                updatePlay();
                break;
        }
    }

    protected void paint(Graphics g) {
        switch (state) {
            case 0:
                GameMenu.paint(g);
                break;
            case 1:
                GameMenu.paintIntro(g);
                break;
            case 2:
                GameMenu.paintBattle(g);
                if (scene == 17) {
                    ScreenManager.drawDialog(g, ScreenManager.dialogId);
                }
                break;
            case 4:
                paintPlay(g);
                break;
        }
        // A pending message is drawn over every screen except hero select.
        if (messagePending && state != 2) {
            MessageBox.paint(g, message);
        }
    }

    public static void clear(Graphics g, int colour) {
        g.setClip(0, 0, 240, 320);
        g.setColor(colour);
        g.fillRect(0, 0, 240, 320);
    }

    public static void drawSoftKeys(Graphics g, String left, String right, int colour, int outline) {
        g.setClip(0, 0, 240, 320);
        TextRenderer.drawText(g, left, 2, 318, Graphics.LEFT | Graphics.BOTTOM, colour, outline);
        TextRenderer.drawText(g, right, 238, 318, Graphics.RIGHT | Graphics.BOTTOM, colour, outline);
    }

    // ------------------------------------------------------------------ play

    public static Sprite loadSprite(int id) {
        // Each sprite is read once. Later calls return the cached one.
        if (sprites[id] == null) {
            sprites[id] = Sprite.load(id);
        }
        return sprites[id];
    }

    /** Loads the stage, places the hero with full life and energy, and the first wave. */
    public static void startStage() {
        inGame = true;
        String text = readText("/stage.txt");
        map = new TileMap();
        mapInfo = new MapInfo();
        Vector waves = map.parse(text, mapInfo);
        mapInfo.waves = waves;
        mapInfo.stageCount = (short) waves.size();
        mapBounds = new short[] {0, 0, (short) map.width(), (short) map.height()};
        // Every slot is emptied, so the hero added below always takes slot 0.
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }
        Entity.pickups.removeAllElements();
        floatTexts.removeAllElements();
        Dialogs.clear();
        Projectile.destroyAll();
        int[] ids = {0, 68, 75, effects, projectileSprite, dropSprite, companionSprite};
        for (int i = 0; i < ids.length; i++) {
            loadSprite(ids[i]);
        }
        // With no saved hero, a new one is built for the selected hero id, which is 1-based while
        // stats[20] is 0-based.
        if (hero == null) {
            hero = new Hero();
            hero.initState();
            hero.stats[20] = (short) (heroId - 1);
        }
        hero.recalcStats((byte) 0);
        hero.attrs[6] = 0;
        hero.wantedFacing = 1;
        hero.flags = 16 | 8;
        hero.setPosition(mapInfo.props[0], mapInfo.props[1]);
        hero.homeX = mapInfo.props[0];
        hero.homeY = mapInfo.props[1];
        // Gold is capped at 32767 so it fits the short stat.
        hero.stats[10] = (short) Math.min(gold, 32767);
        hero.setState((short) 0);
        heroes[0] = hero;
        addActor(hero);
        learnSkills(hero);
        // The companion is detached and marked inactive, then set again, so setCompanion starts
        // from a hero with no companion.
        if (hero.activeCompanion != null) {
            Entity comp = hero.activeCompanion;
            hero.activeCompanion = null;
            comp.active = false;
            hero.setCompanion(comp);
        }
        stage = 0;
        stageWon = false;
        spawnWave(0);
        follow(hero, 4);
        // The camera snaps at once, putting the hero at x 120 and y 200 of the 240 by 320 screen.
        // The follow started above then only has to track movement.
        centerOn(hero.attrs[8] - 120, hero.attrs[9] - 200);
    }

    public static String readText(String name) {
        try {
            InputStream in = Game.class.getResourceAsStream(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // A missing resource gives a null stream, so read throws, the exception is printed and
            // an empty string comes back.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int freeSlot() {
        // The lowest free index is used, so freed slots are reused first.
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == null) {
                return i;
            }
        }
        return -1;
    }

    public static int addActor(Actor a) {
        int slot = freeSlot();
        if (slot >= 0) {
            actors[slot] = a;
            // The slot is stored in the actor, so others can find it in actors by that index.
            a.attrs[1] = (short) slot;
        }
        return slot;
    }

    /** Places the actors of a wave: e TYPE X Y, n X Y LIFE, m X Y VX VY AX AY. */
    public static void spawnWave(int wave) {
        Vector items = (Vector) mapInfo.waves.elementAt(wave);
        for (int i = 0; i < items.size(); i++) {
            int[] w = (int[]) items.elementAt(i);
            Actor a;
            // Each wave item is an int array whose first element is a letter. 'e' builds an enemy,
            // 'n' an NPC, and any other letter the moving Hero2 with sprite 6, whose four values
            // from w[3] go to extra[21] to extra[24].
            if (w[0] == 'e') {
                a = Enemy.create(w[1], w[2], w[3]);
            } else if (w[0] == 'n') {
                a = Npc.create(w[1], w[2], w[3]);
            } else {
                Hero2 m = new Hero2();
                m.init();
                m.attrs[6] = 6;
                loadSprite(6);
                m.setPosition((short) w[1], (short) w[2]);
                for (int k = 0; k < 4; k++) {
                    m.extra[21 + k] = (short) w[3 + k];
                }
                m.setState((short) 0);
                a = m;
            }
            // The actor's sprite is loaded before it is drawn. When all 40 slots are taken, the
            // actor is not placed.
            loadSprite(a.attrs[6]);
            addActor(a);
        }
    }

    public static void follow(Actor a, int speed) {
        followed = a;
        followSpeed = speed;
    }

    public static void centerOn(int x, int y) {
        // The camera stays within the map, and a map smaller than the screen pins it at 0: width
        // 200 gives min(x, -40), then max to 0.
        cameraX = Math.max(0, Math.min(x, map.width() - 240));
        cameraY = Math.max(0, Math.min(y, map.height() - 320));
    }

    public static void shake(int amount, int ms) {
        shakeAmount = amount;
        // 500 ms gives 10 ticks of shaking.
        shakeTicks = ms / TICK;
    }

    /** One tick of play. */
    public static void updatePlay() {
        frameNumber++;
        gameTime += frameTime;
        // Pause frames hold the whole play update, while frameNumber and gameTime still advance.
        if (pauseFrames > 0) {
            pauseFrames--;
            return;
        }
        // Skills are relearned only when the level differs from the one last learned.
        if (hero.stats[0] != learnedLevel) {
            learnSkills(hero);
        }
        hero.updateTick();
        // The hero's tick can leave the play screen. The rest of this tick is then skipped.
        if (state != 4) {
            return;
        }
        // The hero's animation is advanced here because the loop below skips the hero. It advances
        // even while the world is frozen.
        hero.advanceAnimation();
        // While frozen, other actors and projectiles stop, but texts, effects and the camera still
        // run.
        if (!Actor.frozen) {
            for (int i = 0; i < actors.length; i++) {
                Actor a = actors[i];
                if (a == null || a == hero) {
                    continue;
                }
                a.update();
                a.advanceAnimation();
                // Finished actors free their slot and leave the pickup list, except an active
                // companion, which stays.
                if (a.hasFlag(8192) && !(a instanceof Entity && ((Entity) a).active)) {
                    actors[i] = null;
                    Entity.pickups.removeElement(a);
                }
            }
            Projectile.updateAllPhysics();
        }
        // The loop runs backward so removals do not skip an entry.
        for (int i = floatTexts.size() - 1; i >= 0; i--) {
            if (((FloatText) floatTexts.elementAt(i)).update()) {
                floatTexts.removeElementAt(i);
            }
        }
        Dialogs.updateAll();
        // Sorting after the updates makes enemyCount count only living enemies, which the wave
        // check below relies on.
        sortActors();
        if (followed != null) {
            int tx = followed.attrs[8] - 120;
            int ty = followed.attrs[9] - 200;
            // The camera closes 1/followSpeed of the gap each tick: with speed 4 a gap of 40 moves
            // it 10 pixels. Integer division stops it once the gap is under followSpeed, so a gap
            // of 3 stays.
            centerOn(cameraX + (tx - cameraX) / followSpeed, cameraY + (ty - cameraY) / followSpeed);
        }
        viewport[0] = (short) cameraX;
        viewport[1] = (short) cameraY;
        if (shakeTicks > 0) {
            shakeTicks--;
        }
        // When no live enemy is left, the next wave spawns. After the last wave, the trial clear
        // is counted, the slot is marked cleared, and screen 5 runs endStage. stageWon keeps this
        // from repeating.
        if (enemyCount == 0 && !stageWon) {
            if (stage + 1 < mapInfo.stageCount) {
                stage++;
                spawnWave(stage);
            } else {
                stageWon = true;
                Cells.cells[0].value++;
                // The cleared message shows only the first time this slot clears the trial.
                if (!fullVersion[SaveStore.currentSlot - 1]) {
                    fullVersion[SaveStore.currentSlot - 1] = true;
                    message = "V\u01b0\u1ee3t \u1ea3i th\u00e0nh c\u00f4ng!";
                    messagePending = true;
                }
                changeScreen(5);
            }
        }
    }

    /** Lists live actors in y order, and the live enemies and objects. */
    public static void sortActors() {
        actorCount = 0;
        enemyCount = 0;
        objectCount = 0;
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            if (a == null) {
                continue;
            }
            int k = actorCount++;
            // This is an insertion sort by y that keeps slot order for equal y. Actors higher on
            // the map are drawn first, and lower ones are drawn over them.
            while (k > 0 && actors[actorOrder[k - 1]].attrs[9] > a.attrs[9]) {
                actorOrder[k] = actorOrder[k - 1];
                k--;
            }
            actorOrder[k] = (short) i;
            // Dead actors stay in the draw order, where paintPlay skips them. Other living
            // non-hero actors (companions, drops, NPCs) go to objectIds.
            if (a instanceof Enemy && !a.hasFlag(8192)) {
                enemyIds[enemyCount++] = (short) i;
            } else if (!(a instanceof Hero) && !a.hasFlag(8192)) {
                objectIds[objectCount++] = (short) i;
            }
        }
    }

    /** Saves the slot and goes back to hero select. */
    public static void endStage() {
        inGame = false;
        // The hero's spot and the slot are recorded before the four stores are saved. The last
        // store is numbered by the hero id.
        mapX = hero.attrs[8];
        mapY = hero.attrs[9];
        gold = Math.max(gold, 0);
        saveSlot = SaveStore.currentSlot;
        SaveStore.save("RMS_SJL_ROL", SaveStore.currentSlot);
        SaveStore.save("RMS_SJL_SEN", SaveStore.currentSlot);
        SaveStore.save("RMS_SJL_PUB", 1);
        SaveStore.save(SaveStore.slotEachName, heroId);
        // The hero is dropped, so the next stage takes its hero from the slot's saved record
        // through enterGame.
        hero = null;
        heroes[0] = null;
        Actor.frozen = false;
        GameMenu.confirmStage = 1;
        changeScreen(2);
    }

    /** The hero's skill slots are learned and levelled from its level through the skills table. */
    public static void learnSkills(Hero h) {
        learnedLevel = h.stats[0];
        // A skills row holds pairs, with the level needed for slot i at index 2i+1. Skill level is
        // 1 plus 1 for every 5 levels past that, so a need of 3 at level 14 gives 1 + 11/5 = 3.
        short[] row = StatTable.skills[h.stats[20]];
        for (int i = 0; i < h.skillSlots.length; i++) {
            int need = row[(i << 1) + 1];
            if (h.stats[0] >= need) {
                h.skillSlots[i].setVisible(true);
                h.skillSlots[i].setEnd((short) (1 + (h.stats[0] - need) / 5));
            }
        }
        // Stats are recalculated after the skill levels change, so they count in.
        h.recalcStats((byte) 2);
    }

    public static void paintPlay(Graphics g) {
        clear(g, 0);
        // The shake shifts everything sideways by a random amount from -amount to +amount, and the
        // map is shifted to match.
        int sx = shakeTicks > 0 ? Codec.random(shakeAmount * 2 + 1) - shakeAmount : 0;
        int ox = -cameraX + sx;
        int oy = -cameraY;
        map.paint(g, cameraX - sx, cameraY);
        // Actors are drawn in y order from sortActors, and dead ones are skipped.
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[actorOrder[i]];
            if (a != null && !a.hasFlag(8192)) {
                a.render(g, a.attrs[8] + ox, a.attrs[9] + oy);
            }
        }
        for (int i = 0; i < Projectile.pool.length; i++) {
            // A projectile with state[0] below 0 is unused. state[6] and state[7] hold its
            // position.
            if (Projectile.pool[i].state[0] >= 0) {
                Projectile.pool[i].render(g, Projectile.pool[i].state[6] + ox, Projectile.pool[i].state[7] + oy);
            }
        }
        for (int i = 0; i < floatTexts.size(); i++) {
            ((FloatText) floatTexts.elementAt(i)).paint(g, ox, oy);
        }
        // Effects come after actors and texts, and the HUD is drawn last on top.
        Dialogs.paintAll(g, ox, oy);
        paintHud(g);
    }

    private static void paintHud(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x202020);
        g.fillRect(0, 0, 240, 16);
        // Life and energy bars share one 100-pixel scale, and XP gets a 50-pixel bar.
        bar(g, 40, 3, 100, hero.stats[2], hero.stats[3], 0xE02020);
        bar(g, 40, 10, 100, hero.stats[4], hero.stats[5], 0x2060E0);
        TextRenderer.drawText(g, "Lv" + hero.stats[0], 2, 1, Graphics.LEFT | Graphics.TOP, 0xFFFFFF);
        TextRenderer.drawText(g, String.valueOf(hero.stats[10]), 238, 1, Graphics.RIGHT | Graphics.TOP, 0xFFD700);
        bar(g, 146, 11, 50, hero.xpProgress, hero.xpNeeded, 0x20C020);
    }

    private static void bar(Graphics g, int x, int y, int w, int value, int max, int colour) {
        g.setColor(0x505050);
        g.fillRect(x, y, w, 5);
        g.setColor(colour);
        // The value is clamped to 0..max before scaling: 30 of 120 on a 100-pixel bar fills 25. A
        // max of 0 fills nothing.
        g.fillRect(x, y, max <= 0 ? 0 : w * Math.max(0, Math.min(value, max)) / max, 5);
    }
}
