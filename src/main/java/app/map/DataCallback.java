/*
 * Callback contract: one method receives JSON text when data is ready, another signals clearing.
 */
package app.map;

public interface DataCallback {
    void onDataReady(String json);
    void onCleared();
}
