package unnamed;

/** Whether the tutorial has been shown; SaveStore keeps it with the slot. */
public final class Achievement {
    public static boolean tutorialDone;
}
