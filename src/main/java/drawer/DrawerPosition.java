package drawer;

/** Where the navigator shows a fragment: one of the two drawers, the bottom sheets or the search sheet. */
public enum DrawerPosition {
    LEFT,
    RIGHT,
    BOTTOM,
    SEARCH
}
