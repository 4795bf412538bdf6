package app.departures

import app.search.Departure
import app.search.DepartureGroup

/** A row of the departures list: a direction group and its current departures. */
class DepartureGroupItem(@JvmField val group: DepartureGroup, @JvmField var departures: ArrayList<Departure>?)
