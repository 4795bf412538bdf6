package app.routing

import app.search.Endpoint

/** The FROM and TO ends of a route; either may be unset. */
class RouteSelection {
    var from: Endpoint? = null
    var to: Endpoint? = null

    fun fromLabel(): String? = from?.code

    fun toLabel(): String? = to?.code
}
