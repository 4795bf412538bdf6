package app.metro

import android.view.View

/**
 * Click listener of the home toolbar helper (MetroNetwork kind 8). Kind 7, the toolbar's navigation
 * button, closes the page overlay that holds the toolbar and the web view.
 */
class ClickDispatcher(private val helper: MetroNetwork, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 7) {
            (helper.container as View).visibility = View.GONE
        }
    }
}
