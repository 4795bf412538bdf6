package app.home

import android.view.View
import androidx.lifecycle.Observer

/**
 * The home drawer's observers, by kind: 0 map ready, 1 favourites, 3 route data and 5 selected
 * slot redraw the rows; 2 top inset moves the toolbar; 4 edit mode hides the bottom panel and
 * shows the remove buttons.
 */
class LiveDataObserver(@JvmField val fragment: HomeFragment, @JvmField val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val context = fragment.context ?: return
        when (kind) {
            2 -> fragment.adjustTopMargin()
            4 -> {
                val editing = value == true
                val panel = fragment.bottomPanel
                panel.animate().translationY(if (editing) panel.height.toFloat() else 0f)
                    .setListener(VisibilityAnimatorListener(fragment, if (editing) 0 else 1))
                if (!editing) panel.visibility = View.VISIBLE
                fragment.resultAdapter.notifyDataSetChanged()
            }
            else -> fragment.resultAdapter.refresh(context)
        }
    }
}
