/*
 * Carries one deferred job picked by an integer kind and runs it on a target and an argument whose
 * types depend on that kind; run casts both, so a mismatched pairing fails there with
 * ClassCastException and an unlisted kind throws IllegalArgumentException. Jobs include saving the
 * push re-registration interval, handling home-screen place and favourite picks, advancing the
 * purchase pager, animating a loading view, loading HTML into the map view, and reading icons,
 * map, network or translations from the map bundle. Those bundle reads share one order: unpack if
 * needed, read, log timing, then deliver.
 */
package app.task;



import app.home.HomeFragment;
import app.home.Place;
import app.home.ShortcutFavouriteViewModel;




import app.subscription.FreeTrialController;
import app.subscription.Logger;
import app.subscription.PurchaseDialogFragment;

import app.map.MapBundleStore;
import app.map.MapLoadListener;
import app.map.MapUpdateCallback;
import app.map.SvgLog;

import app.mapview.SvgHelper;

import app.map2.TranslationHolder;
import app.map2.MapLoader;
import app.map2.TranslationStore;

import app.config.MapBundleHelper;

import app.core2.AppHelper;

import app.routing.MainViewModel;
import app.routing.RouteSelection;

import app.search.Endpoint;
import app.search.IconSet;


import app.jobs.CallbackAdapter;
import app.jobs.DispatchRunnable;



import app.push.PushNotifier;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import config.ConfigManager;

import app.loader.NetworkRouteLoader;

import settings.RemoteSettings;

import core.AppHolder;

import com.melvovio.isubway.app.AppActivityHolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovio.isubway.svg.MelvovioMapView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** Runs one of several deferred actions, selected by {@link #kind}, on a target with an argument. */
public final class ActionRunnable implements Runnable {
    /**
     * Chooses the branch in run: 2, 4, 5 and 10 through 18 are handled, and any other value, such
     * as 3, throws IllegalArgumentException naming it.
     */
    public final int kind;
    /**
     * Object the job acts on, cast per kind: PushNotifier for 2, HomeFragment for 4 and 5, a
     * Context for 13, 14, 15 and 17, a MainViewModel for 18.
     */
    public final Object target;
    /**
     * Second input, also cast per kind: a Context for 2 and 18, a Place for 4, a favourite slot
     * for 5, a ViewPager2 for 10, an HTML string for 12, a plain string for 16.
     */
    public final Object argument;

    /**
     * Stores the three values unchecked; a kind that does not match the types only fails once run
     * casts them.
     */
    public ActionRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Every handled case returns on all of its paths, so no case falls through into the next.
        switch (this.kind) {
            case 2:
                PushNotifier pushRegistrar = (PushNotifier) this.target;
                Context context = (Context) this.argument;
                FirebaseRemoteConfig remoteConfig = ConfigManager.getInstance().remoteConfig;
                long longValue = remoteConfig.getLong("push_server_reregister_interval");
                // Integer division truncates before the int cast: 86400 gives 24, 5000 gives 1 and
                // anything under 3600 gives 0, which is the value logged and stored.
                int intValue = (int) (longValue / 3600);
                Logger.debug(PushNotifier.TAG, "updateIntervalCheckTime [" + longValue + "] hrs[" + intValue + "]");
                // getClass on a null storage would throw NullPointerException here, before any
                // preference is written.
                pushRegistrar.storage.getClass();
                // The hour count is saved under key hrs in the private preferences file longbow;
                // apply writes it asynchronously and reports no failure.
                SharedPreferences.Editor editor = context.getSharedPreferences("longbow", Context.MODE_PRIVATE).edit();
                editor.putInt("hrs", intValue);
                editor.apply();
                return;
            case 4:
                HomeFragment fragment = (HomeFragment) this.target;
                // The selection is updated by setTo below and then set back on getSelection so its
                // observers are notified.
                RouteSelection selection = fragment.searchViewModel.currentSelection();
                Place place = (Place) this.argument;
                // A place that is its own station opens that station; any other place (a point of
                // interest) opens its station with the place attached.
                if (place.getId().equals(place.getStationId())) {
                    selection.setTo(new Endpoint(place.getStationId()));
                } else {
                    selection.setTo(new Endpoint(place.getStationId(), place));
                }
                // setValue must be called on the main thread, so kind 4 has to run there; from a
                // background thread LiveData throws.
                fragment.searchViewModel.getSelection().setValue(selection);
                // Picking a place clears any favourite shortcut: the slot becomes NONE and the
                // enabled flag false.
                fragment.favoritesViewModel.getSelectedSlot().setValue(ShortcutFavouriteViewModel.FavouriteSlot.NONE);
                fragment.favoritesViewModel.getEnabledFlag().setValue(false);
                AppActivityHolder appActivityHolder = AppHolder.Instance.navigator;
                DrawerLayout drawerLayout = appActivityHolder.drawerLayout;
                // The drawer layout can be null, and the left drawer is only closed when it is
                // currently open; otherwise nothing more happens.
                if (drawerLayout != null && drawerLayout.isDrawerOpen(appActivityHolder.leftDrawer)) {
                    appActivityHolder.setLeftDrawerActive(false);
                    appActivityHolder.drawerLayout.closeDrawer(appActivityHolder.leftDrawer);
                    appActivityHolder.setLeftDrawerActive(false);
                    return;
                }
                return;
            case 5:
                HomeFragment homeFragment = (HomeFragment) this.target;
                // Stops when the fragment has no Context or is detached, because both favourite
                // lookups below need getContext.
                if (homeFragment.getContext() != null && !homeFragment.isDetached()) {
                    ShortcutFavouriteViewModel.FavouriteSlot homeSlot = ShortcutFavouriteViewModel.FavouriteSlot.HOME;
                    ShortcutFavouriteViewModel.FavouriteSlot selectedSlot = (ShortcutFavouriteViewModel.FavouriteSlot) this.argument;
                    // HOME passes the stored home favourite to openAsToStation and WORK the work
                    // favourite; any other slot, such as NONE, does nothing.
                    if (selectedSlot == homeSlot) {
                        homeFragment.openAsToStation(homeFragment.favoritesViewModel.getHomeFavourite(homeFragment.getContext()).getValue());
                        return;
                    } else if (selectedSlot == ShortcutFavouriteViewModel.FavouriteSlot.WORK) {
                        homeFragment.openAsToStation(homeFragment.favoritesViewModel.getWorkFavourite(homeFragment.getContext()).getValue());
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 10:
                PurchaseDialogFragment purchaseDialogFragment = (PurchaseDialogFragment) this.target;
                if (purchaseDialogFragment.getActivity() == null) {
                    Logger.debug("w", "pager scroll stopped");
                    return;
                }
                // Advances the page and wraps at the feature count: with 3 features, pages go 0,
                // 1, 2, then back to 0.
                purchaseDialogFragment.selectedPage++;
                if (purchaseDialogFragment.selectedPage == purchaseDialogFragment.features.size()) {
                    purchaseDialogFragment.selectedPage = 0;
                }
                // When the pager is null the index still advances but nothing is shown; otherwise
                // the change is a smooth scroll.
                if (((ViewPager2) this.argument) != null) {
                    ((ViewPager2) this.argument).setCurrentItem(purchaseDialogFragment.selectedPage, true);
                    return;
                }
                return;
            case 11:
                FreeTrialController freeTrialController = (FreeTrialController) this.target;
                Animation animation = (Animation) this.argument;
                freeTrialController.getClass();
                try {
                    // Starts the animation, moves focus to the loading view and sends event type
                    // 8, AccessibilityEvent.TYPE_VIEW_FOCUSED; any exception is printed and
                    // dropped.
                    freeTrialController.loadingView.startAnimation(animation);
                    freeTrialController.loadingView.requestFocus();
                    freeTrialController.loadingView.sendAccessibilityEvent(8);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 12:
                // The map view is held through a WeakReference; once it has been collected, get
                // returns null and the HTML is not loaded.
                WebView webView = (MelvovioMapView) ((WeakReference) ((SvgHelper) this.target).primary).get();
                if (webView == null) {
                    return;
                }
                TranslationStore translationHolder = TranslationHolder.getCurrent();
                // The base URL comes from remote settings with a built-in fallback, and relative
                // references inside the HTML resolve against it.
                String baseUrl = RemoteSettings.getString("webview_base_url", "https://www.metro-maps.example");
                String html = (String) this.argument;
                webView.loadDataWithBaseURL(baseUrl, html, "text/html", "charset=UTF-8", "");
                return;
            case 13:
                SvgLog.debug("W1.d", "LoadIconsFromFile");
                Context iconsContext = (Context) this.target;
                try {
                    MapBundleStore.getInstance().getClass();
                    // Looks for icons.json in the app's private map directory; when it is absent
                    // the job ends without touching the icon set.
                    File file = MapBundleStore.findFile(iconsContext.getDir("map", 0), Pattern.compile("icons.json"));
                    if (file != null && file.exists()) {
                        long iconsStart = System.currentTimeMillis();
                        MapBundleStore.getInstance().getClass();
                        // Unpacks the bundle only when it is not already unpacked, before reading,
                        // so the timing logged below includes any unpacking.
                        if (!MapBundleStore.isUnpacked(iconsContext)) {
                            MapBundleStore.getInstance().getClass();
                            MapBundleStore.unpack(iconsContext);
                        }
                        MapBundleStore.getInstance().getClass();
                        String iconsJson = MapBundleStore.readIcons(iconsContext);
                        long iconsEnd = System.currentTimeMillis();
                        SvgLog.debug("W1.d", "Start: " + iconsStart);
                        SvgLog.debug("W1.d", "End: " + iconsEnd);
                        long iconsElapsed = iconsEnd - iconsStart;
                        SvgLog.debug("W1.d", "Time: " + iconsElapsed);
                        IconSet iconSet = (IconSet) ((CallbackAdapter) this.argument).getReceiver();
                        // Icon data is replaced only when the JSON parses and has both services
                        // and icons keys; a null read, a parse error or a missing key keeps the
                        // previous data.
                        if (iconsJson != null) {
                            try {
                                JSONObject object = new JSONObject(iconsJson);
                                if (object.has("services") && object.has("icons")) {
                                    Logger.debug("f", "icon data set");
                                    iconSet.iconData = object;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    SvgLog.error("W1.d", "Error reading Icons [" + e.getMessage() + "]");
                    e.printStackTrace();
                    return;
                }
            case 14:
                long mapStart = System.currentTimeMillis();
                SvgLog.debug("j1.e", "MapLoadTask");
                Context mapContext = (Context) this.target;
                // A null Context skips the load and the listener is never called.
                if (mapContext != null) {
                    try {
                        MapBundleStore.getInstance().getClass();
                        if (!MapBundleStore.isUnpacked(mapContext)) {
                            MapBundleStore.getInstance().getClass();
                            MapBundleStore.unpack(mapContext);
                        }
                        MapBundleHelper.getInstance().getClass();
                        // The map config is stored in the static holder before the map is read and
                        // delivered, so it is already set when onMapLoadedFromFile runs.
                        MapConfigHolder.configJson = MapBundleStore.readMapConfig(mapContext);
                        MapBundleStore.getInstance().getClass();
                        String mapData = MapBundleStore.readMap(mapContext);
                        long mapEnd = System.currentTimeMillis();
                        SvgLog.debug("j1.e", "Start: " + mapStart);
                        SvgLog.debug("j1.e", "End: " + mapEnd);
                        long mapElapsed = mapEnd - mapStart;
                        SvgLog.debug("j1.e", "Time: " + mapElapsed);
                        // The argument must be the map view itself, since it is cast to
                        // MelvovioMapView before being used as the load listener.
                        MapLoadListener mapLoadListener = (MelvovioMapView) this.argument;
                        mapLoadListener.onMapLoadedFromFile(mapData);
                        return;
                    } catch (Exception e) {
                        SvgLog.error("j1.e", "Error reading Map [" + e.getMessage() + "]");
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            case 15:
                // Even the first log call is guarded; if it throws, the network load is abandoned.
                try {
                    SvgLog.debug("A2.b", "LoadNetworkFromFile");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Context networkContext = (Context) this.target;
                try {
                    long networkStart = System.currentTimeMillis();
                    MapBundleStore.getInstance().getClass();
                    if (!MapBundleStore.isUnpacked(networkContext)) {
                        MapBundleStore.getInstance().getClass();
                        MapBundleStore.unpack(networkContext);
                    }
                    MapBundleStore.getInstance().getClass();
                    String networkData = MapBundleStore.readNetwork(networkContext);
                    long networkEnd = System.currentTimeMillis();
                    SvgLog.debug("A2.b", "Start: " + networkStart);
                    SvgLog.debug("A2.b", "End: " + networkEnd);
                    SvgLog.debug("A2.b", "Time: " + (networkEnd - networkStart));
                    NetworkRouteLoader loader = (NetworkRouteLoader) this.argument;
                    Logger.debug("h", "onNetworkDataLoaded");
                    // Each run creates a new single-thread executor, and the network data is
                    // handed to a DispatchRunnable on it with the loader's context, the loader and
                    // 0.
                    Executor executor = Executors.newSingleThreadExecutor();
                    new Handler(Looper.getMainLooper());
                    executor.execute(new DispatchRunnable(networkData, loader.context, loader, 0));
                    return;
                } catch (Exception e) {
                    try {
                        SvgLog.error("A2.b", "Error reading Network [" + e.getMessage() + "]");
                        e.printStackTrace();
                    } catch (Exception logError) {
                        logError.printStackTrace();
                    }
                    return;
                }
            case 16:
                MapUpdateCallback mapUpdateCallback = (MapUpdateCallback) this.target;
                // Passes the string argument straight to the callback's onDataReady on the calling
                // thread.
                mapUpdateCallback.getCallback().onDataReady((String) this.argument);
                return;
            case 17:
                SvgLog.debug("t7.c", "LoadTranslationsFromFile");
                Context translationsContext = (Context) this.target;
                try {
                    MapBundleStore.getInstance().getClass();
                    // Same shape as the icon job: only when translations.json exists in the map
                    // directory is the bundle unpacked, read, timed and handed to the MapLoader's
                    // loadTranslations.
                    File translationsFile = MapBundleStore.findFile(translationsContext.getDir("map", 0), Pattern.compile("translations.json"));
                    if (translationsFile != null && translationsFile.exists()) {
                        SvgLog.debug("t7.c", "has translation file");
                        long translationsStart = System.currentTimeMillis();
                        MapBundleStore.getInstance().getClass();
                        if (!MapBundleStore.isUnpacked(translationsContext)) {
                            MapBundleStore.getInstance().getClass();
                            MapBundleStore.unpack(translationsContext);
                        }
                        MapBundleStore.getInstance().getClass();
                        String translationsJson = MapBundleStore.readTranslations(translationsContext);
                        long translationsEnd = System.currentTimeMillis();
                        SvgLog.debug("t7.c", "Start: " + translationsStart);
                        SvgLog.debug("t7.c", "End: " + translationsEnd);
                        long translationsElapsed = translationsEnd - translationsStart;
                        SvgLog.debug("t7.c", "Time: " + translationsElapsed);
                        ((MapLoader) ((CallbackAdapter) this.argument).getReceiver()).loadTranslations(translationsJson);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    SvgLog.error("t7.c", "Error opening Translations [" + e.getMessage() + "]");
                    e.printStackTrace();
                    return;
                }
            case 18:
                MutableLiveData recentStationsData = ((MainViewModel) this.target).getRecentsLiveData((Context) this.argument);
                AppHelper.getInstance().getClass();
                // postValue can be called from any thread and delivers the recent stations to
                // observers on the main thread, unlike the setValue used for kind 4.
                recentStationsData.postValue(AppHelper.getRecentStations((Context) this.argument));
                return;
            default:
                // Unknown kinds fail here; kind 3, for example, gives the message kind 3.
                throw new IllegalArgumentException("kind " + this.kind);
        }
    }
}
