/*
 * Hosts the game as a MIDlet: startApp builds the single Game canvas on first start and shows it,
 * pauseApp forwards to its hideNotify, and destroyApp ends the MIDlet and clears both statics.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
    public static Game screen;
    public static CMIDlet instance;

    public CMIDlet() {
        instance = this;
    }

    /* Thiết lập hệ thống */
    public void startApp() {
        if (screen == null) {
            screen = new Game();
        }
        Display.getDisplay(instance).setCurrent(screen);
    }

    public void pauseApp() {
        screen.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        instance.notifyDestroyed();
        instance = null;
        screen = null;
    }
}
