/*
 * Lazily created singleton that holds the owned purchases, the registered BillingStateListener
 * callbacks and the current billing request. startPurchase decodes a Base64 argument as UTF-8,
 * builds a BillingManager wired to this manager's ObjectWrapper listener and marks the request as
 * requested. getPlanType maps owned product ids to plan labels, and openSubscriptionManagement
 * opens the store's subscriptions page. Listener registration and removal both lock the listeners
 * list.
 */
package app.subscription;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;

import app.support.ObjectWrapper;
import analytics.Analytics;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SubscriptionManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static SubscriptionManager instance = null;
    public BillingManager billing;
    public RequestState state;
    /**
     * Declared as Object, but getPlanType reads it as a List of Purchase; it starts as an empty
     * list.
     */
    public Object purchases;
    /**
     * The list is synchronized, but callers still lock it around their check-then-act steps.
     */
    public final List listeners;
    public final ObjectWrapper listener;

    public SubscriptionManager() {
        this.state = RequestState.STATE_NONE;
        this.purchases = new ArrayList();
        this.listeners = Collections.synchronizedList(new ArrayList());
        this.listener = new ObjectWrapper(this, 26);
    }
    public static String lastPlan = "";
    public static int pendingCount = 0;
    public static Bundle savedState;
    public static SubscriptionManager getInstance() {
        if (SubscriptionManager.instance == null) {
            SubscriptionManager.instance = new SubscriptionManager();
        }
        return SubscriptionManager.instance;
    }

    // Returns the plan label of the first recognised product among the owned purchases.
    public final String getPlanType() {
        // Purchases are scanned in list order, and the ids within each purchase in turn; the first
        // id that matches a group decides the label. With no purchases, or no match, the result is
        // null.
        for (Iterator iterator = ((List) this.purchases).iterator(); iterator.hasNext();) {
            Purchase purchase = (Purchase) iterator.next();
            if (purchase.getProducts().size() > 0) {
                for (String sku : purchase.getProducts()) {
                    if (sku == null) {
                        continue;
                    }
                    if (sku.equals("standard_weekly")) {
                        return "weekly";
                    }
                    if (sku.equals("standard_quarterly")) {
                        return "quarterly";
                    }
                    if (sku.equals("standard_annually") || sku.equals("v2_annual") || sku.equals("melvovio_annual") || sku.equals("melvovio_annual") || sku.equals("ads_only_yearly")) {
                        return "yearly";
                    }
                    if (sku.equals("lifetime_subscription") || sku.equals("lifetime_migrated")) {
                        return "lifetime";
                    }
                    if (sku.equals("remove_ads") || sku.equals("first_last") || sku.equals("tube_exits") || sku.equals("lifetime_saver") || sku.equals("discount_lifetime_saver")) {
                        return "gifted";
                    }
                    // Tested after the named plans, so that a quarterly or yearly subscription SKU is not
                    // reported as monthly; other subscriptions count as monthly.
                    boolean subscriptionSku = isSubscriptionSku(sku);
                    // An unknown id that isn't a subscription id still counts as monthly for a
                    // subscribed user. For example, an unrecognised id returns monthly when
                    // isSubscribed() is true; when it is false the loop moves on to the next id.
                    boolean activeSubscription = !subscriptionSku && Analytics.isSubscribed();
                    if (subscriptionSku || activeSubscription || sku.equals("standard_monthly") || sku.equals("v2_monthly") || sku.equals("melvovio_monthly")) {
                        return "monthly";
                    }
                }
            }
        }
        return null;
    }

    public static boolean isSubscriptionSku(String sku) {
        // Null-safe membership test over a fixed set of subscription product ids.
        return sku != null && (sku.equals("standard_monthly") || sku.equals("standard_quarterly") || sku.equals("standard_annually") || sku.equals("v2_monthly") || sku.equals("melvovio_annual") || sku.equals("melvovio_monthly") || sku.equals("melvovio") || sku.equals("v2_annual") || sku.equals("melvovio_annual") || sku.equals("standard_weekly") || sku.equals("ads_only_yearly"));
    }

    public final void addListener(BillingStateListener listener) {
        // Holding the lock makes contains-then-add atomic, so a listener registered twice appears
        // in the list only once.
        synchronized(this.listeners) {
            if(!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public static void openSubscriptionManagement(FragmentActivity fragmentActivity) {
        Logger.debug("d", "openSubManageScreen");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        // The analytics call runs first. If no app can handle the intent, the only result is a
        // printed stack trace.
        try {
            Analytics.onManageSubscriptionsOpened();
            fragmentActivity.startActivity(intent);
        }
        catch(ActivityNotFoundException activityNotFoundException) {
            activityNotFoundException.printStackTrace();
        }
    }

    public static void startPurchase(AppCompatActivity activity, String encodedSku) {
        SubscriptionManager manager = SubscriptionManager.getInstance();
        // Base64.decode throws IllegalArgumentException on malformed input, and this method
        // doesn't catch it.
        byte[] bytes = Base64.decode(encodedSku, 0);

        String decoded = new String(bytes, StandardCharsets.UTF_8);

        manager.getClass();

        // Each call replaces any earlier BillingManager and passes it the wrapper built in the
        // constructor as its listener.
        manager.billing = new BillingManager(activity, manager.listener, decoded);
        manager.state = RequestState.STATE_REQUESTED;
    }
}
