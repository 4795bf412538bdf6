/*
 * Drives the free-trial onboarding screen. The billing product list arrives through
 * SubscriptionListener, and the first product, with an offer for base plan p1m, is picked into
 * trialState. A UI update is then queued on the host activity. A failed query instead shows the
 * loading and content views with a delayed slide-in animation. finishOnboarding, reached from
 * SubscribeClickListener's non-zero mode, records onboarding state, refreshes purchases and
 * dismisses the host dialog. Only trialState is assigned inside this class, so the creator must
 * set the views and billingManager before any callback arrives, since they are used without null
 * checks.
 */
package app.subscription;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.ProductDetails;
import com.melvovio.isubway.R;
import com.melvovio.isubway.onboarding.OnboardingManager;

import app.executors.DivUtils;
import app.support.ObjectWrapper;
import app.task.ActionRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FreeTrialController implements SubscriptionListener {
    public OverlayViews animationHolder;
    public SubscriptionFragment hostFragment;
    public TextView titleText;
    public View contentView;
    public TextView subtitleText;
    public TextView footerText;
    public View loadingView;
    public View buttonView;
    /**
     * Gate for purchase actions: finishOnboarding and the subscribe click go on only when
     * isBillingReady is true, and each calls markInProgress first.
     */
    public CountdownController billingManager;
    /**
     * Null until handleSubscriptions gets a non-empty list; it then holds productId, basePlanId
     * and productDetails as untyped values that readers cast. An empty list leaves the previous
     * value in place.
     */
    public CountdownController trialState;

    public final void finishOnboarding() {
        Fragment fragment;
        SubscriptionFragment dialogFragment;
        BillingManager bMBillingManager2;
        // Nothing happens unless billing is ready; every later step, including the dialog
        // dismissal, is inside this check.
        boolean n = this.billingManager.isBillingReady();
        if (n) {
            this.billingManager.markInProgress();
            fragment = this.hostFragment;
            if (!(fragment == null || fragment.getContext() == null)) {
                // The getClass() calls only evaluate getInstance() and throw NullPointerException
                // if it returned null.
                SubscriptionHelper.getInstance().getClass();
                SubscriptionHelper.saveLastViewTime(hostFragment.getContext());
                if (ObjectWrapper.secondaryInstance != null) {
                    OnboardingManager.getInstance().skipFreeTrial = true;
                }
                SubscriptionManager.getInstance().getClass();
                // Tests for Free but strips _Free, so lastPlan 12M_Free becomes 12M, while a value
                // containing Free without the underscore stays as it is.
                if (SubscriptionManager.lastPlan.contains("Free")) {
                    SubscriptionManager sMInstance2 = SubscriptionManager.getInstance();

                    SubscriptionManager.getInstance().getClass();
                    String stringReplace = SubscriptionManager.lastPlan.replace("_Free", "");
                    sMInstance2.getClass();
                    SubscriptionManager.lastPlan = stringReplace;

                }
            }
            // The analytics event, the purchase refresh and the dismissal run even when the
            // fragment or its context is null.
            DivUtils.sendAnalyticEvent("Welcome_Privacy_Free_Ads");
            bMBillingManager2 = SubscriptionManager.getInstance().billing;
            if (bMBillingManager2 != null) {
                // Launched in the billing object's own scope; skipped when SubscriptionManager has
                // no billing instance.
                new QueryPurchasesBlock(bMBillingManager2).launchIn(bMBillingManager2.scope);
            }
            dialogFragment = this.hostFragment;
            if (dialogFragment != null && dialogFragment.getDialog() != null) {
                this.hostFragment.getDialog().dismiss();
            }
        }
    }

    /** No free trial to offer: the plain subscribe button stands in for the trial texts. */
    public final void showFallback() {
        this.buttonView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onSubscriptionFailed() {
        showPurchaseFailure(false, false);
    }

    @Override
    public final void onSubscriptionsReceived(ArrayList arrayList) {
        handleSubscriptions(arrayList);
    }

    /**
     * Shows both views at once and posts the slide-in animation 500 ms later. If loading the
     * animation throws, the error is printed and the views stay shown without it. The analytics
     * branch runs only when mPendingRestore is true, which onSubscriptionFailed never passes.
     */
    public final void showPurchaseFailure(boolean mPendingRestore, boolean mNoPendingPurchaseWarn) {
        this.loadingView.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.VISIBLE);
        try {
            Animation loadAnimation2 = AnimationUtils.loadAnimation(this.loadingView.getContext(), R.anim.load_error_slide_in_down);
            this.loadingView.postDelayed(new ActionRunnable(11, this, loadAnimation2), 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPendingRestore) {
            Bundle bundle = new Bundle();
            bundle.putString("product", "12M_FT");
            bundle.putBoolean("cancelled", mNoPendingPurchaseWarn);
            app.executors.DivUtils.logAnalyticEvent("Sub_PurchaseScreen_SubFail");

        }
    }

    public final void handleSubscriptions(ArrayList arrayList) {
        String strSu;
        String str;
        SubscriptionFragment sUHostFragment3;
        ProductDetails.SubscriptionOfferDetails subscriptionOfferDetailsCheckPlanMapping;
        ProductDetails productDetails;
        ArrayList arrayListCollectMatchingOffers;
        boolean z2;
        Logger.debug("E", "onSubscriptionsReceivedFromBillingManager free trial count[" + arrayList.size() + "]");
        // Only element 0 decides the product, and its id is paired with the fixed base plan p1m.
        if (arrayList.size() > 0) {
            this.trialState = new CountdownController();
            ProductDetails bMproductDetails = (ProductDetails) arrayList.get(0);
            this.trialState.productId = bMproductDetails.getProductId();

            CountdownController bMtrialState2 = this.trialState;
            bMtrialState2.basePlanId = "p1m";
            // Find matching subscription in given arrayList
            String sku = (String) bMtrialState2.productId;
            // The id came from element 0, so this search stops at element 0 unless that id is
            // null; in that case productDetails stays null and no offer is chosen.
            List iterator = arrayList;
            Iterator iterator2 = iterator.iterator();
            while (true) {
                if (!iterator2.hasNext()) {
                    productDetails = null;
                    break;
                }
                ProductDetails bMproductDetails2 = (ProductDetails) iterator2.next();
                z2 = (sku != null) && sku.equals(bMproductDetails2.getProductId());
                if (z2) {
                    productDetails = bMproductDetails2;
                    break;
                }
            }
            bMtrialState2.productDetails = productDetails;
            strSu = (String) this.trialState.productId;
            str = (String) this.trialState.basePlanId;
            this.trialState.getClass();
            Logger.debug("E", "onSubscriptionsReceivedFromBillingManager trialProductDetails [" + strSu + "] [" + str + "] [null]");
            // basePlanId was just set to p1m, so only a missing productDetails can skip offer
            // selection.
            if (((ProductDetails) this.trialState.productDetails) != null && ((String) this.trialState.basePlanId) != null) {
                Logger.debug("E", "onSubscriptionsReceivedFromBillingManager check [" + ((ProductDetails) this.trialState.productDetails).getProductId() + "]");
                CountdownController billingManager3 = this.trialState;
                ProductDetails subscriptionProductDetails = (ProductDetails) billingManager3.productDetails;
                String basePlanId = (String) billingManager3.basePlanId;
                Logger.debug("getSubscriptionPlanFor", "sku[" + subscriptionProductDetails.getProductId() + "] base[" + basePlanId + "] offer[null]");

                List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = subscriptionProductDetails.getSubscriptionOfferDetails();
                arrayListCollectMatchingOffers = null;
                if (offerDetailsList != null && offerDetailsList.size() > 0) {
                    Iterator it4 = offerDetailsList.iterator();
                    while (it4.hasNext()) {
                        ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = (ProductDetails.SubscriptionOfferDetails) it4.next();
                    }

                    // Prefer the base plan without an offer, then any offer of the base plan, then the first offer.
                    arrayListCollectMatchingOffers = new ArrayList();
                    // Example: with offers (p1m, intro) and (p1m, no offer id), this first pass
                    // picks the second. With (p1y, none) and (p1m, intro) it finds nothing, and
                    // the next pass picks (p1m, intro). With only (p1y, none), the last step takes
                    // element 0.
                    Iterator it5 = offerDetailsList.iterator();
                    while (true) {
                        if (it5.hasNext()) {
                            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetailsO2 = (ProductDetails.SubscriptionOfferDetails) it5.next();
                            z2 = (basePlanId != null) && basePlanId.equals(subscriptionOfferDetailsO2.getBasePlanId());
                            if (z2 && (subscriptionOfferDetailsO2.getOfferId() == null)) {
                                Logger.debug("getSubscriptionPlanFor", "match without offer");
                                arrayListCollectMatchingOffers.add(subscriptionOfferDetailsO2);
                                break;
                            }
                        } else {
                            // Reached only after the first pass runs out. The inner loop adds
                            // exactly one offer, either a base-plan match or element 0, and the
                            // break after it ends the outer loop.
                            Iterator it6 = offerDetailsList.iterator();
                            while (true) {
                                if (it6.hasNext()) {
                                    ProductDetails.SubscriptionOfferDetails subscriptionOfferDetailsO4 = (ProductDetails.SubscriptionOfferDetails) it6.next();
                                    if ((basePlanId != null) && basePlanId.equals(subscriptionOfferDetailsO4.getBasePlanId())) {
                                        Logger.debug("getSubscriptionPlanFor", "match fallback");
                                        arrayListCollectMatchingOffers.add(subscriptionOfferDetailsO4);
                                        break;
                                    }
                                } else {
                                    Logger.debug("getSubscriptionPlanFor", "match legacy");
                                    arrayListCollectMatchingOffers.add(offerDetailsList.get(0));
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                // A null or empty offer list on the product leaves no selection.
                if (arrayListCollectMatchingOffers != null && !arrayListCollectMatchingOffers.isEmpty()) {
                    subscriptionOfferDetailsCheckPlanMapping = (ProductDetails.SubscriptionOfferDetails) arrayListCollectMatchingOffers.get(0);
                } else {
                    subscriptionOfferDetailsCheckPlanMapping = null;
                }
                if (subscriptionOfferDetailsCheckPlanMapping != null) {
                    CountdownController billingManager3_t2 = this.trialState;
                    subscriptionOfferDetailsCheckPlanMapping.getOfferToken();
                    billingManager3_t2.getClass();
                }
            }
            Logger.debug("E", "onSubscriptionsReceivedFromBillingManager sku for free trial is " + ((String) this.trialState.productId));
        } else {
            // Log.e runs only while Logger is disabled, whereas Logger.log runs in both cases.
            if (!Logger.enabled) {
                Log.e("E", "onSubscriptionsReceivedFromBillingManager sku size is zero. Problem!");
            }
            Logger.log("E", "e", "onSubscriptionsReceivedFromBillingManager sku size is zero. Problem!");
        }
        // Runs for empty and non-empty lists alike, queueing BillingRunnable code 12 on the UI
        // thread. Nothing is queued once the fragment has no activity.
        sUHostFragment3 = this.hostFragment;
        if (sUHostFragment3 != null && sUHostFragment3.getActivity() != null) {
            sUHostFragment3.getActivity().runOnUiThread(new BillingRunnable(this, 12));
        }
    }
}
