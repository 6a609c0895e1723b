package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

/** The nested graph of UnsubscribeOrderScreen. */
object UnsubscribeOrderGraph : Destination<RouteArgs>() {
    override val route = "UnsubscribeOrderGraph"
}
