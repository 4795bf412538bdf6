package sheet

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melvovio.view.BottomSheetBehaviour

/** The behaviour's own sheet callback (kind 1): passes each slide and state change on to the SheetCallbacks added to it. */
class SheetStateCallback(private val behaviour: BottomSheetBehaviour<*>, private val kind: Int) :
    BottomSheetBehavior.BottomSheetCallback() {

    override fun onSlide(view: View, offset: Float) {
        for (callback in behaviour.callbacks) callback.onSlide(view, offset)
    }

    override fun onStateChanged(view: View, state: Int) {
        for (callback in behaviour.callbacks) callback.onStateChanged(view, state)
    }
}
