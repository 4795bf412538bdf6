package location;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;

import app.subscription.Logger;
import appstate.AppPhase;
import config.ConfigManager;

/**
 * The migration ("sunset") manager. Remote config says which phase the app is in
 * (migration_phase, 1 to 5) and where its successor is (migration_url); in PHASE_5 the screens send
 * the user there, with the route ends they had chosen.
 */
public final class LocationRequester {
    private static LocationRequester instance;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static synchronized LocationRequester getInstance() {
        if (instance == null) instance = new LocationRequester();
        return instance;
    }

    public static LocationRequester phaseManager() {
        return getInstance();
    }

    /** Remembers the activity that shows the migration screens. */
    public void register(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public AppPhase currentPhase() {
        long phase = ConfigManager.getInstance().remoteConfig.getLong("migration_phase");
        AppPhase[] phases = AppPhase.values();
        return phases[(int) Math.max(0, Math.min(phases.length - 1, phase - 1))];
    }

    public boolean canShow(Activity activity) {
        return currentPhase() == AppPhase.PHASE_5;
    }

    /** Opens the successor app's link with the chosen route ends and where the user came from. */
    public void launch(Activity activity, Integer from, Integer to, String source) {
        String url = ConfigManager.getInstance().remoteConfig.getString("migration_url");
        Logger.info("LocationRequester", "launch from [" + source + "]");
        if (url.isEmpty()) return;
        Uri.Builder link = Uri.parse(url).buildUpon();
        // Ends that are not set are left out of the link.
        if (from != null) link.appendQueryParameter("from", String.valueOf(from));
        if (to != null) link.appendQueryParameter("to", String.valueOf(to));
        Uri uri = link.appendQueryParameter("source", source).build();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Logger.warn("LocationRequester", "no app for " + uri);
        }
    }

    /** The sunset notice: sends the user on to the successor without route ends. */
    public void showSunset(Activity activity, Integer statusBarHeight, Integer navigationBarHeight, String tag) {
        launch(activity != null ? activity : activityRef.get(), null, null, tag);
    }
}
