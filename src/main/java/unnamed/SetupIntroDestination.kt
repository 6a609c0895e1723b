package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

/**
 * First screen of a home diffuser set-up (searching for the diffuser); the onboarding flows start here.
 */
object SetupIntroDestination : Destination<EmptyArgs>() {
    override val route: String = "SetupIntro"
}
