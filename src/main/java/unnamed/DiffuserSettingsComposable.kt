/*
 * NavController extensions that build typed route strings for the screens opened from diffuser
 * settings. Each one navigates with the controller's default options.
 */
package unnamed

import androidx.navigation.NavController
import com.daldevio.awaymode.navigation.AwayModeDestination
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.devicesetup.selectroom.navigation.SelectRoomV4Destination
import java.util.TimeZone

/**
 * The Alexa link action routes to AwayModeDestination, carrying both the id and the model.
 */
fun NavController.navigateToAlexaLink(diffuserId: String, diffuserModel: DiffuserModel) {
    navigate(
        route = AwayModeDestination.getDestination(
            AwayModeDestination.AwayModeDestinationArgs(
                diffuserId = diffuserId,
                diffuserModel = diffuserModel,
            ),
        ),
    )
}

/**
 * The diffuser's name data is passed as roomNameData to the room selection screen.
 */
fun NavController.navigateToDiffuserDetail(
    diffuserId: String,
    diffuserName: DiffuserNameData,
) {
    navigate(
        route = SelectRoomV4Destination.toRoute(
            SelectRoomV4Destination.SelectRoomV4Args(
                diffuserId = diffuserId,
                roomNameData = diffuserName,
            ),
        ),
    )
}

/**
 * Only the time zone ID string goes into the route, so the receiving screen gets a plain string
 * rather than a TimeZone.
 */
fun NavController.navigateToTimeZoneSelection(diffuserId: String, timezone: TimeZone) {
    navigate(
        route = SelectTimezoneDestination.getDestination(
            SelectTimezoneDestination.SelectTimezoneDestinationArgs(
                diffuserId = diffuserId,
                timezoneId = timezone.id,
            ),
        ),
    )
}
