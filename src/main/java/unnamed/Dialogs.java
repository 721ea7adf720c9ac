/*
 * Short-lived sprite animations of two kinds: fixed slots, which each open replaces, and a free
 * list, which spawn calls append to. updateAll steps each one through Sprite.animate and drops
 * free effects once they are done. paintAll draws the slots first, then the free list. Screen
 * effects draw at their stored spot and map effects add the camera offset. An effect tied to an
 * actor keeps an offset, so it moves with that actor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Effect animations of a sheet: numbered slots (open on the screen, openAt on the map) and free
 * effects (spawn on the map, spawnEffect on the screen). loops -1 plays until closed.
 */
public final class Dialogs {
    public static Dialogs[] slots = new Dialogs[8];
    private static Vector free = new Vector();
    private int sprite;
    private short anim;
    private int x;
    private int y;
    private Actor follow;
    private int loops;
    private boolean onMap;
    private boolean done;
    private short[] state = new short[2];

    private static Dialogs make(int sprite, short anim, int x, int y, Actor follow, byte loops, boolean onMap) {
        Dialogs d = new Dialogs();
        d.sprite = sprite;
        d.anim = anim;
        // The stored offset puts the effect at screen x when it is made and then moves it with the
        // actor. For example, x 100 with the actor at 300 and the camera at 200 stores 0. When the
        // actor steps to 310 and the camera stays, paint draws the effect at 110.
        d.x = follow == null ? x : x - follow.attrs[8] + Game.cameraX;
        d.y = follow == null ? y : y - follow.attrs[9] + Game.cameraY;
        d.follow = follow;
        d.loops = loops;
        d.onMap = onMap;
        return d;
    }

    public static void open(byte slot, int sprite, short anim, int x, int y, Actor follow, byte loops) {
        slots[slot] = make(sprite, anim, x, y, follow, loops, false);
    }

    public static void openAt(byte slot, int sprite, short anim, int x, int y, byte loops) {
        slots[slot] = make(sprite, anim, x, y, null, loops, true);
    }

    public static void spawn(int sprite, short anim, int x, int y, byte loops) {
        free.addElement(make(sprite, anim, x, y, null, loops, true));
    }

    public static void spawnEffect(int sprite, short anim, int x, int y, int a, int b, int c, int d, Actor follow, byte loops) {
        // Screen effects go on the same free list as map effects. onMap false keeps them in screen
        // coordinates unless an actor is given.
        free.addElement(make(sprite, anim, x, y, follow, loops, false));
    }

    public boolean isDone() {
        return done;
    }

    public static void clear() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
        free.removeAllElements();
    }

    /** Ages every effect by one tick; a finished free effect is dropped. */
    public static void updateAll() {
        // Slots are never removed here. A finished slot stays until clear or a new open, and paint
        // just skips it.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].step();
            }
        }
        // The loop runs backward so that removing an element does not skip the next one.
        for (int i = free.size() - 1; i >= 0; i--) {
            Dialogs d = (Dialogs) free.elementAt(i);
            if (d.step()) {
                free.removeElementAt(i);
            }
        }
    }

    private boolean step() {
        Sprite s = Game.sprites[sprite];
        // Each completed pass of the animation uses up one loop. A missing sprite counts as a
        // completed pass. loops -1 never ends, and once done is set it stays set.
        if (!done && (s == null || s.animate(anim, state)) && loops != -1 && --loops <= 0) {
            done = true;
        }
        return done;
    }

    public static void paintAll(Graphics g, int ox, int oy) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].paint(g, ox, oy);
            }
        }
        for (int i = 0; i < free.size(); i++) {
            ((Dialogs) free.elementAt(i)).paint(g, ox, oy);
        }
    }

    private void paint(Graphics g, int ox, int oy) {
        Sprite s = Game.sprites[sprite];
        if (done || s == null) {
            return;
        }
        int px = x;
        int py = y;
        if (follow != null) {
            // The follow offset is added to the actor's current map position and the camera
            // offset.
            px += follow.attrs[8] + ox;
            py += follow.attrs[9] + oy;
        } else if (onMap) {
            px += ox;
            py += oy;
        }
        s.paint(g, anim, state, px, py, false, null);
    }
}
