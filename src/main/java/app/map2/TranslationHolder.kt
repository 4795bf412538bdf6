package app.map2

import android.content.Context
import com.melvovio.isubway.R

/** The server sets the app can talk to. */
enum class TranslationStore { PRD, STG }

/**
 * The journey planner's URL templates for the current server set. Both sets point at the
 * journey_planner_url setting (here the replacement planner in stubs/ on 127.0.0.1).
 */
object TranslationHolder {
    @JvmStatic
    var current: TranslationStore = TranslationStore.PRD
        private set

    @JvmStatic
    fun setStore(store: TranslationStore) {
        current = store
    }

    @JvmStatic
    fun getRouteTemplate(context: Context): String =
        context.getString(R.string.journey_planner_url) + "/journeyplanner?from={fromLatLng}&to={toLatLng}&mode={mode}"

    @JvmStatic
    fun getScheduledRouteTemplate(context: Context): String =
        getRouteTemplate(context) + "&timetype={type}&time={time}&date={date}"
}
