package app.jobs

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.analytics.DebugLogger
import app.defaults.DefaultsCatalog
import app.defaults.DefaultsProvider
import app.defaults.DefaultsRegistry
import app.defaults.DefaultsStore
import app.defaults.DefaultsTable
import app.messages.PremiumAccess
import app.model.ModelState
import app.plan.PlanPhase
import app.plan.PlanState
import app.plan.PlanTier
import app.status.LoadStatus
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers
import com.zipoapps.premiumhelper.ui.settings.PHSettingsActivity
import java.util.ArrayList

/**
 * Creates the value selected by [kind]; used as a lazy initializer.
 */
class ValueFactory(val kind: Int) : Function0<Any> {

    /**
     * Only kind 14 is selected; the activity is not stored.
     */
    constructor(activity: PHSettingsActivity) : this(14)

    override fun invoke(): Any {
        val factoryInstance = Unit
        when (kind) {
            0 -> return MutableLiveData<Any>()
            1 -> return MutableLiveData<Any>()
            2 -> return DefaultsProvider.INSTANCE
            3 -> return DefaultsRegistry.INSTANCE
            4 -> return DefaultsStore.INSTANCE
            5 -> return DefaultsCatalog.INSTANCE
            6 -> return DefaultsTable.INSTANCE
            7 -> {
                // The LiveData starts with an empty list, so the first observed value is never
                // null. Each call builds a new list and holder.
                val list = ArrayList<Any>()
                val data = MutableLiveData(list)
                DebugLogger.log("o", "clusterList creation")
                return data
            }
            8 -> {
                val list = ArrayList<Any>()
                val data = MutableLiveData(list)
                DebugLogger.log("o", "poiList creation")
                return data
            }
            9 -> {
                val list = ArrayList<Any>()
                val data = MutableLiveData(list)
                DebugLogger.log("o", "filteredList creation")
                return data
            }
            10 -> {
                // Looper.myLooper() is null on a thread without a looper, and the !! then throws.
                // Kinds 10, 12 and 18 must be invoked on a looper thread.
                val looper = Looper.myLooper()
                return Handler(looper!!)
            }
            // A new plan state starts at PHASE_4 on the FREE tier.
            11 -> return PlanState().apply {
                phase = PlanPhase.PHASE_4
                tier = PlanTier.FREE
            }
            12 -> {
                val looper = Looper.myLooper()
                return Handler(looper!!)
            }
            // Kinds 13, 14 and 21 return Unit from the final return below.
            13 -> {}
            14 -> {
                val settingsCompanion = PHSettingsActivity.d
            }
            15 -> return CrashlyticsWorkers.Companion.c()
            16 -> return CrashlyticsWorkers.Companion.a()
            17 -> return CrashlyticsWorkers.Companion.b()
            18 -> {
                val looper = Looper.myLooper()
                return Handler(looper!!)
            }
            // Starts as false rather than null.
            19 -> return MutableLiveData<Boolean>(false)
            20 -> {
                return PremiumAccess.instance().settings.current()
            }
            21 -> return factoryInstance
            22 -> return MutableLiveData<LoadStatus>(LoadStatus.UNKNOWN)
            23 -> return ModelState()
            else -> {
                val helper: PremiumAccess = com.zipoapps.premiumhelper.a_2.J_2
                return 5L
            }
        }
        return factoryInstance
    }
}
