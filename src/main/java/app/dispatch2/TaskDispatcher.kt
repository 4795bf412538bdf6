/*
 * Handles the completion of a location settings check, treating target as the activity and payload
 * as the station graph. A failed task only prints its error and returns. When location is usable
 * and permission is granted, the last location is requested, and the callback for that request is
 * built from the graph. When the response is null, location is unusable or permission is missing,
 * the shared LiveData LocationSettings.settingsResult is set to FAILED.
 */
package app.dispatch2

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.jobs.StationGraph
import app.location.LocationProvider
import app.location.LocationSettings
import app.routing.MainViewModel
import app.subscription.Logger
import app.ui.AdSdkInitializer
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Kind 9: the result of the location settings check; with location usable and allowed, the last location is asked for. */
class TaskDispatcher(val kind: Int, val target: Any?, val payload: Any?) : OnCompleteListener<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any?>) {
        // Both casts sit outside any try block, so a wrong target or payload type throws straight
        // out of onComplete.
        val activity = target as FragmentActivity
        val service = payload as StationGraph
        val result: LocationSettingsResponse?
        try {
            // Reading result from an unsuccessful task throws, so a failed check publishes no
            // status at all.
            result = task.result as LocationSettingsResponse?
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        try {
            if (result != null){
                val states: LocationSettingsStates = result.locationSettingsStates!!
                val isLocationUsable = states.isLocationUsable
                if (isLocationUsable){
                    val locationProvider = LocationProvider.SHARED.resolve(activity)
                    val hasPermission = LocationProvider.hasLocationPermission(activity)
                    Logger.debug("d", "location permission = $hasPermission")
                    if (hasPermission) {
                        locationProvider.requestLastLocation(activity, AdSdkInitializer(service, 5))
                    } else {
                        Logger.warn("d", "no location permission, or disabled")
                        (LocationSettings.settingsResult as MutableLiveData<Any?>).value =
                            MainViewModel.LocateStatus.FAILED
                        // This branch sets FAILED itself and returns, so the shared FAILED step
                        // below does not run a second time.
                        return
                    }
                    return
                }
            }
            // Reached only when the response is null or location is not usable.
            Logger.warn("d", "isLocationUsable false")
            (LocationSettings.settingsResult as MutableLiveData<Any?>).value =
                MainViewModel.LocateStatus.FAILED
        } catch (e: Exception) {
            // An exception here, such as null settings states, leaves settingsResult unchanged.
            e.printStackTrace()
        }
    }
}
