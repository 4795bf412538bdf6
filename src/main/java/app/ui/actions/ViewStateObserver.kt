package app.ui.actions

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

/** Closes the onboarding activity once its state says onboarding is over. */
class ViewStateObserver(private val activity: FragmentActivity, private val kind: Int) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        if (kind == 0 && value == true) activity.finish()
    }
}
