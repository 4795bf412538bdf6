package app.ui.actions

import android.view.View
import app.runtime.DispatchRunnable
import com.melvovio.isubway.R

/** The last onboarding step; its button ends onboarding (DispatchRunnable 2). */
class ReadyFragment : OnboardingPage(R.layout.fragment_onboarding_ready) {
    override fun buttonAction(): View.OnClickListener = View.OnClickListener { DispatchRunnable(this, 2).run() }
}
