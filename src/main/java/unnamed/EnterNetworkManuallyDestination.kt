package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

/** Entering a network by hand, inside the network-selection graph (whose route carries the diffuser's data). */
object EnterNetworkManuallyDestination : Destination<EmptyArgs>() {
    override val route: String = "EnterNetworkManually"
}
