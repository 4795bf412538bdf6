/*
 * Callback that receives map JSON text after loading from a file.
 */
package app.map;

public interface MapLoadListener {
    void onMapLoadedFromFile(String json);
}
