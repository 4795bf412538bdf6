package drawer;

/** Told when the left or right drawer of the home screen opens or closes. */
public interface DrawerListener {
    void onDrawerOpened(DrawerEvent drawer);

    void onDrawerClosed(DrawerEvent drawer);
}
