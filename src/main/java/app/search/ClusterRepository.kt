package app.search

import app.jobs.ServiceInfo
import app.jobs.StationGraph

/** The cluster groups of networkGroupings.json: for each station code, its groups of services. */
class ClusterRepository {
    @JvmField
    var clusterGroups: HashMap<String, ArrayList<ClusterHeader>>? = null

    companion object {
        @JvmField
        var instance: ClusterRepository? = null

        /** The services of the graph named by the codes; unknown codes are left out. */
        @JvmStatic
        fun resolveServices(graph: StationGraph, codes: List<String>): ArrayList<ServiceInfo> =
            ArrayList(codes.mapNotNull { graph.findService(it) })
    }
}
