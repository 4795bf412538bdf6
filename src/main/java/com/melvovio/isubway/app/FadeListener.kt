package com.melvovio.isubway.app

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Gives the back button its new visibility once its fade has ended. */
class FadeListener(private val home: HomeActivity, private val visibility: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        home.backButton.visibility = visibility
    }
}
