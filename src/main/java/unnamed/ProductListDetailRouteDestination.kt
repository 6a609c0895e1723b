package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

/** The detail screen inside ProductListDetailHostScreen's graph (the host hands it its args). */
object ProductListDetailRouteDestination : Destination<RouteArgs>() {
    override val route = "ProductListDetailRoute"
}
