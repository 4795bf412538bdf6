/*
 * A Runnable that changes bottom sheets on an AppActivityHolder according to an action code. Codes
 * 0 and 2 reveal the route or station sheet half-expanded, 1 expands the search sheet, and any
 * other code hides the route and station sheets and collapses the info sheet.
 */
package com.melvovio.isubway.app;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetTask implements Runnable {

    public final AppActivityHolder host;

    public final int action;

    public BottomSheetTask(AppActivityHolder appActivityHolder, int action) {
        this.action = action;
        this.host = appActivityHolder;
    }

    @Override
    public final void run() {
        AppActivityHolder appActivityHolder = this.host;
        switch(this.action){
            case 0:
                // In BottomSheetBehavior, state 5 is hidden and 6 is half-expanded; the sheet
                // opens only from hidden and only if canShow approves its tag.
                if (appActivityHolder.routeSheet.getState() == 5 && appActivityHolder.canShow("route") ){
                    appActivityHolder.routeSheet.setState(6);
                }

                return;
            case 1:
                appActivityHolder.searchSheet.setState(3);

                break;
            case 2:
                if (appActivityHolder.stationSheet.getState() == 5 && appActivityHolder.canShow("station")) {

                    appActivityHolder.stationSheet.setState(6);
                }
                break;
            default:
                // Each sheet is set only when it is not already in the target state (5 hidden, 4
                // collapsed).
                if (appActivityHolder.stationSheet.getState() != 5){
                    appActivityHolder.stationSheet.setState(5);
                }
                if (appActivityHolder.routeSheet.getState() != 5){
                    appActivityHolder.routeSheet.setState(5);
                }
                BottomSheetBehavior infoSheet = appActivityHolder.infoSheet;
                if (infoSheet.getState() != 4){
                    infoSheet.setState(4);

                }
        }

        return;
    }

}
