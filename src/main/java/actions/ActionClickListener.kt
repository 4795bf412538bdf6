package actions

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.routing.MainViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import core.AppHolder

/**
 * The map's buttons (kind): 2 locate me, 3 zoom out to the whole network; the map follows the location state.
 * 1 is the station sheet's subtitle, which opens the sheet fully.
 */
class ActionClickListener(private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 1) {
            AppHolder.Instance!!.navigator.stationSheet.state = BottomSheetBehavior.STATE_EXPANDED
            return
        }
        val viewModel = ViewModelProvider(v.context as FragmentActivity)[MainViewModel::class.java]
        viewModel.locationState.value = if (kind == 2) MainViewModel.LocationState.ACTION_LOCATE else MainViewModel.LocationState.ACTION_CLEAR
    }
}
