/*
 * Keeps at most one MIDI player. play releases any current sound, then builds and starts a player
 * from the resource stream. A failure prints a note and leaves no player, so a later stop does
 * nothing.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays the sound resource "/snd&lt;id&gt;.mid"; loops -1 repeats it until stop(). */
public final class AudioController {
    private static Player player;

    public static void play(int id, int loops) {
        // Stopping first means a new sound never overlaps the last one.
        stop();
        try {
            player = Manager.createPlayer(AudioController.class.getResourceAsStream("/snd" + id + ".mid"), "audio/midi");
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            System.out.println("no sound: " + e);
            player = null;
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                System.out.println("no sound: " + e);
            }
            player.close();
            player = null;
        }
    }
}
