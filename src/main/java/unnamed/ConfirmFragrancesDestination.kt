package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

/** The fragrance selection that starts UnsubscribeOrderScreen's graph. */
object ConfirmFragrancesDestination : Destination<RouteArgs>() {
    override val route = "UnsubscribeOrderInternal/ConfirmFragrances"
}
