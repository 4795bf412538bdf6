/*
 * Resolves UI strings, preferring text from a Firebase Remote Config JSON entry over the bundled
 * resources. The constructor installs a map from resource id to JSON key. getLocalizedString falls
 * back to the resource when the id is unmapped, when the key is absent, or when the JSON fails to
 * parse. updateText defers the work through ConfigManager.whenReady with a TextBinding.
 */
package app.ui

import android.content.Context
import android.widget.TextView

import androidx.annotation.StringRes

import config.ConfigManager
import app.widgets.TextBinding
import com.melvovio.isubway.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import org.json.JSONException
import org.json.JSONObject


class LocalizedStringsManager {
    @JvmField var value: Any? = null

    /**
     * Installs the map from resource id to remote key that getLocalizedString reads.
     */
    constructor(mode: Int) {
        // The when has only an else branch, so every mode installs the same map.
        when (mode) {
            else -> {
                // String resource id to remote config key
                value = mapOf<Int, String>(
                    R.string.upsell_banner_text to "upsell_banner_text",
                    R.string.upsell_button_text to "upsell_button_text",
                    R.string.side_menu_button_text to "side_menu_button_text",
                    R.string.toast_title to "toast_title",
                    R.string.toast_subtitle to "toast_subtitle"
                )
            }
        }
    }

    fun getLocalizedString(context: Context?, @StringRes id: Int): String {
        // A null context yields an empty string rather than a resource lookup.
        if (context == null) return ""
        val resources = context.resources
        val key = (value as Map<*, *>)[id] as String?
        return if (key != null) {
            val json = (ConfigManager.getInstance().remoteConfig as FirebaseRemoteConfig).getString("melvovio_migration_strings")
            try {
                // optString returns the bundled resource when the JSON lacks the key.
                JSONObject(json).optString(key, resources.getString(id))
            } catch (e: JSONException) {
                resources.getString(id)
            }
        } else {
            resources.getString(id)
        }
    }

    fun updateText(textView: TextView, @StringRes id: Int) {
        ConfigManager.getInstance().whenReady(TextBinding(this, textView, id, 1))
    }

    companion object {
        @JvmField var instance: LocalizedStringsManager? = null
    }
}
