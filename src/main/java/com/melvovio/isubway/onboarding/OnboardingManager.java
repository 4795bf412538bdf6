/*
 * Keeps onboarding state in a lazily created process-wide singleton. launch decides whether
 * onboarding is due and starts OnboardingActivity. That activity supplies the fragment manager
 * through which showFragment and showNextStep swap screens into its main container. saveSeen
 * persists completion to the OnboardingPrefs preferences under a key chosen by the configured
 * city. The showOnboarding flag is shared between launch, which raises it, and saveSeen, which
 * clears it.
 */
package com.melvovio.isubway.onboarding;

import app.map.AppConfig;

import app.ui.actions.NotificationPermissionFragment;
import app.ui.actions.ReadyFragment;

import app.support.ObjectWrapper;

import app.city.City;

import app.util.ScreenUtils;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import android.content.Context;

import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.isubway.R;

public class OnboardingManager implements DefaultLifecycleObserver {

    public static OnboardingManager instance;

    /**
     * Once true, it stays true through later launch calls until saveSeen clears it.
     */
    public boolean showOnboarding = false;
    public boolean skipFreeTrial = false;
    /** Set when onboarding was seen as a subscriber whose subscription has since ended. */
    public boolean subscriptionExpired = false;

    /**
     * Set by OnboardingActivity.onCreate; showFragment cannot replace anything until then.
     */
    public FragmentManager fragmentManager;

    private OnboardingManager() {

    }


    /**
     * On API 33 and later, a missing notification permission puts the permission screen first.
     * Otherwise, including on older versions where that runtime permission does not exist, the
     * ready screen is shown.
     */
    public static void showNextStep(FragmentActivity activity) {
        if ((Build.VERSION.SDK_INT >= 33) && (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {
            OnboardingManager.getInstance().showFragment(new NotificationPermissionFragment());
            return;
        }
        OnboardingManager.getInstance().showFragment(new ReadyFragment());
    }

    /**
     * Delhi and Dubai store completion under the free-trial key and every other city under the
     * GDPR key. A seen flag saved under one key therefore does not count when the configured city
     * maps to the other.
     */
    public static String getSeenKey() {
        City r = AppConfig.city;
        if (r != City.DELHI && r != City.DUBAI) {
            return "seen_with_gdpr";
        }
        return "seen_with_free_trial";
    }

    /**
     * Created on first use and then reused; at creation the instance is also wrapped into
     * ObjectWrapper.defaultInstance.
     */
    public static OnboardingManager getInstance() {
        if (instance == null) {
            OnboardingManager onboardingManager = new OnboardingManager();
            instance = onboardingManager;

            ObjectWrapper.defaultInstance = new ObjectWrapper(onboardingManager, 12);
        }
        return instance;
    }

    /**
     * The activity is started on every call, whatever the flags say; the flags only record whether
     * onboarding is due. Example: showAgain false with no seen flag stored still sets
     * showOnboarding to true.
     */
    public final void launch(FragmentActivity activity, boolean showAgain) {
        if (showOnboarding == false) {
            showOnboarding = showAgain;
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences("OnboardingPrefs", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean(getSeenKey(), false)) {
            this.showOnboarding = true;
        }

        Intent dialogIntent = new Intent(activity, OnboardingActivity.class);
        activity.startActivity(dialogIntent);
    }

    /**
     * Any failure, such as a null fragmentManager or a commit after the activity saved its state,
     * is caught and printed, and the screen does not change.
     */
    public final void showFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.onboarding_activity_main, fragment);
            transaction.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveSeen(FragmentActivity activity, boolean purchaseOnSignup) {
        AnalyticsManager.getInstance().optUserIn(activity);

        SharedPreferences prefs = activity.getSharedPreferences("OnboardingPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Uses the key for the current city, the same one launch checks.
        editor.putBoolean(getSeenKey(), true);
        editor.putLong("date", System.currentTimeMillis());
        editor.putString("versionName", ScreenUtils.getVersionName(activity));
        editor.putLong("versionNo", ScreenUtils.getVersionCode(activity));
        editor.putBoolean("seen_as_sub", purchaseOnSignup);
        // has_been_sub is only ever written as true here, so it stays set after later
        // non-subscriber visits, while seen_as_sub reflects the latest one.
        if (purchaseOnSignup) {
            editor.putBoolean("has_been_sub", true);
        }
        editor.apply();

        if (showOnboarding) {
            showOnboarding = false;
        }
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onPause(LifecycleOwner owner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onResume(LifecycleOwner owner) {
    }

}
