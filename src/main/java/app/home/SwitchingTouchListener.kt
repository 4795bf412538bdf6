package app.home

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.settings.SettingsFragment
import debug.DraggableState
import gestures.TapDetector
import touch.TouchDelegate

/**
 * kind selects how target is cast and what the touch does.
 */
class SwitchingTouchListener(
    val target: Any,
    val kind: Int,
) : View.OnTouchListener {
    /**
     * Kinds 0, 1, 5 and 6 return false, so the view still receives the event.
     */
    override fun onTouch(v: View?, event: MotionEvent?) = when (kind) {
        0 -> {
            val host = target as DrawerFragmentHost
            DrawerLockController.startCountdown(host.fragment.viewLifecycleOwner)

            false
        }

        1 -> {
            DrawerLockController.startCountdown((target as PanelFragment).viewLifecycleOwner)
            false
        }

        2 -> (target as (View?, MotionEvent?) -> Boolean).invoke(v, event)
        3 -> {
            var consumed = false
            // Every listener runs, with no short-circuit. The result is true if any listener
            // returned true.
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


        4 -> {
            val panel = target as DraggableState

            if (panel.enabled) {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The offset keeps the grab point under the finger. For example, x=100 and
                        // rawX=130 give offset -30, and a move to rawX=200 puts the view at x=170.
                        panel.offsetX = v!!.x - event.rawX
                        panel.offsetY = v.y - event.rawY
                        true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        v!!.animate()
                            .x(event.rawX + panel.offsetX)
                            .y(event.rawY + panel.offsetY)
                            .setDuration(0)
                            .start()
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        }
        5 -> {
            val instance = target as TapDetector
            when (event!!.action) {
                MotionEvent.ACTION_UP -> {
                    val delta = System.currentTimeMillis() - instance.lastTapTime
                    // A tap within 0 to 300 ms of the previous one is dispatched while still
                    // armed. A slower tap, or a negative delta, is dispatched disarmed.
                    if (!(delta >= 0 && delta <= 300)) {
                        instance.armed = false
                    }
                    instance.dispatchTap()
                    // The detector is re-armed and the time is recorded only after dispatch.
                    instance.armed = true
                    instance.lastTapTime = System.currentTimeMillis()
                }
                else -> {}
            }
            false
        }

        6 -> {
            val host = target as SettingsFragment
            val imm = host.context!!
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Any touch in settings hides the soft keyboard.
            imm.hideSoftInputFromWindow(host.scrollView.windowToken, 0)
            false
        }

        else -> {
            TouchDelegate.handleTouch(target as TouchDelegate, v, event)
        }
    }
}
