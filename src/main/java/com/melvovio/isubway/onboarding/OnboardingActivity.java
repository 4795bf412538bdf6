/*
 * Hosts the onboarding flow. On a fresh start it picks the opening screen from the location
 * permission, and it hands its fragment manager to the shared OnboardingManager so that singleton
 * can swap screens into the main container. It also sets up window flags, state observation and
 * insets. When a dialog reports dismissal to it, it reads subscription state and either records
 * onboarding as seen and closes, or stays open.
 */
package com.melvovio.isubway.onboarding;

import app.jobs.CallbackAdapter;

import app.location.LocationProvider;

import app.ui.actions.BackPressHandler;
import app.ui.actions.IntroFragment;
import app.ui.actions.OnboardingViewModel;
import app.ui.actions.ViewStateObserver;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.isubway.R;

import analytics.Analytics;

import app.util.ScreenUtils;

import app.subscription.Logger;

public class OnboardingActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        DialogInterface.OnDismissListener {

    public OnboardingViewModel onboardingViewModel;

    public static final int defaultMode = 0;

    public static final String SCREEN_ID = "onboarding";

    public final BackPressHandler backCallback = new BackPressHandler(true, 0);

    private static final String TAG = "OnboardingActivity";

    @Override // androidx.fragment.app.FragmentActivity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        // This must run before any showFragment call below, since OnboardingManager replaces
        // fragments through this manager. Reassigning it on every creation keeps it pointing at
        // the current activity after recreation.
        OnboardingManager.getInstance().fragmentManager = getSupportFragmentManager();
        onboardingViewModel = new ViewModelProvider(this).get(OnboardingViewModel.class);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        // Screens are only added on a fresh start. After recreation the fragment manager restores
        // the shown fragment itself, and adding again would replace it with the first screen.
        if (savedInstanceState == null) {
            LocationProvider.SHARED.resolve(this);

            // With location permission already granted, the intro screen is skipped and the flow
            // goes straight to the notification or ready step.
            if (LocationProvider.hasLocationPermission(this)) {
                OnboardingManager.getInstance().showNextStep(this);
            }
            else {
                OnboardingManager.getInstance().showFragment(new IntroFragment());
            }
        }
        if (Build.VERSION.SDK_INT < 30) {
            getWindow().setFlags(512, 512);
        }
        ScreenUtils.makeEdgeToEdge(getWindow());
        ScreenUtils.applyScreenSettings(this);
        onboardingViewModel.getState().observe(this, new ViewStateObserver(this, 0));
        View mainView = findViewById(R.id.onboarding_activity_main);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, new CallbackAdapter(this, 7));
        getLifecycle().addObserver(OnboardingManager.getInstance());
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        Logger.a(this.TAG, "onDismiss, check purchase state and close if needed");
        // A subscriber is recorded with seen_as_sub true and has_been_sub set before the activity
        // closes.
        if (Analytics.isSubscribed()) {
            Logger.a(this.TAG, "dismissal, user purchased subscription");
            AnalyticsManager.getInstance().optUserIn(this);
            OnboardingManager.getInstance().saveSeen(this, true);
            finish();
            return;
        }
        Logger.a(this.TAG, "dismissal, but not purchased");
        // Without a purchase, the activity closes only if the user chose to skip the free trial;
        // that path stores the seen flag with seen_as_sub false.
        if (OnboardingManager.getInstance().skipFreeTrial) {
            Logger.a(this.TAG, "dismissal, and user has decided to skip free trial");
            AnalyticsManager.getInstance().optUserIn(this);
            OnboardingManager.getInstance().saveSeen(this, false);
            finish();
            return;
        }
        // Otherwise nothing is saved and the activity stays open.
        Logger.a(this.TAG, "dismissal, but not purchased and not selected free with ads");
    }
}
