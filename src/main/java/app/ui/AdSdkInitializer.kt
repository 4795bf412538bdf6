package app.ui

import android.location.Location
import androidx.lifecycle.MutableLiveData
import app.jobs.StationGraph
import app.location.LocationSettings
import app.routing.MainViewModel
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Kind 5: the last-location callback that app.dispatch2.TaskDispatcher (kind 9) leaves the success
 * status to; a fix reports FOUND, no fix FAILED.
 */
class AdSdkInitializer(val graph: StationGraph, val kind: Int) : OnSuccessListener<Location> {

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(location: Location?) {
        (LocationSettings.settingsResult as MutableLiveData<Any?>).value =
            if (location != null) MainViewModel.LocateStatus.FOUND else MainViewModel.LocateStatus.FAILED
    }
}
