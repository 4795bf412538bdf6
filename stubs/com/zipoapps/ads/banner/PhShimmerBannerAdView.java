// Stand-in for the premium-helper SDK's banner view: no ad network is reachable here, so the "ad" is a plain
// text view (tag "banner_ad", light text on a dark strip) shown once the view is attached; like the SDK, none for
// premium users or without ad consent, and it goes as soon as the purchase state turns premium.
package com.zipoapps.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.ump.UserMessagingPlatform;
import com.zipoapps.premiumhelper.PremiumHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.reactive.ReactiveFlowKt;

public class PhShimmerBannerAdView extends FrameLayout {
    private Disposable purchaseWatch;

    public PhShimmerBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() == 0 && !PremiumHelper.getInstance().hasActivePurchase()
                && UserMessagingPlatform.getConsentInformation(getContext()).canRequestAds()) {
            TextView ad = new TextView(getContext());
            ad.setText("Advertisement");
            ad.setTag("banner_ad");
            ad.setTextColor(0xFFFFFFFF);
            ad.setBackgroundColor(0xFF424242);
            ad.setGravity(Gravity.CENTER);
            ad.setPadding(0, 16, 0, 16);
            addView(ad);
        }
        purchaseWatch = Observable.fromPublisher(ReactiveFlowKt.asPublisher(PremiumHelper.getInstance().purchaseState, EmptyCoroutineContext.INSTANCE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(premium -> { if (premium) removeAllViews(); });
    }

    @Override
    protected void onDetachedFromWindow() {
        purchaseWatch.dispose();
        super.onDetachedFromWindow();
    }
}
