package app.subscription;

/**
 * Billing callbacks of a screen registered with SubscriptionManager.addListener. The names are
 * the ones both implementers (PurchaseDialogFragment, HomeBillingListener) override.
 */
public interface BillingStateListener {
    /**
     * The billing error arrives as a plain int code.
     */
    public abstract void onPurchaseError(int errorCode);
    public abstract void onBillingSetup();
    public abstract void onUserCancelled();
    public abstract void onPurchasesUpdated();
}
