/*
 * A Runnable that loads one of three JSON data sets from the app's private "map" directory and
 * hands the text to a RoutingViewModel. The mode fixed at construction picks both the file and
 * where the text goes: 0 reads network groupings into parseClusters, 1 stores package data in the
 * model's region field, and any other value reads points of interest into parsePois. Every branch
 * takes the same path. It checks the context, looks for the file, unpacks the map bundle through
 * MapBundleStore if it is not unpacked yet, reads the data, logs the elapsed time and then
 * delivers the result.
 */
package app.map;

import android.content.Context;

import java.io.File;
import java.util.regex.Pattern;

import app.subscription.Logger;
import app.routing.RoutingViewModel;

public final class FileLoadTask implements Runnable {

    /**
     * Read only by run; values other than 0 and 1 fall through to the default branch.
     */
    public final int mode;
    public final Context context;
    /**
     * Receives the result; run dereferences it with no null check once a file is found, so it must
     * be non-null by then.
     */
    public final RoutingViewModel callback;

    /**
     * loadMode selects the mode; see run.
     */
    public FileLoadTask(Context context, RoutingViewModel callback, int loadMode) {
        mode = loadMode;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        File file;
        RoutingViewModel callback = this.callback;
        Context context = this.context;
        switch (mode) {
            case 0:
                SvgLog.debug("A2.b", "LoadClusterGroupsFromFile");
                // Without a context nothing is read and the callback is never invoked.
                if (context != null) {
                    SvgLog.debug("A2.b", "LoadClusterGroupsFromFile != null");
                    try {
                        MapBundleStore.getInstance().getClass();
                        // The file name is passed as a regular-expression Pattern. The located
                        // file only serves as a presence check, since the contents come from
                        // readClusterGroups through the context.
                        file = MapBundleStore.findFile(context.getDir("map", Context.MODE_PRIVATE), Pattern.compile("networkGroupings.json"));
                        // A missing file ends the branch silently and leaves the model untouched.
                        if (file != null && file.exists()) {
                            SvgLog.debug("A2.b", "has cluster group file");
                            long startTime = System.currentTimeMillis();
                            MapBundleStore.getInstance().getClass();
                            // Unpacking is skipped when isUnpacked already reports true; otherwise
                            // it runs first, and the read follows in both cases.
                            if (!MapBundleStore.isUnpacked(context)) {
                                MapBundleStore.getInstance().getClass();
                                MapBundleStore.unpack(context);
                            }
                            MapBundleStore.getInstance().getClass();
                            String networkGroupings = MapBundleStore.readClusterGroups(context);
                            // The measured time covers the optional unpack plus the read; for
                            // example, start 1000 and end 1350 logs Time: 350.
                            long endTime = System.currentTimeMillis();
                            SvgLog.debug("A2.b", "Start: " + startTime);
                            SvgLog.debug("A2.b", "End: " + endTime);
                            SvgLog.debug("A2.b", "Time: " + (endTime - startTime));
                            callback.parseClusters(networkGroupings);
                        }
                    } catch (Exception e) {
                        SvgLog.error("A2.b", "Error opening ClusterGroups [" + e.getMessage() + "]");
                        e.printStackTrace();
                    }
                }
                break;
            // Same flow as mode 0 but for package.json, except that the text is assigned to the
            // model's region field instead of being parsed.
            case 1:
                SvgLog.debug("W1.d", "LoadPackageFromFile");
                if (context != null) {
                    try {
                        MapBundleStore.getInstance().getClass();
                        file = MapBundleStore.findFile(context.getDir("map", Context.MODE_PRIVATE), Pattern.compile("package.json"));
                        if (file != null && file.exists()) {
                            SvgLog.debug("W1.d", "has ppackage file");
                            long startTime = System.currentTimeMillis();
                            MapBundleStore.getInstance().getClass();
                            if (!MapBundleStore.isUnpacked(context)) {
                                MapBundleStore.getInstance().getClass();
                                MapBundleStore.unpack(context);
                            }
                            MapBundleStore.getInstance().getClass();
                            String packageData = MapBundleStore.readPackage(context);
                            long endTime = System.currentTimeMillis();
                            SvgLog.debug("W1.d", "Start: " + startTime);
                            SvgLog.debug("W1.d", "End: " + endTime);
                            SvgLog.debug("W1.d", "Time: " + (endTime - startTime));
                            Logger.debug("b", "package data loaded [" + packageData + "]");
                            callback.region = packageData;
                        }
                    } catch (Exception e) {
                        SvgLog.error("W1.d", "Error reading Package [" + e.getMessage() + "]");
                        e.printStackTrace();
                    }
                }
                break;
            // Reached for every mode except 0 and 1, for example 2 or -1; reads pois.json and
            // passes the text to parsePois.
            default:
                SvgLog.debug("j1.e", "LoadPoisFromFile");
                if (context != null) {
                    try {
                        MapBundleStore.getInstance().getClass();
                        file = MapBundleStore.findFile(context.getDir("map", Context.MODE_PRIVATE), Pattern.compile("pois.json"));
                        if (file != null && file.exists()) {
                            SvgLog.debug("j1.e", "has poi file");
                            long startTime = System.currentTimeMillis();
                            MapBundleStore.getInstance().getClass();
                            if (!MapBundleStore.isUnpacked(context)) {
                                MapBundleStore.getInstance().getClass();
                                MapBundleStore.unpack(context);
                            }
                            MapBundleStore.getInstance().getClass();
                            String pois = MapBundleStore.readPois(context);
                            long endTime = System.currentTimeMillis();
                            SvgLog.debug("j1.e", "Start: " + startTime);
                            SvgLog.debug("j1.e", "End: " + endTime);
                            SvgLog.debug("j1.e", "Time: " + (endTime - startTime));
                            callback.parsePois(pois);
                        }
                    } catch (Exception e) {
                        SvgLog.error("j1.e", "Error reading POIS [" + e.getMessage() + "]");
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
