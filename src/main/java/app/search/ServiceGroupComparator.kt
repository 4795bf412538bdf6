package app.search

import app.jobs.StationGraph

/** Orders cluster groups by how many of their services the graph knows, fewest first. */
class ServiceGroupComparator(@JvmField val graph: StationGraph) : Comparator<ClusterHeader> {
    override fun compare(a: ClusterHeader, b: ClusterHeader): Int =
        ClusterRepository.resolveServices(graph, a.services()).size
            .compareTo(ClusterRepository.resolveServices(graph, b.services()).size)
}
