package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

/** The schedules intro screen inside the home set-up's schedules graph (OnboardingSchedulesIntroRoute, with the device id). */
object SchedulesIntroRoute : Destination<EmptyArgs>() {
    override val route: String = "SchedulesIntroScreen"
}
