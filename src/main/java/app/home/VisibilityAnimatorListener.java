/*
 * Finishes a bottom-panel show or hide animation by setting the panel's final visibility once the
 * animation ends: mode 0 leaves the panel GONE and any other mode makes it VISIBLE.
 */
package app.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
	public final int mode;
	public final HomeFragment fragment;

	public VisibilityAnimatorListener(HomeFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	/**
	 * Visibility changes only at the end, so the panel stays drawn while the animation runs.
	 */
	@Override
	public final void onAnimationEnd(Animator animator) {
		switch (this.mode) {
			case 0:
				super.onAnimationEnd(animator);
				this.fragment.bottomPanel.setVisibility(View.GONE);
				return;
			default:
				super.onAnimationEnd(animator);
				this.fragment.bottomPanel.setVisibility(View.VISIBLE);
				return;
		}
	}
}
