package app.ui.actions

import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import app.jobs.CallbackAdapter
import com.melvovio.isubway.R

/** The first onboarding step: asks for the location permission; its answer goes on through CallbackAdapter 8. */
class IntroFragment : OnboardingPage(R.layout.fragment_onboarding_intro) {
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), CallbackAdapter(this, 8) as ActivityResultCallback<Map<String, Boolean>>)

    override fun buttonAction(): View.OnClickListener = ActionClickListener(type = 0, payload = this, extra = permissionLauncher)
}
