package app.map2

import androidx.lifecycle.MutableLiveData

/** Map update state: updating is false once a check ends (skipped or failed); updated holds the outcome. */
object MapUpdateState {
    @JvmField
    val updating = lazy { MutableLiveData<Boolean>() }

    @JvmField
    val updated = lazy { MutableLiveData<Boolean>() }
}
