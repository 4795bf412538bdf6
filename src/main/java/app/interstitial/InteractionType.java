package app.interstitial;

/**
 * Kinds of user or timer event that drive blocking and blended interstitial shows.
 */
public enum InteractionType {
    MAJOR_INTERACTION,
    MINOR_INTERACTION,
    BLOCKED_MODE,
    TIMER,
    UNBLOCK
}
