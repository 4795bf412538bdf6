package app.home

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.settings.SearchState
import com.melvovio.isubway.app.HomeActivity
import com.zipoapps.premiumhelper.support.ContactSupportActivity
import listeners.ListenerHolder

/**
 * kind selects both how target is cast and what is updated, so each kind must be paired with its
 * matching target type or the cast throws ClassCastException.
 */
class SwitchingTextWatcher(
    val target: Any,
    val kind: Int,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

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

    override fun afterTextChanged(s: Editable) {
        // Any kind other than 0 to 3 treats target as SearchState.
        when (kind) {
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

            3 -> {
                val homeActivity = target as HomeActivity

                // INVISIBLE keeps the button's layout space, so the field does not shift when text
                // appears.
                if (s.length == 0) {
                    homeActivity.menuButton.visibility = View.INVISIBLE
                } else {
                    homeActivity.menuButton.visibility = View.VISIBLE
                }

                homeActivity.viewModel.searchQuery().value = s.toString()
            }

            else -> {
                (target as SearchState).query = s.toString()
            }
        }
    }
}
