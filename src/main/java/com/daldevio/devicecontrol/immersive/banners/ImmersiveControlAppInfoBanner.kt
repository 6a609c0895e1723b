/*
 * Picks at most one banner for the immersive control screen from connection status, device status
 * and the selected bay's fragrance, returning null when nothing applies.
 */
package com.daldevio.devicecontrol.immersive.banners

import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import unnamed.ImmersiveFragrance
import unnamed.ImmersiveUiState

enum class ImmersiveControlAppInfoBanner {

    UNKNOWN_FRAGRANCE,
    INVALID_FRAGRANCE,
    DIFFUSER_OFFLINE,
    FIRMWARE_UPDATE_IN_PROGRESS,
    RECONNECTING_TO_DIFFUSER,
    CONNECTION_TIMED_OUT;

    companion object {

        // Connection problems take priority over device and fragrance state.
        fun resolve(
            diffuserState: ImmersiveUiState,
            connectionState: DeviceStateObserverConnectionStatus
        ): ImmersiveControlAppInfoBanner? {
            // Null when the map has no entry for the selected bay; the null-safe checks below then
            // skip both fragrance banners.
            val frag: ImmersiveFragrance? = diffuserState.bayStates[diffuserState.selectedBayType]

            return when {
                connectionState == DeviceStateObserverConnectionStatus.TIMED_OUT ||
                        connectionState == DeviceStateObserverConnectionStatus.FAILED ->
                    CONNECTION_TIMED_OUT

                connectionState == DeviceStateObserverConnectionStatus.RECONNECTING ||
                        connectionState == DeviceStateObserverConnectionStatus.CONNECTING ->
                    RECONNECTING_TO_DIFFUSER

                // A firmware update in progress outranks fragrance errors and offline status.
                diffuserState.status.isInProgress ->
                    FIRMWARE_UPDATE_IN_PROGRESS

                // Checked before offline status, so an offline diffuser with a validation error
                // yields INVALID_FRAGRANCE.
                frag?.validationError != null ->
                    INVALID_FRAGRANCE

                !diffuserState.isOnline ->
                    DIFFUSER_OFFLINE

                // Lowest priority; a good connection, no update, online device and known valid
                // fragrance give null.
                frag?.isUnknown == true ->
                    UNKNOWN_FRAGRANCE

                else -> null
            }
        }
    }
}
