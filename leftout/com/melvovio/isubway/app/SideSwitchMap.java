/*
 * Maps each PanelSide constant's ordinal to a case number: 1 for LEFT, 2 for RIGHT, 3 for BOTTOM
 * and 4 for SEARCH, and any other slot stays 0.
 */
package com.melvovio.isubway.app;

import drawer.PanelSide;

// Ordinal lookup table for switch statements over PanelSide
public abstract class SideSwitchMap {

    public static final int[] $SwitchMap$drawer$PanelSide = new int[PanelSide.values().length];

    static {
        // Each store has its own try, so a constant missing from the enum at run time leaves only
        // its own slot at 0 and the rest are still filled.
        try {
            $SwitchMap$drawer$PanelSide[PanelSide.LEFT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$drawer$PanelSide[PanelSide.RIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$drawer$PanelSide[PanelSide.BOTTOM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$drawer$PanelSide[PanelSide.SEARCH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
