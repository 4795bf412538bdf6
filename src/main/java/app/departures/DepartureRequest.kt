package app.departures

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.home.Place
import app.jobs.Station
import org.json.JSONObject

/**
 * The station sheet's state: the station shown, the place (direction) it was opened for, and the
 * live departures board of the station.
 */
class DepartureRequest : ViewModel() {
    @JvmField
    var station: Station? = null
    @JvmField
    var direction: Place? = null
    private val departureData = MutableLiveData<JSONObject?>()
    // When the board was last asked for (ms); the sheet's refresh timer shows the minutes since.
    private val lastUpdateTime = MutableLiveData(System.currentTimeMillis())

    fun departureData(): MutableLiveData<JSONObject?> = departureData

    fun getLastUpdateTime(): MutableLiveData<Long> = lastUpdateTime

    /**
     * Live departures exist only for the cities DivUtils.isWesternCity names, and this build's city
     * is not one: no board is fetched, so the sheet gets no departures.
     */
    fun requestDepartures(context: Context, stationCode: String, fragment: StationFragment) {
        lastUpdateTime.postValue(System.currentTimeMillis())
        departureData.postValue(null)
    }
}
