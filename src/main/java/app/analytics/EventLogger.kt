package app.analytics

/** An analytics event channel; kind names the screen that logs through it (9 the station sheet). */
class EventLogger(@JvmField val kind: Int)
