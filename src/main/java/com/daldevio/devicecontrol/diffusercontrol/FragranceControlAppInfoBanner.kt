/*
 * Picks at most one info banner for the fragrance control screen from the connection status, the
 * diffuser's UI data and the bay's fragrance data. The checks in `resolve` run in a fixed priority
 * order and the first one that matches wins, so moving a branch changes which banner is shown.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import unnamed.DiffuserBayFragrance

enum class FragranceControlAppInfoBanner {
    OUT_FRAGRANCE,
    LOW_FRAGRANCE_WITH_ACTION,
    LOW_FRAGRANCE_WITHOUT_ACTION,
    UNKNOWN_FRAGRANCE,
    INVALID_FRAGRANCE,
    DIFFUSER_OFFLINE,
    FIRMWARE_UPDATE_IN_PROGRESS,
    RECONNECTING_TO_DIFFUSER,
    CONNECTION_TIMED_OUT,
    ;

    companion object {
        // Connection problems take priority over any state reported by the diffuser.
        fun resolve(
            diffuserState: FragranceControlScreenUiState.FragranceControlUiData,
            diffuserBayFragrance: DiffuserBayFragrance?,
            connectionState: DeviceStateObserverConnectionStatus,
        ): FragranceControlAppInfoBanner? =
            when {
                // Both TIMED_OUT and FAILED give the same banner.
                connectionState == DeviceStateObserverConnectionStatus.TIMED_OUT ||
                    connectionState == DeviceStateObserverConnectionStatus.FAILED -> CONNECTION_TIMED_OUT

                connectionState == DeviceStateObserverConnectionStatus.RECONNECTING ||
                    connectionState == DeviceStateObserverConnectionStatus.CONNECTING -> RECONNECTING_TO_DIFFUSER

                diffuserState.updateStatus.isInProgress -> FIRMWARE_UPDATE_IN_PROGRESS
                // This is checked before the offline state. A null bay fragrance skips every
                // fragrance branch, so the result falls through to null unless an earlier check
                // matched.
                diffuserBayFragrance?.isDataUpdated == true -> INVALID_FRAGRANCE
                !diffuserState.isOnline -> DIFFUSER_OFFLINE
                diffuserBayFragrance?.isFragranceOut == true -> OUT_FRAGRANCE
                // If the remote flag is on and the percentage is known, 3 or less gives
                // WITH_ACTION and 4 or more gives WITHOUT_ACTION. Otherwise a low fragrance always
                // gives WITH_ACTION.
                diffuserBayFragrance?.isFragranceLow == true ->
                    if (FeatureFlags.Remote.isPercentageRemainingRudimentaryEnabled() && diffuserBayFragrance.fragranceRemainingPercentage != null) {
                        if (diffuserBayFragrance.fragranceRemainingPercentage!! <= 3) {
                            LOW_FRAGRANCE_WITH_ACTION
                        } else {
                            LOW_FRAGRANCE_WITHOUT_ACTION
                        }
                    } else {
                        LOW_FRAGRANCE_WITH_ACTION
                    }
                // Unknown fragrance is reported only when the fragrance is neither out nor low.
                diffuserBayFragrance?.fragrance?.isUnknown() == true -> UNKNOWN_FRAGRANCE
                else -> null
            }
    }
}
