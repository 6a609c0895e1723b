package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

/** The last step of UnsubscribeOrderScreen's graph once unsubscribed. */
object UnsubscribedConfirmationDestination : Destination<RouteArgs>() {
    override val route = "UnsubscribeOrderInternal/UnsubscribedConfirmation"
}
