package app.metro

import android.view.View

/**
 * Click listener of the home toolbar helper (MetroNetwork kind 8). Kind 7, the toolbar's navigation
 * button, closes the download web view that the toolbar sits over, and the toolbar with it.
 */
class ClickDispatcher(private val helper: MetroNetwork, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 7) {
            (helper.cache as View).visibility = View.GONE
            (helper.preferencesReadyDep as View).visibility = View.GONE
        }
    }
}
