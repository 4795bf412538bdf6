/*
 * Starts a location settings check with Play services. The completed task goes to a TaskDispatcher
 * built from code 9, the activity and the StationGraph result. It also exposes a shared
 * MutableLiveData for settings results, created lazily by ValueFactory(22).
 */
package app.location

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.jobs.StationGraph
import app.jobs.ValueFactory
import app.dispatch2.TaskDispatcher
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task

abstract class LocationSettings {

    companion object {
        fun checkSettings(activity: FragmentActivity, result: StationGraph) {
            // No location requests are added, so the check is built from an empty request.
            val builder: LocationSettingsRequest.Builder =
                LocationSettingsRequest.Builder()
            val client: SettingsClient = LocationServices.getSettingsClient(activity)
            val task: Task<LocationSettingsResponse> =
                client.checkLocationSettings(builder.build())

            // The unchecked cast only widens the task's type so that it accepts the dispatcher as
            // a listener; the task itself is unchanged.
            @Suppress("UNCHECKED_CAST")
            (task as Task<Any?>).addOnCompleteListener(TaskDispatcher(9, activity, result))
        }

        /**
         * lazy creates the value once, so each read casts and returns the same LiveData instance.
         */
        @JvmStatic
        val settingsResult: MutableLiveData<*>
            get() = SETTINGS_RESULT.value as MutableLiveData<*>

        val SETTINGS_RESULT = lazy(ValueFactory(22))
    }
}
