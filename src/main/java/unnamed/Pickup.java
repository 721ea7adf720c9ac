package unnamed;

/** Something on the map that the hero collects by standing on it and pressing OK. */
public interface Pickup {
    boolean canCollect(Hero hero);

    void collect();
}
