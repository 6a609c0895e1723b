package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

/** The "connecting to Wi-Fi" screen inside the Wi-Fi configuration graph, whose route carries the arguments. */
object WifiConfigurationGraph : Destination<EmptyArgs>() {
    override val route: String = "WifiConfiguration"
}
