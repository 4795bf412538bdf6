package app.map2

import android.content.Context
import app.map.MapBundleStore

/** Fills the map-data URL template: {city} is the active city, else the shipped bundle's city. */
object UrlBuilder {
    @JvmStatic
    fun build(context: Context, template: String): String {
        val city = context.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE).getString("active_city", null)
            ?: MapBundleStore.BUNDLED_MAP.substringBefore("-v")
        return template.replace("{city}", city)
    }
}
