package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

/**
 * The schedules intro graph that setup moves on to after the notification permission is first
 * asked (car setup complete, home setup).
 */
object SchedulesIntroDestination : Destination<EmptyArgs>() {
    override val route: String = "SchedulesIntro"
}
