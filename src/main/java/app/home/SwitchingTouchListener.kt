/*
 * A single touch listener whose action depends on kind, with target cast to a different type for
 * each kind. Kinds 0 and 1 restart the drawer lock countdown from a fragment's view lifecycle.
 * Kinds 2 and 3 delegate to one lambda or a list of lambdas, and kind 6 hides the soft keyboard.
 * Any other kind leaves the event unconsumed.
 */
package app.home

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.settings.SettingsFragment
import app.settings.DrawerFragmentHost

class SwitchingTouchListener(
    val target: Any,
    val kind: Int,
) : View.OnTouchListener {
    /**
     * Kinds 0, 1 and 6 return false, so the view still receives the event.
     */
    override fun onTouch(v: View?, event: MotionEvent?) = when (kind) {
        0 -> {
            val host = target as DrawerFragmentHost
            // This locks the drawer now and unlocks it 500 ms later, unless another touch restarts
            // the countdown first.
            DrawerLockController.startCountdown(host.fragment.viewLifecycleOwner)

            false
        }

        1 -> {
            DrawerLockController.startCountdown((target as HomeFragment).viewLifecycleOwner)
            false
        }

        // The lambda's return value becomes the consumed result.
        2 -> (target as (View?, MotionEvent?) -> Boolean).invoke(v, event)
        3 -> {
            var consumed = false
            // Every listener is called, even after one has returned true. The result is true if
            // any of them returned true; for example, false, true, false gives true.
            for (listener in target as ArrayList<(View?, MotionEvent?) -> Boolean>) {
                val r = listener.invoke(v, event)
                consumed = if (r) {
                    r
                } else {
                    consumed
                }
            }
            consumed
        }


        6 -> {
            val host = target as SettingsFragment
            val imm = host.context!!
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The soft keyboard is hidden using the scroll view's window token, with flags 0.
            imm.hideSoftInputFromWindow(host.scrollView!!.windowToken, 0)
            false
        }

        else -> false
    }
}
