// Cut from src/main/java/app/home/SwitchingTextWatcher.kt: kinds 0 (a favourites screen state), 1 (the
// premium helper's contact-support form), 2 (a listener list) and the default branch (a settings
// search state); only kind 3 (the home search box) is constructed.
import app.settings.SearchState
import com.zipoapps.premiumhelper.support.ContactSupportActivity
import listeners.ListenerHolder

    /**
     * Only kind 1 reacts while text changes; the other kinds act in afterTextChanged.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            1 -> {
                // enabled only once the trimmed text has at least 20 characters
                val length = s?.trim()?.length ?: 0
                val panel = target as ContactSupportActivity
                panel.d.value.isEnabled = length >= 20
            }
        }
    }


    // afterTextChanged:
            0 -> {
                (target as SaveFavouritesPCState).refresh()
            }
            1 -> {}
            2 -> {
                // Every listener gets the same Editable, in list order.
                val watchers = (target as ListenerHolder).listeners
                for (i in watchers) {
                    i.invoke(s)
                }
            }

            else -> {
                (target as SearchState).query = s.toString()
            }
