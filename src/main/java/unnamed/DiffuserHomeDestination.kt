package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

/**
 * The car diffuser settings graph ("diffuser home") that the control screen's settings icon opens:
 * the landing list and the rename, LED brightness, motion detection and info screens it leads to.
 */
object DiffuserHomeDestination : Destination<EmptyArgs>() {
    private const val BASE_ROUTE = "DiffuserHome"
    override val route: String = BASE_ROUTE

    object SubDestinations {
        object DiffuserSettingsLanding : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/DiffuserSettingsLanding"
        }

        object DiffuserName : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/DiffuserName"
        }

        object LedBrightness : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/LedBrightness"
        }

        object MotionDetection : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/MotionDetection"
        }

        object DiffuserInfo : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/DiffuserInfo"
        }
    }
}
