package app.home;

/** A row of the home drawer list: a Place or a marker row. */
public interface ListItem {
}
