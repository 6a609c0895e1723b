/*
 * Names the route of the nested navigation graph that wraps the product list detail screen.
 */
package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

/** The nested graph of ProductListDetailHostScreen. */
object ProductListDetailGraphDestination : Destination<RouteArgs>() {
    override val route = "ProductListDetailGraph"
}
