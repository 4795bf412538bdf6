package app.mapview

import android.widget.RelativeLayout
import app.routing.MainViewModel

/**
 * Re-lays out the map's layout once a sheet has stopped sliding: its bottom edge sits on the
 * sheet's peek height that the model holds.
 */
class DrawerFragmentHost(private val host: MainViewModel, private val layout: RelativeLayout) {
    fun run() {
        val bottom = host.peekHeightLiveData().value ?: 0
        layout.setPadding(layout.paddingLeft, layout.paddingTop, layout.paddingRight, bottom)
        layout.requestLayout()
    }
}
