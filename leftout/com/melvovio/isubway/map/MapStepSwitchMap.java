/*
 * Builds a table from each RouteMapFragment.RoutePointType ordinal to a fixed case number from 1
 * to 7, so code can switch on the enum through stable ints. The array is sized to the enum's
 * run-time constant count and is filled once in the static initializer.
 */
package com.melvovio.isubway.map;

// Ordinal lookup table for switches over RouteMapFragment.RoutePointType
public abstract class MapStepSwitchMap {
    /**
     * Slots for constants not assigned below keep the default 0, which matches no case.
     */
    public static final int[] $SwitchMap$com$melvovio$isubway$map$RouteMapFragment$RoutePointType = new int[RouteMapFragment.RoutePointType.values().length];

    static {
        // Each assignment sits in its own try, so a constant missing from the enum at run time
        // (NoSuchFieldError) leaves only that slot at 0 while the rest still fill.
        try {
            $SwitchMap$com$melvovio$isubway$map$RouteMapFragment$RoutePointType[RouteMapFragment.RoutePointType.START.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$melvovio$isubway$map$RouteMapFragment$RoutePointType[RouteMapFragment.RoutePointType.END.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            $SwitchMap$com$melvovio$isubway$map$RouteMapFragment$RoutePointType[RouteMapFragment.RoutePointType.START_WALK_TO.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            $SwitchMap$com$melvovio$isubway$map$RouteMapFragment$RoutePointType[RouteMapFragment.RoutePointType.END_WALK_FROM.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            $SwitchMap$com$melvovio$isubway$map$RouteMapFragment$RoutePointType[RouteMapFragment.RoutePointType.CHANGE.ordinal()] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            $SwitchMap$com$melvovio$isubway$map$RouteMapFragment$RoutePointType[RouteMapFragment.RoutePointType.CHANGE_WALK_FROM.ordinal()] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            $SwitchMap$com$melvovio$isubway$map$RouteMapFragment$RoutePointType[RouteMapFragment.RoutePointType.CHANGE_WALK_TO.ordinal()] = 7;
        } catch (NoSuchFieldError unused7) {
        }
    }
}
