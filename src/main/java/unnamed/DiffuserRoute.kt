package unnamed

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.datasources.entity.DeviceTypeEnum
import com.daldevio.designsystem.utility.NavigationCommand

/** Where the main screen sends a diffuser: home set-up of one its auto pairing found, or a diffuser's room profile. */
sealed class DiffuserRoute : NavigationCommand() {
    /** Home set-up of an auto-paired diffuser (homeonboarding HomeSetupFlow.AutoOnboarding carries the same values). */
    data class Details(
        val deviceId: String,
        val deviceBleMacAddress: String,
        val deviceType: DeviceTypeEnum,
        val fw: DiffuserVersion,
        val hw: DiffuserVersion,
    ) : DiffuserRoute()

    /** The room profile of a home diffuser (the diffusers tab's room-profile deep link): a devicesetup RoomProfileDestination route. */
    data class RoomProfile(val route: String) : DiffuserRoute()
}
