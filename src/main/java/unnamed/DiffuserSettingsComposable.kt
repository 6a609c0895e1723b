package unnamed

import java.util.TimeZone

fun NavController.navigateToAlexaLink(diffuserId: String, diffuserModel: DiffuserModel) {
    navigate(
        route = AwayModeDestination.buildRoute(
            AwayModeDestination.AwayModeDestinationArgs(
                deviceId = diffuserId,
                diffuserModel = diffuserModel,
            ),
        ),
    )
}

/**
 * The name travels inside the route arguments, so it must be representable there.
 */
fun NavController.navigateToDiffuserDetail(
    diffuserId: String,
    diffuserName: DiffuserName,
) {
    navigate(
        route = SelectRoomV4Destination.buildRoute(
            SelectRoomV4Destination.SelectRoomV4Args(
                diffuserId = diffuserId,
                diffuserName = diffuserName,
            ),
        ),
    )
}

/**
 * Only the zone ID string goes into the route, not the TimeZone object itself.
 */
fun NavController.navigateToTimeZoneSelection(diffuserId: String, timezone: TimeZone) {
    navigate(
        route = SelectTimezoneDestination.buildRoute(
            SelectTimezoneDestination.SelectTimezoneArgs(
                diffuserId = diffuserId,
                timeZoneId = timezone.id,
            ),
        ),
    )
}
