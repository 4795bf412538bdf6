package start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.melvovio.isubway.R;
import com.melvovio.isubway.onboarding.OnboardingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.map.MapBundleStore;
import app.metro.MetroNetwork;
import journeyplanner.JourneyPlannerServer;
import mapdata.MapDataServer;
import pushserver.PushRegistrationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app under Robolectric as a device would. The manifest's Application is
 * made, its launcher activity is started, and every activity the app then starts is started in turn
 * (an activity already running with launchMode singleTask or singleTop gets the intent as a new
 * intent) until the app is idle. It prints the screen in front and its visible texts and saves a
 * picture of it to target/start-screen.png. Before the app starts, the stand-in servers of stubs/ run on the
 * ports the app's settings name (push registration, map data, journey planner) unless one already runs
 * there; endProcess stops them.
 * Run: mvn -B -q -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Map<String, ActivityController<? extends Activity>> running = new LinkedHashMap<>();
    /** The stand-in servers this start runs (null where another one already ran on the port). */
    public static PushRegistrationServer pushServer;
    public static MapDataServer mapData;
    public static JourneyPlannerServer planner;

    @Test
    public void start() throws Exception {
        Activity front = launch();
        closeInterstitial(front);
        System.out.println("Screen: " + front.getClass().getName());
        for (String text : visibleTexts(front.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File picture = new File("target/start-screen.png");
        save(front, picture);
        System.out.println("Picture: " + picture.getAbsolutePath());
        endProcess();
    }

    /** A free user may get an interstitial over the screen; the user closes it with a tap. */
    public static void closeInterstitial(Activity front) {
        View ad = front.getWindow().getDecorView().findViewWithTag("interstitial_ad");
        if (ad != null) {
            System.out.println("(closed the interstitial ad shown at start)");
            ad.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts the launcher and follows the app's own activity starts; returns the activity in front.
     * The user is a returning one (onboarding seen, through the app's own flag) unless
     * -Dstart.firstRun=true asks for a fresh install.
     */
    public Activity launch() throws Exception {
        return launch(!Boolean.getBoolean("start.firstRun"));
    }

    public Activity launch(boolean returningUser) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(returningUser, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the app by intent (the launcher's, or a link the user opens). */
    public Activity launch(boolean returningUser, Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (returningUser) {
            app.getSharedPreferences("OnboardingPrefs", 0).edit().putBoolean(OnboardingManager.getSeenKey(), true).apply();
        }
        startServers(app);
        return follow(intent);
    }

    /** Starts the stand-in servers on the ports of the app's settings; a port in use keeps the server running there. */
    private static void startServers(Application app) throws Exception {
        byte[] shipped = shippedBundle(app);
        String version = MapBundleStore.BUNDLED_MAP.substring(MapBundleStore.BUNDLED_MAP.lastIndexOf('-') + 1, MapBundleStore.BUNDLED_MAP.length() - 4);
        String network = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(shipped))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null && network == null; entry = zip.getNextEntry()) {
                if (entry.getName().equals("network.json")) network = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        try {
            if (pushServer == null) pushServer = new PushRegistrationServer(port(app, R.string.push_server_url));
        } catch (BindException running) { }
        try {
            if (mapData == null) mapData = new MapDataServer(port(app, R.string.citydata_url), shipped, version);
        } catch (BindException running) { }
        try {
            if (planner == null) planner = new JourneyPlannerServer(port(app, R.string.journey_planner_url), new MetroNetwork(1).parseNetwork(network));
        } catch (BindException running) { }
    }

    /** The map bundle the app ships in its assets. */
    public static byte[] shippedBundle(Application app) throws Exception {
        try (InputStream in = app.getAssets().open(MapBundleStore.BUNDLED_MAP)) {
            return in.readAllBytes();
        }
    }

    private static int port(Application app, int setting) {
        return Uri.parse(app.getString(setting)).getPort();
    }

    /** Lets background threads work and runs what they post to the main thread, until done holds (10 s at most). */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A test's process ends: App.onCreate may run again in the next test of this JVM. */
    public static void endProcess() {
        app.map.AppConfig.initialized = false;
        app.push.PushNotifier.getInstance().urlCallback = null;
        app.subscription.SubscriptionManager.instance = null;
        if (pushServer != null) pushServer.stop();
        if (mapData != null) mapData.stop();
        if (planner != null) planner.stop();
        pushServer = null;
        mapData = null;
        planner = null;
    }

    /** Starts intent (or, when null, what the app starts next) and each start after it; returns the activity in front. */
    public Activity follow(Intent intent) throws Exception {
        Activity front = null;
        if (intent == null) intent = settle();
        for (int steps = 0; intent != null && steps < 20; steps++) {
            front = start(intent);
            intent = settle();
        }
        for (ActivityController<? extends Activity> controller : running.values()) {
            if (!controller.get().isFinishing()) front = controller.get();
        }
        return front;
    }

    private Activity start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (component == null) throw new IllegalStateException("no activity for " + intent);
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
        ActivityController<? extends Activity> existing = running.get(component.getClassName());
        if (existing != null && !existing.get().isFinishing()
                && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            existing.newIntent(intent);
            existing.resume();
            return existing.get();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        running.put(component.getClassName(), controller);
        return controller.get();
    }

    /** Runs the main thread until nothing is left to do now; returns the next activity start, if any. */
    private Intent settle() throws InterruptedException {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            deliverInsets();
            for (ActivityController<? extends Activity> controller : new ArrayList<>(running.values())) {
                Activity activity = controller.get();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (activity.isFinishing() && !activity.isDestroyed()) controller.pause().stop().destroy();
                // The system's permission dialog is answered by the test, not started here.
                if (next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** As on a phone, the status bar's (24 dp) and navigation bar's (48 dp) insets reach the content of each window of the app. */
    private static void deliverInsets() {
        float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, Math.round(24 * dp), 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, Math.round(48 * dp))).build();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ViewGroup content = root.findViewById(android.R.id.content);
            for (int i = 0; content != null && i < content.getChildCount(); i++) content.getChildAt(i).dispatchApplyWindowInsets(insets);
        }
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
            CharSequence hint = ((TextView) view).getHint();
            if ((text == null || text.length() == 0) && hint != null) texts.add("(" + hint + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(visibleTexts(group.getChildAt(i)));
        }
        return texts;
    }

    public static void save(Activity activity, File file) throws Exception {
        save(activity.getWindow().getDecorView(), file);
    }

    /** Saves a picture of a window (its root view). */
    public static void save(View root, File file) throws Exception {
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
