package backpress

import androidx.activity.OnBackPressedCallback
import com.melvovio.isubway.app.HomeActivity

/** The home screen's back handling; HomeActivity enables it while there is something to go back from. */
class BackPressedCallback(private val home: HomeActivity) : OnBackPressedCallback(false) {
    override fun handleOnBackPressed() {
        home.handleBackPress()
    }
}
