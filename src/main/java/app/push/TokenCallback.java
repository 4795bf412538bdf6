/*
 * Callback handed one string result, by fetchToken or the installation-id lookup.
 */
package app.push;

public interface TokenCallback {

    void onToken(String token);
}
