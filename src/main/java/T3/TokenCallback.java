package T3;

/**
 * Receives a push token string once an asynchronous fetch completes.
 */
public interface TokenCallback {

    void onToken(String token);
}
