package app.home;

/**
 * Hears the outcome of a remote PDF map download: the file name and its saved path, or the file name
 * that failed.
 */
public interface MapDownloadListener {
    void onMapDownloadSuccess(String fileName, String path);

    void onMapDownloadFailed(String path);
}
