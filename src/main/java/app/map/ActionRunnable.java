/*
 * Runnable that stores a kind selector, a target, an argument and an integer code, and dispatches
 * on kind when run.
 */
package app.map;

import app.subscription.Logger;

import org.json.JSONObject;

/**
 * Kind 0 logs a shown route leg (the library kinds of the merged class are in
 * leftout/app/map/ActionRunnable.java).
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final int code;

    /**
     * The general constructor takes its arguments as code, target, kind, argument, which differs
     * from the MapJsBridge constructor below.
     */
    public ActionRunnable(int code, Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.code = code;
    }

    /**
     * Sets kind to 0 and takes the bridge, the leg code and the scroll position JSON in that
     * order.
     */
    public ActionRunnable(MapJsBridge mapJsBridge, int scrollBottom, JSONObject scrollPos) {
        kind = 0;
        this.target = mapJsBridge;
        code = scrollBottom;
        this.argument = scrollPos;
    }

    @Override
    public final void run() {
        Object argument = this.argument;
        int code = this.code;
        Object owner = this.target;
        // Kinds other than 0 have no case, so run returns without effect.
        switch (kind) {
            case 0:
                MapJsBridge mapJsBridge = (MapJsBridge) owner;
                // The code is logged only when the bridge's map view has an action listener
                // registered.
                if (mapJsBridge.mapView.getActionListener() != null) {
                    Logger.debug("N", "onLegShown [" + code + "]");
                }
                JSONObject scrollPos = (JSONObject) argument;
                // A null JSON argument is skipped; otherwise its top, bottom, left and right
                // values are read with optInt, which yields 0 for a missing key.
                if (scrollPos != null) {
                    scrollPos.optInt("top");
                    scrollPos.optInt("bottom");
                    scrollPos.optInt("left");
                    scrollPos.optInt("right");
                    return;
                }
                return;
        }
    }
}
