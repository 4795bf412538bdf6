package com.melvovio.isubway.map

import androidx.activity.result.ActivityResultCallback
import navigation.LocationRequester

/** The answer to the map's location permission request: once a location permission is granted, "get here" goes on. */
class PermissionResultCallback(private val fragment: MapFragment) : ActivityResultCallback<Map<String, Boolean>> {
    override fun onActivityResult(result: Map<String, Boolean>) {
        if (result.values.any { it }) {
            LocationRequester.startGetHere(fragment, fragment.mapViewModel, fragment.clusterViewModel)
        }
    }
}
