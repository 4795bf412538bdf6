package drawer;

/** Which drawer of the home screen opened or closed. */
public enum DrawerEvent {
    LEFT,
    RIGHT
}
