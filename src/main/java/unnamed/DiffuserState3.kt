/*
 * Models a diffuser's state as one of three cases: loading, failed to load, or loaded with the
 * diffuser's details. Loaded sets both bays to an unset fragrance by default. It also defaults the
 * away, location and ambient flags to false and changesWaitingForResponse to empty, so callers
 * must supply only the id, schedule count, name, timezone, info, online flag, wifi info and model.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import java.util.TimeZone

sealed interface DiffuserState3 {
    data class Loaded(
        val diffuserId: String,
        val fragrancesMap: Map<DiffuserBayType, BayImage> = mapOf(
            DiffuserBayType.FIRST_BAY to BayImage.unsetFragrance,
            DiffuserBayType.SECOND_BAY to BayImage.unsetFragrance
        ),
        val isAwayModeEnabled: Boolean = false,
        val isLocationSet: Boolean = false,
        val schedulesCount: Int,
        val isAmbientModeEnabled: Boolean = false,
        val diffuserName: DiffuserName,
        val timezone: TimeZone,
        val diffuserInfo: DeviceInfo,
        val isOnline: Boolean,
        val wifiInfo: WifiInfo?,
        val diffuserModel: DiffuserModel,
        val changesWaitingForResponse: Set<String> = emptySet()
    ) : DiffuserState3

    data object Loading : DiffuserState3
    data object LoadingFailed : DiffuserState3
}
