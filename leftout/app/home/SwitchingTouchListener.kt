// Cut from src/main/java/app/home/SwitchingTouchListener.kt: kinds 4 (debug drag of a panel), 5 (a
// double-tap detector) and the default branch (a touch delegate); nothing constructs them.
import debug.DraggableState
import gestures.TapDetector
import touch.TouchDelegate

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

        else -> {
            TouchDelegate.handleTouch(target as TouchDelegate, v, event)
        }
