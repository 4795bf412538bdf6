/*
 * Acts only after the text has changed. For kind 3 it casts target to HomeActivity, shows the menu
 * button only while the text is non-empty, and copies the text into the activity's search query.
 * Every other kind does nothing.
 */
package app.home

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.melvovio.isubway.app.HomeActivity

class SwitchingTextWatcher(
    val target: Any,
    val kind: Int,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        when (kind) {
            3 -> {
                val homeActivity = target as HomeActivity

                if (s.length == 0) {
                    homeActivity.menuButton.visibility = View.INVISIBLE
                } else {
                    homeActivity.menuButton.visibility = View.VISIBLE
                }

                homeActivity.viewModel.searchQuery().value = s.toString()
            }

        }
    }
}
