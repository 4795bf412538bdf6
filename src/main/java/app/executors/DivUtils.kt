/*
 * Static helpers that log analytics events only once a sink is set, build the map's back message,
 * and sort the current city into groups. Each city check reads the shared AppConfig.city on every
 * call and returns false when it is null, so results follow whatever city is set at that moment.
 */
package app.executors

import app.city.City
import app.core2.AppHelper
import app.map.AppConfig
import app.subscription.Logger
import org.json.JSONObject

/** Analytics logging and the city checks the screens share. */
abstract class DivUtils {

    companion object{

        /** The routeJson control message that the map reads as "back": step-through restarts at the first leg. */
        @JvmStatic
        fun createBackAction(): JSONObject = JSONObject().put("action", "back")

        /**
         * Writes the debug line only while analyticsSink is non-null; the sink itself is never
         * called here, it only gates logging.
         */
        @JvmStatic
        fun logAnalyticEvent(event: String?) {
            if (analyticsSink != null) {
                val string = "sendAnalytic [$event]"
                Logger.debug("Analytics", string)
            }
        }

        /**
         * Both logging methods stay silent until this is assigned.
         */
        @JvmField
        var analyticsSink: AppHelper? = null

        @JvmStatic
        fun sendAnalyticEvent(str: String?) {
            if (analyticsSink != null) {
                Logger.debug("Analytics", "sendAnalytic [$str]")
            }
        }

        @JvmStatic
        fun isWesternCity(): Boolean {
            val currentCity = AppConfig.city ?: return false
            // For example, Boston passes here and in isUsCity, while Tokyo fails both.
            return (currentCity == City.WASHINGTON ||
                    currentCity == City.MANCHESTER ||
                    currentCity == City.CHICAGO ||
                    currentCity == City.BARCELONA ||
                    currentCity == City.BOSTON ||
                    currentCity == City.MADRID)
        }

        @JvmStatic
        fun isUsCityPreferred(): Boolean {
            val currentCity = AppConfig.city ?: return false
            return (currentCity == City.WASHINGTON ||
                    currentCity == City.BOSTON)
        }

        @JvmStatic
        fun isUsCity(): Boolean {
            val currentCity = AppConfig.city ?: return false
            return (currentCity == City.WASHINGTON ||
                    currentCity == City.BOSTON)
        }

        @JvmStatic
        fun isEastAsiaCity(): Boolean {
            val currentCity = AppConfig.city ?: return false
            return (currentCity == City.GUANGZHOU ||
                    currentCity == City.BEIJING ||
                    currentCity == City.SHANGHAI
                    )
        }

        // Theme style resource ids per city
        @JvmStatic
        fun getCityThemeId(): Int {
            // A null city gets the same id as the else branch, so an unset city and an unlisted
            // one share a theme.
            val city = AppConfig.city ?: return 2131952389
            return when (city){
                City.HAMBURG, City.MUNICH, City.DELHI, City.MEXICO, City.GUANGZHOU -> 2131952196
                City.MADRID, City.TORONTO, City.TOKYO, City.TYNE, City.SHANGHAI, City.MANCHESTER -> 2131952199
                City.BEIJING -> 2131951851
                else -> 2131952389
            }
        }
    }
}
