package app.ui.actions

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * State of the onboarding screen: the system bar insets its pages pad by, how often each permission
 * has been asked, and whether onboarding is over.
 */
class OnboardingViewModel : ViewModel() {
    private val state = MutableLiveData<Boolean>()
    private val topInset = MutableLiveData<Int>()
    private val bottomInset = MutableLiveData<Int>()
    private val locationRequestCount = MutableLiveData(0)
    private val notificationRequestCount = MutableLiveData(0)

    /** True once onboarding is over. */
    fun getState() = state
    fun topInset() = topInset
    fun bottomInset() = bottomInset
    fun locationRequestCount() = locationRequestCount
    fun notificationRequestCount() = notificationRequestCount
}
