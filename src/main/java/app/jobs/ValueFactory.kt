/*
 * A Function0 whose invoke builds a new object chosen by kind. The object is an empty
 * MutableLiveData, a MutableLiveData wrapping a new empty list (logged on creation), a Handler for
 * the calling thread's Looper, a MutableLiveData starting at false, or Unit. Each call returns a
 * new instance.
 */
package app.jobs

import app.subscription.Logger
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.routing.MainViewModel
import java.util.ArrayList

/**
 * Creates the value selected by [kind]; used as a lazy initializer.
 */
class ValueFactory(val kind: Int) : Function0<Any> {

    /**
     * Kinds 13 and 21, and any kind not listed, return Unit rather than a holder.
     */
    override fun invoke(): Any {
        val factoryInstance = Unit
        when (kind) {
            0 -> return MutableLiveData<Any>()
            1 -> return MutableLiveData<Any>()
            7 -> {
                // Each call creates its own ArrayList, so two holders never share one list.
                val list = ArrayList<Any>()
                val data = MutableLiveData(list)
                Logger.log("o", "clusterList creation")
                return data
            }
            8 -> {
                val list = ArrayList<Any>()
                val data = MutableLiveData(list)
                Logger.log("o", "poiList creation")
                return data
            }
            9 -> {
                val list = ArrayList<Any>()
                val data = MutableLiveData(list)
                Logger.log("o", "filteredList creation")
                return data
            }
            10 -> {
                // Looper.myLooper() is null on a thread without a Looper, so the !! throws; kinds
                // 10, 12 and 18 must be invoked on a Looper thread.
                val looper = Looper.myLooper()
                return Handler(looper!!)
            }
            12 -> {
                val looper = Looper.myLooper()
                return Handler(looper!!)
            }
            // Kinds 13 and 21 return Unit from the final return below.
            13 -> {}
            18 -> {
                val looper = Looper.myLooper()
                return Handler(looper!!)
            }
            // The holder starts at false instead of null, so observers get a value as soon as they
            // observe it.
            19 -> return MutableLiveData<Boolean>(false)
            21 -> return factoryInstance
            // No locate status yet until the settings check reports one.
            22 -> return MutableLiveData<MainViewModel.LocateStatus>()
        }
        return factoryInstance
    }
}
