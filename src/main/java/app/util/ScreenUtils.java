/*
 * Static helpers that read display, locale, network and package facts from a Context and set up a
 * Window's system bars. The tablet test (smallest width of at least 600dp) feeds the device type,
 * the user agent and the orientation lock. The window methods build a new
 * WindowInsetsControllerCompat on each call, and applyWindowStyle and restoreWindowStyle chain the
 * simpler methods, so a change to setStatusBarTransparent or updateSystemBars also changes the
 * home screen's style.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/** Screen, window and device helpers shared by the screens. */
public final class ScreenUtils {

    /** Whether an Espresso test drives the app; HomeActivity finds it out once. */
    public static AtomicBoolean runningEspressoTest;

    /**
     * The private constructor keeps the class from being instantiated, because it holds only
     * static members.
     */
    private ScreenUtils() {
    }

    /**
     * This uses the system density, not that of a given Context: 8dp at density 2.75 gives 22.0
     * px.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * This depends on the default locale, so an Arabic or Hebrew default gives true.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static String localeTag(Context context) {
        // get(0) is the configuration's first and most preferred locale, given as a BCP 47 tag
        // such as "en-GB".
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }

    public static boolean isTablet(Context context) {
        // The smallest width does not depend on rotation, so the answer stays the same when the
        // device turns.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static String getDeviceType(Context context) {
        return isTablet(context) ? "tablet" : "phone";
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // If the package cannot be resolved, this gives an empty name instead of throwing.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // If the package cannot be resolved, this gives 0 instead of throwing.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getUserAgent(Context context) {
        // The result is the package name, a slash and the version name, then the Android release
        // and device type in parentheses.
        return context.getPackageName() + "/" + getVersionName(context) + " (Android " + Build.VERSION.RELEASE + "; "
                + getDeviceType(context) + ")";
    }

    /** Lets the content draw behind the system bars. */
    public static void makeEdgeToEdge(Window window) {
        // With false the content extends under the bars, so the views must apply the insets
        // themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        setStatusBarTransparent(window);
    }

    public static void setStatusBarTransparent(Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark status bar icons, for light content under the status bar. */
    public static void setLightStatusBar(Window window) {
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(true);
    }

    /** Light or dark system bar icons to suit the current night mode. */
    public static void updateSystemBars(Window window) {
        // Only UI_MODE_NIGHT_YES counts as night, so an undefined night mode also gets dark icons.
        boolean night = (window.getContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(!night);
        controller.setAppearanceLightNavigationBars(!night);
    }

    /** The home screen's window: transparent bars with icons to suit the night mode. */
    public static void applyWindowStyle(Window window) {
        setStatusBarTransparent(window);
        // Both bars become transparent, so the icon appearance set next is all that sets them
        // apart from the content.
        window.setNavigationBarColor(Color.TRANSPARENT);
        updateSystemBars(window);
    }

    /** Brings the system bars back after a full-screen moment, in the home screen's style. */
    public static void restoreWindowStyle(Window window) {
        // The bars are shown first, so the hidden bars come back before their colour and icons are
        // set.
        new WindowInsetsControllerCompat(window, window.getDecorView()).show(WindowInsetsCompat.Type.systemBars());
        applyWindowStyle(window);
    }

    public static void hideStatusBar(Window window) {
        new WindowInsetsControllerCompat(window, window.getDecorView()).hide(WindowInsetsCompat.Type.statusBars());
    }

    public static void hideNavigationBar(Window window) {
        new WindowInsetsControllerCompat(window, window.getDecorView()).hide(WindowInsetsCompat.Type.navigationBars());
    }

    public static void setKeepScreenOn(Window window) {
        // The flag lasts as long as the window, and nothing here clears it.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Phones stay in portrait; tablets turn freely. */
    public static void applyScreenSettings(Activity activity) {
        // Tablets keep whatever orientation the manifest or the system gives them.
        if (!isTablet(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
