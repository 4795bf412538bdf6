/*
 * Runs one of several deferred jobs chosen by kind, each reading its inputs from the untyped
 * fields first, second and third, which the constructors fill in differing argument orders. Kind 0
 * parses a network JSON string into a graph for a loader callback, and kind 6 sets two localized
 * labels. Kind 7 builds the map HTML page and posts it back through a Handler, kind 8 loads three
 * routing configs, and kind 9 removes one recent entry and republishes the recents list. Kinds 0
 * and 8 share a recovery path: on an exception they read the active city from the ota_prefs
 * preferences and ask MapBundleHelper to revert the blacklisted map, passing their own callback.
 * Any other kind makes run do nothing.
 */
package app.jobs;

import app.home.HomeFragment;
import app.ui.LocalizedStringsManager;
import app.task.ActionRunnable;
import app.mapview.SvgHelper;
import app.map.MapBundleStore;
import app.map.SvgLog;
import app.config.MapBundleHelper;
import app.map2.MapLoader;
import app.core.SharedState;
import app.core2.AppHelper;
import app.loader.NetworkRouteLoader;
import app.metro.MetroNetwork;
import app.routing.RoutingViewModel;
import app.routing.MainViewModel;

import app.subscription.Logger;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    /**
     * run casts each payload field to whatever the chosen kind expects, so a constructor call must
     * put each object in the slot its kind reads.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Parameter order differs from field order: the String goes to second, which kind 0 reads as
     * the map JSON.
     */
    public DispatchRunnable(int kind, String second, Object first, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Fixes the kind at 8, with the view model in second, the graph in third and the context in
     * first.
     */
    public DispatchRunnable(RoutingViewModel viewModel, StationGraph graph, Context context) {
        this.kind = 8;
        this.second = viewModel;
        this.third = graph;
        this.first = context;
    }

    /**
     * Fixes the kind at 9, with the id to remove in second and the view model in third.
     */
    public DispatchRunnable(MainViewModel mainViewModel, Context context, String id) {
        this.kind = 9;
        this.third = mainViewModel;
        this.first = context;
        this.second = id;
    }

    /**
     * Takes the kind last and the payloads in second, first, third order.
     */
    public DispatchRunnable(Object second, Object first, Object third, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
        this.third = third;
    }

    @Override
    public final void run() {
        Object first = this.first;
        Object second = this.second;
        Object third = this.third;

        switch (this.kind) {
            case 0: {
                Context context = (Context) first;
                NetworkRouteLoader listener = (NetworkRouteLoader) third;
                String mapJson = (String) second;
                try {
                    // A null JSON string is handed on as a null graph rather than treated as an
                    // error.
                    if (mapJson != null) {
                        StationGraph graph = new MetroNetwork(1).parseNetwork(mapJson);
                        ResponseValidator.validate(graph);
                        graph.iconSet.metadata.optBoolean("is_chinese", false);
                        // The listener is called inside the try, so an exception it throws also
                        // triggers the map revert below.
                        listener.invoke(graph);
                    } else {
                        listener.invoke(null);
                    }
                    return;
                } catch (Exception error) {
                    error.printStackTrace();
                    Logger.warn("h", "onNetworkDataLoaded REVERT MAP");
                    MapBundleHelper helper = MapBundleHelper.getInstance();
                    MapBundleHelper.getInstance().getClass();
                    MapBundleStore.getInstance().getClass();
                    // Recovery reads the active city, which is null if it was never stored, and
                    // the current map version, then asks the helper to revert that map with a
                    // MapLoader that wraps the original listener as the callback.
                    android.content.SharedPreferences prefs = context.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
                    String activeCity = prefs.getString("active_city", null);
                    MapBundleHelper.getInstance().getClass();
                    String version = MapBundleHelper.getMapVersionString(context);
                    MapLoader loader = new MapLoader(8, context, listener);
                    helper.revertBlacklistedMap(context, activeCity, version, loader);
                    return;
                }
            }

            case 6: {
                LocalizedStringsManager strings = ((HomeFragment) second).lock;
                // Both resource ids are set through the fragment's LocalizedStringsManager rather
                // than directly on the views.
                strings.updateText((TextView) first, 2131952395);
                strings.updateText((TextView) third, 2131951828);
                return;
            }

            case 7: {
                Handler handler = (Handler) third;
                SvgHelper helper = (SvgHelper) second;
                helper.getClass();
                Context context = (Context) first;
                String html;
                // Without a context nothing is built or posted.
                if (context != null) {
                    try {
                        MapBundleStore store = MapBundleStore.getInstance();
                        store.getClass();
                        InputStream stream = context.getAssets().open("svgwrapper.html");
                        html = MapBundleStore.readStream(stream);
                        stream.close();
                        MapBundleStore.getInstance().getClass();
                        String js = MapBundleStore.getJsScript(context);
                        // A non-null tertiary script on the helper overrides the bundled JS.
                        String commonJs = (String) helper.tertiary;
                        if (commonJs != null) {
                            SvgLog.error("c", "DEBUG COMMON JS SET");
                            js = commonJs;
                        }
                        SvgLog.debug("c", "js = " + js);
                        SvgLog.debug("c", "js length = " + js.length());
                        // The placeholder is replaced before MAX_SCALE, so a MAX_SCALE token
                        // inside the injected script is also replaced by the scale string. For js
                        // "f()" the placeholder becomes <script>f()</script>.
                        String wrapped = html.replace("<!--ScriptPlaceholder-->", String.format("<script>%1$s</script>", js));
                        html = wrapped.replace("MAX_SCALE", (String) helper.secondary);
                        SvgLog.debug("c", "html wrapper max scale set to " + ((String) helper.secondary));
                        SvgLog.debug("c", "html wrapper = " + html);
                        SvgLog.debug("c", "html wrapper length = " + html.length());
                        // The page is posted only while the weakly held target is still alive, and
                        // the ActionRunnable of kind 12 then runs on the handler's thread.
                        if (((WeakReference) helper.primary).get() != null) {
                            handler.post(new ActionRunnable(12, helper, html));
                        } else {
                            SvgLog.error("c", "html or webview null");
                        }
                        return;
                    } catch (Exception error) {
                        SvgLog.error("c", "Error loading map e = " + error.getMessage());
                        error.printStackTrace();
                        return;
                    }
                }
                return;
            }

            case 8: {
                RoutingViewModel viewModel = (RoutingViewModel) second;
                viewModel.getClass();
                StationGraph graph = (StationGraph) third;
                // With no graph or no context the configs are not loaded.
                if (graph != null) {
                    Context context = (Context) first;
                    if (context != null) {
                        try {
                            // The three configs load in the order C, A, B. If one throws, the
                            // later ones are skipped and the map is reverted with a SharedState
                            // callback built from this view model.
                            viewModel.loadConfigC(context);
                            viewModel.loadConfigA(context);
                            viewModel.loadConfigB(context);
                            return;
                        } catch (Exception error) {
                            error.printStackTrace();
                            Logger.warn("b", "onNetworkDataLoaded REVERT MAP");
                            MapBundleHelper helper = MapBundleHelper.getInstance();
                            MapBundleHelper.getInstance().getClass();
                            MapBundleStore.getInstance().getClass();
                            android.content.SharedPreferences prefs = context.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
                            String activeCity = prefs.getString("active_city", null);
                            MapBundleHelper.getInstance().getClass();
                            String version = MapBundleHelper.getMapVersionString(context);
                            SharedState state = new SharedState(viewModel, context);
                            helper.revertBlacklistedMap(context, activeCity, version, state);
                            return;
                        }
                    }
                    return;
                }
                return;
            }

            case 9: {
                Context context = (Context) first;
                MainViewModel mainViewModel = (MainViewModel) third;
                mainViewModel.getClass();
                String id = (String) second;
                // A null id leaves both the stored recents and the LiveData untouched.
                if (id != null) {
                    AppHelper helper = AppHelper.getInstance();
                    helper.getClass();
                    Logger.debug("e", "remove = ".concat(id));
                    try {
                        // Reads, edits and writes back the stored recents array; the second read
                        // only feeds the debug log.
                        JSONArray recents = AppHelper.getSavedRecents(context);
                        AppHelper.removeRecentId(id, recents);
                        AppHelper.saveRecents(context, recents);
                        Logger.debug("e", "saved = " + AppHelper.getSavedRecents(context));
                    } catch (JSONException error) {
                        error.printStackTrace();
                    }
                    MutableLiveData recentsLiveData = mainViewModel.getRecentsLiveData(context);
                    AppHelper.getInstance().getClass();
                    // postValue may be called off the main thread; observers receive the
                    // recomputed recent stations.
                    recentsLiveData.postValue(AppHelper.getRecentStations(context));
                    return;
                }
                return;
            }

        }
    }
}
