package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

/**
 * The device set-up graph of a home diffuser (searching for the diffuser, then connecting to it); the onboarding flows
 * and a Wi-Fi change start here.
 */
object SetupIntroDestination : Destination<EmptyArgs>() {
    override val route: String = "SetupIntro"
}

/** The diffuser search screen, start of the set-up graph (SetupIntroDestination). */
object SetupRoutes : Destination<EmptyArgs>() {
    override val route: String = "SearchDevice"
}

/** Connecting to the diffuser the search found or the user picked. */
object ConnectRoute : Destination<EmptyArgs>() {
    override val route: String = "ConnectingToDevice"
}
