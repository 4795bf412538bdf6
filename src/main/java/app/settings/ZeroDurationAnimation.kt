package app.settings

import android.view.animation.Animation

/** A fragment transition that ends at once (used while animations are off). */
class ZeroDurationAnimation : Animation()
