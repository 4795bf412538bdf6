package app.widget;

/**
 * Told when the leave/arrive toggle group's checked button changes.
 */
public interface ChangeCallback {
    void onChanged();
}
