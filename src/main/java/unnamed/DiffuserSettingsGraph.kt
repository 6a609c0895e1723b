package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

/** The diffuser settings graph (DiffuserSetupFragment's start); the diffuser id comes from the fragment. */
object DiffuserSettingsGraph : Destination<RouteArgs>() {
    override val route = "DiffuserSettingsGraph"
}

/** The settings screen, the graph's start. */
object DiffuserSettingsDestination : Destination<RouteArgs>() {
    override val route = "DiffuserSettings"
}
