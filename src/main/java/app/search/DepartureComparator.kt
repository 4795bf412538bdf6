package app.search

import app.departures.DepartureGroupItem

/**
 * The station sheet's orderings, by kind: 0 departures by time, 1 cluster groups by code, 5
 * departure rows by mode then direction, 6 mode groups by mode.
 */
class DepartureComparator(@JvmField val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        0 -> (a as Departure).time().compareTo((b as Departure).time())
        1 -> (a as ClusterHeader).code.compareTo((b as ClusterHeader).code)
        5 -> compareValuesBy(a as DepartureGroupItem, b as DepartureGroupItem, { it.group.mode() }, { it.group.direction() })
        else -> compareValues((a as ModeGroup).mode, (b as ModeGroup).mode)
    }
}
