package app.route

import android.view.View
import app.subscription.Logger
import com.melvovio.isubway.routing.RouteListAdapter

/**
 * The itinerary's stops row, moved here from app.ui.actions.ActionClickListener with the same type
 * number so that the route list does not wait for the other screens' click handlers: type 2
 * shows or hides a leg's intermediate stops under its row.
 */
class RouteActionClickListener(@JvmField val type: Int, @JvmField val payload: Any?, @JvmField val extra: Any?) : View.OnClickListener {
    override fun onClick(v: View) {
        when(type){
            2->{
                val data_4=payload as RouteListAdapter
                val data_5=data_4.items
                val existingPair=extra as IntPair
                val startIndex=data_5.indexOf(existingPair)
                Logger.log("a", "onExpandButtonPressed pos [$startIndex]")
                val secondStart=startIndex+1
                // The row after the pressed one is not a stop row yet, so the stops get inserted.
                val fold=(data_5.get(secondStart) as IntPair).start!=6
                val a2Characters=data_4.route.getLeg(existingPair.end).getIntermediateStops()
                data_4.notifyItemChanged(startIndex)
                if (fold){
                    Logger.log("a","is insertion [${a2Characters.size}]")
                    for (i in a2Characters.indices) {
                        // Each inserted row has start 6, the segment index as its end, and its
                        // place in the stop list as count. For example, with the pressed row at 4
                        // and three stop names, rows go in at 5, 6 and 7 with counts 0, 1 and 2.
                        val expandedPair=CountedIntPair(6,existingPair.end)
                        expandedPair.count=i
                        data_5.add(secondStart+i,expandedPair)
                        Logger.log("a","add at[${secondStart+i}] [${a2Characters.get(i)}]")
                    }
                    data_4.notifyItemRangeInserted(secondStart,a2Characters.size)
                }else{
                    Logger.log("a","is removal [${a2Characters.size}]")
                    // Removal runs from the highest index down, so each removal leaves the
                    // positions still to be checked unshifted. Only rows whose start is 6 are
                    // removed.
                    for (i in a2Characters.indices.reversed()) {
                        val idx=secondStart+i
                        if ((data_5.get(idx) as IntPair).start==6){
                            data_5.removeAt(idx)
                            Logger.log("a","remove at["+idx+"] [${a2Characters.get(i)}]")
                        }
                    }
                    data_4.notifyItemRangeRemoved(secondStart,a2Characters.size)
                }
            }
        }
    }
}
