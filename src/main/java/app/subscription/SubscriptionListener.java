/*
 * Callbacks for a product list arriving or a subscription query failing.
 */
package app.subscription;

import java.util.ArrayList;

public interface SubscriptionListener {
    public abstract void onSubscriptionsReceived(ArrayList list);
    public abstract void onSubscriptionFailed();
}
