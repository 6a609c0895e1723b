package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

/**
 * The notifications info step of car setup; it is the start of CarNotificationsInfoGraphDestination.
 */
object CarNotificationsInfoDestination : Destination<EmptyArgs>() {
    override val route: String = "CarNotificationsInfo/CarNotificationsInfoScreen"
}

/**
 * The nested graph holding the car notifications info step.
 */
object CarNotificationsInfoGraphDestination : Destination<EmptyArgs>() {
    override val route: String = "CarNotificationsInfo"
}
