package app.ui.actions

import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import app.jobs.CallbackAdapter
import com.melvovio.isubway.R

/** The onboarding step of API 33+ that asks for the notification permission; CallbackAdapter 9 takes the answer. */
class NotificationPermissionFragment : OnboardingPage(R.layout.fragment_onboarding_notification) {
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), CallbackAdapter(this, 9) as ActivityResultCallback<Map<String, Boolean>>)

    override fun buttonAction(): View.OnClickListener = ActionClickListener(type = 1, payload = this, extra = permissionLauncher)
}
