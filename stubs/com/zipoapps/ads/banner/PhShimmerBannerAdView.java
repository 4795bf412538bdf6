// Stand-in for the premium-helper SDK's banner view: no ad network is reachable here, so the "ad" is a plain
// text view (tag "banner_ad") shown once the view is attached; like the SDK, none for premium users or without
// ad consent.
package com.zipoapps.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.ump.UserMessagingPlatform;
import com.zipoapps.premiumhelper.PremiumHelper;

public class PhShimmerBannerAdView extends FrameLayout {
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
            addView(ad);
        }
    }
}
