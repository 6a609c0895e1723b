package unnamed

/** The time zone screen inside the graph registered under SelectTimezoneDestination.route (which carries the arguments). */
object SelectTimezoneGraph {
    const val route = "SelectTimezoneScreen"
}
