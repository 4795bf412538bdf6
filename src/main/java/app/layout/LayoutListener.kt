package app.layout

import android.view.View
import android.view.ViewTreeObserver
import app.departures.StationFragment

/**
 * Applies the station sheet's heights once the first layout pass has measured its views (the
 * heights read in onCreateView are still 0); it then stops listening.
 */
class LayoutListener(val fragment: StationFragment, val root: View, val kind: Int) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        fragment.updateSheetHeight()
    }
}
