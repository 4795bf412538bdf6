package app.search

import app.jobs.Station
import app.jobs.StationGraph
import java.text.Normalizer

/** Finds the stations of the network whose name holds the typed text. */
object StationSearch {
    /** Lower case without accents, so "zocalo" finds "Zócalo". */
    @JvmStatic
    fun normalise(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase().trim()

    /**
     * The active stations whose name contains the query: names starting with it first, then by
     * name. A blank query finds nothing.
     */
    @JvmStatic
    fun find(graph: StationGraph, query: String?): List<Station> {
        val wanted = normalise(query ?: "")
        if (wanted.isEmpty()) return emptyList()
        return graph.stations
            .filter { !it.inactive && normalise(it.name).contains(wanted) }
            .sortedWith(compareBy({ !normalise(it.name).startsWith(wanted) }, { normalise(it.name) }))
    }
}
