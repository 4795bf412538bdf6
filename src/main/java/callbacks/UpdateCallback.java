package callbacks;

/** Told how a map-data update check ended. */
public interface UpdateCallback {
    void onUpdateFailed(String reason);

    void onUpdateSucceeded();
}
