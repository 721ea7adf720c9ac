package unnamed;

/** Loads the sprites GameMenu.loadingIds names, then clears GameMenu.loadFailed. */
public final class LoadingThread extends Thread {
    public void run() {
        for (int i = 0; i < GameMenu.loadingIds.length; i++) {
            Game.loadSprite(GameMenu.loadingIds[i]);
        }
        GameMenu.loadFailed = false;
    }
}
