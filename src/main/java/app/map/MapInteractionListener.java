package app.map;

/**
 * Told when the user moves the map by hand.
 */
public interface MapInteractionListener {
    void scrollCardsToMinimise();
}
