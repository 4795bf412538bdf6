/*
 * Listener for two signals: loading has started, and a text message.
 */
package app.map;

public interface MapStateListener {
    void onLoadStarted();
    void onMessage(String message);
}
