/*
 * Keeps home, work and general favourite places in lazily created LiveData, backed by one private
 * SharedPreferences file named "ShortcutFavouritePref". Each getter creates its LiveData on first
 * call and then fills it from storage, so the load methods have no effect until the matching
 * getter has run. The update methods set the LiveData first and then write JSON back under the
 * same key. In storage, an empty string stands for no place. Home and work are each a single JSON
 * object under their own key, while the general favourites map is read and written through Place
 * helpers.
 */
package app.home

import com.melvovio.analytics.AnalyticsManager
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.subscription.Logger
import org.json.JSONException
import org.json.JSONObject

open class ShortcutFavouriteViewModel : ViewModel() {
    @JvmField
    var homeFavourite: MutableLiveData<Place?>? = null

    /**
     * The LiveData must exist before loading, because loadHomeFavourite returns without doing
     * anything while homeFavourite is null. Later calls return the same instance and do not reload
     * it.
     */
    fun getHomeFavourite(context: Context): MutableLiveData<Place?> {
        if (homeFavourite == null) {
            homeFavourite = MutableLiveData<Place?>()
            loadHomeFavourite(context)
        }

        return homeFavourite!!
    }

    @JvmField
    var workFavourite: MutableLiveData<Place?>? = null

    fun getWorkFavourite(context: Context): MutableLiveData<Place?> {
        if (workFavourite == null) {
            workFavourite = MutableLiveData<Place?>()
            loadWorkFavourite(context)
        }

        return workFavourite!!
    }

    @JvmField
    var enabledFlag: MutableLiveData<Boolean>? = null

    /**
     * On the first call the flag starts as false, and this class never sets it to true.
     */
    fun getEnabledFlag(): MutableLiveData<Boolean> {
        if (enabledFlag == null) {
            enabledFlag = MutableLiveData<Boolean>()
            enabledFlag!!.value = false
        }

        return enabledFlag!!
    }

    // Home favourite

    fun loadHomeFavourite(context: Context) {
        // Copying the field into a local lets the null check and the later writes use one
        // reference. If getHomeFavourite has not run yet, the call does nothing.
        val livedata = homeFavourite
        if (livedata != null) {
            val prefs = context.getSharedPreferences(
                /* name = */ "ShortcutFavouritePref",
                /* mode = */ Context.MODE_PRIVATE
            )
            try {
                val homePrefs = prefs.getString("ShortcutFavouriteHomePref", "")
                // A missing key returns the default "", so a place that was never set and one that
                // was cleared both publish null.
                if (homePrefs == null || homePrefs.isEmpty()) {
                    livedata.value = null
                } else {
                    // The stored object needs string fields id, name and stationid and a long
                    // field timestamp. If any of them is missing or malformed, JSONException is
                    // thrown and null is published instead of a partial Place.
                    val json = JSONObject(homePrefs)
                    livedata.value = Place(
                        id = json.getString("id"),
                        name = json.getString("name"),
                        stationId = json.getString("stationid")
                    ).apply {
                        timestamp = json.getLong("timestamp")
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
                livedata.value = null
            }
        }
    }

    fun loadWorkFavourite(context: Context) {
        val livedata = workFavourite
        if (livedata != null) {
            val prefs = context.getSharedPreferences(
                /* name = */ "ShortcutFavouritePref",
                /* mode = */ Context.MODE_PRIVATE
            )
            try {
                // This works the same way as the home load, but reads the work key; here the local
                // named homePrefs holds the work entry.
                val homePrefs = prefs.getString("ShortcutFavouriteWorkPref", "")
                if (homePrefs == null || homePrefs.isEmpty()) {
                    livedata.value = null
                } else {
                    val json = JSONObject(homePrefs)
                    livedata.value = Place(
                        id = json.getString("id"),
                        name = json.getString("name"),
                        stationId = json.getString("stationid")
                    ).apply {
                        timestamp = json.getLong("timestamp")
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
                livedata.value = null
            }
        }
    }

    // A helper method to update the Home favourite
    fun updateHomeFavourite(context: Context, place: Place?) {
        Logger.debug("H", "updateShortcutFavouriteHome to $place")
        // The LiveData is set before the value is persisted, so observers see the new place even
        // if the write below fails. Setting value directly needs the main thread.
        getHomeFavourite(context).value = place
        // persist value
        context.getSharedPreferences(
            /* name = */ "ShortcutFavouritePref",
            /* mode = */ Context.MODE_PRIVATE
        ).edit().run {
            try {
                // A null place is stored as "", which loadHomeFavourite reads back as null. The
                // "home_added" event is logged after apply() whether or not place is null.
                putString("ShortcutFavouriteHomePref", if (place == null) "" else Place.toJson(place).toString())
                apply()
                AnalyticsManager.getInstance().logEvent("home_added")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // A helper method to update the Work favourite
    fun updateWorkFavourite(context: Context, place: Place?) {
        Logger.debug("H", "updateShortcutFavouriteWork to $place")
        getWorkFavourite(context).value = place
        // persist value
        context.getSharedPreferences(
            /* name = */ "ShortcutFavouritePref",
            /* mode = */ Context.MODE_PRIVATE
        ).edit().run {
            try {
                // A null place is stored as "", matching what loadWorkFavourite treats as no
                // place.
                putString("ShortcutFavouriteWorkPref", if (place == null) "" else Place.toJson(place).toString())
                apply()
                AnalyticsManager.getInstance().logEvent("work_added")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Generic favourites

    enum class FavouriteSlot { HOME, WORK, SHORTCUT, NONE }

    @JvmField
    var selectedSlot: MutableLiveData<FavouriteSlot>? = null

    /**
     * The first call creates it with NONE already set.
     */
    fun getSelectedSlot(): MutableLiveData<FavouriteSlot> {
        if (selectedSlot == null) {
            selectedSlot = MutableLiveData<FavouriteSlot>()
            selectedSlot!!.value = FavouriteSlot.NONE
        }

        return selectedSlot!!
    }

    @JvmField
    var favourites: MutableLiveData<HashMap<String, Place>>? = null

    fun getFavourites(context: Context): MutableLiveData<HashMap<String, Place>> {
        if (favourites == null) {
            favourites = MutableLiveData<HashMap<String, Place>>()
            // The empty map is set at once, and the loaded map replaces it before returning.
            favourites!!.value = HashMap<String, Place>()

            val map = Place.loadFavourites(context)
            // The field is non-null by this point, so this recursive call only returns the same
            // LiveData and sets the loaded map on it.
            getFavourites(context).value = map
        }

        return favourites!!
    }

    fun containsFavourite(context: Context, placeId: String) =
        getFavourites(context).value!!.containsKey(placeId)

    fun saveFavourite(context: Context, place: Place) {
        // The stored map is re-read rather than the LiveData copy, and the entry under place.id is
        // added or replaced. postValue delivers the update later, so reading the LiveData right
        // after this call may still give the old map.
        val map = Place.loadFavourites(context)
        map[place.id] = place
        getFavourites(context).postValue(map)
        Place.saveFavourites(context, map)
    }
}
