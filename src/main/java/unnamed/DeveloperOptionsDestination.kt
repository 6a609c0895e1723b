package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

/** The developer options graph (settings -> developer options) and its only screen; no arguments. */
object DeveloperOptionsGraph : Destination<RouteArgs>() {
    override val route: String = "DeveloperOptionsGraph"
}

object DeveloperOptionsDestination : Destination<RouteArgs>() {
    override val route: String = "DeveloperOptions"

    fun toRoute(): String = getDestination()
}
