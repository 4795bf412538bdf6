/*
 * Sets up or tears down the floating debug view, depending on a signature check run on the IO
 * dispatcher. On success it registers the lifecycle callbacks once and builds a hidden
 * DraggableState wired to the data manager. On failure it unregisters them, detaches and drops the
 * view, and turns off logging. Both branches check state first, so repeated calls do no duplicate
 * work.
 */
package debug

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import app.signature.SignatureVerifier

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun toggleDebugView(
    lifecycleCallbacks: DebugViewLifecycleCallbacks,
    application: Application,
) {
    val valid = withContext(Dispatchers.IO) {
        SignatureVerifier.isSignatureValid(application)
    }
    if (valid) {
        if (!lifecycleCallbacks.registered) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
            lifecycleCallbacks.registered = true
        }
        if (lifecycleCallbacks.debugView == null) {
            val context = application.applicationContext
            val v = DraggableState(context)
            val screenWidth = application.applicationContext.resources.displayMetrics.widthPixels
            val screenHeight = application.applicationContext.resources.displayMetrics.heightPixels
            // The view takes two thirds of each screen dimension, e.g. a 1080x2400 pixel screen
            // gives a 720x1600 view.
            val defaultWidth = (screenWidth * 2) / 3
            val defaultHeight = (screenHeight * 2) / 3

            // Calculate top-right corner position with margin
            val margin = (16 * v.resources.displayMetrics.density).toInt() // 16dp margin
            // The right edge sits one margin in from the screen edge. At density 2.5 the margin is
            // 40 px, so x = 1080 - 720 - 40 = 320.
            val x = screenWidth - defaultWidth - margin
            val y = margin

            // Set the fixed size and position using params
            v.fixedWidth = defaultWidth
            v.fixedHeight = defaultHeight
            val params = FrameLayout.LayoutParams(defaultWidth, defaultHeight).apply {
                leftMargin = x
                topMargin = y
            }
            v.layoutParams = params
            // It starts hidden and not dragging, so onActivityResumed will not attach it yet.
            v.visibility = View.GONE
            v.isDragging = false
            lifecycleCallbacks.debugView = v
            v.setDebugDataManager(lifecycleCallbacks.debugDataManager)
        }
    } else {
        if (lifecycleCallbacks.registered) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
            lifecycleCallbacks.registered = false
        }
        lifecycleCallbacks.debugView?.let { view ->
            lifecycleCallbacks.activityRef?.get()?.window?.decorView?.let { decor ->
                if (view.parent == decor && decor is ViewGroup) {
                    decor.removeView(view)
                }
            }
            lifecycleCallbacks.debugView = null
        }
        lifecycleCallbacks.debugDataManager.enabled = false
    }
}
