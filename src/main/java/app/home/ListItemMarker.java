/*
 * ListItem with no fields or methods, so it can sit in a list of rows as an entry that carries no
 * data.
 */
package app.home;

public final class ListItemMarker implements ListItem {
}
