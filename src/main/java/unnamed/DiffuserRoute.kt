package unnamed

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.datasources.entity.DeviceTypeEnum
import com.daldevio.designsystem.utility.NavigationCommand

/** Where the main screen's auto pairing sends a found diffuser. */
sealed class DiffuserRoute : NavigationCommand() {
    /** Home set-up of an auto-paired diffuser (homeonboarding HomeSetupFlow.AutoOnboarding carries the same values). */
    data class Details(
        val deviceId: String,
        val deviceBleMacAddress: String,
        val deviceType: DeviceTypeEnum,
        val fw: DiffuserVersion,
        val hw: DiffuserVersion,
    ) : DiffuserRoute()
}
