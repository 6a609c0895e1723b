package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

/** Confirming, in UnsubscribeOrderScreen's graph, that the whole order is unsubscribed; the reasons follow. */
object ConfirmUnsubscribeAllDestination : Destination<RouteArgs>() {
    override val route = "UnsubscribeOrderInternal/ConfirmUnsubscribeAll"
}
