package app.departures;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Observer;
import android.view.View;

import app.executors.DivUtils;
import app.jobs.StationGraph;
import app.subscription.Logger;
import app.routing.MainViewModel;
import app.search.Departure;
import app.search.DepartureComparator;
import app.search.DepartureGroup;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/** Observer for the station fragment's live data; {@code type} selects which update is handled. **/
public final class DeparturesObserver implements Observer {
    /**
     * Chooses the branch in onChanged and the runtime type expected for the value: 0 JSONObject, 1
     * Float, 2 HashMap, 3 Integer, anything else StationGraph. A value of any other type throws
     * ClassCastException.
     */
    public final int type;
    public final StationFragment fragment;
    private DeparturesTimerTask refreshTask;

    public DeparturesObserver(StationFragment stationFragment, int i) {
        this.type = i;
        this.fragment = stationFragment;
    }

    /**
     * Runs once per LiveData emission. Branch 0 rebuilds the departure groups and updates the
     * adapter items in place. The other branches adjust sheet, icon and status bar state.
     */
    @Override
    public final void onChanged(Object obj) {
        StationFragment stationFragment = this.fragment;
        switch (this.type) {
            case 0:
                JSONObject jSONObject = (JSONObject) obj;
                // A null emission is ignored completely, including the sheet height update at the
                // end.
                if (jSONObject != null) {
                    Logger.debug("j", "onAvailableDeparturesUpdated");
                    stationFragment.shimmerLayout.stopShimmer();
                    stationFragment.shimmerLayout.setVisibility(View.GONE);
                    DepartureRequest fragmentViewModel;
                    ArrayList<DepartureGroup> availableDepartures;
                    // Parsing needs both the events key and loaded route data. Otherwise the
                    // response is treated as having no departures.
                    if (jSONObject.has("fboard_events") && stationFragment.routeViewModel.routeData.getValue() != null) {
                        Logger.debug("j", "onAvailableDeparturesUpdated has events");
                        stationFragment.routeList.setVisibility(View.VISIBLE);
                        stationFragment.emptyView.setVisibility(View.VISIBLE);
                        stationFragment.errorContainer.setVisibility(View.GONE);
                        MainViewModel mainViewModel = stationFragment.stationViewModel;
                        if (!(mainViewModel == null || mainViewModel.stationSheetState() == null)) {
                            // The line summary is hidden only while the sheet state is 3.
                            if (stationFragment.stationViewModel.stationSheetState().getValue().intValue() == 3) {
                                stationFragment.linesContainer.setVisibility(View.GONE);
                            }
                        }
                        JSONArray optJSONArray;
                        JSONArray optJSONArray2;
                        String str;
                        String str2;
                        Logger.debug("b", "parseDeparturesFrom has events");
                        // optString yields an empty string for a missing key, so every Departure
                        // gets the same request time and date, and they may be empty.
                        optJSONArray = jSONObject.optJSONArray("fboard_events");
                        optJSONArray2 = jSONObject.optJSONArray("services");
                        str2 = jSONObject.optString("fboard_request_time");
                        str = jSONObject.optString("fboard_request_date");
                        // If either array is missing, the result is an empty list, which shows the
                        // station state below.
                        if (!(optJSONArray == null || optJSONArray2 == null)) {
                            Logger.debug("b", "parseDeparturesFrom number of available fboardEvents [" + optJSONArray.length() + "]");
                            ArrayList<Departure> arrrayList = new ArrayList<>();
                            // Events with the same group code, service and destination are folded into one departure
                            for (int i = 0; i < optJSONArray.length(); i++) {
                                // Events carrying neither std nor etd are dropped.
                                if (optJSONArray.optJSONObject(i).has("std") || optJSONArray.optJSONObject(i).has("etd")) {
                                    Departure departure = new Departure(optJSONArray.optJSONObject(i), str2, str);
                                    int i2 = 0;
                                    // The list never holds two departures with the same sdg_code,
                                    // service and departing_to, so at most one entry matches. A
                                    // later event becomes related to the first one seen. The cost
                                    // grows with the number of events times the number of kept
                                    // departures.
                                    Iterator it = arrrayList.iterator();
                                    while (it.hasNext()) {
                                        Departure departure2 = (Departure) it.next();
                                        if (departure2.json.optString("sdg_code").equals(departure.json.optString("sdg_code"))) {
                                            JSONObject jSONObject2 = departure2.json;
                                            if (jSONObject2.optString("service").equals(departure.json.optString("service"))) {
                                                jSONObject2 = departure2.json;
                                                if (jSONObject2.optString("departing_to").equals(departure.json.optString("departing_to"))) {
                                                    departure2.related.add(departure);
                                                    i2 = 1;
                                                }
                                            }
                                        }
                                    }
                                    if (i2 == 0) {
                                        arrrayList.add(departure);
                                    }
                                }
                            }
                            Logger.debug("b", "parseDeparturesFrom number of available departures [" + arrrayList.size() + "]");
                            // With sdg_array, the groups come from the response. Without it, they
                            // are rebuilt from the departures themselves.
                            if (jSONObject.has("sdg_array")) {
                                ArrayList<DepartureGroup> arrayList2 = new ArrayList<>();
                                JSONArray optJSONArray3 = jSONObject.optJSONArray("sdg_array");
                                if (optJSONArray3 != null) {
                                    for (int i3 = 0; i3 < optJSONArray3.length(); i3++) {
                                        JSONObject optJSONObject = optJSONArray3.optJSONObject(i3);
                                        if (optJSONObject != null) {
                                            DepartureGroup departureGroup = new DepartureGroup(optJSONObject);
                                            // Every group gets the same services array object.
                                            departureGroup.services = optJSONArray2;
                                            arrayList2.add(departureGroup);
                                        }
                                    }
                                    // A departure joins every group with the same sdg code and
                                    // mode. A departure matching no group is left out of the
                                    // result.
                                    for (Departure departure3 : arrrayList) {
                                        for (DepartureGroup departureGroup2 : arrayList2) {
                                            if (departureGroup2.sdgCode().equals(departure3.json.optString("sdg_code")) && departureGroup2.mode().equals(departure3.json.optString("mode"))) {
                                                departureGroup2.departures.add(departure3);
                                            }
                                        }
                                    }
                                    for (DepartureGroup departureGroup3 : arrayList2) {
                                        departureGroup3.departures.sort(new DepartureComparator(0));
                                    }
                                }
                                Logger.debug("b", "getDepearturesWithServiceArray departure groups [" + arrayList2.size() + "]");
                                availableDepartures = arrayList2;
                            } else {
                                Logger.debug("b", "parseDeparturesFrom number of available departures [" + arrrayList.size() + "]");
                                Logger.warn("b", "getDeparturesWithMergedServiceArray RUNNING DEPRECATED DEPARTURE PARSER. UPDATE SPS TO USE SDG_ARRAY FORMAT");
                                ArrayList<DepartureGroup> arrayList3 = new ArrayList<>();
                                ArrayList<String> arrayList4 = new ArrayList<>();
                                // One group per distinct direction plus mode key, such as "North
                                // [bus]". Each group is built from the service_direction_group of
                                // the first departure with that key.
                                for (int i4 = 0; i4 < arrrayList.size(); i4++) {
                                    str = arrrayList.get(i4).direction() + " [" + arrrayList.get(i4).json.optString("mode") + "]";
                                    Logger.debug("b", "getDeparturesWithMergedServiceArray found group code [" + str + "]");
                                    if (arrayList4.isEmpty() || !arrayList4.contains(str)) {
                                        arrayList4.add(str);
                                        Logger.debug("b", "getDeparturesWithMergedServiceArray add group [" + str + "]");
                                        DepartureGroup departureGroup4 = new DepartureGroup(arrrayList.get(i4).json.optJSONObject("service_direction_group"));
                                        departureGroup4.services = optJSONArray2;
                                        arrayList3.add(departureGroup4);
                                    }
                                }
                                for (Departure departure5 : arrrayList) {
                                    for (DepartureGroup departureGroup5 : arrayList3) {
                                        // A group's sdg code is compared with the departure's
                                        // direction here, so departures land only in groups whose
                                        // code equals that text.
                                        if (departureGroup5.sdgCode().equals(departure5.direction()) && departureGroup5.mode().equals(departure5.json.optString("mode"))) {
                                            departureGroup5.departures.add(departure5);
                                        }
                                    }
                                }
                                Logger.debug("b", "getDeparturesWithMergedServiceArray departure groups [" + arrayList3.size() + "]");
                                Logger.debug("b", "getDeparturesWithMergedServiceArray add departure data");
                                Logger.debug("b", "getDeparturesWithMergedServiceArray merge required");
                                availableDepartures = new ArrayList<>();
                                // Groups with the same direction and mode are merged into the first such group
                                try {
                                    Iterator it2 = arrayList3.iterator();
                                    while (it2.hasNext()) {
                                        DepartureGroup departureGroup6 = (DepartureGroup) it2.next();
                                        Logger.debug("b", "getDeparturesWithMergedServiceArray group dest [" + departureGroup6.direction() + "]");
                                        Logger.debug("b", "getDeparturesWithMergedServiceArray group mode [" + departureGroup6.mode() + "]");
                                        ArrayList<Departure> arrayList5 = departureGroup6.departures;
                                        str = "";
                                        // str ends as the direction of the last departure with a
                                        // non-empty direction, or empty if none has one.
                                        for (Departure departure4 : arrayList5) {
                                            Logger.debug("b", "getDeparturesWithMergedServiceArray dep [" + departure4.direction() + "]");
                                            if (departure4.direction() != null && departure4.direction().length() > 0) {
                                                str = departure4.direction();
                                            }
                                        }
                                        Logger.debug("b", "getDeparturesWithMergedServiceArray group direction [" + str + "]");
                                        if (availableDepartures.size() == 0) {
                                            availableDepartures.add(departureGroup6);
                                            Logger.debug("b", "getDeparturesWithMergedServiceArray merged empty, add");
                                        } else {
                                            Iterator it3 = availableDepartures.iterator();
                                            int i2 = 0;
                                            while (it3.hasNext()) {
                                                DepartureGroup departureGroup7 = (DepartureGroup) it3.next();
                                                // The flag stops after the first merge, so a group's
                                                // departures are appended only once.
                                                if (departureGroup7.departures.size() > 0 && i2 == 0) {
                                                    ArrayList<Departure> arrayList6 = departureGroup7.departures;
                                                    if (str.equals(arrayList6.get(0).direction()) && departureGroup6.mode().equals(departureGroup7.mode())) {
                                                        Logger.debug("b", "getDeparturesWithMergedServiceArray gtfs direction is same [" + str + "]");
                                                        Logger.debug("b", "getDeparturesWithMergedServiceArray gtfs mode is same [" + departureGroup6.mode() + "]");
                                                        Iterator it4 = arrayList5.iterator();
                                                        while (it4.hasNext()) {
                                                            arrayList6.add((Departure)it4.next());
                                                        }
                                                        i2 = 1;
                                                    }
                                                }
                                            }
                                            if (i2 == 0) {
                                                availableDepartures.add(departureGroup6);
                                                Logger.debug("b", "getDeparturesWithMergedServiceArray not merged, add [" + str + "]");
                                            } else {
                                                Logger.debug("b", "getDeparturesWithMergedServiceArray already merged, skip [" + str + "]");
                                            }
                                        }
                                    }
                                    Iterator it5 = availableDepartures.iterator();
                                    while (it5.hasNext()) {
                                        ((DepartureGroup)it5.next()).departures.sort(new DepartureComparator(0));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.warn("b", "getDeparturesWithMergedServiceArray ERROR. return all as safety");
                                    availableDepartures.clear();
                                    availableDepartures.addAll(arrayList3);
                                }
                                Logger.debug("b", "getDeparturesWithMergedServiceArray merge done");
                            }
                        } else {
                            Logger.debug("b", "parseDeparturesFrom no departures parsed");
                            availableDepartures = new ArrayList<>();
                        }
                        // If parsing leaves no groups, the station state is shown instead of the
                        // list.
                        if (availableDepartures.size() == 0) {
                            Logger.debug("j", "onAvailableDeparturesUpdated no departures parsed");
                            stationFragment.showStationState(Boolean.TRUE);
                        } else {
                            Logger.debug("j", "onAvailableDeparturesUpdated departures parsed");
                            DepartureListAdapter clusterDepartureAdapter = stationFragment.routeAdapter;
                            Logger.debug("c", "addDepartureData departure groups [" + availableDepartures.size() + "]");
                            ArrayList<DepartureGroupItem> items = clusterDepartureAdapter.items;
                            // Existing items are kept and updated rather than replaced. Each is
                            // first marked stale with null departures. Matched items get new
                            // departures, stale ones are removed and unmatched groups are
                            // appended.
                            if (items.size() > 0) {
                                Logger.debug("c", "addDepartureData replace");
                                ArrayList<DepartureGroup> newGroups = new ArrayList<>();
                                for (DepartureGroupItem departureGroupItem : items) {
                                    departureGroupItem.departures = null;
                                }
                                for (DepartureGroup departureGroup8 : availableDepartures) {
                                    int i2 = 0;
                                    for (DepartureGroupItem departureGroupItem2 : items) {
                                        // Matching is by sdg code and direction. The flag stops at
                                        // the first item per group, but a later group with the
                                        // same key still overwrites that item's departures.
                                        if (i2 == 0 && departureGroupItem2.group.sdgCode().equals(departureGroup8.sdgCode()) && departureGroupItem2.group.direction().equals(departureGroup8.direction())) {
                                            departureGroupItem2.departures = departureGroup8.departures;
                                            i2 = 1;
                                        }
                                    }
                                    if (i2 == 0) {
                                        newGroups.add(departureGroup8);
                                    }
                                }
                                // Iterating a copy lets items be removed without
                                // ConcurrentModificationException.
                                Iterator it6 = new ArrayList<>(items).iterator();
                                while (it6.hasNext()) {
                                    DepartureGroupItem departureGroupItem22 = (DepartureGroupItem) it6.next();
                                    if (departureGroupItem22.departures == null) {
                                        items.remove(departureGroupItem22);
                                    }
                                }
                                if (newGroups.size() > 0) {
                                    Iterator it7 = newGroups.iterator();
                                    while (it7.hasNext()) {
                                        DepartureGroup departureGroup9 = (DepartureGroup) it7.next();
                                        items.add(new DepartureGroupItem(departureGroup9, departureGroup9.departures));
                                    }
                                }
                            } else {
                                Logger.debug("c", "addDepartureData add all");
                                for (DepartureGroup departureGroup82 : availableDepartures) {
                                    items.add(new DepartureGroupItem(departureGroup82, departureGroup82.departures));
                                }
                            }
                            for (DepartureGroupItem departureGroupItem3 : items) {
                                Logger.debug("c", "addDepartureData pre item[" + departureGroupItem3.group.sdgCode() + "] mode[" + departureGroupItem3.group.mode() + "] services[" + (departureGroupItem3.group.json != null && departureGroupItem3.group.json.has("services") && departureGroupItem3.group.json.optJSONArray("services") != null ? departureGroupItem3.group.json.optJSONArray("services").length() : 0) + "]");
                            }
                            // Sorting after the update means order does not depend on response
                            // order or on which items were reused.
                            items.sort(new DepartureComparator(5));
                            for (DepartureGroupItem departureGroupItem32 : items) {
                                Logger.debug("c", "addDepartureData post item[" + departureGroupItem32.group.sdgCode() + "] mode[" + departureGroupItem32.group.mode() + "] services[" + (departureGroupItem32.group.json != null && departureGroupItem32.group.json.has("services") && departureGroupItem32.group.json.optJSONArray("services") != null ? departureGroupItem32.group.json.optJSONArray("services").length() : 0) + "]");
                            }
                            clusterDepartureAdapter.notifyDataSetChanged();
                            stationFragment.errorLayout.setVisibility(View.VISIBLE);
                            stationFragment.finishAnimations();
                            stationFragment.loadingText.setText(stationFragment.getString(2131951790));
                            // purge only drops already cancelled tasks from the queue; it cancels
                            // none.
                            Timer timer = stationFragment.refreshTimer;
                            if (refreshTask != null) {
                                refreshTask.cancel();
                            }
                            timer.purge();
                            DeparturesTimerTask departuresRefreshTask = new DeparturesTimerTask(stationFragment, 0);
                            refreshTask = departuresRefreshTask;
                            // The first refresh comes after 10 s, then one every 10 s at a fixed
                            // rate.
                            timer.scheduleAtFixedRate(departuresRefreshTask, 10000L, 10000L);
                        }
                    } else {
                        // The station state is shown here only when an origin is known.
                        Logger.debug("j", "onAvailableDeparturesUpdated no departures in response");
                        fragmentViewModel = stationFragment.fragmentViewModel;
                        if (!(fragmentViewModel == null || fragmentViewModel.station == null)) {
                            stationFragment.showStationState(Boolean.TRUE);
                        }
                    }
                    // Runs for every non-null response, whichever branch was taken.
                    stationFragment.updateSheetHeight();
                }
                return;
            case 1:
                stationFragment.onSlideOffset((Float) obj);
                return;
            case 2:
                HashMap hashMap = (HashMap) obj;
                // The map's contents are not read. A null sheet state counts as not 3.
                boolean z = stationFragment.stationViewModel.stationSheetState().getValue() != null && stationFragment.stationViewModel.stationSheetState().getValue().intValue() == 3;
                stationFragment.updateFavouriteButton(z);
                stationFragment.updateStationIcon();
                stationFragment.updateBottomHeight();
                return;
            case 3:
                Integer num = (Integer) obj;
                // Both branches set a light status bar. At state 3, it also needs available data.
                float intValue = (float) num.intValue();
                if (intValue == ((float) 3)) {
                    if (stationFragment.isDataAvailable() && stationFragment.getActivity() != null) {
                        stationFragment.getResources();
                        ScreenUtils.setLightStatusBar(stationFragment.getActivity().getWindow());
                    }
                } else if (stationFragment.getActivity() != null) {
                    ScreenUtils.setLightStatusBar(stationFragment.getActivity().getWindow());
                }
                stationFragment.onSlideOffset(stationFragment.stationViewModel.stationSheetOffset().getValue());
                int i5 = stationFragment.maxStationLines;
                // maxStationLines takes the new sheet state value. The refresh below runs only
                // when leaving 5 for a different value.
                stationFragment.maxStationLines = (int) intValue;
                if (i5 == 5 && i5 != num.intValue()) {
                    stationFragment.refreshStationDisplay();
                    StationGraph stationGraph = (StationGraph) stationFragment.routeViewModel.routeData.getValue();
                    if (DivUtils.isWesternCity()) {
                        stationFragment.observeViewModels();
                    }
                }
                return;
            default:
                StationGraph stationGraph2 = (StationGraph) obj;
                // The graph value is not read. Posting defers the refresh to a later main-thread
                // message instead of running it inside this dispatch.
                new Handler(Looper.getMainLooper()).post(new DeparturesRunnable(stationFragment, 0));
                return;
        }
    }
}
