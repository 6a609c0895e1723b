package com.daldevio.devicesetup.diffusersettings

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.RoomProfileDataModel
import com.daldevio.datasources.entity.diffuser.DiffuserInfo
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.entity.diffuser.DiffuserWifiInfo

import java.util.TimeZone

/**
 * The different UI states of the Diffuser Settings screen.
 */
sealed interface DiffuserSettingsScreenUiState {

    /**
     * Represents the loading state when the screen is fetching diffuser data.
     */
    data object Loading : DiffuserSettingsScreenUiState

    /**
     * Represents a successful data load state with all necessary diffuser information.
     *
     * @property diffuserId identifier of the diffuser
     * @property fragrancesMap mapping of diffuser bay types to their assigned fragrances.
     *                         Defaults to unset fragrances for both bays.
     * @property isAwayModeEnabled whether the diffuser is in away mode. Defaults to false.
     * @property isLocationSet whether the diffuser's location has been set. Defaults to false.
     * @property schedulesCount number of schedules of the diffuser.
     * @property isAmbientModeEnabled whether ambient mode is enabled. Defaults to false.
     * @property diffuserName name information for the diffuser.
     * @property timezone the timezone of the diffuser.
     * @property diffuserInfo information about the diffuser.
     * @property isOnline whether the diffuser is online.
     * @property wifiInfo Wi-Fi information of the diffuser, may be null.
     * @property diffuserModel the model of the diffuser.
     * @property changesWaitingForResponse set of changes still waiting for a response.
     *                                   Defaults to an empty set.
     * @property roomProfile room profile data associated with the diffuser, may be null.
     */
    data class Loaded(
        val diffuserId: String,
        val fragrancesMap: Map<DiffuserBayType, DataFragranceEntity> = mapOf(
            DiffuserBayType.FIRST_BAY to DataFragranceEntity.UNSET_FRAGRANCE,
            DiffuserBayType.SECOND_BAY to DataFragranceEntity.UNSET_FRAGRANCE,
        ),
        val isAwayModeEnabled: Boolean = false,
        val isLocationSet: Boolean = false,
        val schedulesCount: Int,
        val isAmbientModeEnabled: Boolean = false,
        val diffuserName: DiffuserNameData,
        val timezone: TimeZone,
        val diffuserInfo: DiffuserInfo,
        val isOnline: Boolean,
        val wifiInfo: DiffuserWifiInfo?,
        val diffuserModel: DiffuserModel,
        val changesWaitingForResponse: Set<ChangeWaitingForResponse> = setOf(),
        val roomProfile: RoomProfileDataModel? = null,
    ) : DiffuserSettingsScreenUiState

    /**
     * Represents an error state when the diffuser data could not be loaded.
     */
    data object LoadingFailed : DiffuserSettingsScreenUiState
}
