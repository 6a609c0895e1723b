package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

/** The notifications info screen inside its graph (the graph's route, with the device id, is NotificationsInfoRoute). */
object NotificationsGraphRoute : Destination<EmptyArgs>() {
    override val route: String = "NotificationsInfoScreen"
}
